package com.tencent.mtt.external.wifi.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WifiUtils {

    /**
     * Signal bars 0..4 for an RSSI in dBm.
     */
    public static int getSignalIntensity(int rssi) {
        if (rssi >= -55) {
            return 4;
        } else if (rssi >= -66) {
            return 3;
        } else if (rssi >= -77) {
            return 2;
        } else if (rssi >= -88) {
            return 1;
        }
        return 0;
    }

    public static String getSsidWithoutQuotation(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isSsidValid(String ssid) {
        return !TextUtils.isEmpty(ssid) && !"<unknown ssid>".equals(ssid) && !"0x".equals(ssid);
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) ContextHolder.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /**
     * Safe type of a scan result: 0 open, 1 WPA/PSK (or SAE), 2 WEP, 3 EAP, -1 for null.
     */
    public static int getSecurity(ScanResult result) {
        if (result == null) {
            return -1;
        }
        String cap = result.capabilities == null ? "" : result.capabilities;
        if (cap.contains("WEP")) {
            return 2;
        } else if (cap.contains("PSK") || cap.contains("SAE")) {
            return 1;
        } else if (cap.contains("EAP")) {
            return 3;
        }
        return 0;
    }

    public static List<ScanResult> getScanResults() {
        WifiManager wifiManager = (WifiManager) ContextHolder.getAppContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            results = new ArrayList<ScanResult>();
        }
        return results;
    }

    /**
     * One entry per valid SSID, the strongest scan result of that SSID kept, in first-seen order.
     */
    public static ArrayList<WifiApInfo> getCombineWifiApInfo(List<ScanResult> scanResults) {
        LinkedHashMap<String, WifiApInfo> map = new LinkedHashMap<String, WifiApInfo>();
        for (ScanResult result : scanResults) {
            if (result == null || !isSsidValid(result.SSID)) {
                continue;
            }
            WifiApInfo old = map.get(result.SSID);
            if (old != null && old.mLevel >= result.level) {
                continue;
            }
            WifiApInfo ap = new WifiApInfo();
            ap.mSsid = result.SSID;
            ap.mBssid = result.BSSID;
            ap.mLevel = result.level;
            ap.mSafeType = getSecurity(result);
            ap.mConState = 0;
            map.put(result.SSID, ap);
        }
        return new ArrayList<WifiApInfo>(map.values());
    }

    public static boolean isOpenWifi(WifiApInfo ap) {
        return ap.mSafeType == 0;
    }

    public static boolean isOneKeyConnectWifi(WifiApInfo ap) {
        return ap.mHasCloudPassword;
    }

    public static boolean isSavedWifi(WifiApInfo ap, WifiManager wifiManager) {
        return getConfiguredNetworkId(ap.mSsid, wifiManager) != -1;
    }

    /**
     * The network id of the first saved network with this SSID, or -1.
     */
    public static int getConfiguredNetworkId(String ssid, WifiManager wifiManager) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            String quoted = "\"" + ssid + "\"";
            for (WifiConfiguration config : configs) {
                if (quoted.equals(config.SSID)) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }
}
