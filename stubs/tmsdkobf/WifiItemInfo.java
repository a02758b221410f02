// Stand-in for the WiFi SDK's request item: one scanned network, bssid and ssid encoded.
package tmsdkobf;

public class WifiItemInfo {
    public String bssid;
    public String ssid;
    public int safeType;
}
