// Stand-in for the WiFi SDK's free-WiFi check request.
package tmsdkobf;

import java.util.ArrayList;

public class WifiCheckRequest {
    public boolean isTest;
    public String deviceId;
    public String deviceSign;
    public int version;
    public long flags;
    public String channel;
    public int type;
    public ArrayList<WifiItemInfo> wifiList;
}
