package pelmelix.bg.module.wificonnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tmsdkobf.TmsLogger;

class WifiCache {
    
    // Server answers are kept for 30 minutes.
    static final long EXPIRE_MILLIS = 30 * 60 * 1000L;
    
    private final HashMap<String, WifiCacheEntry> entries = new HashMap<String, WifiCacheEntry>();
    
    synchronized void put(WifiCacheEntry entry) {
        entries.put(entry.bssid, entry);
    }
    
    synchronized WifiCacheEntry get(String bssid) {
        return entries.get(bssid);
    }
    
    synchronized void evictExpired() {
        long now = System.currentTimeMillis();
        Iterator<WifiCacheEntry> it = entries.values().iterator();
        while (it.hasNext()) {
            WifiCacheEntry entry = it.next();
            if (now - entry.cacheTime > EXPIRE_MILLIS) {
                TmsLogger.info("WifiCache", "evict ssid:[" + entry.ssid + "]bssid:[" + entry.bssid + "]");
                it.remove();
            }
        }
    }
    
    synchronized void deleteCacheItems(List<wifiInfoPublic> items) {
        for (wifiInfoPublic item : items) {
            TmsLogger.info("WifiCache", "delete ssid:[" + item.ssid + "]bssid:[" + item.bssid + "]");
            entries.remove(item.bssid);
        }
    }
    
    synchronized List<wifiInfoPublic> getCacheItems() {
        List<wifiInfoPublic> list = new ArrayList<wifiInfoPublic>();
        for (WifiCacheEntry entry : entries.values()) {
            wifiInfoPublic info = new wifiInfoPublic();
            info.ssid = entry.ssid;
            info.bssid = entry.bssid;
            info.level = entry.level;
            info.allowProduct = entry.allowProduct;
            if (entry.serverItem != null) {
                info.score = entry.serverItem.score;
            }
            list.add(info);
        }
        return list;
    }
}
