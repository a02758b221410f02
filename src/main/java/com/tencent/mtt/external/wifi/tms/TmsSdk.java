package com.tencent.mtt.external.wifi.tms;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.setting.manager.PublicSettingManager;
import com.tencent.mtt.external.wifi.core.WifiApInfo;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.external.wifi.core.WifiSdkBase;
import com.tencent.mtt.external.wifi.core.WifiUtils;
import com.tencent.mtt.external.wifi.core.WifiWupRequester.KeyInfo;
import com.tencent.mtt.external.wifi.core.WifiWupRequester.WifiKeyQureyRspInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import pelmelix.bg.module.wificonnect.IWifiConnectListener;
import pelmelix.bg.module.wificonnect.WifiConnectManager;
import pelmelix.bg.module.wificonnect.wifiInfoPublic;
import pelmelix.common.ITMSApplicaionConfig;
import pelmelix.common.PELMELIXContext;
import pelmelix.common.creator.ManagerCreatorC;

import tmsdkobf.bw;

public class TmsSdk extends WifiSdkBase implements IWifiConnectListener {
    private static final String TAG = "TmsSdk";
    //TMS 密码管理器
    private WifiConnectManager mWifiConnectManager = null;

    //正在连接的AP信息
    WifiApInfo mConnecttingApInfo = null;

    //标记是否已经初始化
    private boolean mIsTmsContextInited = false;

    //统计
    private final StatManager mStatManager = StatManager.getInstance();

    //缓存的请求情景
    //todo：这个形式逻辑并不是线程安全的
    RqdAndRspInfo mLastRRInfo = null;

    //按信号强度排序
    LevelComparator mLevelComparator = new LevelComparator(this);

    @Override
    public String getVersion() {
        return "ANT_BUILD_TIMESTEMP";
    }

    public static void polishStr() {
        LogUtils.d(TAG,"polishStr()");
        //奇怪的潜规则
        if (bw.gP != null && bw.gP.length > 0) {
            for (int i = 0; i < bw.gP.length; i++) {
                bw.gP[i] = "";
            }
        }
    }

    public TmsSdk() {
        super(BrowserExecutorSupplier.getLooperForRunShortTime());

        registTmsSDK();
        //奇怪的潜规则
        if (
                PublicSettingManager.getInstance().getBoolean("key_wifi_user_experience_assure_4_pelmelix",false)
                ) {
            // This runs only when the setting is true. It blanks every entry of bw.gP and does
            // nothing when the array is null or empty.
            polishStr();
        }
        mWifiConnectManager = ManagerCreatorC.getManager(WifiConnectManager.class);
        // When the manager is null, only a stat is recorded. Later methods check for null instead.
        if(mWifiConnectManager!=null)
            mWifiConnectManager.setListener(this);
        else
            mStatManager.userBehaviorStatistics("AWNWF50_D_TMS_ER_I");
    }

    /**
     * This collects cached passwords for the given APs into mRetryPwdList. The first entry for
     * each BSSID wins. If nothing is found, retry mode turns off and the old list is kept.
     */
    public boolean enterRetryMod(ArrayList<WifiApInfo> retryList) {
        HashMap<String,WifiKeyQureyRspInfo> pwdMap = new HashMap<String, WifiKeyQureyRspInfo>();
        // This iterates over a copy of the cache map.
        HashMap<String,Cache> pwdCacheCopy = new HashMap<String, Cache>(mPasswordCache);
        for (WifiApInfo wifiApInfo : retryList) {
            Cache cache = pwdCacheCopy.get(wifiApInfo.mBssid);
            if (cache!=null && cache.mPasswordList!=null && !cache.mPasswordList.isEmpty()) {
                ArrayList<WifiKeyQureyRspInfo> pwdList = cache.mPasswordList;
                for (WifiKeyQureyRspInfo pwdInfo : pwdList) {
                    WifiKeyQureyRspInfo saved = pwdMap.get(pwdInfo.bssid);
                    if (saved==null) {
                        pwdMap.put(pwdInfo.bssid, pwdInfo);
                    }
                }
            }
        }

        if (pwdMap.values().size() > 0) {
            mRetryPwdList = new ArrayList<WifiKeyQureyRspInfo>(pwdMap.values());
            mRetryMode = true;
        } else {
            mRetryMode = false;
        }
        return mRetryMode;
    }

    /**
     * A new connect drops the pending one: the SDK stops trying its passwords and its retry ends.
     */
    public void stopConnect() {
        mConnecttingApInfo = null;
        mRetryMode = false;
        if (mWifiConnectManager!=null)
            mWifiConnectManager.stopConnect();
    }

    protected int connect(WifiApInfo apInfo) {
        // The pending AP is cleared first and set again only when connectWifi returns 0. Any
        // earlier pending connection is dropped even if this call fails.
        mConnecttingApInfo = null;
        LogUtils.d(TAG,"connect");
        // The result is -2 for a missing AP, BSSID or SSID, -1 when there is no manager or the SDK
        // returns a nonzero code, and 0 on success.
        int rslt = -1;
        if (apInfo == null ||
                TextUtils.isEmpty(apInfo.mBssid) ||
                TextUtils.isEmpty(apInfo.mSsid)) {
            rslt = -2;
            mStatManager.userBehaviorStatistics("AWNWF50_D_TMS_ER_C_1");
        } else {
            if (mWifiConnectManager!=null && apInfo!=null) {
                wifiInfoPublic info = format(apInfo);
                int connectWifiRslt = mWifiConnectManager.connectWifi(info);
                LogUtils.d(TAG,"connectWifiRslt : " + connectWifiRslt);
                switch (connectWifiRslt) {
                    case 0:rslt = 0;
                        break;
                    default:
                        mStatManager.userBehaviorStatistics("AWNWF50_D_TMS_ER_C_" + connectWifiRslt);
                        break;
                }
            } else
                mStatManager.userBehaviorStatistics("AWNWF50_D_TMS_ER_C_2");
        }

        if (rslt == 0) {
            mConnecttingApInfo = apInfo;
        }
        // This count is recorded on every call, whatever the result.
        mStatManager.userBehaviorStatistics("AWNWF4_28");
        return rslt;
    }

    private wifiInfoPublic format(WifiApInfo apInfo) {
        wifiInfoPublic tmsWifiInfo = new wifiInfoPublic();
        tmsWifiInfo.ssid = apInfo.mSsid;
        tmsWifiInfo.bssid = apInfo.mBssid;
        tmsWifiInfo.level = apInfo.mLevel;

        switch (apInfo.mSafeType) {
            case 1:
                // The codes 1 and 2 swap between WifiApInfo and wifiInfoPublic, and every other
                // value passes through unchanged. toApInfo and formatScanResult use the same swap,
                // so the three must be changed together.
                tmsWifiInfo.safeType = 2;
                break;
            case 2:
                tmsWifiInfo.safeType = 1;
                break;
            default:
                tmsWifiInfo.safeType = apInfo.mSafeType;
                break;
        }
        return tmsWifiInfo;
    }

    @Override
    protected int getId() {
        return 1;
    }

    @Override
    protected void requestCloudWifi(List<ScanResult> scanResult) {
        LogUtils.d(TAG,"========================= requestCloudWifi =====================");
        // Every early exit still completes the request with null, so the caller is never left
        // waiting.
        if(mWifiConnectManager==null || scanResult==null || scanResult.isEmpty()) {
            mCallback.onRequestCompleted(null,getId());
            return;
        }

        List<ScanResult> listForCheck = new ArrayList<ScanResult>();
        //只支持WPA和WEP加密
        for (ScanResult info : scanResult) {
            switch (WifiUtils.getSecurity(info)) {
                case 1:
                case 2:
                    listForCheck.add(info);
                    LogUtils.d(TAG,"info ： " + info);
                    break;
                default:
                    break;
            }
        }


        //先清理缓存
        ArrayList<Cache> removedList = trimCache(listForCheck);
        if (!removedList.isEmpty()) {
            ArrayList<wifiInfoPublic> TmsWifiInfoPublicList = new ArrayList<wifiInfoPublic>();
            for (Cache cache : removedList) {
                wifiInfoPublic info = new wifiInfoPublic();
                info.ssid = cache.mSsid;
                info.bssid = cache.mBssid;
                TmsWifiInfoPublicList.add(info);
            }
            if(mWifiConnectManager!=null)
                mWifiConnectManager.deleteCacheItems(TmsWifiInfoPublicList);
            LogUtils.d(TAG,checkCache());
        }

        //查缓存
        RqdAndRspInfo info = checkCache(listForCheck);
        if (info.mReqToServer.isEmpty()) {
            LogUtils.d(TAG,"all req find from cache");
            //全部从缓存拿
            notifyPwdGetted(info.mReqFromUI);
        } else {
            //缓存未命中的请求上报
            mLastRRInfo = info;

            if (info.mReqToServer.size()>50) {
                // Sorting happens only when more than 50 misses remain; the list is then cut from
                // its end, so the first 50 in the comparator's order are sent. For example, 73
                // misses leave 50 and drop 23.
                Collections.sort(info.mReqToServer,mLevelComparator);
                while (info.mReqToServer.size()>50)
                    info.mReqToServer.remove(info.mReqToServer.size()-1);
            }

            //请求服务器
            try {
                List<wifiInfoPublic> list =  formatScanResult(info.mReqToServer);
                if (mWifiConnectManager!=null)
                    mWifiConnectManager.checkWifiInfoList(list);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckResult(int resultCode,final List<wifiInfoPublic> infoList) {
        LogUtils.d(TAG,"========================= After Tms Sdk Request =====================");
        // Only -10102 with a non-null list is treated as a usable result. Every other code reports
        // null to the callback.
        if (-10102 == resultCode&&infoList!=null) {
            LogUtils.d(TAG,"========================= arg1.size = " + infoList.size() +" =====================");
            RqdAndRspInfo rrInfo = mLastRRInfo;
            if (rrInfo!=null) {
                rrInfo.mRsp = format2RspInfo(infoList);
                updateCache(rrInfo.mRsp,rrInfo.mReqToServer);
                notifyPwdGetted(rrInfo.mReqFromUI);
            } else {
                if (mCallback != null)
                    mCallback.onRequestCompleted(formatRspInfo2WifiApInfo(format2RspInfo(infoList)), getId());
            }
            LogUtils.d(TAG,"========================= After Tms Sdk Request =====================");
        } else {
            mCallback.onRequestCompleted(null,getId());
        }

    }

    /**
     * This builds a debug dump of both caches, keyed by "ssid|bssid". A mismatch is only logged.
     * It reads mWifiConnectManager without a null check, so callers must guard it, as
     * requestCloudWifi's early return does.
     */
    private String checkCache() {
        HashSet<String> TMSHashSet = new HashSet<String>();
        HashSet<String> QBHashSet = new HashSet<String>();
        boolean missMatch = false;
        StringBuilder sb = new StringBuilder();
        sb.append("==============CHECK CACHE=============\r\n");


        List<wifiInfoPublic> cachedItems = mWifiConnectManager.getCacheItems();
        sb.append("--==TMS CACHE:"+"\r\n");
        for(wifiInfoPublic cachedInfo : cachedItems) {
            sb.append(" SSID : ").append(cachedInfo.ssid).append(" BSSID : ").append(cachedInfo.bssid).append("\r\n");
            TMSHashSet.add(cachedInfo.ssid + "|" + cachedInfo.bssid);
        }
        Collection<Cache> caches = mPasswordCache.values();
        sb.append("--==QB CACHE:"+"\r\n");
        for (Cache cache : caches) {
            sb.append(" SSID : ").append(cache.mSsid).append(" BSSID : ").append(cache.mBssid);
            boolean hasPwd;
            if (cache.mPasswordList!=null && cache.mPasswordList.size()!=0) {
                hasPwd = true;
            } else {
                sb.append(" hasPwd : "+(hasPwd = false));
            }
            sb.append("\r\n");
            if (hasPwd) {
                if (!TMSHashSet.contains(cache.mSsid + "|" + cache.mBssid))
                    missMatch = true;
                if (!missMatch) {
                    QBHashSet.add(cache.mSsid + "|" + cache.mBssid);
                }
            }
        }


        if (QBHashSet.size()!=TMSHashSet.size()) {
            missMatch = true;
        }
        if (missMatch){
            LogUtils.e(TAG,"Cache misMatch");
        }
        return sb.toString();
    }

    @Override
    public void onConnectResult(int resultCode, wifiInfoPublic wifiInfo) {
        byte connectRsltSuccess = 1;
        // -10105 (no password worked), -10106 (not in the SDK's cache) and -10109 (no password)
        // are reported as a failed connection (0). Every other code is reported as 1. For the last
        // two the AP also leaves this cache, so the next lookup asks the server again.
        if (resultCode==-10105) {
            connectRsltSuccess = 0;
        } else if (resultCode==-10106 || resultCode==-10109) {
            connectRsltSuccess = 0;
            mPasswordCache.remove(wifiInfo.bssid);
        }

        mCallback.onConnectCompleted(toApInfo(wifiInfo), connectRsltSuccess , getId());
    }

    private ArrayList<WifiKeyQureyRspInfo> format2RspInfo(List<wifiInfoPublic> tmsInfoList) {
        ArrayList<WifiKeyQureyRspInfo> rslt = new ArrayList<WifiKeyQureyRspInfo>();
        for (wifiInfoPublic tmsInfo : tmsInfoList) {
            rslt.add(toQureyInfo(tmsInfo));
        }
        return rslt;
    }

    private WifiApInfo toApInfo(wifiInfoPublic tmsInfo) {
        WifiApInfo qbInfo = new WifiApInfo();
        qbInfo.mSdkId = getId();
        qbInfo.mBssid = tmsInfo.bssid;
        qbInfo.mSsid = tmsInfo.ssid;
        qbInfo.mLevel = tmsInfo.level;

        switch (tmsInfo.safeType) {
            case 1:
                qbInfo.mSafeType = 2;
                break;
            case 2:
                qbInfo.mSafeType = 1;
                break;
            default:
                qbInfo.mSafeType = tmsInfo.safeType;
                break;
        }

        // A negative score means no cloud password, while zero and above count as having one.
        // toQureyInfo uses the same rule.
        qbInfo.mHasCloudPassword = tmsInfo.score >= 0;
        return qbInfo;
    }

    private WifiKeyQureyRspInfo toQureyInfo(wifiInfoPublic tmsInfo) {
        WifiKeyQureyRspInfo qbInfo = new WifiKeyQureyRspInfo();
        qbInfo.bssid = tmsInfo.bssid;
        qbInfo.ssid = tmsInfo.ssid;
        qbInfo.hasPwd = tmsInfo.score >= 0;
        return qbInfo;
    }

    public List<wifiInfoPublic> formatScanResult(List<ScanResult> scanResults) {
        List<wifiInfoPublic> tmsWifiList = null;
        if (scanResults != null && scanResults.size() != 0) {
            tmsWifiList = new ArrayList<wifiInfoPublic>();
            for (ScanResult scanResult : scanResults) {
                if (scanResult != null) {
                    wifiInfoPublic curInfo = new wifiInfoPublic();
                    curInfo.ssid = scanResult.SSID;
                    curInfo.bssid = scanResult.BSSID;
                    curInfo.level = scanResult.level;
                    int security = WifiUtils.getSecurity(scanResult);
                    switch (security) {
                        case 1:
                            curInfo.safeType = 2;
                            break;
                        case 2:
                            curInfo.safeType = 1;
                            break;
                        default:
                            break;
                    }
                    // Every request starts at -2, which by the rule in toApInfo means no password
                    // until the SDK reports a score.
                    curInfo.score = -2;
                    // Under requestCloudWifi's filter, only security 1 or 2 reaches here, so those
                    // items always get safeType 2 or 1.
                    if (curInfo.safeType!=3) {//过滤掉不能支持的加密类型
                        tmsWifiList.add(curInfo);
                    }
                }
            }
        }
        return tmsWifiList;
    }

    public void onItemDataChanged(HashSet<String> ssidSet, int type) {
        // Only bit 1 of type is handled. Each outcome is judged only for the AP that connect()
        // marked as pending.
        if ((type&1)>0) {
            WifiApInfo copyInfo = mConnecttingApInfo;
            // This read is taken once, so a concurrent reset does not affect the checks below.
            if (copyInfo !=null && ssidSet.contains(copyInfo.mSsid)) {
                WifiApInfo info = WifiEngine.getInstance().getApInfo(copyInfo.mSsid);

                if (info!=null) {
                    switch (info.mConState) {
                    // The password worked. The pending AP is cleared and a positive key report is
                    // queued.
                    case 4:
                        mConnecttingApInfo = null;
                        LogUtils.d(TAG,"pwd VALID");
                        LogUtils.d(TAG,"copyInfo : " + copyInfo.toString());
                        KeyInfo keyInfo = new KeyInfo();
                        keyInfo.bssid = copyInfo.mBssid;
                        keyInfo.ssid = copyInfo.mSsid;
                        keyInfo.pwdAvialble = 1;
                        keyInfo.type = copyInfo.mSafeType;
                        keyInfo.from = 1L;
                        keyInfo.password = copyInfo.mPassword;
                        keyInfo.actionTime = WifiEngine.getInstance().getServerTime();
                        WifiEngine.sReportData.add(keyInfo);
                        WifiEngine.deleteReportData();
                        mStatManager.userBehaviorStatistics("AWNWF4_29");
                        break;
                    // The password failed and a negative key report is queued. The pending AP
                    // stays set.
                    case 5:
                        LogUtils.d(TAG,"pwd INVALID");
                        LogUtils.d(TAG,"copyInfo : " + copyInfo.toString());

                        KeyInfo keyInfo1 = new KeyInfo();
                        keyInfo1.bssid = copyInfo.mBssid;
                        keyInfo1.ssid = copyInfo.mSsid;
                        keyInfo1.pwdAvialble = -1;
                        keyInfo1.type = copyInfo.mSafeType;
                        keyInfo1.from = 1;
                        keyInfo1.password = copyInfo.mPassword;
                        keyInfo1.actionTime = WifiEngine.getInstance().getServerTime();
                        WifiEngine.sReportData.add(keyInfo1);
                        WifiEngine.deleteReportData();
                        break;
                    // These states make the engine forget the AP.
                    case 0:
                    case 6:
                    case 7:
                    case 10:
                    case 11:
                        //TODO：分别处理不同情况，拉起密码框
                        mStatManager.userBehaviorStatistics("AWNWF4_30");
                        WifiEngine.getInstance().forgetAP(copyInfo,false);
                        break;
                    default:
                        break;
                } } else {
                    mConnecttingApInfo = null;
                    mStatManager.userBehaviorStatistics("AWNWF4_30");
                    mStatManager.userBehaviorStatistics("AWNWF50_D_TMS_ER_C_2");
                }



            }else if (copyInfo!=null) {
                WifiApInfo curActiveApInfo = WifiEngine.getInstance().getCurActiveApInfo();
                if (curActiveApInfo!=null && !TextUtils.equals(curActiveApInfo.mSsid,copyInfo.mSsid)) {
                    switch (curActiveApInfo.mConState) {
                        case 1:
                        case 2:
                        case 3:
                        case 8:
                        case 12:
                            LogUtils.d(TAG,"mConnecttingApInfo is not avilable!");
                            mConnecttingApInfo = null;
                            mStatManager.userBehaviorStatistics("AWNWF50_D_TMS_ER_C_3");
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    public void registTmsSDK()
    {
        // The flag is set before init, so a second call on this instance does nothing even if init
        // throws.
        if (!mIsTmsContextInited) {
            mIsTmsContextInited = true;
            long time1 = System.currentTimeMillis();
            
            PELMELIXContext.setPELMELIXLogEnable(false);
            PELMELIXContext.setAutoConnectionSwitch(true);
            PELMELIXContext.init(ContextHolder.getAppContext(), new ITMSApplicaionConfig() {

                @Override
                public HashMap<String, String> config(Map<String, String> src) {
                    // The config map is returned as an unchanged copy of src.
                    return new HashMap<String, String>(src);
                }
            }, new PELMELIXContext.SystemInterfaceDelegate() {

                @Override
                public List<PackageInfo> getInstalledPackages(int flags) {
                    mStatManager.userBehaviorStatistics("AWNWF2_8");

                    // This returns null when the package lookup throws.
                    List<PackageInfo> pkgInfos = null;
                    Context context = ContextHolder.getAppContext();
                    try {
                        pkgInfos = PackageUtils.getAllInstalledPackage(context, flags);
                    } catch ( Throwable e ) {
                        e.printStackTrace();
                    }
                    return pkgInfos;
                }

                @Override
                public void notify(int id, Notification notification) {
                    mStatManager.userBehaviorStatistics("AWNWF2_9");
                    NotificationManager notiMgr = (NotificationManager)ContextHolder.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notiMgr.notify(id, notification);
                }
            });

            long time2 = System.currentTimeMillis();
            LogUtils.d(TAG, "registTmsSDK() elapsed: " + (time2 - time1));
        }
    }
}
