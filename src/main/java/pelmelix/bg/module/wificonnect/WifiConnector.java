package pelmelix.bg.module.wificonnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import pelmelix.common.creator.ManagerCreatorC;

import tmsdkobf.TmsLogger;

class WifiConnector {
    
    interface ConnectCallback {
        void onResult(int state, WifiInfo info);
    }
    
    private static WifiConnector sInstance;
    
    private Context mContext;
    private WifiManager wifiManager;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Attempt current;
    
    static synchronized WifiConnector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiConnector(context);
        }
        return sInstance;
    }
    
    private WifiConnector(Context context) {
        mContext = context.getApplicationContext();
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }
    
    /**
     * Tries the server's passwords one after another. Each one gets the manager's time-out to bring
     * the connection up; an authentication error or the time-out moves on to the next. The callback
     * runs once, on the main thread: 0 when connected, -10105 when no password worked.
     */
    void connect(WifiCacheEntry entry, ConnectCallback cb) {
        TmsLogger.info("WifiConnector", "connect ssid:[" + entry.ssid + "]passwords:[" + entry.serverItem.wifiPasswords.size() + "]");
        current = new Attempt(entry, cb);
        current.start();
    }
    
    /**
     * Stops the connect in progress, if any: its current config is removed and it calls back no
     * more.
     */
    void stop() {
        if (current != null && !current.done) {
            current.stopTrying();
            wifiManager.removeNetwork(current.netId);
        }
    }
    
    private static String quoted(String s) {
        return "\"" + s + "\"";
    }
    
    private static boolean isHex(String s) {
        return s.matches("[0-9A-Fa-f]+");
    }
    
    private static String stripQuotes(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
    
    private class Attempt extends BroadcastReceiver implements Runnable {
        
        private final WifiCacheEntry entry;
        private final ConnectCallback cb;
        private final int timeoutMillis;
        private int index = -1;
        private int netId = -1;
        private boolean done = false;
        
        Attempt(WifiCacheEntry entry, ConnectCallback cb) {
            this.entry = entry;
            this.cb = cb;
            this.timeoutMillis = ManagerCreatorC.getManager(WifiConnectManager.class).timeoutMillis;
        }
        
        void start() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            mContext.registerReceiver(this, filter, null, handler);
            tryNext();
        }
        
        private void tryNext() {
            List<String> passwords = entry.serverItem.wifiPasswords;
            ++index;
            if (index >= passwords.size()) {
                finish(-10105);
                return;
            }
            String password = passwords.get(index);
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoted(entry.ssid);
            if (entry.serverItem.safeType == 2) {
                // WEP: 10, 26 or 58 hex digits are a raw key, anything else is an ASCII key.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                int len = password.length();
                config.wepKeys[0] = (len == 10 || len == 26 || len == 58) && isHex(password) ? password : quoted(password);
                config.wepTxKeyIndex = 0;
            } else {
                // WPA/PSK: 64 hex digits are a raw key, anything else is a passphrase.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = password.length() == 64 && isHex(password) ? password : quoted(password);
            }
            netId = wifiManager.addNetwork(config);
            wifiManager.enableNetwork(netId, true);
            TmsLogger.info("WifiConnector", "try password [" + index + "]netId:[" + netId + "]");
            handler.postDelayed(this, timeoutMillis);
        }
        
        private void failCurrent(String reason) {
            TmsLogger.info("WifiConnector", "password [" + index + "] failed:[" + reason + "]");
            handler.removeCallbacks(this);
            wifiManager.removeNetwork(netId);
            tryNext();
        }
        
        // No more time-outs or broadcasts.
        private void stopTrying() {
            done = true;
            handler.removeCallbacks(this);
            mContext.unregisterReceiver(this);
        }
        
        private void finish(int state) {
            stopTrying();
            TmsLogger.info("WifiConnector", "finish state:[" + state + "]");
            cb.onResult(state, wifiManager.getConnectionInfo());
        }
        
        // The time-out of the current password.
        @Override
        public void run() {
            if (!done) {
                failCurrent("timeout");
            }
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (done) {
                return;
            }
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.isConnected()) {
                    String ssid = stripQuotes(wifiManager.getConnectionInfo().getSSID());
                    if (entry.ssid.equals(ssid)) {
                        finish(0);
                    }
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    failCurrent("authenticating");
                }
            }
        }
    }
}
