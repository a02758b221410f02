/*
 * Gives cloud-password SDKs a shared per-BSSID cache, a handler for their requests and a callback
 * for their answers. The helpers all work on mPasswordCache: trimCache drops BSSIDs that are no
 * longer scanned, checkCache picks the scanned APs with no entry yet, updateCache stores the
 * server's answer for those, and notifyPwdGetted reports every scanned AP the cache holds a
 * password for through mCallback under getId. mRetryPwdList and mRetryMode are left for subclasses
 * and WifiEngine to use during a connect retry.
 */
package com.tencent.mtt.external.wifi.core;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.external.wifi.core.WifiWupRequester.WifiKeyQureyRspInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of a cloud-password SDK. Requests run on mHandler; answers go to mCallback. Passwords the
 * server gave are cached per BSSID, so an AP is asked about once while it stays in the scans.
 */
public abstract class WifiSdkBase {

    public interface Callback {
        void onRequestCompleted(ArrayList<WifiApInfo> result, int sdkId);

        void onConnectCompleted(WifiApInfo ap, byte success, int sdkId);
    }

    /**
     * The cached answer for one BSSID. An empty mPasswordList means the server had none.
     */
    public static class Cache {
        public String mSsid;
        public String mBssid;
        public ArrayList<WifiKeyQureyRspInfo> mPasswordList;
    }

    public static class RqdAndRspInfo {
        /**
         * mReqFromUI is what the caller asked about, mReqToServer is the subset checkCache found
         * uncached, and mRsp holds the server's items.
         */
        public List<ScanResult> mReqFromUI;
        public List<ScanResult> mReqToServer;
        public ArrayList<WifiKeyQureyRspInfo> mRsp;
    }

    /**
     * Strongest level first.
     */
    public static class LevelComparator implements Comparator<ScanResult> {
        public LevelComparator(WifiSdkBase sdk) {
        }

        @Override
        public int compare(ScanResult lhs, ScanResult rhs) {
            // Sorting with this gives descending level, for example -40 before -70; the
            // constructor's argument is not kept.
            return rhs.level < lhs.level ? -1 : (rhs.level == lhs.level ? 0 : 1);
        }
    }

    public final Handler mHandler;

    public Callback mCallback;

    /**
     * Keyed by BSSID. An entry with an empty list records that the server had no password, which
     * keeps that AP out of checkCache's server list.
     */
    protected Map<String, Cache> mPasswordCache = new ConcurrentHashMap<String, Cache>();

    protected ArrayList<WifiKeyQureyRspInfo> mRetryPwdList;

    /**
     * WifiEngine clears this when a cloud connect ends; while it is true, the engine does not
     * start another retry.
     */
    protected boolean mRetryMode;

    protected WifiSdkBase(Looper looper) {
        // Requests posted to this handler run on whichever looper the subclass passes in.
        mHandler = new Handler(looper);
    }

    public abstract String getVersion();

    protected abstract int getId();

    protected abstract void requestCloudWifi(List<ScanResult> scanResult);

    /**
     * Returns 0 when the connection was started.
     */
    protected abstract int connect(WifiApInfo apInfo);

    /**
     * Removes and returns the cache entries whose BSSID is not in the list.
     */
    protected ArrayList<Cache> trimCache(List<ScanResult> scanResult) {
        HashSet<String> bssids = new HashSet<String>();
        for (ScanResult result : scanResult) {
            bssids.add(result.BSSID);
        }
        ArrayList<Cache> removed = new ArrayList<Cache>();
        Iterator<Map.Entry<String, Cache>> iterator = mPasswordCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Cache> entry = iterator.next();
            // An empty scan list removes every entry.
            if (!bssids.contains(entry.getKey())) {
                removed.add(entry.getValue());
                iterator.remove();
            }
        }
        return removed;
    }

    /**
     * mReqFromUI is the list itself; mReqToServer holds those without a cache entry.
     */
    protected RqdAndRspInfo checkCache(List<ScanResult> scanResult) {
        RqdAndRspInfo info = new RqdAndRspInfo();
        info.mReqFromUI = scanResult;
        info.mReqToServer = new ArrayList<ScanResult>();
        for (ScanResult result : scanResult) {
            // An AP cached with an empty list is not asked about again; only removal by trimCache
            // makes it eligible for a request.
            if (!mPasswordCache.containsKey(result.BSSID)) {
                info.mReqToServer.add(result);
            }
        }
        return info;
    }

    /**
     * Caches the answer for every requested AP, an empty password list when the server had none.
     */
    protected void updateCache(ArrayList<WifiKeyQureyRspInfo> rsp, List<ScanResult> reqToServer) {
        for (ScanResult result : reqToServer) {
            Cache cache = new Cache();
            cache.mSsid = result.SSID;
            cache.mBssid = result.BSSID;
            cache.mPasswordList = new ArrayList<WifiKeyQureyRspInfo>();
            for (WifiKeyQureyRspInfo item : rsp) {
                // Only items with a password and the same BSSID are kept, so an AP missing from
                // the answer is cached with an empty list.
                if (item.hasPwd && result.BSSID.equals(item.bssid)) {
                    cache.mPasswordList.add(item);
                }
            }
            // put replaces any older entry for the same BSSID.
            mPasswordCache.put(result.BSSID, cache);
        }
    }

    /**
     * Answers the callback with the requested APs the cache holds passwords for.
     */
    protected void notifyPwdGetted(List<ScanResult> reqFromUI) {
        ArrayList<WifiApInfo> result = new ArrayList<WifiApInfo>();
        for (ScanResult scanResult : reqFromUI) {
            Cache cache = mPasswordCache.get(scanResult.BSSID);
            // APs with no cache entry or an empty list are left out. The callback is still called
            // when the result is empty, which lets WifiEngine drop this SDK's old marks.
            if (cache != null && cache.mPasswordList != null && !cache.mPasswordList.isEmpty()) {
                WifiApInfo ap = new WifiApInfo();
                ap.mSsid = scanResult.SSID;
                ap.mBssid = scanResult.BSSID;
                ap.mLevel = scanResult.level;
                ap.mSafeType = WifiUtils.getSecurity(scanResult);
                ap.mHasCloudPassword = true;
                ap.mSdkId = getId();
                result.add(ap);
            }
        }
        mCallback.onRequestCompleted(result, getId());
    }

    protected ArrayList<WifiApInfo> formatRspInfo2WifiApInfo(ArrayList<WifiKeyQureyRspInfo> rsp) {
        ArrayList<WifiApInfo> result = new ArrayList<WifiApInfo>();
        for (WifiKeyQureyRspInfo item : rsp) {
            // Items without a password are skipped; level and safe type stay at the WifiApInfo
            // defaults, 0 and -1.
            if (item.hasPwd) {
                WifiApInfo ap = new WifiApInfo();
                ap.mSsid = item.ssid;
                ap.mBssid = item.bssid;
                ap.mHasCloudPassword = true;
                ap.mSdkId = getId();
                result.add(ap);
            }
        }
        return result;
    }
}
