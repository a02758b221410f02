/*
 * Tracks whether the current WiFi connection actually reaches the internet and shows the outcome
 * on a WifiHeadPanel. track() puts the panel into a checking state, records the time and SSID,
 * turns off the detector's login tips and starts a detection. The detector calls back
 * onDetectWifiResult, which hands the result to a main-thread Handler, sometimes after a delay.
 * The Handler drops the result unless the active AP is still connected and its SSID matches the
 * one recorded by track(). onStop() turns the login tips back on.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.network.WifiDetector;
import com.tencent.mtt.external.wifi.core.WifiApInfo;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.external.wifi.core.WifiUtils;

/**
 * Shows the detector's verdict on the head panel. The constructor registers this object with the
 * detector, and WifiStateTracker.unregisterListeners removes it and drops a result held back.
 */
public class WifiCaptivePortalTracker implements WifiDetector.WifiDetectListener {
	
	final String TAG = "WifiCaptivePortalTracker" ;
	final int MSG_TRACK_END = 100;
	/**
	 * Delay in milliseconds. It is both the threshold for a result counting as "too soon" and how
	 * long such a result is held back.
	 */
	final int MAX_DELAY = 800;

    WifiDetector mDetector = WifiDetector.getInstance(ContextHolder.getAppContext());    
    WifiHeadPanel mPanel = null;
    
    /**
     * Stored without quotes by track(). Results whose SSID differs from it are dropped.
     */
    String lastTrackSSID = "";
	long lastTrackTime;
    
    
    Handler mHandler;
    public WifiCaptivePortalTracker(WifiHeadPanel panel) {
    	// Bound to the main looper, so panel updates run on the UI thread whatever thread the
    	// detector calls back on.
    	mHandler = new Handler(Looper.getMainLooper()) {
    		int lastReslut;
    		String lastSsid;
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_TRACK_END) {
					WifiDetector.DetectResult dr = (WifiDetector.DetectResult) msg.obj;
					LogUtils.d(TAG, "onDetectWifiResult -- >" + dr.ssid + "|");
	
					// The connection is checked again at delivery time, because a delayed message
					// can arrive after the user has disconnected or switched networks.
					WifiApInfo info = WifiEngine.getInstance().getCurActiveApInfo();
					if (null == info) {
						return;
					}
					// 4: connected
					if (info.mConState != 4) {
						return;
					}
					
					// 确保请求结果的SSID和当前的SSID是想同的
					if (!lastTrackSSID.equals(dr.ssid)) {
						return;
					}
					
					LogUtils.d(TAG, "onDetectWifiResult -- >" + dr.reslut);
					// Each handled value maps to one panel call. Any other value leaves the panel
					// in the checking state set by track().
					switch(dr.reslut) {
					case 1:
						mPanel.connected(info.mSsid, "已连接", dr.byCache, WifiUtils.getSignalIntensity(info.mLevel));
						break;
					case 2:
						mPanel.authentication(info.mSsid, "需认证上网", dr.byCache, WifiUtils.getSignalIntensity(info.mLevel));
						break;
					case 3:
						mPanel.errorWifi(info.mSsid, "不能上网，请尝试其他WiFi");
						break;
					}	
				}
			}
    	};
		
    	
    	mPanel = panel;    	
        mDetector.addWifiDetectListener(this);
    }
    
    public void track() {
    	LogUtils.d(TAG, "detectWifiAvailable");
    	WifiApInfo info = WifiEngine.getInstance().getCurActiveApInfo();
    	
		if (null == info) {
			return;
		}
		if (info.mConState != 4) {
			return;
		}

		mPanel.connectedAp(info.mSsid, "正在验证能否上网...", WifiUtils
				.getSignalIntensity(info.mLevel));
		lastTrackTime = System.currentTimeMillis();
		
		// The detector's own login tips stay off while this tracker shows results. onStop() turns
		// them back on.
		mDetector.setShowLoginWifiTips(false);
		
		lastTrackSSID = WifiUtils.getSsidWithoutQuotation(info.mSsid);

		mDetector.isWifiAvailable();		
    }
    
    public void onStop() {
        mDetector.setShowLoginWifiTips(true);
    }	
    
    

	public void onDetectWifiResult(String ssid, int reslut, boolean byCache) {
		WifiDetector.DetectResult dr = new WifiDetector.DetectResult();
		dr.reslut = reslut;
		dr.ssid = ssid;
		dr.byCache = byCache;
		
		// a fresh result arriving too soon after track() is delayed so the checking state stays visible
		if (System.currentTimeMillis() - lastTrackTime > MAX_DELAY || byCache) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_TRACK_END, dr));
		} else {
			// The full MAX_DELAY is added, not the time remaining. For example, a result arriving
			// 300 ms after track() reaches the panel about 1100 ms after track().
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TRACK_END, dr), MAX_DELAY);
		}
	}
}
