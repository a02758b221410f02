/*
 * Carries one access point's fields between the SDK manager and its listeners (checkWifiInfoList
 * in, onCheckResult and onConnectResult out); toString brackets every field.
 */
package pelmelix.bg.module.wificonnect;

public class wifiInfoPublic {
    
    public String ssid;
    public String bssid;
    public int level;
    public int safeType;
    public int score;
    public int allowProduct;
    
    @Override
    public String toString() {
        return "ssid:[" + ssid + "]bssid:[" + bssid + "]level:[" + level + "]safeType:[" + safeType + "]score:[" + score
                + "]allowProduct:[" + allowProduct + "]";
    }
}
