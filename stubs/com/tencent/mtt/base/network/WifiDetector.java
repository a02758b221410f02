// Stand-in for the host browser's WifiDetector: probes a check URL to tell online, login needed or no internet.
package com.tencent.mtt.base.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.common.utils.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class WifiDetector {
    private static final String TAG = "WifiDetector";
    private static final int TIMEOUT_MS = 5000;

    public interface WifiDetectListener {
        void onDetectWifiResult(String ssid, int reslut, boolean byCache);
    }

    public static class DetectResult {
        public String ssid;
        public int reslut;
        public boolean byCache;
    }

    private static WifiDetector sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<WifiDetectListener> mListeners = new ArrayList<WifiDetectListener>();
    private boolean mShowLoginWifiTips = true;
    private DetectResult mLastResult;

    private WifiDetector(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized WifiDetector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiDetector(context);
        }
        return sInstance;
    }

    public void addWifiDetectListener(WifiDetectListener listener) {
        mListeners.add(listener);
    }

    public void removeWifiDetectListener(WifiDetectListener listener) {
        mListeners.remove(listener);
    }

    public void setShowLoginWifiTips(boolean show) {
        mShowLoginWifiTips = show;
    }

    public void isWifiAvailable() {
        final String ssid = currentSsid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = probe();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(ssid, result);
                    }
                });
            }
        }, "wifi-detector").start();
    }

    public boolean isLoginWifiCurAp() {
        return mLastResult != null && mLastResult.reslut == 2 && mLastResult.ssid.equals(currentSsid());
    }

    private int probe() {
        String url = System.getProperty("wifi.detector.url", "http://check.example/rsp204");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            LogUtils.d(TAG, "probe " + url + " -> " + code);
            return code == 204 ? 1 : 2;
        } catch (IOException e) {
            LogUtils.d(TAG, "probe " + url + " failed: " + e);
            return 3;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(String ssid, int result) {
        DetectResult dr = new DetectResult();
        dr.ssid = ssid;
        dr.reslut = result;
        dr.byCache = false;
        mLastResult = dr;
        for (WifiDetectListener listener : new ArrayList<WifiDetectListener>(mListeners)) {
            listener.onDetectWifiResult(ssid, result, false);
        }
        if (result == 2 && mShowLoginWifiTips) {
            Toast.makeText(mContext, "当前WiFi需要登录认证", Toast.LENGTH_SHORT).show();
        }
    }

    private String currentSsid() {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        String ssid = info == null ? "" : info.getSSID();
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
