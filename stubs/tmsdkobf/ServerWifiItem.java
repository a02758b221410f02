// Stand-in for the WiFi SDK's response item: a shared hotspot the server knows, bssid encoded.
package tmsdkobf;

import java.util.ArrayList;

public class ServerWifiItem {
    public String bssid;
    public String ssid;
    public int customerType;
    public int safeType;
    public int wifiTypes;
    public String url;
    public int netId;
    public int score;
    public String ssidDesc;
    public int allowProduct;
    public ArrayList<String> wifiPasswords;
}
