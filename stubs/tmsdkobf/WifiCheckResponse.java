// Stand-in for the WiFi SDK's free-WiFi check response.
package tmsdkobf;

import java.util.ArrayList;

public class WifiCheckResponse {
    public ArrayList<ServerWifiItem> wifiItems;
}
