package pelmelix.bg.module.wificonnect;

import tmsdkobf.ServerWifiItem;

class WifiCacheEntry {
    
    String ssid;
    String bssid;
    ServerWifiItem serverItem;
    long cacheTime;
    int level;
    int allowProduct;
}
