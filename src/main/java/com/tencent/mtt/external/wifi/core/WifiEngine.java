/*
 * Keeps the module's picture of nearby WiFi in one singleton whose state is changed on the main
 * thread. System broadcasts arrive at mReceiver and are routed to onScanResults, onWifiState,
 * onNetworkState, onAuthenticationError and onRssi, which update mScanResultList and
 * mCurActiveApInfo and notify listeners. A scan rebuilds the list, then posts a cloud-password
 * request to the SDK's own handler. The SDK's answers come back through the callback, are reposted
 * to the main handler and fill mCloudApSdkIds, which markCloudPassword copies onto list entries.
 * connect picks a path from the entry's saved, cloud-password and open flags, and a cloud
 * connect's answer may trigger one retry before the failure is reported.
 */
package com.tencent.mtt.external.wifi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.wifi.core.WifiWupRequester.KeyInfo;
import com.tencent.mtt.external.wifi.tms.TmsSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The module's centre: follows the system's WiFi broadcasts, keeps the scan list with saved,
 * cloud-password and connection state marked, connects, and tells its listeners. Runs on the
 * main thread; the SDK's answers are posted there.
 * Item change types: bit 1 connection state of those SSIDs changed, bit 4 free-WiFi count changed.
 */
public class WifiEngine {
    private static final String TAG = "WifiEngine";
    /**
     * Upper bound on the number of sReportData entries that deleteReportData keeps.
     */
    private static final int MAX_REPORT_DATA = 20;

    private static WifiEngine sInstance;

    /**
     * Shared static list with no lock; deleteReportData trims it from the oldest end.
     */
    public static ArrayList<KeyInfo> sReportData = new ArrayList<KeyInfo>();

    public interface WifiStateChangedListener {
        void onWifiStateChanged();
    }

    public interface WifiDataChangedListener {
        void onListDataChanged(ArrayList<WifiApInfo> scanResult);

        /**
         * type is a change bit: the connection paths send 1, and cloud-password answers send 4.
         */
        void onItemDataChanged(HashSet<String> ssidSet, int type);

        void onCloudPwdRecievd();

        void onDoConnectFailed(String ssid);
    }

    public interface CurApRssiChangedListener {
        void onCurApRssiChanged(int rssi);
    }

    private final WifiManager mWifiManager;
    private final Handler mHandler;
    private final TmsSdk mSdk;

    private final ArrayList<WifiApInfo> mScanResultList = new ArrayList<WifiApInfo>();
    /**
     * The AP the device is on or is connecting to. rebuildList swaps it for the new list entry
     * with the same SSID, so it is usually an object inside mScanResultList. When a scan lacks its
     * SSID, it stays an object outside the list.
     */
    private WifiApInfo mCurActiveApInfo;
    // bssid -> id of the SDK that has a password for it, as that SDK's latest answer says
    private final HashMap<String, Integer> mCloudApSdkIds = new HashMap<String, Integer>();

    private final ArrayList<WifiStateChangedListener> mStateListeners = new ArrayList<WifiStateChangedListener>();
    private final ArrayList<WifiDataChangedListener> mDataListeners = new ArrayList<WifiDataChangedListener>();
    private CurApRssiChangedListener mRssiListener;

    /**
     * Registered in the constructor for the five actions below and called on the main thread, the
     * same thread that handles the SDK answers.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d(TAG, "onReceive: " + action);
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                onScanResults();
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                onWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                onNetworkState(info);
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // Only an authentication error is handled; other supplicant changes are ignored.
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (error == WifiManager.ERROR_AUTHENTICATING) {
                    onAuthenticationError();
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                onRssi(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -127));
            }
        }
    };

    public static synchronized WifiEngine getInstance() {
        if (sInstance == null) {
            // Built from the application context, so ContextHolder must already hold it on the
            // first call.
            sInstance = new WifiEngine(ContextHolder.getAppContext());
        }
        return sInstance;
    }

    private WifiEngine(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Every SDK answer is posted to this main-looper handler, so list and listener state are
        // only touched on the main thread.
        mHandler = new Handler(Looper.getMainLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(mReceiver, filter);

        mSdk = new TmsSdk();
        mSdk.mCallback = new WifiSdkBase.Callback() {
            @Override
            public void onRequestCompleted(final ArrayList<WifiApInfo> result, final int sdkId) {
                // The SDK may call from its own thread; posting keeps handleRequestCompleted on
                // the main thread alongside the broadcasts.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRequestCompleted(result, sdkId);
                    }
                });
            }

            @Override
            public void onConnectCompleted(final WifiApInfo ap, final byte success, final int sdkId) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleConnectCompleted(ap, success, sdkId);
                    }
                });
            }
        };

        // Seeds the active AP from the current connection, so the first list already shows it as
        // connected (4) before any broadcast arrives.
        if (WifiUtils.isConnected()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            String ssid = WifiUtils.getSsidWithoutQuotation(wifiInfo.getSSID());
            if (WifiUtils.isSsidValid(ssid)) {
                WifiApInfo ap = newApInfo(ssid, wifiInfo);
                ap.mConState = 4;
                mCurActiveApInfo = ap;
            }
        }
        // Runs after the active AP is seeded, so the list entry with the same SSID takes over its
        // state 4 and replaces it as mCurActiveApInfo.
        rebuildList(WifiUtils.getScanResults());
        LogUtils.d(TAG, "created, list size: " + mScanResultList.size() + ", active: " + mCurActiveApInfo);
    }

    public static void deleteReportData() {
        // Drops entries from the front, so the newest 20 stay; for example, 23 entries lose their
        // first 3.
        while (sReportData.size() > MAX_REPORT_DATA) {
            sReportData.remove(0);
        }
    }

    // ////////////////////////////// listeners /////////

    public void addWifiStateChangedListener(WifiStateChangedListener listener) {
        // A listener that is already registered is not added again, so it is called once per
        // event.
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
    }

    public void removeWifiStateChangedListener(WifiStateChangedListener listener) {
        mStateListeners.remove(listener);
    }

    public void addWifiDataChangedListener(WifiDataChangedListener listener) {
        if (!mDataListeners.contains(listener)) {
            mDataListeners.add(listener);
        }
    }

    public void removeWifiDataChangedListener(WifiDataChangedListener listener) {
        mDataListeners.remove(listener);
    }

    public void setCurApRssiChangedListener(CurApRssiChangedListener listener) {
        mRssiListener = listener;
    }

    private void notifyWifiStateChanged() {
        // Iterates over a copy, so a listener can remove itself inside the callback without a
        // ConcurrentModificationException.
        for (WifiStateChangedListener listener : new ArrayList<WifiStateChangedListener>(mStateListeners)) {
            listener.onWifiStateChanged();
        }
    }

    private void notifyListDataChanged() {
        for (WifiDataChangedListener listener : new ArrayList<WifiDataChangedListener>(mDataListeners)) {
            // Listeners receive the live list, not a copy.
            listener.onListDataChanged(mScanResultList);
        }
    }

    private void notifyItemDataChanged(HashSet<String> ssidSet, int type) {
        LogUtils.d(TAG, "onItemDataChanged " + ssidSet + ", type: " + type);
        for (WifiDataChangedListener listener : new ArrayList<WifiDataChangedListener>(mDataListeners)) {
            listener.onItemDataChanged(ssidSet, type);
        }
        // The SDK is told after the UI listeners, with the same set and type.
        mSdk.onItemDataChanged(ssidSet, type);
    }

    private void notifyCloudPwdRecievd() {
        for (WifiDataChangedListener listener : new ArrayList<WifiDataChangedListener>(mDataListeners)) {
            listener.onCloudPwdRecievd();
        }
    }

    private void notifyDoConnectFailed(String ssid) {
        for (WifiDataChangedListener listener : new ArrayList<WifiDataChangedListener>(mDataListeners)) {
            listener.onDoConnectFailed(ssid);
        }
    }

    // ////////////////////////////// broadcasts /////////

    private void onScanResults() {
        List<ScanResult> results = WifiUtils.getScanResults();
        // The list is rebuilt and shown before the cloud request goes out, so its cloud marks come
        // from earlier answers until the SDK replies.
        rebuildList(results);
        notifyListDataChanged();
        // The SDK's thread gets its own copy of the results to work on.
        final List<ScanResult> request = new ArrayList<ScanResult>(results);
        mSdk.mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((WifiSdkBase) mSdk).requestCloudWifi(request);
            }
        });
    }

    private void onWifiState(int state) {
        LogUtils.d(TAG, "wifi state: " + state);
        // Disabling counts as off too, so the list empties as soon as WiFi starts turning off.
        boolean off = state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING;
        if (off) {
            mScanResultList.clear();
            mCurActiveApInfo = null;
        }
        // State listeners are told after the list is cleared, so one that reads the list sees it
        // empty when WiFi is off.
        notifyWifiStateChanged();
        if (off) {
            notifyListDataChanged();
        } else if (state == WifiManager.WIFI_STATE_ENABLED) {
            // Turning WiFi on starts a scan; its results arrive later through
            // SCAN_RESULTS_AVAILABLE_ACTION.
            mWifiManager.startScan();
        }
    }

    private void onNetworkState(NetworkInfo info) {
        if (info == null) {
            return;
        }
        int state;
        // Maps the detailed state to an mConState code; any other state, such as SCANNING or IDLE,
        // returns without a change.
        switch (info.getDetailedState()) {
            case CONNECTING:
                state = 1;
                break;
            case AUTHENTICATING:
                state = 2;
                break;
            case OBTAINING_IPADDR:
                state = 3;
                break;
            case CONNECTED:
                state = 4;
                break;
            case DISCONNECTED:
                state = 10;
                break;
            case FAILED:
                state = 6;
                break;
            case BLOCKED:
                state = 7;
                break;
            default:
                return;
        }

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        String ssid = WifiUtils.getSsidWithoutQuotation(wifiInfo.getSSID());
        // While the link drops, the reported SSID may be invalid. The active AP's SSID is used
        // instead, and with neither SSID the event is ignored.
        if (!WifiUtils.isSsidValid(ssid)) {
            if (mCurActiveApInfo == null || !WifiUtils.isSsidValid(mCurActiveApInfo.mSsid)) {
                LogUtils.d(TAG, "network state " + state + " without an SSID");
                return;
            }
            ssid = mCurActiveApInfo.mSsid;
        }
        LogUtils.d(TAG, "network state: " + ssid + " -> " + state);
        if (state == 10) {
            // Only the active AP's own network going down counts, and it leaves a wrong password
            // or a connect that has just been started as they are. Otherwise no AP is active now.
            WifiApInfo active = mCurActiveApInfo;
            if (active == null || !TextUtils.equals(ssid, active.mSsid)
                    || active.mConState == 5 || active.mConState == 8 || active.mConState == 12) {
                return;
            }
            active.mConState = 10;
            mCurActiveApInfo = null;
            HashSet<String> changed = new HashSet<String>();
            changed.add(ssid);
            notifyItemDataChanged(changed, 1);
            return;
        }

        // An AP missing from the list still becomes active through a new entry built from the
        // connection info; it stays outside mScanResultList until a scan includes it.
        WifiApInfo ap = getApInfo(ssid);
        if (ap == null) {
            ap = newApInfo(ssid, wifiInfo);
        }
        HashSet<String> changed = new HashSet<String>();
        setActiveAp(ap, changed);
        // Set after setActiveAp, so the code lands on the new active AP. For example, CONNECTED on
        // "B" while "A" was active sets A to 0 and B to 4, and both SSIDs are reported with type
        // 1.
        ap.mConState = state;
        notifyItemDataChanged(changed, 1);
    }

    private void onAuthenticationError() {
        WifiApInfo ap = mCurActiveApInfo;
        if (ap == null) {
            return;
        }
        LogUtils.d(TAG, "wrong password: " + ap.mSsid);
        // The DISCONNECTED branch of onNetworkState leaves state 5 in place, so the wrong-password
        // mark survives the link dropping.
        ap.mConState = 5;
        HashSet<String> changed = new HashSet<String>();
        changed.add(ap.mSsid);
        notifyItemDataChanged(changed, 1);
    }

    private void onRssi(int rssi) {
        // The level is updated in place, and the listener is told even when no AP is active.
        if (mCurActiveApInfo != null) {
            mCurActiveApInfo.mLevel = rssi;
        }
        if (mRssiListener != null) {
            mRssiListener.onCurApRssiChanged(rssi);
        }
    }

    // ////////////////////////////// list /////////

    /**
     * Rebuilds the list from the scan results, marking saved, cloud-password and the active AP.
     */
    private void rebuildList(List<ScanResult> results) {
        // Each rebuild makes fresh entries, so only the active AP's state and password carry over;
        // every other entry starts at 0, with saved and cloud marks recomputed.
        ArrayList<WifiApInfo> list = WifiUtils.getCombineWifiApInfo(results);
        HashSet<String> savedSsids = getConfiguredSsids();
        for (WifiApInfo ap : list) {
            ap.mIsSavedWifi = savedSsids.contains(ap.mSsid);
            markCloudPassword(ap);
            // When the active SSID appears in the scan, its state and password move to the new
            // entry, which becomes the active AP. When it is absent, mCurActiveApInfo keeps the
            // old object outside the list.
            if (mCurActiveApInfo != null && TextUtils.equals(mCurActiveApInfo.mSsid, ap.mSsid)) {
                ap.mConState = mCurActiveApInfo.mConState;
                ap.mPassword = mCurActiveApInfo.mPassword;
                mCurActiveApInfo = ap;
            } else {
                ap.mConState = 0;
            }
        }
        mScanResultList.clear();
        mScanResultList.addAll(list);
    }

    /**
     * Marks the entry with the SDK that has a password for its BSSID, or unmarks it when none has;
     * true when that changed it.
     */
    private boolean markCloudPassword(WifiApInfo entry) {
        Integer id = mCloudApSdkIds.get(entry.mBssid);
        // No change when the map has no id and the entry is unmarked, or when the map's id equals
        // the marked entry's mSdkId. For example, if the map says 2 and the entry is marked with
        // 1, the entry is re-marked with 2 and true is returned.
        if (id == null ? !entry.mHasCloudPassword : (entry.mHasCloudPassword && entry.mSdkId == id)) {
            return false;
        }
        entry.mHasCloudPassword = id != null;
        if (id != null) {
            // On unmarking, mSdkId keeps its old value; only mHasCloudPassword is cleared.
            entry.mSdkId = id;
        }
        return true;
    }

    /**
     * An entry for the network the device is on, named ssid, when the scan list lacks it.
     */
    private static WifiApInfo newApInfo(String ssid, WifiInfo wifiInfo) {
        WifiApInfo ap = new WifiApInfo();
        ap.mSsid = ssid;
        ap.mBssid = wifiInfo.getBSSID();
        ap.mLevel = wifiInfo.getRssi();
        return ap;
    }

    private HashSet<String> getConfiguredSsids() {
        HashSet<String> ssids = new HashSet<String>();
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs are unquoted so they match mSsid in the list.
                ssids.add(WifiUtils.getSsidWithoutQuotation(config.SSID));
            }
        }
        return ssids;
    }

    private WifiApInfo findInList(String ssid) {
        for (WifiApInfo ap : mScanResultList) {
            if (TextUtils.equals(ap.mSsid, ssid)) {
                return ap;
            }
        }
        return null;
    }

    /**
     * Makes ap the active AP; a previous one with another SSID goes back to 0. The SSIDs whose
     * state changes are added to changed.
     */
    private void setActiveAp(WifiApInfo ap, HashSet<String> changed) {
        WifiApInfo old = mCurActiveApInfo;
        // The old AP is reset to 0 only when its SSID differs; reconnecting to the same SSID keeps
        // its state for the caller to overwrite.
        if (old != null && old != ap && !TextUtils.equals(old.mSsid, ap.mSsid)) {
            old.mConState = 0;
            changed.add(old.mSsid);
        }
        mCurActiveApInfo = ap;
        // The new SSID is always reported, even when it was already active.
        changed.add(ap.mSsid);
    }

    // ////////////////////////////// queries /////////

    public int getWifiState() {
        return mWifiManager.getWifiState();
    }

    public void enableWifi(boolean enable) {
        LogUtils.d(TAG, "enableWifi: " + enable);
        mWifiManager.setWifiEnabled(enable);
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    public WifiApInfo getCurActiveApInfo() {
        return mCurActiveApInfo;
    }

    /**
     * The list entry with this SSID, else the active AP if it has this SSID, else null.
     */
    public WifiApInfo getApInfo(String ssid) {
        // The scan-list entry is preferred over the active AP, so callers get the object the UI
        // shows.
        WifiApInfo ap = findInList(ssid);
        if (ap == null && mCurActiveApInfo != null && TextUtils.equals(mCurActiveApInfo.mSsid, ssid)) {
            ap = mCurActiveApInfo;
        }
        return ap;
    }

    public List<WifiApInfo> getApInfoBySsidSet(HashSet<String> ssidSet) {
        ArrayList<WifiApInfo> result = new ArrayList<WifiApInfo>();
        for (String ssid : ssidSet) {
            WifiApInfo ap = getApInfo(ssid);
            if (ap != null) {
                result.add(ap);
            }
        }
        return result;
    }

    /**
     * The live list; callers must not keep it across main-thread turns if they need a snapshot.
     */
    public ArrayList<WifiApInfo> getScanResultList() {
        return mScanResultList;
    }

    public List<WifiApInfo> getFreeWifiInfoList() {
        ArrayList<WifiApInfo> result = new ArrayList<WifiApInfo>();
        for (WifiApInfo ap : mScanResultList) {
            // Free WiFi means an entry with a cloud password; the result is a new list holding the
            // live entries.
            if (ap.mHasCloudPassword) {
                result.add(ap);
            }
        }
        return result;
    }

    public long getServerTime() {
        return System.currentTimeMillis();
    }

    // ////////////////////////////// actions /////////

    /**
     * Connects to the AP: a saved network is enabled, a cloud-password one goes through the SDK,
     * an open one gets an open config; a typed password makes a WPA or WEP config. A cloud-password
     * connect still in progress stops first.
     */
    public void connect(WifiApInfo ap, boolean typedPassword) {
        // The list entry is used when one exists, so the state set here is what the UI shows; the
        // caller's object is used only when the list lacks the SSID.
        WifiApInfo entry = getApInfo(ap.mSsid);
        if (entry == null) {
            entry = ap;
        }
        LogUtils.d(TAG, "connect " + entry + ", typed: " + typedPassword);
        // Any SDK connect in progress is stopped before a new connect starts, whichever path
        // follows.
        mSdk.stopConnect();
        HashSet<String> changed = new HashSet<String>();
        setActiveAp(entry, changed);
        if (typedPassword) {
            // Only a typed password is copied from the caller's object onto the entry.
            entry.mPassword = ap.mPassword;
        }

        boolean ok = false;
        // Paths are tried in order: saved, cloud password, open, then a typed WPA or WEP password.
        // A typed password skips the first three, and a case that matches none leaves ok false and
        // is reported as a failure; for example, a typed password for safe type 3 ends at state
        // 11.
        if (!typedPassword && WifiUtils.isSavedWifi(entry, mWifiManager)) {
            entry.mConState = 8;
            ok = mWifiManager.enableNetwork(WifiUtils.getConfiguredNetworkId(entry.mSsid, mWifiManager), true);
        } else if (!typedPassword && entry.mHasCloudPassword) {
            entry.mConState = 12;
            // The SDK returns 0 when the connect started; its outcome arrives later through
            // handleConnectCompleted.
            ok = ((WifiSdkBase) mSdk).connect(entry) == 0;
        } else if (!typedPassword && WifiUtils.isOpenWifi(entry)) {
            entry.mConState = 8;
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + entry.mSsid + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            ok = addAndEnable(config);
        } else if (typedPassword && (entry.mSafeType == 1 || entry.mSafeType == 2)) {
            // Earlier configs with this SSID are removed, so the new config with this password is
            // the only one saved for it.
            removeConfiguredNetworks(entry.mSsid);
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + entry.mSsid + "\"";
            String password = entry.mPassword;
            if (entry.mSafeType == 1) {
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else {
                int length = password.length();
                // Passwords of 5, 13 or 16 characters are quoted and so taken as text; any other
                // length, for example 10 characters, is passed unquoted.
                if (length == 5 || length == 13 || length == 16) {
                    config.wepKeys[0] = "\"" + password + "\"";
                } else {
                    config.wepKeys[0] = password;
                }
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            }
            entry.mConState = 8;
            ok = addAndEnable(config);
        }

        // On success only the state codes change here; later network broadcasts carry the
        // connection's progress.
        if (ok) {
            notifyItemDataChanged(changed, 1);
        } else {
            connectFailed(entry, changed);
        }
    }

    private void connectFailed(WifiApInfo entry, HashSet<String> changed) {
        LogUtils.d(TAG, "connect failed: " + entry.mSsid);
        // State 11 replaces whatever state the chosen path had set.
        entry.mConState = 11;
        changed.add(entry.mSsid);
        notifyItemDataChanged(changed, 1);
        notifyDoConnectFailed(entry.mSsid);
    }

    private boolean addAndEnable(WifiConfiguration config) {
        int netId = mWifiManager.addNetwork(config);
        LogUtils.d(TAG, "addNetwork: " + netId);
        // addNetwork returns -1 when it refuses the config, and enableNetwork is then not
        // attempted.
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }

    private void removeConfiguredNetworks(String ssid) {
        String quoted = "\"" + ssid + "\"";
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (quoted.equals(config.SSID)) {
                    mWifiManager.removeNetwork(config.networkId);
                }
            }
        }
    }

    /**
     * Removes the saved networks with the AP's SSID.
     */
    public void forgetAP(WifiApInfo ap, boolean notify) {
        LogUtils.d(TAG, "forgetAP " + ap.mSsid + ", notify: " + notify);
        removeConfiguredNetworks(ap.mSsid);
        // Persists the removals made just above.
        mWifiManager.saveConfiguration();
        // Both the caller's object and the list entry are unmarked, because they may be different
        // objects.
        ap.mIsSavedWifi = false;
        WifiApInfo entry = findInList(ap.mSsid);
        if (entry != null) {
            entry.mIsSavedWifi = false;
        }
        if (notify) {
            notifyListDataChanged();
        }
    }

    // ////////////////////////////// SDK answers (main thread) /////////

    private void handleRequestCompleted(ArrayList<WifiApInfo> result, int sdkId) {
        LogUtils.d(TAG, "onRequestCompleted sdk " + sdkId + ": " + (result == null ? "null" : result.size()));
        if (result != null) {
            // An answer replaces all earlier marks from the same SDK: its old BSSIDs are dropped
            // before the new ones go in, so an AP that SDK no longer reports loses its mark. A
            // null result keeps the old marks but still applies them to the list.
            mCloudApSdkIds.values().removeAll(Collections.singleton(sdkId));
            for (WifiApInfo ap : result) {
                if (ap.mHasCloudPassword) {
                    mCloudApSdkIds.put(ap.mBssid, sdkId);
                }
            }
        }
        HashSet<String> changed = new HashSet<String>();
        for (WifiApInfo entry : mScanResultList) {
            if (markCloudPassword(entry)) {
                changed.add(entry.mSsid);
            }
        }
        // Listeners hear of every answer, even one that changes no entry; the item change with
        // type 4 goes out only when some entry changed.
        notifyCloudPwdRecievd();
        if (!changed.isEmpty()) {
            notifyItemDataChanged(changed, 4);
        }
    }

    private void handleConnectCompleted(WifiApInfo ap, byte success, int sdkId) {
        LogUtils.d(TAG, "onConnectCompleted sdk " + sdkId + ": " + ap + ", success: " + success);
        // An answer for an SSID that is no longer the active AP is dropped; with no active AP at
        // all, it is still handled.
        if (mCurActiveApInfo != null && !TextUtils.equals(mCurActiveApInfo.mSsid, ap.mSsid)) {
            return; // a later connect has taken over
        }
        // A non-zero success only ends retry mode and makes no state change here.
        if (success != 0) {
            mSdk.mRetryMode = false;
            return;
        }
        WifiApInfo entry = getApInfo(ap.mSsid);
        if (entry == null) {
            entry = ap;
        }
        ArrayList<WifiApInfo> retryList = new ArrayList<WifiApInfo>();
        retryList.add(entry);
        // A zero answer gets one retry, and only when the SDK is not already retrying and accepts
        // entering retry mode. A second zero answer, or a retry that fails to start, clears retry
        // mode and reports the failure with state 11.
        if (!mSdk.mRetryMode && mSdk.enterRetryMod(retryList)) {
            LogUtils.d(TAG, "retry " + entry.mSsid);
            if (((WifiSdkBase) mSdk).connect(entry) == 0) {
                return;
            }
        }
        mSdk.mRetryMode = false;
        connectFailed(entry, new HashSet<String>());
    }
}
