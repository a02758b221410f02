/*
 * Drives a WifiHeadPanel from WifiEngine events by choosing one view: WiFi closed, scanning,
 * connected, connecting, failed, free-WiFi count, no WiFi, or a mobile-data variant. Every
 * listener callback funnels into stateSystem (on/off) or stateMain (connection state), which skips
 * redraws when nothing it tracks has changed. Failure and find-WiFi views are deferred through a
 * main-looper Handler whose three messages the state methods schedule and cancel, with boolean
 * flags recording which delayed step is pending. bindData must run first: it sets mPanel and
 * subState, which the other methods dereference, and registers the listeners.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.wifi.core.WifiApInfo;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.external.wifi.core.WifiUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class WifiStateTracker implements WifiEngine.WifiDataChangedListener,
        WifiEngine.WifiStateChangedListener, WifiEngine.CurApRssiChangedListener,
        Handler.Callback {
    // 日志TAG
    private final String TAG = "WifiHeadPanel";

    /**
     * Message codes: a find-WiFi view scheduled 3 s ahead by delayUpdateFindWifiState, a 5 s
     * timeout while waiting for the cloud password reply, and a failure view shown 1 s after a
     * failed state.
     */
    private final int MSG_DELAY_FIND_WIFI = 1001;
    private final int MSG_DO_CLOUD_PWD_TIME_OUT = 1002;
    private final int MSG_DELAY_SHOW_ERROR = 1003;
    // 显示区域
    private WifiHeadPanel mPanel = null;

    /**
     * Created in bindData; unregisterListeners reaches into its mDetector and mHandler directly.
     */
    WifiCaptivePortalTracker subState;

    /**
     * True only while onItemDataChanged runs stateMain after a changed AP reports state 5, 8, 10
     * or 12; it makes a disconnected pass show the find-WiFi view at once instead of after 3 s.
     */
    private boolean changeStateImmediately = false;

    /**
     * True while MSG_DELAY_FIND_WIFI is pending, so stateMain does not schedule a second one;
     * cleared by the message, a new connection, or WiFi turning off.
     */
    private boolean isDelayFindwifi = false;

    /**
     * Set on every connection and cleared when a delayed find-WiFi runs; while true, the next
     * disconnect waits 3 s before showing the find view.
     */
    private boolean lastStateConnect = true;
    private boolean lastSettingEnable = false;

    private boolean lastStateShowFreeWifiCount = false;
    /**
     * True while MSG_DELAY_SHOW_ERROR is pending; it blocks the disconnected branch of stateMain
     * and stops another failure from being scheduled.
     */
    private boolean lastStateDaylayShowError = false;

    /**
     * Set by the cloud password reply or its 5 s timeout; until then a disconnected state shows
     * scanning unless free APs are already known.
     */
    private boolean hasCloudPwdRecievd = false;
    /**
     * lastSSID, lastLevel and lastConState form the snapshot stateMain compares against to skip
     * redundant redraws; lastConState starts at 0.
     */
    private String lastSSID = "";
    private int lastLevel;
    private int lastConState;
    private boolean systemWifiEnable = true;

    public WifiStateTracker() {
        // Bound to the main looper, so handleMessage and the panel calls it triggers run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void bindData(WifiHeadPanel panel) {

        // 注册数据监听器
        WifiEngine.getInstance().addWifiDataChangedListener(this);
        WifiEngine.getInstance().addWifiStateChangedListener(this);
        // Only one RSSI listener is held at a time; this one replaces any earlier one and
        // unregisterListeners clears it with null.
        WifiEngine.getInstance().setCurApRssiChangedListener(this);

        subState = new WifiCaptivePortalTracker(panel);
        mPanel = panel;

        // 刷新显示
        WifiApInfo info = getConnectingInfo();
        // The first draw goes through stateSystem so that a disabled WiFi shows the closed panel.
        stateSystem(info);
    }

    public void onStop() {
        subState.onStop();
    }

    public void unregisterListeners() {
        // 注销数据监听器
        WifiEngine.getInstance().removeWifiDataChangedListener(this);
        WifiEngine.getInstance().removeWifiStateChangedListener(this);
        WifiEngine.getInstance().setCurApRssiChangedListener(null);
        // Detaches subState's detector listener and drops its pending track-end message, so no
        // tracking result reaches the panel afterwards.
        subState.mDetector.removeWifiDetectListener(subState);
        subState.mHandler.removeMessages(subState.MSG_TRACK_END);
    }

    /**
     * Returns the active AP only while it is connecting or connected; an invalid SSID or state 0,
     * 5, 6, 7, 10 or 11 (not connected, password error, connection failed) yields null.
     */
    private WifiApInfo getConnectingInfo() {
        WifiApInfo info = WifiEngine.getInstance().getCurActiveApInfo();

        if (info != null) {
            if (!WifiUtils.isSsidValid(info.mSsid)) {
                info = null;
            } else {
                switch (info.mConState) {
                case 0:
                case 5:
                case 6:
                case 7:
                case 10:
                case 11:// 未连接或连接失败的状态不算作当前连接
                    info = null;
                    break;
                default: {
                    // 连接中：连接中|分配IP地址中|已连接
                    break;
                }
                }
            }
        }
        return info;
    }

    // //////////////////////////////     事件监听   /////////
    @Override
    public void onItemDataChanged(HashSet<String> ssidSet, int type) {
    	LogUtils.d(TAG, "onItemDataChanged");
    	LogUtils.d(TAG, "type : " + type);
        if (ssidSet != null) {
            Iterator<String> iterator = ssidSet.iterator();
            while (iterator.hasNext()) {
                String ssid = iterator.next();
                LogUtils.d(TAG, "ssid : " + ssid);
            }

            // 关心当前连接状态改变和免费连接点数变化
            if ((type & 1) != 0) {
                List<WifiApInfo> infoList = WifiEngine.getInstance()
                        .getApInfoBySsidSet(ssidSet);
                Iterator<WifiApInfo> infoIterator = infoList.iterator();
                // TODO 待确认下面状态分支的继续&中断逻辑
                while (infoIterator.hasNext()) {
                	WifiApInfo wifiApInfo = infoIterator.next();
                    LogUtils.d(TAG, "wifiApInfo : " + wifiApInfo);
                    // The scan stops at the first AP in state 5, 8, 10 or 12, leaving
                    // changeStateImmediately set for the stateMain call below.
                    switch (wifiApInfo.mConState) {
                    case 5: // 密码错误
                    case 8:
                    case 10:
                    case 12:
                        changeStateImmediately = true;
                        break;
                    default:
                        break;
                    }
                    if (changeStateImmediately == true) {
                        break;
                    }
                }

                
                // Uses the raw active AP instead of getConnectingInfo, so failed states such as 5,
                // 6, 7 and 11 reach stateApConnect and show a failure.
                stateMain(WifiEngine.getInstance().getCurActiveApInfo());

                // Reset here so that callbacks other than this one keep the delayed find-WiFi
                // path.
                changeStateImmediately = false;
            }
            
            // 免费数量
            if ((type & 4) != 0) {
                // Only redraws while the free-count view is showing; stateFindWifi sets this flag
                // when it shows that view.
                if (lastStateShowFreeWifiCount) {
                    stateMain(getConnectingInfo());// 更新WiFi数量
                }

            }
        }
    }

    private void stateSystem(WifiApInfo info) {
    	LogUtils.d(TAG, "stateSystem...");
        // 状态1：WIFI系统设置是否打开
        int systemState = WifiEngine.getInstance().getWifiState();
        // Enabling, enabled and unknown states all count as WiFi on.
        if (systemState != WifiManager.WIFI_STATE_DISABLING
                && systemState != WifiManager.WIFI_STATE_DISABLED) {

            systemWifiEnable = true;
            
            LogUtils.d(TAG, "stateSystem...true");
            stateMain(info);
            // Updated after stateMain so that stateMain compares against the previous setting;
            // switching from off to on therefore forces a redraw even with an unchanged AP
            // snapshot.
            lastSettingEnable = systemWifiEnable;
        } else {
        	
        	LogUtils.d(TAG, "stateSystem...false");
            systemWifiEnable = false;
            // Cancels all three delayed messages as well, so no deferred view can overwrite the
            // closed panel.
            mPanel.wifiClose();

            // 复位
            isDelayFindwifi = false;
            hasCloudPwdRecievd = false;
            lastStateDaylayShowError = false;

            handler.removeMessages(MSG_DELAY_SHOW_ERROR);
            handler.removeMessages(MSG_DELAY_FIND_WIFI);
            handler.removeMessages(MSG_DO_CLOUD_PWD_TIME_OUT);
            lastSettingEnable = systemWifiEnable;
            
        }

    }

    private void stateMain(WifiApInfo info) {
        // Cleared on every pass and set again only when stateFindWifi shows the free count.
        lastStateShowFreeWifiCount = false;
        LogUtils.d(TAG, "stateMain...");
        if (systemWifiEnable) {
        	//判断info，连接状态，系统wifi，Rssi所有关键属性有不变化的情况，直接返回，防重刷
        	if((info == null) 
        			|| lastConState != info.mConState
        			|| !lastSSID.equals(info.mSsid)
        			|| lastSettingEnable != systemWifiEnable
        			|| lastLevel != WifiUtils.getSignalIntensity(info.mLevel)) {
        		
        		// A null info leaves the snapshot as it was.
        		if(info != null) {
        			lastSSID = info.mSsid;
        			lastConState = info.mConState;
        			lastLevel = WifiUtils.getSignalIntensity(info.mLevel);
        		}
        	} else {
        		LogUtils.d("level-" + TAG, "stateMain() 防重刷 info.mLevel: " + info.mLevel);
        		LogUtils.d(TAG, "移除重复..");
        		// Even on a skipped redraw the find-free view is refreshed, unless a failure
        		// display is pending, so its count and network fallback stay current.
        		if(mPanel.getCurPanelType() == WifiHeadPanel.PanelType.FIND_FREE_WIFI
        			&& !lastStateDaylayShowError) {
        			
        			stateFindWifi();
        		}
        		return;
        	}
        	
            // Disconnected means no AP, an empty SSID, or state 0, 10 or -1; any other state goes
            // to stateApConnect.
            if (info == null
                    || TextUtils.isEmpty(info.mSsid)
                    || info.mConState == 0
                    || info.mConState == 10
                    || info.mConState == -1) {
                // 状态2：WIFI是否连接
                if (!lastStateDaylayShowError) {
                	LogUtils.d(TAG, "stateApConnect not");
                    // 状态3：服务器是否有密码
                    if (hasCloudPwdRecievd) {
                        // 状态4：WIFI查找模式|Loading
                    	LogUtils.d(TAG, "isDelayFindwifi : " + isDelayFindwifi);
                        if (!isDelayFindwifi) {
                            // Right after a connection the find view waits 3 s; after a delayed
                            // find has already run, or when forced by onItemDataChanged, it is
                            // shown at once.
                            if (lastStateConnect && !changeStateImmediately) {
                                delayUpdateFindWifiState();
                            } else {
                                stateFindWifi();
                            }
                        }
                    } else {
                        // 判断服务器是否有返回,没返回前loading,超过一定时间没返回到时候强制弹免费WIFI
                        // 获取当前免费WIFI连接点数
                        List<WifiApInfo> freeList = WifiEngine.getInstance()
                                .getFreeWifiInfoList();
                        // 如果有服务器返回免费WIFI则显示免费WIFI
                        int freeApSize = freeList.size();
                        // Free APs already known are shown without waiting for the cloud reply.
                        if (freeApSize > 0) {
                            stateFindWifi();
                        } else {
                            // 没有服务器返回,loading 等待5S
                            mPanel.scanning();
                            // When the timeout fires, handleMessage calls onCloudPwdRecievd, which
                            // sets hasCloudPwdRecievd and runs stateMain again.
                            handler.sendEmptyMessageDelayed(MSG_DO_CLOUD_PWD_TIME_OUT, 5000);
                        }
                    }
                }

            } else {
            	
            	LogUtils.d(TAG, "stateApConnect");
                // A live connection cancels any pending find-WiFi switch.
                lastStateConnect = true;
                handler.removeMessages(MSG_DELAY_FIND_WIFI);
                isDelayFindwifi = false;
                stateApConnect(info);
            }

        }
    }

    // 状态5：显示连接信息
    private void stateApConnect(WifiApInfo info) {
    	LogUtils.d("level-" + TAG, "stateApConnect() info.mConState: " + info.mConState);
        // State 4 is the connected state; the panel shows the AP and subState starts tracking
        // whether the network is usable.
        if (info.mConState == 4) {
        	//已连接时跟踪网络是否可用
    		lastStateDaylayShowError = false;
            handler.removeMessages(MSG_DELAY_SHOW_ERROR);

            mPanel.connectedAp(info.mSsid, formatConnectInfo(info.mConState),
                            WifiUtils.getSignalIntensity(info.mLevel));
            subState.track();

        } else if (info.mConState == 6
                || info.mConState == 7 
                || info.mConState == 11) {
        	
        	//等待1秒才显示状态
        	if(!lastStateDaylayShowError) {
        		lastStateDaylayShowError = true;
        		
        		WifiApInfo copyInfo = new WifiApInfo();
        		copyInfo.mSsid = info.mSsid;
        		copyInfo.mBssid = info.mBssid;
        		copyInfo.mConState = info.mConState;
        		Message msg = handler.obtainMessage(MSG_DELAY_SHOW_ERROR);
        		msg.obj = copyInfo;
        		handler.sendMessageDelayed(msg, 1000);
        	}
        	
        } else if (info.mConState == 5) {
            // A password error is shown at once, and the find-WiFi view follows 3 s later.
            lastStateDaylayShowError = false;
            handler.removeMessages(MSG_DELAY_SHOW_ERROR);

            mPanel.connectingApFail(info.mSsid,
                    formatConnectInfo(info.mConState));
            // 连接失败后如果本地没找到密码在找wifi那里有拉取还是显示免费WIFI连接详情
            delayUpdateFindWifiState();
        } else {
            // Remaining states, such as 1, 2, 3, 8 and 12, show connecting text from
            // formatConnectInfo.
            lastStateDaylayShowError = false;
            handler.removeMessages(MSG_DELAY_SHOW_ERROR);
            // 连接中...自动更新状态描述
            mPanel.connectingAp(info.mSsid,
                    formatConnectInfo(info.mConState));
        }
    }

    // 状态6：显示免费WIFI连接信息
    private void stateFindWifi() {
    	LogUtils.d(TAG, "stateFindWifi");
        if (systemWifiEnable) {

            // 如果有扫描结果
            List<WifiApInfo> scanlist = WifiEngine.getInstance()
                    .getScanResultList();
            // With no scan results, noWifi is shown regardless of the free list.
            if (scanlist != null && scanlist.size() > 0) {
            	LogUtils.d(TAG, "stateFindWifi true");
                List<WifiApInfo> freeList = WifiEngine.getInstance()
                        .getFreeWifiInfoList();
                int freeApSize = freeList.size();
                if (freeList != null && freeApSize > 0) {
                    lastStateShowFreeWifiCount = true;
                    mPanel.findFreeWifi(freeApSize);
                } else {
                		LogUtils.d(TAG, "stateFindWifi false");
                        LogUtils.d("mobile-" + TAG, "stateFindWifi() is3GOr2GMode: " + Apn.is3GOr2GMode() + ", is4GMode: " + Apn.is4GMode());
                        // 没有免费连接点时，区分数据流量网络
                        // 判断是否是2G/3G/4G网络
                        if (Apn.is3GOr2GMode() || Apn.is4GMode()) {
                            LogUtils.d("mobile-" + TAG, "stateFindWifi() 数据网络连通 hasWifiButFree");
                            mPanel.hasWifiButFree();
                        } else {
                            // 判断网络是否开了
                            if (getMobileDataStatus()) {
                                LogUtils.d("mobile-" + TAG, "stateFindWifi() 数据网络开关on hasWifiButFree");
                                mPanel.hasWifiButFree();
                            } else {
                                LogUtils.d("mobile-" + TAG, "stateFindWifi() 数据网络开关off startMobileToFindFreeWifi");
                                mPanel.startMobileToFindFreeWifi();
                            }
                        }
                }
            } else {
                // 没有扫描到WIFI,不显示WIFI列表
                mPanel.noWifi();
            }
        }
    }

    /**
     * 获取手机默认的数据网络连接状态(无论是否在使用中)
     */
    private boolean getMobileDataStatus() {
        boolean isMobileEnabled = false;
        
        // On Lollipop or later, or without a SIM, only the active network type is checked.
        // Otherwise the mobile-data switch is read by reflection through ConnectivityManager's
        // private mService, and the code falls back to the network type if that throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || isSimAbsent()) {
            isMobileEnabled = Apn.is3GOr2GMode() || Apn.is4GMode();
            
        } else {
            ConnectivityManager conMgr = (ConnectivityManager) ContextHolder.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                Field iConMgrField = Class.forName(conMgr.getClass().getName())
                        .getDeclaredField("mService");
                iConMgrField.setAccessible(true);
                Object iConMgr = iConMgrField.get(conMgr);
                Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
                Method getMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("getMobileDataEnabled");
                getMobileDataEnabledMethod.setAccessible(true);
                isMobileEnabled = (Boolean) getMobileDataEnabledMethod.invoke(iConMgr);
                LogUtils.d("mobile-" + TAG, "getMobileDataStatus() isMobileEnabled: " + isMobileEnabled);
            } catch (Exception e) {
            	LogUtils.d("mobile-" + TAG, "getMobileDataStatus() exception");
                e.printStackTrace();
                // 反射失败时按当前网络类型判断
                isMobileEnabled = Apn.is3GOr2GMode() || Apn.is4GMode();
            }
        }
        return isMobileEnabled;
    }
    
    public boolean isSimAbsent(){
        TelephonyManager tm = (TelephonyManager)ContextHolder.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // An unknown SIM state is treated as absent.
        return  tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN;
    }
    
    // 延迟更新FindWifi状态
    private void delayUpdateFindWifiState() {
    	LogUtils.d(TAG, "delayUpdateFindWifiState");
        isDelayFindwifi = true;
        // When the message fires, handleMessage clears isDelayFindwifi and lastStateConnect and
        // shows the find view.
        handler.sendEmptyMessageDelayed(MSG_DELAY_FIND_WIFI, 3 * 1000);
    }

    // 格式化状态
    private String formatConnectInfo(int apState) {
        String connectInfo = "";
        switch (apState) {
        case 0:
            connectInfo = "未连接";
            break;
        case 1:
        case 2:
            connectInfo = "连接中";
            break;
        case 3:
            connectInfo = "分配IP地址中";
            break;
        case 4:
            connectInfo = "已连接";
            break;
        case 5:
            connectInfo = "密码错误";
            break;
        case 6:
        case 7:
        case 11:
            connectInfo = "连接失败";
            break;
        case 8:
        case 12:
            connectInfo = "连接中";
            break;
        default:
        	LogUtils.d(TAG, "undefine:" + String.valueOf(apState));
            break;
        }
        return connectInfo;
    }

    public void onDoConnectFailed(String ssid) {
    	LogUtils.d(TAG, "onDoConnectFailed...");
    }

    /**
     * Ignored unless WiFi is fully enabled.
     */
    public void onListDataChanged(ArrayList<WifiApInfo> scanResult) {
        final int systemState = WifiEngine.getInstance().getWifiState();
        if (systemState == WifiManager.WIFI_STATE_ENABLED) {
        	LogUtils.d(TAG, "onListDataChanged...");
            stateMain(getConnectingInfo());
        }
    }

    /**
     * Also reached from the 5 s timeout; when WiFi is not enabled, hasCloudPwdRecievd stays false
     * and the waiting state continues.
     */
    public void onCloudPwdRecievd() {
        final int systemState = WifiEngine.getInstance().getWifiState();
        if (systemState == WifiManager.WIFI_STATE_ENABLED) {
        		
            LogUtils.d(TAG, "onCloudPwdRecievd...");
            handler.removeMessages(MSG_DO_CLOUD_PWD_TIME_OUT);
            hasCloudPwdRecievd = true;
            stateMain(getConnectingInfo());
        }
    }

    /**
     * Routed through stateSystem so that on/off transitions reset the flags and pending messages.
     */
    public void onWifiStateChanged() {
    	LogUtils.d(TAG, "onWifiStateChanged...");
        stateSystem(getConnectingInfo());
    }

    @Override
    public void onCurApRssiChanged(int rssi) {
        final int systemState = WifiEngine.getInstance().getWifiState();
        if (systemState == WifiManager.WIFI_STATE_ENABLED) {
        	LogUtils.d(TAG, "onCurApRssiChanged() rssi: " + rssi);
            stateMain(getConnectingInfo());
        }
    }
    
    Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // Clears the pending flag, shows the failure from the saved copy and schedules the find
        // view 3 s later. Without a WifiApInfo the case falls through to MSG_DELAY_FIND_WIFI and
        // shows the find view at once.
        case MSG_DELAY_SHOW_ERROR: {
        	LogUtils.d(TAG, "这是延时的失败状态...");
        	lastStateDaylayShowError = false;
        	
        	handler.removeMessages(MSG_DELAY_SHOW_ERROR);
        	
            if(msg.obj instanceof WifiApInfo) {
                WifiApInfo info = (WifiApInfo) msg.obj;
                mPanel.connectingApFail(info.mSsid,
                        formatConnectInfo(info.mConState));
                // 连接失败后如果本地没找到密码在找wifi那里有拉取还是显示免费WIFI连接详情
                delayUpdateFindWifiState();
                return true;
            }
            // 没有连接信息时按延时查找状态处理
        }
        case MSG_DELAY_FIND_WIFI: {
        	LogUtils.d(TAG, "这是延时的状态...");
            // Clearing lastStateConnect makes the next disconnected pass show the find view
            // without another 3 s wait.
            lastStateConnect = false;
            isDelayFindwifi = false;
            stateFindWifi();
            handler.removeMessages(MSG_DELAY_FIND_WIFI);
            
            return true;
        }
        case MSG_DO_CLOUD_PWD_TIME_OUT: {
        	LogUtils.d(TAG, "云端密码超时");
            // A timeout is treated like a cloud reply, so the disconnected branch stops showing
            // scanning.
            onCloudPwdRecievd();
            return true;
        }

        default:
            return false;
        }
    }

}
