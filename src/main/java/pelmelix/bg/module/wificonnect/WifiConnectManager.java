package pelmelix.bg.module.wificonnect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import pelmelix.common.creator.BaseManagerC;
import pelmelix.common.creator.ManagerCreatorC;

import tmsdkobf.StatPointReporter;
import tmsdkobf.ResultReporter;
import tmsdkobf.StatReporter;
import tmsdkobf.WupRequestManager;
import tmsdkobf.TmsLogger;
import tmsdkobf.DeviceInfoUtil;
import tmsdkobf.StringUtil;
import tmsdkobf.WifiDataEncoder;
import tmsdkobf.WifiCheckRequest;
import tmsdkobf.WifiCheckResponse;
import tmsdkobf.WifiItemInfo;
import tmsdkobf.ServerWifiItem;

public class WifiConnectManager extends BaseManagerC {
    
    private Context mContext;
    private IWifiConnectListener listener = null;
    private WifiCache wifiCache = new WifiCache();
    private Handler handler;
    private WifiManager wifiManager = null;
    final int maxWifiCount = 50;
    final int timeoutMillis = 8000;
    
    WifiConnectManager() {
    }
    
    /**
     * Maps the server's safe-type code to the public one: 0 stays 0, 1 and 2 swap, 3 stays 3, and
     * any other value becomes 4.
     */
    private int convertSafeType(int sharkType) {
        int safeType;
        switch (sharkType) {
            case 0:
                safeType = 0;
                break;
            case 1:
                safeType = 2;
                break;
            case 2:
                safeType = 1;
                break;
            case 3:
                safeType = 3;
                break;
            default:
                safeType = 4;
                break;
        }
        return safeType;
    }
    
    public boolean isWifiEnabled() {
        // wifiManager is assigned in onCreate, so this must not be called before it.
        return wifiManager.isWifiEnabled();
    }
    
    public void setListener(IWifiConnectListener l) {
        TmsLogger.info("WifiConnectManager", "setListener:[" + l + "]");
        listener = l;
    }
    
    public int checkWifiInfoList(List<wifiInfoPublic> wifiList) {
        TmsLogger.info("WifiConnectManager", "checkWifiInfoList-size:[" + wifiList.size() + "]");
        
        TmsLogger.info("WifiConnectManager", "static point EMID_MOBBRAND_SDK_Wifi_DiscernFreeWiFi");
        StatPointReporter.report(29970);
        
        // 构造请求
        final WifiCheckRequest request = new WifiCheckRequest();
        request.isTest = false;
        request.deviceId = DeviceInfoUtil.getDeviceId(mContext);
        String simSerialNumber = DeviceInfoUtil.getSimSerial(mContext);
        // The device signature is built only when a SIM serial is available; otherwise deviceSign
        // is left unset.
        if (StringUtil.isNotEmpty(simSerialNumber)) {
            String signString = DeviceInfoUtil.getAndroidId(mContext) + request.deviceId + simSerialNumber + "01";
            request.deviceSign = WifiDataEncoder.encrypt(signString);
        }
        request.version = 1;
        if (DeviceInfoUtil.isSupportFreeWifi(mContext)) {
            request.flags |= 1L;
        }
        request.channel = "102223";
        request.type = 0;
        request.wifiList = new ArrayList<WifiItemInfo>();
        
        int i = 0;
        for (wifiInfoPublic pub : wifiList) {
            WifiItemInfo itemInfo = new WifiItemInfo();
            itemInfo.bssid = WifiDataEncoder.encodeBssid(pub.bssid);
            itemInfo.ssid = WifiDataEncoder.encodeSsid(pub.ssid);
            itemInfo.safeType = convertSafeType(pub.safeType);
            request.wifiList.add(itemInfo);
            
            ++i;
            if (i >= maxWifiCount) {
                break;
            }
        }
        
        // The worker walks this list so that later changes to the caller's list can't disturb its
        // iteration. The copy is shallow, so the worker still writes score and allowProduct into
        // the caller's own wifiInfoPublic objects.
        final List<wifiInfoPublic> tmpWifiList = new ArrayList<wifiInfoPublic>(wifiList);
        
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {
                boolean hasWifiItem = false;
                WupRequestManager wup = ManagerCreatorC.getManager(WupRequestManager.class);
                
                TmsLogger.info("WifiConnectManager", "wup before");
                AtomicReference<WifiCheckResponse> result = new AtomicReference<WifiCheckResponse>();
                int code = wup.send(request, result);
                WifiCheckResponse response = result.get();
                TmsLogger.info("WifiConnectManager", "wup result code:" + code + "  result:" + (response == null));
                
                List<wifiInfoPublic> returnList = new ArrayList<wifiInfoPublic>();
                // The result is posted to the main-looper handler. arg1 starts at -10101 for a
                // failed send or a null response, and becomes -10102 once the response is usable.
                Message msg = handler.obtainMessage(4097);
                msg.obj = returnList;
                msg.arg1 = -10101;
                
                if (code == 0 && response != null) {
                    TmsLogger.info("WifiConnectManager", "shark data is legal");
                    msg.arg1 = -10102;
                    TmsLogger.info("WifiConnectManager", "shark data wifi item count:" + response.wifiItems.size());
                    
                    int i = 0;
                    for (ServerWifiItem item : response.wifiItems) {
                        String bssid = WifiDataEncoder.decodeBssid(item.bssid);
                        WifiCacheEntry entry = new WifiCacheEntry();
                        entry.ssid = item.ssid;
                        entry.bssid = bssid;
                        entry.serverItem = item;
                        entry.cacheTime = System.currentTimeMillis();
                        TmsLogger.info("WifiConnectManager", "[" + i + "]ssid:[" + item.ssid + "]bssid:[" + bssid + "]wifiCustomerType:["
                                + item.customerType + "]safeType:[" + item.safeType + "]");
                        TmsLogger.debug("WifiConnectManager", "[" + i + "]wifiTypes:[" + item.wifiTypes + "]url:[" + item.url + "]net_id:["
                                + item.netId + "]score:[" + item.score + "]ssidDesc:[" + item.ssidDesc + "]");
                        
                        ++i;
                        // Server items are matched to scanned networks by exact bssid. Only
                        // customer types 1 and 3 are returned and cached; any other type is
                        // ignored.
                        for (wifiInfoPublic wifiInfo : tmpWifiList) {
                            if (wifiInfo.bssid.compareTo(bssid) == 0) {
                                switch (item.customerType) {
                                    case 3:
                                    case 1:
                                        wifiInfo.allowProduct = item.allowProduct;
                                        wifiInfo.score = item.score;
                                        entry.level = wifiInfo.level;
                                        entry.allowProduct = item.allowProduct;
                                        
                                        returnList.add(wifiInfo);
                                        wifiCache.put(entry);
                                        
                                        hasWifiItem = true;
                                        break;
                                }
                            }
                        }// end of for
                        
                    }
                }
                
                // Expired entries are evicted first so the fallback below cannot revive stale
                // server data.
                wifiCache.evictExpired();
                
                // A scanned network with a negative score takes its score and allowProduct from a
                // still-valid cache entry. This lets an earlier lookup fill in networks the
                // current response lacks.
                for (wifiInfoPublic wifiInfo : tmpWifiList) {
                    if (wifiInfo.score < 0) {
                        WifiCacheEntry entry = wifiCache.get(wifiInfo.bssid);
                        if (entry != null && entry.serverItem != null) {
                            wifiInfo.score = entry.serverItem.score;
                            wifiInfo.allowProduct = entry.allowProduct;
                            // Refreshes the cached entry with the signal level from the current
                            // scan.
                            entry.level = wifiInfo.level;
                            
                            returnList.add(wifiInfo);
                            hasWifiItem = true;
                        }
                    }
                }
                
                // Every change to returnList must happen before this send, because the main thread
                // reads the same list once the message is handled.
                handler.sendMessage(msg);
                
                if (hasWifiItem) {
                    TmsLogger.info("WifiConnectManager", "static point EMID_MOBBRAND_SDK_Wifi_DiscernFreeWiFi_GetFreeWiFi");
                    StatPointReporter.report(29971);
                }
            }
        });
        t.start();
        StatReporter.report();
        // Always returns 0 at once. The real outcome reaches the listener later through
        // onCheckResult on the main thread.
        return 0;
    }
    
    public int connectWifi(final wifiInfoPublic wifiInfo) {
        TmsLogger.info("WifiConnectManager", "connectWifi:[" + wifiInfo + "]");
        
        TmsLogger.info("WifiConnectManager", "static point EMID_MOBBRAND_SDK_Wifi_DiscernFreeWiFi_ConnectFreeWiFi");
        StatPointReporter.report(29972);
        
        // Only an empty bssid fails synchronously, returning -2 with no callback. Every later
        // failure is reported through the handler.
        if (StringUtil.isEmpty(wifiInfo.bssid)) {
            TmsLogger.error("WifiConnectManager", "connectWifi bssid is null");
            return -2;
        }
        
        Message msg = handler.obtainMessage(4098);
        msg.obj = wifiInfo;
        // Connecting relies on an entry cached by checkWifiInfoList. If none is found, -10106 is
        // posted and 0 is still returned.
        WifiCacheEntry entry = wifiCache.get(wifiInfo.bssid);
        if (entry == null) {
            TmsLogger.error("WifiConnectManager", "connectWifi no cache");
            msg.arg1 = -10106;
            handler.sendMessage(msg);
            return 0;
        }
        
        // A cached entry with no server passwords cannot be used to connect, so -10109 is posted.
        if (entry.serverItem.wifiPasswords == null || entry.serverItem.wifiPasswords.size() <= 0) {
            TmsLogger.error("WifiConnectManager", "connectWifi no password");
            msg.arg1 = -10109;
            handler.sendMessage(msg);
            return 0;
        }
        
        // Start time, used only to log how long the connect attempt took.
        final long startTime = System.currentTimeMillis();
        WifiConnector.getInstance(mContext).connect(entry, new WifiConnector.ConnectCallback() {
            
            @Override
            public void onResult(int state, WifiInfo info) {
                TmsLogger.info("WifiConnectManager", "connectWifi result :[" + state + "]time:[" + (System.currentTimeMillis() - startTime) + "]");
                Message msg = handler.obtainMessage(4098);
                msg.obj = wifiInfo;
                msg.arg1 = state;
                handler.sendMessage(msg);
            }
        });
        
        return 0;
    }
    
    /**
     * Stops the password tries of the connect in progress, which then reports nothing.
     */
    public void stopConnect() {
        WifiConnector.getInstance(mContext).stop();
    }
    
    public void deleteCacheItems(List<wifiInfoPublic> existingWifiList) {
        wifiCache.deleteCacheItems(existingWifiList);
    }
    
    public List<wifiInfoPublic> getCacheItems() {
        return wifiCache.getCacheItems();
    }
    
    @Override
    public int getSingletonType() {
        return 2;
    }
    
    @Override
    public void onCreate(Context context) {
        TmsLogger.info("WifiConnectManager", "onCreate-context:[" + context + "]");
        mContext = context;
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        
        // Bound to the main looper, so listener callbacks run on the UI thread whichever thread
        // posted the message.
        handler = new Handler(Looper.getMainLooper()) {
            
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4097) {
                    List<wifiInfoPublic> list = (List<wifiInfoPublic>) msg.obj;
                    TmsLogger.warn("WifiConnectManager", "[listener]onCheckResult-state:[" + msg.arg1 + "]size:[" + list.size() + "]");
                    int i = 0;
                    for (wifiInfoPublic obj : list) {
                        TmsLogger.warn("WifiConnectManager", "[" + i + "]wifiItem:[" + obj + "]");
                        ++i;
                    }
                    if (listener != null) {
                        listener.onCheckResult(msg.arg1, list);
                    }
                    // An empty check result is reported separately.
                    if (list.size() < 1) {
                        ResultReporter.report(2);
                    }
                } else if (msg.what == 4098) {
                    wifiInfoPublic obj = (wifiInfoPublic) msg.obj;
                    TmsLogger.warn("WifiConnectManager", "[listener]onConnectResult-state:[" + msg.arg1 + "]wifiInfo:[" + obj + "]");
                    if (listener != null) {
                        listener.onConnectResult(msg.arg1, obj);
                    }
                    // Every connect state except -10105 is reported.
                    if (msg.arg1 != -10105) {
                        ResultReporter.report(4);
                    }
                }
            }
        };
    }
}
