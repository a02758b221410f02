/*
 * Shows the access points from the WifiEngine singleton as rows of a QBListView and turns taps on
 * them into connection attempts. The constructor registers the adapter as a WifiEngine listener,
 * seeds the list with a blank row and starts a foreground scan; later engine callbacks run
 * changeData, which rebuilds every row from the engine's current scan list. changeData filters and
 * sorts the rows and may put a timed error tip on top, which handleMessage removes through
 * mUIHandler. Taps are debounced in onItemClick and then go through connectAp, which either
 * connects at once or first asks for a password. mSsidSetOnScreen is filled by changeData and read
 * by onItemDataChanged to skip updates for access points that are not on screen.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.network.WifiDetector;
import com.tencent.mtt.base.skin.MttResources;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.base.MttCtrlInputNew;
import com.tencent.mtt.base.ui.base.MttCtrlInputTextChangedListenerNew;
import com.tencent.mtt.base.ui.base.QBTwoLineItem;
import com.tencent.mtt.base.ui.dialog.MttInputTextDialog;
import com.tencent.mtt.base.ui.dialog.NewQBAlertDialog;
import com.tencent.mtt.base.ui.dialog.NewQBAlertDialogBuilder;
import com.tencent.mtt.browser.inputmethod.InputMethodStatusMonitor;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.WindowManager;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.wifi.core.WifiApInfo;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.external.wifi.core.WifiScanner;
import com.tencent.mtt.external.wifi.core.WifiUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBContentHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Serves as the list adapter, its own item-click listener, a WifiEngine data listener and the
 * Handler.Callback of its own mUIHandler, so delayed tip removals arrive in handleMessage.
 */
public class WifiScanResultListAdapter extends QBRecyclerAdapter implements QBRecyclerAdapter.QBRecyclerViewItemListener, WifiEngine.WifiDataChangedListener, Handler.Callback {
    private static final String TAG = "WifiScanResultListAdapter";
    /**
     * The only message code handleMessage acts on. changeData sends it delayed and
     * startRefreshData cancels it.
     */
    final int MSG_REMOVE_TIPS = 1;
    /**
     * Pixel sizes are read from resources once, when each adapter instance is created, and then
     * reused by every row and dialog it builds.
     */
    final int _3DP = MttResources.getDimensionPixelSize(R.dimen.dp_3);
    final int _12DP = MttResources.getDimensionPixelSize(R.dimen.dp_12);
    final int _13DP = MttResources.getDimensionPixelSize(R.dimen.dp_13);
    final int _16DP = MttResources.getDimensionPixelSize(R.dimen.dp_16);
    final int _20DP = MttResources.getDimensionPixelSize(R.dimen.dp_20);
    final int _24DP = MttResources.getDimensionPixelSize(R.dimen.dp_24);
    final int _28DP = MttResources.getDimensionPixelSize(R.dimen.dp_28);
    final int _30DP = MttResources.getDimensionPixelSize(R.dimen.dp_30);
    final int _32DP = MttResources.getDimensionPixelSize(R.dimen.dp_32);
    final int _64DP = MttResources.getDimensionPixelSize(R.dimen.dp_64);
    final int _80DP = MttResources.getDimensionPixelSize(R.dimen.dp_80);
    final int FONT_SIZE_16 = MttResources.getDimensionPixelSize(R.dimen.textsize_T3);
    final int FONT_SIZE_T1 = MttResources.getDimensionPixelSize(R.dimen.textsize_T1);
    /**
     * Row kinds kept in DataHolder.mItemViewType. onCreateContentView, onBindContentView and
     * onItemClick all switch on these values, so a new kind needs a case in each of them.
     */
    final int V_TYPE_ERROR_TIPS = 1;
    final int V_TYPE_WIFI_ITEM = 2;
    final int V_TYPE_BLANK_ITEM = 3;
    /**
     * Keys of the per-row HashMap that onCreateContentView stores as the row layout's tag and
     * onBindContentView reads back. Both methods must use the same keys, spelling included.
     */
    String KEY_SIGNAL = "key_signal";
    String KEY_SSID = "key_ssid";
    String KEY_KEY = "key_key";
    String KEY_TOW_LINE = "key_tow_line";
    WifiEngine mWifiEngine = WifiEngine.getInstance();
    QBListView mListView = null;
    /**
     * Set by startRefreshData and cleared when MSG_REMOVE_TIPS is handled. changeData only inserts
     * the error tip while it is true.
     */
    boolean mScanByUser = false;
    Handler mUIHandler = null;
    /**
     * One shared blank row, 30dp high and without a divider. It is the list's first content and
     * replaces the list whenever no access point survives filtering.
     */
    DataHolder mBlankData = null;
    WifiController mController = null;
    /**
     * SSID to connect to automatically, read from the window bundle. getFirstScreenData resets it
     * to the empty string on every path, so it is used at most once.
     */
    String mWifiStartConnectSsid = "";
    /**
     * Time in milliseconds of the last click that onItemClick accepted. Ignored clicks do not move
     * it.
     */
    long mLastClickTime = 0;
    /**
     * Cleared only in onListDataChanged, while changeData only adds to it. After refreshes started
     * by onItemDataChanged it can therefore still hold SSIDs whose rows were filtered out.
     */
    HashSet<String>           mSsidSetOnScreen  = new HashSet<String>();
    WifiApInfoComparator mComparator = new WifiApInfoComparator();

    public WifiScanResultListAdapter(QBListView listView, WifiController controller) {
        super(listView);
        mController = controller;
        try{
            // A missing key yields null here, which getFirstScreenData handles through
            // TextUtils.isEmpty. Any exception leaves the initial empty string.
            mWifiStartConnectSsid = mController.mWndController.getBundle().getString("wifi_start_connect_ssid");
        }catch (Exception e){
            e.printStackTrace();
        }

        mBlankData = new DataHolder();
        mBlankData.mItemViewType = V_TYPE_BLANK_ITEM;
        mBlankData.mItemHeight = _30DP;
        mBlankData.mHasDivider = false;

        mListView = listView;
        // The Handler is bound to the Looper of the thread running the constructor, so delayed tip
        // messages run on that thread.
        mUIHandler = new Handler(this);

        // From here on the engine can call onListDataChanged or onItemDataChanged, so every field
        // those callbacks use is set before this line.
        mWifiEngine.addWifiDataChangedListener(this);

        setQBItemClickListener(this);

        // The list holds the blank row until the first changeData replaces all rows.
        ArrayList<DataHolder> initData = new ArrayList<DataHolder>(1);
        initData.add(mBlankData);
        appendData(initData);
        // Results of this scan come back through the WifiDataChangedListener callbacks, not as a
        // return value.
        WifiScanner.getInstance().startFgRegularScan();
    }

    /**
     * Returns without touching the list for a null or empty argument. Otherwise it calls
     * onListDataChanged, which ignores the list contents and rebuilds the rows from the engine's
     * own scan list, so the argument only decides whether to refresh.
     */
    public void prepareFirstScreen(ArrayList<WifiApInfo> lastScanRslt) {
        if (null == lastScanRslt || lastScanRslt.size() == 0)
            return;
        LogUtils.d(TAG, "===load fake data mid === : " + System.currentTimeMillis());
        onListDataChanged(lastScanRslt);
        LogUtils.d(TAG, "===load fake data end === : " + System.currentTimeMillis());
    }

    /**
     * Returns null when Wi-Fi is not enabled or nothing was found, so callers need only a null
     * check. It prefers the engine's cached list and falls back to combining the platform's raw
     * scan results.
     */
    public ArrayList<WifiApInfo> getFirstScreenData()
    {
        ArrayList<WifiApInfo> lastScanRslt = null;
        int wifiState = WifiEngine.getInstance().getWifiState();
        if(wifiState != WifiManager.WIFI_STATE_ENABLED)
        {
            // With Wi-Fi off the pending SSID is dropped, not kept for later.
            mWifiStartConnectSsid = "";
            lastScanRslt = null;
        }
        else
        {
            LogUtils.d(TAG, "===load fake data start === : " + System.currentTimeMillis());
            lastScanRslt = mWifiEngine.getScanResultList();
            if (lastScanRslt == null || lastScanRslt.isEmpty()) {
                // On this fallback path no automatic connection is tried, even when a pending SSID
                // exists.
                lastScanRslt = WifiUtils.getCombineWifiApInfo(WifiUtils.getScanResults());
            }
            else
            {
                if(!TextUtils.isEmpty(mWifiStartConnectSsid))
                {
                    autoConnect(lastScanRslt, mWifiStartConnectSsid);
                }
            }
            // Reset on every enabled path, whether or not a connection was attempted.
            mWifiStartConnectSsid = "";
            if (lastScanRslt == null || lastScanRslt.isEmpty()) {
                lastScanRslt = null;
            }
        }
        return lastScanRslt;
    }

    /**
     * Scans in list order and stops at the first SSID match. For a match with mSafeType 3 or -1 it
     * returns without connecting, so for [B with type 3, B with type 1] and target B nothing is
     * connected.
     */
    private void autoConnect(ArrayList<WifiApInfo> lastScanRslt, String wifiStartConnectSsid) {
        if (lastScanRslt == null || lastScanRslt.isEmpty()) {
            return;
        }

        // only the first access point with the requested ssid is considered
        for (WifiApInfo ap : lastScanRslt) {
            if (TextUtils.equals(ap.mSsid, wifiStartConnectSsid)) {
                if (ap.mSafeType != 3 && ap.mSafeType != -1) {
                    // connectAp may open a password dialog instead of connecting right away.
                    connectAp(ap);
                }
                return;
            }
        }
    }

    @Override
    protected QBRecyclerView.DividerInfo getCustomDivider(int type) {
        QBRecyclerView.DividerInfo divider = new QBRecyclerView.DividerInfo();
        divider.mMarginLeft = MttResources.getDimensionPixelSize(R.dimen.dp_24);
        return divider;
    }

    @Override
    public QBContentHolder onCreateContentView(ViewGroup parent, int layoutType) {
        QBContentHolder holder;
        Context context = parent.getContext();
        holder = new QBContentHolder();
        switch (layoutType) {
            case V_TYPE_ERROR_TIPS:
                SimpleImageTextView error = new SimpleImageTextView(context);
                // Setting any click listener marks the view clickable, as Android views do, while
                // this listener does nothing.
                error.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                error.setGravity(Gravity.CENTER);
                final String errorTips = "免费WiFi获取失败，请检查网络是否畅通";
                error.setText(errorTips);
                error.setEllipsize(TextUtils.TruncateAt.END);
                error.setTextSize(FONT_SIZE_T1);
                error.setTextColorNormalIds(R.color.theme_common_color_b2);

                holder.mContentView = error;

                break;
            case V_TYPE_BLANK_ITEM:
                final QBLinearLayout blank = new QBLinearLayout(context);
                blank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.mContentView = blank;
                break;
            case V_TYPE_WIFI_ITEM:
                // A wifi row is a horizontal layout holding a 32dp signal icon, a one-line SSID
                // text, a two-line SSID item and a one-key label. The SSID text and the two-line
                // item both take weight 1, and binding shows only one of them at a time.
                HashMap<String, View> vMap = new HashMap<String, View>();
                QBLinearLayout itemLayout = new QBLinearLayout(context);
                itemLayout.setOrientation(QBLinearLayout.HORIZONTAL);
                itemLayout.setPadding(_20DP, 0, _24DP, 0);
                // The map stored as the tag is how onBindContentView finds the child views again
                // without searching the tree.
                itemLayout.setTag(vMap);
                itemLayout.setGravity(Gravity.CENTER_VERTICAL);
                itemLayout.setBackgroundNormalIds(QBViewResourceManager.NONE, R.color.theme_common_color_item_bg);
                {
                    {
                        SimpleImageTextView signalIcon = new SimpleImageTextView(context);
                        signalIcon.setImageScaleType(SimpleImageTextView.ScaleType.FIT_CENTER);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_32DP, _32DP);
                        params.rightMargin = _20DP;
                        itemLayout.addView(signalIcon, params);
                        vMap.put(KEY_SIGNAL, signalIcon);
                    }

                    {
                        QBTextView ssidTextView = new QBTextView(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        ssidTextView.setGravity(Gravity.CENTER_VERTICAL);
                        ssidTextView.setSingleLine(true);
                        ssidTextView.setLines(1);
                        ssidTextView.setEllipsize(TextUtils.TruncateAt.END);
                        ssidTextView.setTextSize(FONT_SIZE_16);
                        ssidTextView.setTextColorNormalIds(R.color.theme_common_color_a1);
                        itemLayout.addView(ssidTextView, params);
                        vMap.put(KEY_SSID, ssidTextView);
                    }

                    {
                        QBTwoLineItem twoLine = new QBTwoLineItem(context);
                        twoLine.setGravity(Gravity.CENTER_VERTICAL);

                        {
                            QBTextView firstLine = twoLine.mMainTextView;
                            firstLine.setIncludeFontPadding(false);
                            firstLine.setEllipsize(TextUtils.TruncateAt.END);
                            firstLine.setTextSize(FONT_SIZE_16);
                            firstLine.setTextColorNormalIds(R.color.theme_common_color_a1);

                            // The cast requires the QBTwoLineItem text view to already hold
                            // LinearLayout.LayoutParams. Any other params type throws
                            // ClassCastException.
                            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) firstLine.getLayoutParams();
                            params1.bottomMargin = _3DP;
                        }

                        {
                            QBTextView secondLine = twoLine.mSecondaryTextView;
                            secondLine.setEllipsize(TextUtils.TruncateAt.END);
                            secondLine.setTextSize(FONT_SIZE_T1);
                            secondLine.setTextColorNormalIds(R.color.theme_common_color_a3);
                            secondLine.setIncludeFontPadding(false);

                            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) secondLine.getLayoutParams();
                            params1.bottomMargin = 0;
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        itemLayout.addView(twoLine, params);
                        vMap.put(KEY_TOW_LINE, twoLine);
                    }

                    {
                        QBTextView oneKeyConnect = new QBTextView(context);
                        oneKeyConnect.setPadding(_16DP, 0, 0, 0);
                        oneKeyConnect.setTextColorNormalIds(R.color.theme_common_color_b1);
                        oneKeyConnect.setTextSize(_13DP);
                        oneKeyConnect.setGravity(Gravity.CENTER);
                        oneKeyConnect.setText("一键连接");
                        // Starts hidden. onBindContentView shows it only for access points with
                        // mHasCloudPassword.
                        oneKeyConnect.setVisibility(View.GONE);

                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        itemLayout.addView(oneKeyConnect, params1);
                        vMap.put(KEY_KEY, oneKeyConnect);
                    }

                    holder.mContentView = itemLayout;
                }
                break;

        }
        return holder;
    }

    @Override
    public void onBindContentView(QBContentHolder holder, int pos, int layoutType) {
        LogUtils.d(TAG, "onBindContentView");
        super.onBindContentView(holder, pos, layoutType);
        DataHolder data = getDataHolder(pos);
        switch (data.mItemViewType) {
            case V_TYPE_WIFI_ITEM:
                if (data.mData instanceof WifiApInfo) {
                    WifiApInfo ap = (WifiApInfo) data.mData;
                    LogUtils.d(TAG, "ssid : " + ap.mSsid + ", mConState : " + ap.mConState);
                    Object tag = holder.mContentView.getTag();
                    // A holder whose view was not built for wifi rows has no HashMap tag and is
                    // left as it is.
                    if (!(tag instanceof HashMap)) {
                        break;
                    }
                    HashMap<String, View> vMap = (HashMap<String, View>) tag;
                    {
                        SimpleImageTextView signIcon = (SimpleImageTextView) vMap.get(KEY_SIGNAL);
                        applySignalIcon(signIcon, ap);
                    }

                    QBTextView ssidTextView = (QBTextView) vMap.get(KEY_SSID);
                    QBTwoLineItem twoLine = (QBTwoLineItem) vMap.get(KEY_TOW_LINE);
                    {
                        boolean oneKeyConnect = false;
                        // A cloud password wins over the saved flag. An access point with both
                        // shows the one-line SSID and the one-key label, without the saved
                        // subtitle.
                        if (ap.mHasCloudPassword) {
                            ssidTextView.setVisibility(View.VISIBLE);
                            // mSsid must be non-null here, because trim is called on it without a
                            // check.
                            ssidTextView.setText(ap.mSsid.trim());
                            twoLine.setVisibility(View.GONE);
                            oneKeyConnect = true;
                        }
                        else {
                            if (ap.mIsSavedWifi) {
                                ssidTextView.setVisibility(View.GONE);
                                twoLine.setVisibility(View.VISIBLE);
                                twoLine.mMainTextView.setText(ap.mSsid.trim());
                                twoLine.mSecondaryTextView.setText("已保存");
                            } else {
                                ssidTextView.setVisibility(View.VISIBLE);
                                ssidTextView.setText(ap.mSsid.trim());
                                twoLine.setVisibility(View.GONE);
                            }
                        }
                        View vKey = vMap.get(KEY_KEY);
                        if (oneKeyConnect) {
                            // The visibility is compared first so that setVisibility is only
                            // called when it actually changes.
                            if (vKey.getVisibility() != View.VISIBLE) {
                                vKey.setVisibility(View.VISIBLE);
                            }
                            LogUtils.d(TAG, "ssid: " + ap.mSsid + ", with oneKeySymbol");
                        } else {
                            if (vKey.getVisibility() != View.GONE) {
                                vKey.setVisibility(View.GONE);
                            }
                        }

                    }
                }
                break;
            case V_TYPE_ERROR_TIPS:
                break;
            case V_TYPE_BLANK_ITEM:
                break;
            default:
                break;
        }
    }

    /**
     * Picks the open icon set for mSafeType 0 and the lock set for any other value, then one of
     * four signal levels. Intensities 0 and 1 share the lowest icon. An intensity outside 0 to 4
     * sets nothing, so a recycled icon keeps the image it had. Under a wallpaper skin every icon
     * also gets the a3 colour id.
     */
    private void applySignalIcon(SimpleImageTextView signIcon, WifiApInfo ap) {
        // safe type 0: open network
        if (ap.mSafeType == 0) {
            switch (WifiUtils.getSignalIntensity(ap.mLevel)) {
                case 0:
                case 1: {
                    if (SkinManager.getInstance().isWallpaper()) {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_no_open, R.color.theme_common_color_a3);
                    } else {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_no_open);
                    }
                }
                break;
                case 2: {
                    if (SkinManager.getInstance().isWallpaper()) {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_bad_open, R.color.theme_common_color_a3);
                    } else {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_bad_open);
                    }
                }
                break;
                case 3: {
                    if (SkinManager.getInstance().isWallpaper()) {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_mid_open, R.color.theme_common_color_a3);
                    } else {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_mid_open);
                    }
                }
                break;
                case 4: {
                    if (SkinManager.getInstance().isWallpaper()) {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_good_open, R.color.theme_common_color_a3);
                    } else {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_good_open);
                    }
                }
                break;
            }
        } else {
            switch (WifiUtils.getSignalIntensity(ap.mLevel)) {
                case 0:
                case 1: {
                    if (SkinManager.getInstance().isWallpaper()) {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_no_lock, R.color.theme_common_color_a3);
                    } else {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_no_lock);
                    }
                }
                break;
                case 2: {
                    if (SkinManager.getInstance().isWallpaper()) {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_bad_lock, R.color.theme_common_color_a3);
                    } else {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_bad_lock);
                    }
                }
                break;
                case 3: {
                    if (SkinManager.getInstance().isWallpaper()) {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_mid_lock, R.color.theme_common_color_a3);
                    } else {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_mid_lock);
                    }
                }
                break;
                case 4: {
                    if (SkinManager.getInstance().isWallpaper()) {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_good_lock, R.color.theme_common_color_a3);
                    } else {
                        signIcon.setImageNormalIds(R.drawable.wifi_item_signal_good_lock);
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles an auto-connect request that arrives after construction. Unlike getFirstScreenData
     * it does not read or reset mWifiStartConnectSsid. It does nothing while Wi-Fi is not enabled
     * and logs any exception.
     */
    public void onReceiveInfo(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            String wifiStartConnectSsid = bundle.getString("wifi_start_connect_ssid");
            int wifiState = WifiEngine.getInstance().getWifiState();
            if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
                return;
            }

            LogUtils.d(TAG, "===load fake data start === : " + System.currentTimeMillis());
            ArrayList<WifiApInfo> lastScanRslt = mWifiEngine.getScanResultList();
            // A null scan list makes autoConnect return at once. A null SSID only matches an
            // access point whose mSsid is also null.
            autoConnect(lastScanRslt, wifiStartConnectSsid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClickInEditMode(View view, int pos, QBContentHolder holder) {
    }

    @Override
    public void onItemClick(View view, int pos, QBContentHolder holder) {
        final long curTime = System.currentTimeMillis();
        if (curTime - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = curTime;
        DataHolder data = getDataHolder(pos);
        if (data == null) {
            return;
        }

        switch (data.mItemViewType) {
            case V_TYPE_WIFI_ITEM:
                // Wifi rows are only created in changeData, always holding a WifiApInfo clone, so
                // this cast relies on that.
                final WifiApInfo ap = (WifiApInfo) data.mData;
                // connection states in which the item may be (re)connected
                switch (ap.mConState) {
                    case -1:
                    case 0:
                    case 5:
                    case 6:
                    case 7:
                    case 10:
                    case 11:{

                        // signal intensity 2: weak signal, ask before connecting
                        if ((WifiUtils.isOpenWifi(ap) || WifiUtils.isOneKeyConnectWifi(ap)) && WifiUtils.getSignalIntensity(ap.mLevel) == 2) {
                            final NewQBAlertDialog weakSignalDlg = new NewQBAlertDialogBuilder()
                                    .setTitle(null)
                                    .setPositiveButton("连接", 1)
                                    .setNegativeButton(R.string.cancel)
                                    .create();
                            String msg = "\""+ ap.mSsid.trim() +"\"信号较弱，可能会连接失败，确认连接？";

                            weakSignalDlg.addToContentArea(msg);
                            weakSignalDlg.setBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The button ids 100 and 101 come from the dialog. Here 100
                                    // connects and 101 only closes the dialog.
                                    switch (v.getId()) {
                                        case 100:
                                            weakSignalDlg.dismiss();
                                            connectAp(ap);

                                            StatManager.getInstance().userBehaviorStatistics("AWNWF4_27");
                                            break;

                                        case 101: {
                                            weakSignalDlg.dismiss();
                                            break;
                                        }
                                    }
                                }
                            });
                            weakSignalDlg.show();

                            StatManager.getInstance().userBehaviorStatistics("AWNWF4_26");
                        } else {
                            connectAp(ap);
                        }

                    }
                    break;
                    default:
                        break;
                }
                break;
            case V_TYPE_ERROR_TIPS:
                break;
            default:
                break;
        }
    }

    /**
     * Asks for a password only when the access point is not saved in the system WifiManager, has
     * no cloud password and is not open. Only that path calls connect with true, after mPassword
     * is set. Every other case connects with false straight away.
     */
    void connectAp(final WifiApInfo ap){
        if(ap == null)
        {
            return;
        }
        if (!WifiUtils.isSavedWifi(ap, mWifiEngine.getWifiManager()) && !ap.mHasCloudPassword &&
                !WifiUtils.isOpenWifi(ap)) {
            // safe type 2: WEP, which allows shorter passwords
            final boolean isWep = ap.mSafeType == 2;

            final MttInputTextDialog pwdInputDlg = new MttInputTextDialog(ActivityHandler.getInstance().getCurrentActivity(),
                    ap.mSsid.trim(), new MttInputTextDialog.IIputTextMessageBoxHandler() {
                        @Override
                        public void commandHandlerCancel() {
                        }

                        @Override
                        public void commandHandler() {
                        }
                    });

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pwdInputDlg.mPwdEditText.getLayoutParams();
            params.leftMargin = _16DP;
            params.rightMargin = _16DP;
            pwdInputDlg.mTitle.getLayoutParams().height = _80DP;
            pwdInputDlg.setTitlePadding(0, _32DP, 0, _28DP);
            pwdInputDlg.setTitleTextSize(FONT_SIZE_16);
            pwdInputDlg.setTitleColr(MttResources.getColor(R.color.theme_common_color_c3));
            final MttCtrlInputNew passwordInputView = pwdInputDlg.mPwdEditText;
            passwordInputView.setBackgroundNormalIds(R.drawable.wifi_password_input_bkg, QBViewResourceManager.NONE);
            passwordInputView.getLayoutParams().height = MttResources.getDimensionPixelSize(R.dimen.dp_40);
            passwordInputView.setPadding(MttResources.getDimensionPixelSize(R.dimen.dp_8), 0, 0, 0);
            passwordInputView.setHintTextColor(MttResources.getColor(R.color.theme_common_color_c4));
            passwordInputView.setHintText("密码");
            passwordInputView.setInputMethodExtBarEnabled(false);
            passwordInputView.getEditTextView().setLongClickable(false);

            passwordInputView.setTextChangedListener(new MttCtrlInputTextChangedListenerNew() {
                @Override
                public void OnTextChanged(MttCtrlInputNew input, String text) {
                    // The positive button is enabled only for a text length in range, 5 to 26
                    // characters when isWep is true and 8 to 63 otherwise. For example, "abcde"
                    // enables it for WEP only, and 64 characters disable it for both.
                    if(isWep) {
                        if(text == null)
                        {
                            pwdInputDlg.getPositiveBtn().setEnabled(false);
                        }
                        else if(text.length() >= 5 && text.length() <= 26) {
                            pwdInputDlg.getPositiveBtn().setEnabled(true);
                        } else {
                            pwdInputDlg.getPositiveBtn().setEnabled(false);
                        }

                    } else {
                        if(text == null)
                        {
                            pwdInputDlg.getPositiveBtn().setEnabled(false);
                        }
                        else if(text.length() >= 8 && text.length() <= 63) {
                            pwdInputDlg.getPositiveBtn().setEnabled(true);
                        } else {
                            pwdInputDlg.getPositiveBtn().setEnabled(false);
                        }
                    }
                }
            });
            // Disabled from the start because the listener only fires after the text changes, and
            // the field begins empty.
            pwdInputDlg.getPositiveBtn().setEnabled(false);

            // If a keyboard is already showing, it is hidden from the browser window through a
            // posted task. Any failure there is only logged.
            if (InputMethodStatusMonitor.getExistInstance() != null && InputMethodStatusMonitor.getExistInstance().isInputMethodShowing()) {
                RoutineDaemon.getInstance().post(new Runnable() {
                    public void run() {
                        try {
                            InputMethodManager keyboard = (InputMethodManager) ActivityHandler.getInstance().getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.hideSoftInputFromWindow(WindowManager.getAppInstance().getBrowserWindow().getWindowToken(), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            pwdInputDlg.setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's keyboard is hidden before either button is handled, so it does
                    // not stay open after the dialog closes.
                    InputMethodManager imm = (InputMethodManager) ContextHolder.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && pwdInputDlg.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(pwdInputDlg.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    switch (v.getId()) {
                        case 100:
                            // The typed password is stored on the same WifiApInfo instance the
                            // caller passed in.
                            ap.mPassword = passwordInputView.getText();
                            mWifiEngine.connect(ap, true);

                            StatManager.getInstance().userBehaviorStatistics("AWNWF4_6");

                            pwdInputDlg.dismiss();
                            break;

                        case 101: {
                            pwdInputDlg.dismiss();
                            break;
                        }
                    }
                }
            });
            pwdInputDlg.showWithRunnableDelayed(0);

            StatManager.getInstance().userBehaviorStatistics("AWNWF4_5");
        } else {
            mWifiEngine.connect(ap, false);

            // The cloud and open statistics exclude each other. The saved statistic below is
            // checked on its own and uses mIsSavedWifi, while the branch condition above asked
            // WifiUtils.isSavedWifi, and the two can differ.
            if (ap.mHasCloudPassword) {
                LogUtils.d("ap-connect", "SSID : " + ap.mSsid + " | 连接cloud wifi！");
                StatManager.getInstance().userBehaviorStatistics("AWNWF4_1");
            } else if (ap.mSafeType == 0) {
                LogUtils.d("ap-connect", "SSID : " + ap.mSsid + " | 连接open wifi！");
                StatManager.getInstance().userBehaviorStatistics("AWNWF4_8");
            }

            if (ap.mIsSavedWifi) {
                LogUtils.d("ap-connect", "SSID : " + ap.mSsid + " | 连接saved wifi！");
                StatManager.getInstance().userBehaviorStatistics("AWNWF4_19");
            }
        }
    }

    @Override
    public void onCheckedChanged(View view, int pos, boolean isChecked) {
    }

    @Override
    public boolean onItemLongClick(View view, int pos) {
        return false;
    }

    @Override
    public void onDoConnectFailed(String ssid) {

    }

    @Override
    public void onCloudPwdRecievd() {

    }

    @Override
    public void onItemDataChanged(HashSet<String> ssidSet, int type) {
        if (ssidSet == null || ssidSet.size() == 0) {
            LogUtils.d("opt-WifiScanResultListAdapter", "onItemDataChanged() ssidSet.size: 0, type: " + type);
            return;
        }
        LogUtils.d("opt-WifiScanResultListAdapter", "onItemDataChanged() ssidSet.size: " + ssidSet.size() + ", type: " + type);

        if(mSsidSetOnScreen.size() > 0)
        {
            boolean needChangeData = false;
            for(String ssid : ssidSet)
            {
                if(WifiUtils.isSsidValid(ssid) && mSsidSetOnScreen.contains(ssid))
                {
                    needChangeData = true;
                    break;
                }
            }
            if(needChangeData)
            {
                changeData();
            }
        }
        else
        {
            changeData();
        }
    }

    @Override
    public void onListDataChanged(ArrayList<WifiApInfo> scanResult) {
        LogUtils.d("opt-WifiScanResultListAdapter", "onListDataChanged() scanResult.size: " + (scanResult != null ? scanResult.size() : 0));
        mSsidSetOnScreen.clear();
        changeData();
        mListView.compeleteRefresh(1);
    }

    /**
     * Rebuilds every row from the engine's scan list. While Wi-Fi is not enabled it returns early
     * and the old rows stay on screen.
     */
    private void changeData() {
        int wifiState = mWifiEngine.getWifiState();
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
            return;
        }

        // The loop below assumes this list is non-null whenever Wi-Fi is enabled.
        final ArrayList<WifiApInfo> scanResultList = mWifiEngine.getScanResultList();
        final ArrayList<DataHolder> dataList = new ArrayList<DataHolder>();

        for (WifiApInfo info : scanResultList) {
            DataHolder data = new DataHolder();
            // Rows hold clones, not the engine's own list elements.
            data.mData = info.clone();
            data.mItemViewType = V_TYPE_WIFI_ITEM;
            data.mItemHeight = _64DP;
            data.mHasDivider = true;
            dataList.add(data);
        }

        boolean hasCloudWifi = false;
        boolean hasSavedWifi = false;
        for (Iterator<DataHolder> iterator = dataList.iterator(); iterator.hasNext(); ) {
            final DataHolder data = iterator.next();
            WifiApInfo ap = (WifiApInfo) data.mData;
            // These flags are set before the removal checks, so an access point that is then
            // filtered out still counts toward the statistics at the end.
            if (ap.mHasCloudPassword) {
                hasCloudWifi = true;
            } else {
                if (ap.mIsSavedWifi) {
                    hasSavedWifi = true;
                }
            }
            boolean needRemove = false;
            // connection states that keep the access point out of the list
            switch (ap.mConState) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 8:
                case 12:
                    needRemove = true;
                    LogUtils.d(TAG, "changeData() needRemove: " + ap.mSsid + ", conState: " + ap.mConState);
                    break;
                default:
                    break;
            }
            if (!needRemove) {
                switch (ap.mSafeType) {
                    case 3:
                        needRemove = true;
                        break;

                    default:
                        break;
                }
            }
            if (needRemove) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                iterator.remove();
            }else {
                mSsidSetOnScreen.add(ap.mSsid);
            }
        }
        LogUtils.d(TAG, "dataList size ： " + dataList.size());
        if (dataList.isEmpty()) {
            // With no rows left, only the blank row is shown. No tip is added and a pending
            // MSG_REMOVE_TIPS stays scheduled.
            dataList.add(mBlankData);
        } else {
            try{
                // If sorting throws, it is tried once more. A second failure is only logged and
                // the rows are shown as they are.
                Collections.sort(dataList, mComparator);
            }catch (Exception e){
                e.printStackTrace();
                try{
                    Collections.sort(dataList, mComparator);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            WifiApInfo info = mWifiEngine.getCurActiveApInfo();
            // The tip needs an active access point with mConState 4, a scan the user started, no
            // cloud-password row and a positive WifiDetector check. It goes in at index 0 and is
            // removed after 2000 ms. Rows with mConState 4 were filtered out above, so the active
            // access point itself has no row.
            if (info != null && info.mConState == 4 && mScanByUser && !hasCloudWifi && WifiDetector.getInstance(ContextHolder.getAppContext()).isLoginWifiCurAp()) {
                StatManager.getInstance().userBehaviorStatistics("AWNWF6_22");
                DataHolder data = new DataHolder();
                data.mItemViewType = V_TYPE_ERROR_TIPS;
                data.mItemHeight = _30DP;
                data.mHasDivider = true;
                dataList.add(0, data);
                mUIHandler.sendEmptyMessageDelayed(MSG_REMOVE_TIPS, 2000);
            } else {
                // Any pending removal is replaced by an immediate one, which removes a tip left at
                // the top and clears mScanByUser.
                mUIHandler.removeMessages(MSG_REMOVE_TIPS);
                mUIHandler.sendEmptyMessageDelayed(MSG_REMOVE_TIPS, 0);
            }
        }

        // All rows are replaced and the whole list is redrawn, not changed item by item.
        clearData();
        appendData(dataList);
        notifyDataSetChanged();

        StatManager.getInstance().userBehaviorStatistics("AWNWF6_15");
        if(hasCloudWifi)
        {
            StatManager.getInstance().userBehaviorStatistics("AWNWF6_16");
        }
        if(hasSavedWifi)
        {
            StatManager.getInstance().userBehaviorStatistics("AWNWF6_21");
        }
    }


    @Override
    public void startRefreshData() {
        super.startRefreshData();
        mScanByUser = true;
        mUIHandler.removeMessages(MSG_REMOVE_TIPS);
        WifiScanner.getInstance().startFgRegularScan();

        StatManager.getInstance().userBehaviorStatistics("AWNWF6_14");
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REMOVE_TIPS: {
                mScanByUser = false;
                DataHolder data = getDataHolder(0);
                if (data != null && data.mItemViewType == V_TYPE_ERROR_TIPS) {
                    removeData(0, 1);
                    notifyItemRemoved(0);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Orders rows by getType ascending, then by stronger signal intensity. Null holders, null data
     * and the invalid type go last. For example, a weak cloud-password row (type 1) comes before a
     * strong saved locked row (type 2), and among two unsaved open rows intensity 4 comes before
     * 2.
     */
    public class WifiApInfoComparator implements Comparator<DataHolder>
    {
        private final int TYPE_INVALID = -1;

        private final int TYPE_A_HAS_CLOUD_PWD = 1;
        private final int TYPE_B_SAVED_WITH_PWD = 2;
        private final int TYPE_C_SAVED_NO_PWD = 3;
        private final int TYPE_D_UNSAVED_NO_PWD = 4;
        private final int TYPE_E_UNSAVED_WITH_PWD = 5;

        /**
         * The cloud password is checked before the saved flag, so a saved access point with a
         * cloud password gets type 1. A null data object or an empty SSID gives TYPE_INVALID.
         */
        private int getType(WifiApInfo data)
        {
            int ret = TYPE_INVALID;
            if(data == null || TextUtils.isEmpty(data.mSsid))
            {
                return ret;
            }
            if(data.mHasCloudPassword)
            {
                ret = TYPE_A_HAS_CLOUD_PWD;
            }
            else if(data.mIsSavedWifi)
            {
                if (!WifiUtils.isOpenWifi(data)) {
                    ret = TYPE_B_SAVED_WITH_PWD;
                } else {
                    ret = TYPE_C_SAVED_NO_PWD;
                }
            }
            else if(WifiUtils.isOpenWifi(data))
            {
                ret = TYPE_D_UNSAVED_NO_PWD;
            }
            else
            {
                ret = TYPE_E_UNSAVED_WITH_PWD;
            }
            return ret;
        }

        @Override
        public int compare(DataHolder lhs, DataHolder rhs)
        {
            if(lhs == rhs)
            {
                return 0;
            }
            if(lhs == null)
            {
                return 1;
            }
            if(rhs == null)
            {
                return -1;
            }

            WifiApInfo lData = (WifiApInfo)lhs.mData;
            WifiApInfo rData = (WifiApInfo)rhs.mData;

            // Two holders sharing one data object compare as equal.
            if(lData == rData)
            {
                return 0;
            }
            if(lData == null)
            {
                return 1;
            }
            if(rData == null)
            {
                return -1;
            }
            int t1 = getType(lData);
            int t2 = getType(rData);

            if(t1 == t2)
            {
                if(t1 == TYPE_INVALID)
                {
                    return 0;
                }
                int i1 = WifiUtils.getSignalIntensity(lData.mLevel);
                int i2 = WifiUtils.getSignalIntensity(rData.mLevel);
                // stronger signal first
                return (i1 > i2 ? -1 : (i1 < i2 ? 1 : 0));
            }
            if(t1 == TYPE_INVALID)
            {
                return 1;
            }
            if(t2 == TYPE_INVALID)
            {
                return -1;
            }
            // Types differ here and neither is invalid, so the lower type number comes first.
            return (t1 < t2 ? -1 : 1);
        }
    }

}
