/*
 * Runs periodic WiFi scans through two self-reposting runnables on one main-looper handler.
 * Callers start or stop the foreground loop and resume or pause the background loop independently,
 * so both can run at once. Each scan goes through WifiEngine's WifiManager and is skipped while
 * WiFi is off; the results reach the engine as broadcasts.
 */
package com.tencent.mtt.external.wifi.core;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.utils.LogUtils;

/**
 * Repeats WiFi scans on the main looper: every 10 s in the foreground, every 60 s in the
 * background.
 */
public class WifiScanner {
    private static final String TAG = "WifiScanner";
    private static final long FG_INTERVAL = 10 * 1000L;
    private static final long BG_INTERVAL = 60 * 1000L;

    private static WifiScanner sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFgScan = new Runnable() {
        @Override
        public void run() {
            scan();
            // Reposting itself after each scan keeps the loop alive until removeCallbacks drops
            // the pending post.
            mHandler.postDelayed(this, FG_INTERVAL);
        }
    };

    private final Runnable mBgScan = new Runnable() {
        @Override
        public void run() {
            scan();
            mHandler.postDelayed(this, BG_INTERVAL);
        }
    };

    private WifiScanner() {
    }

    public static synchronized WifiScanner getInstance() {
        if (sInstance == null) {
            sInstance = new WifiScanner();
        }
        return sInstance;
    }

    public void startFgRegularScan() {
        LogUtils.d(TAG, "startFgRegularScan");
        // Removing first keeps repeated starts down to a single loop; the first scan runs now and
        // the next one after 10 s.
        mHandler.removeCallbacks(mFgScan);
        scan();
        mHandler.postDelayed(mFgScan, FG_INTERVAL);
    }

    public void stopFgRegularScan() {
        LogUtils.d(TAG, "stopFgRegularScan");
        mHandler.removeCallbacks(mFgScan);
    }

    public void pauseBgScan() {
        LogUtils.d(TAG, "pauseBgScan");
        mHandler.removeCallbacks(mBgScan);
    }

    public void resumeBgRegularScan() {
        LogUtils.d(TAG, "resumeBgRegularScan");
        // Unlike the foreground start, no scan runs now; the first one comes after 60 s.
        mHandler.removeCallbacks(mBgScan);
        mHandler.postDelayed(mBgScan, BG_INTERVAL);
    }

    private void scan() {
        WifiManager wifiManager = WifiEngine.getInstance().getWifiManager();
        // While WiFi is off this scan is skipped, but the loop keeps its schedule.
        if (wifiManager.isWifiEnabled()) {
            boolean started = wifiManager.startScan();
            LogUtils.d(TAG, "startScan: " + started);
        }
    }
}
