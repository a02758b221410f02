/*
 * Builds a Wi-Fi page as a vertical stack of a head panel, a list title and a scan-result list,
 * and keeps the title and list visibility in step with the Wi-Fi engine singleton. The constructor
 * registers the page as both a state listener and a data listener. State callbacks go to
 * checkWifiState, which hides both views while Wi-Fi is disabling or disabled. Data callbacks go
 * to checkListTileState, which shows them again once Wi-Fi is enabled and there is something to
 * list. The host calls onStart and onStop to switch the scanner between foreground and background
 * scanning, and onDestroy to unregister. showBtnAnim and hideBtnAnim slide the list and title by
 * mAnimAeraHeight, and two flags with cancelAnimIfNeeded keep the opposite slides from running at
 * the same time.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.skin.MttResources;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.wifi.core.WifiApInfo;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.external.wifi.core.WifiScanner;
import com.tencent.mtt.external.wifi.core.WifiUtils;
import com.tencent.mtt.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.QBViewPropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Listens to the engine for Wi-Fi on/off changes and for scan list changes; both kinds of callback
 * end up adjusting the visibility of mListViewTitle and mListView.
 */
public class WifiMainPage extends QBLinearLayout
        implements WifiEngine.WifiStateChangedListener, WifiEngine.WifiDataChangedListener {
    private static final String TAG = "WifiMainPage";
    /**
     * Length in milliseconds of every slide, for both the list and the title, when showing and
     * when hiding.
     */
    final long ANIM_DURATION = 300L;
    QBListView mListView = null;
    SimpleImageTextView mListViewTitle = null;
    WifiScanResultListAdapter mWifiScanResultListAdapter = null;

    /**
     * True from the start of hideBtnAnim until its end action or its cancel callback, so a second
     * hide call during the slide returns at once.
     */
    boolean mIsInHideAnim = false;
    /**
     * The show-side counterpart of mIsInHideAnim, set and cleared the same way by showBtnAnim.
     */
    boolean mIsInShowAnim = false;

    /**
     * Added first, so it sits above the title and the list; it receives this page in its
     * constructor and is stopped from onStop.
     */
    WifiHeadPanel mHeadPanel = null;
    // 用于动画的区域高度：按钮之间的间距加上按钮高度
    int mAnimAeraHeight;

    public WifiMainPage(Context context, WifiController controller) {
        super(context);

        // For example, a 16 px bottom margin and a 40 px button give a 56 px slide distance, and
        // both slides move the list and the title by exactly this amount.
        mAnimAeraHeight = MttResources.getDimensionPixelSize(R.dimen.wifi_hp_sp_btn_connect_margin_bottom)
                + MttResources.getDimensionPixelSize(R.dimen.wifi_hp_sp_btn_open_url_height);

        setOrientation(LinearLayout.VERTICAL);

        {
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.wifi_hp_top_margin), 0, 0);
            mHeadPanel = new WifiHeadPanel(context, controller, this);
            addView(mHeadPanel, lp);
        }

        // onDestroy is the only place that removes these two registrations, so the host must call
        // it when it discards the page.
        WifiEngine.getInstance().addWifiStateChangedListener(this);
        WifiEngine.getInstance().addWifiDataChangedListener(this);

        // text view header
        {
            mListViewTitle = new SimpleImageTextView(context);

            mListViewTitle.setPadding(MttResources.getDimensionPixelSize(R.dimen.dp_24), 0, 0,
                    MttResources.getDimensionPixelSize(R.dimen.dp_8));
            mListViewTitle.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            mListViewTitle.setBackgroundNormalIds(QBViewResourceManager.NONE, R.color.bm_his_gap_item_view_bg);
            mListViewTitle.setTextSize(MttResources.getDimensionPixelSize(R.dimen.textsize_T2));
            mListViewTitle.setTextColorNormalIds(R.color.theme_common_color_a2);
            // The text is fixed here; from this point on, the code below and the callbacks only
            // change the title's visibility.
            mListViewTitle.setText("选择WiFi");
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    MttResources.getDimensionPixelSize(R.dimen.dp_40));
            addView(mListViewTitle, lp);
        }

        mListView = new QBListView(context, false, false);
        mListView.setDividerEnabled(true);
        mListView.setNeedWaterMark(false);
        mListView.setSwipeDeleteEnabled(false);
        mListView.setDragEnabled(false);
        mListView.setHasSuspentedItem(true);
        mListView.setFastScrollerEnabled(false);
        mListView.setRefreshType(3);
        mListView.setCustomRefreshColor(MttResources.getColor(R.color.theme_common_color_b1),
                MttResources.getColor(R.color.bm_his_gap_item_view_bg),
                MttResources.getColor(R.color.bm_his_gap_item_view_bg));

        // The list fills the space under the title; both slides swap this for a fixed pixel height
        // and restore MATCH_PARENT in their end actions.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(layoutParams);

        QBRecyclerView.DividerInfo info = mListView.getDividerInfo();
        // Indents the dividers by the same 24 dp as the title's left padding, so the separators
        // line up with the title text.
        info.mMarginLeft = MttResources.getDimensionPixelSize(R.dimen.dp_24);
        info.mMarginRight = 0;

        mWifiScanResultListAdapter = new WifiScanResultListAdapter(mListView, controller);
        mListView.setAdapter(mWifiScanResultListAdapter);

        addView(mListView);
        // Fills the list from data the adapter already holds, before any new scan arrives. An
        // empty or null result sets the title to INVISIBLE, which still keeps its 40 dp row,
        // whereas the later checks use GONE.
        ArrayList<WifiApInfo> lastScanRslt = mWifiScanResultListAdapter.getFirstScreenData();
        if (lastScanRslt != null && lastScanRslt.size() != 0) {
            mListViewTitle.setVisibility(View.VISIBLE);
            mWifiScanResultListAdapter.prepareFirstScreen(lastScanRslt);
        } else {
            mListViewTitle.setVisibility(View.INVISIBLE);
        }

        // The list's refresh indicator starts only when Wi-Fi is already on; when it is off, the
        // list waits for engine callbacks.
        if (WifiEngine.getInstance().getWifiManager().isWifiEnabled()) {
            mListView.startRefresh(true);
        }
    }

    /**
     * Called from onWifiStateChanged. It uses GONE, so the list and title give up their layout
     * space and the head panel is left alone on the page.
     */
    void checkWifiState() {
        LogUtils.d(TAG, "checkWifiState ");
        LogUtils.d(TAG, "getWifiState ：  " + WifiEngine.getInstance().getWifiState());
        int wifiState = WifiEngine.getInstance().getWifiState();

        // Only disabling and disabled hide the list and title. Other states leave them as they are, and
        // checkListTileState makes them visible again.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
                mListView.setVisibility(View.GONE);
                mListViewTitle.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Pairs with onStop: background scanning is paused and regular foreground scanning runs while
     * the page is started.
     */
    public void onStart() {
        WifiScanner.getInstance().pauseBgScan();
        WifiScanner.getInstance().startFgRegularScan();

        // The first event is counted on every start; the second is counted only when a connection
        // already exists at that moment.
        StatManager.getInstance().userBehaviorStatistics("AWNWF6_1");

        if (WifiUtils.isConnected()) {
            StatManager.getInstance().userBehaviorStatistics("AWNWF6_2");
        }
    }

    /**
     * Reverses onStart in the opposite order, stopping foreground scans before background scans
     * resume, and then lets the head panel stop.
     */
    public void onStop() {
        WifiScanner.getInstance().stopFgRegularScan();
        WifiScanner.getInstance().resumeBgRegularScan();
        mHeadPanel.onStop();
    }

    /**
     * Besides this page, it also detaches the list adapter from the engine's data listeners.
     */
    public void onDestroy() {
        // 注销wifi开关和数据监听
        WifiEngine.getInstance().removeWifiStateChangedListener(this);
        WifiEngine.getInstance().removeWifiDataChangedListener(this);
        WifiEngine.getInstance().removeWifiDataChangedListener(mWifiScanResultListAdapter);
    }

    @Override
    public void onWifiStateChanged() {
        checkWifiState();
    }

    @Override
    public void onListDataChanged(ArrayList<WifiApInfo> scanResult) {
        checkListTileState(scanResult);
    }

    /**
     * Decides visibility from a scan list. A null or empty list, or a single entry in one of a
     * fixed set of connection states, hides only the title; anything else makes both the title and
     * the list visible.
     */
    private void checkListTileState(ArrayList<WifiApInfo> scanResult) {
        LogUtils.d(TAG, "checkListTileState ");
        LogUtils.d(TAG, "getWifiState ：  " + WifiEngine.getInstance().getWifiState());
        LogUtils.d(TAG, "scanResult size  ： " + (scanResult == null ? 0 : scanResult.size()));
        // Only WIFI_STATE_ENABLED lets this method change anything. In any other state it returns
        // without touching visibility. Disabling and disabled are hidden by checkWifiState.
        if (WifiEngine.getInstance().getWifiState() != WifiManager.WIFI_STATE_ENABLED
                || mListViewTitle == null || mListView == null) {
            return;
        }

        boolean needSetInvisable = false;
        // For example, a null list or a list of size 0 sets the flag, and the size check below is
        // then skipped, so it cannot dereference null.
        if (scanResult == null || scanResult.size() == 0) {
            needSetInvisable = true;
        }

        // A single entry whose mConState is 1, 2, 3, 4, 8 or 12 hides the title. One entry with
        // state 5 keeps it shown, and two or more entries keep it shown whatever their states.
        if (!needSetInvisable && scanResult.size() == 1) {
            switch (scanResult.get(0).mConState) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 8:
                case 12:
                    needSetInvisable = true;
                    break;
                default:
                    break;
            }
        }

        LogUtils.d(TAG, "needSetInvisable ： " + needSetInvisable);
        // The hide branch leaves mListView untouched, while the show branch also brings back a
        // list that checkWifiState had set to GONE.
        if (needSetInvisable) {
            // Each visibility check avoids calling setVisibility when the view already has the
            // target value.
            if (mListViewTitle.getVisibility() != View.GONE) {
                mListViewTitle.setVisibility(View.GONE);
            }
        } else {
            if (mListViewTitle.getVisibility() != View.VISIBLE) {
                mListViewTitle.setVisibility(View.VISIBLE);
            }
            if (mListView.getVisibility() != View.VISIBLE) {
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemDataChanged(HashSet<String> ssidSet, int type) {
        // Ignores ssidSet and type, and re-runs the check on the engine's current full scan list
        // instead.
        checkListTileState(WifiEngine.getInstance().getScanResultList());
    }

    @Override
    public void onCloudPwdRecievd() {

    }

    @Override
    public void onDoConnectFailed(String ssid) {

    }

    /**
     * 显示按钮时列表和标题向下移动的动画
     */
    public void showBtnAnim() {
        LogUtils.d("btn-" + TAG, "showBtnAnim() mIsInShowAnim: " + mIsInShowAnim
                + ", mIsInHideAnim: " + mIsInHideAnim);
        // SDK 23 且代号为 N 的系统上不做动画
        if (DeviceUtils.getSdkVersion() == Build.VERSION_CODES.M && "N".equals(Build.VERSION.CODENAME)) {
            return;
        }

        // 动画已经开始了就不再开始动画
        if (mIsInShowAnim) {
            return;
        }

        // False cancels a hide slide that is still running, so the list is not driven up and down
        // at once; a running show slide was already caught by the flag check above.
        cancelAnimIfNeeded(false);
        if (mListView != null) {
            mIsInShowAnim = true;
            // 根据btn， view的显隐，动态计算listview的高度
            int listHeight = mListView.getHeight();
            ViewGroup.LayoutParams lp = mListView.getLayoutParams();
            // Pins the current pixel height: a 900 px list stays 900 px while it slides from
            // -mAnimAeraHeight up to 0.
            lp.height = listHeight;
            mListView.setLayoutParams(lp);
            // 先把listview向上移动到按钮显示的高度
            ViewCompat.setTranslationY(mListView, -mAnimAeraHeight);
            // Sets the duration, the interpolator, the listener and the end action on the list's
            // animator; the second animate call below gives the target and starts it.
            QBViewPropertyAnimator.animate(mListView).setDuration(ANIM_DURATION)
                    .setInterpolator(new CurvedInterpolator(1))
                    .setListener(new QBAnimator.QBAnimatorListener() {
                        @Override
                        public void onAnimationStart(QBAnimator qbAnimator) {
                            LogUtils.d(TAG, "showBtnAnim() onAnimationStart()");
                        }

                        @Override
                        public void onAnimationEnd(QBAnimator qbAnimator) {
                            LogUtils.d(TAG, "showBtnAnim() onAnimationEnd()");
                        }

                        @Override
                        public void onAnimationCancel(QBAnimator qbAnimator) {
                            LogUtils.d("btn-" + TAG, "showBtnAnim() onAnimationCancel()");
                            // Cancelling clears only the flag, and the translation and fixed
                            // height stay where the cancel left them until the next slide sets
                            // them again.
                            mIsInShowAnim = false;
                        }

                        @Override
                        public void onAnimationRepeat(QBAnimator qbAnimator) {
                            LogUtils.d(TAG, "showBtnAnim() onAnimationRepeat()");
                        }
                    }).withEndAction(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("btn-" + TAG, "showBtnAnim() withEndAction");
                    // 动画结束时恢复view的状态
                    ViewCompat.setTranslationY(mListView, 0);
                    ViewCompat.setTranslationY(mListViewTitle, 0);

                    ViewGroup.LayoutParams lp = mListView.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mListView.setLayoutParams(lp);

                    mIsInShowAnim = false;
                }
            });
            // 开始向下移动
            QBViewPropertyAnimator.animate(mListView).translationY(0).start();

            // 列表标题的动画
            ViewCompat.setTranslationY(mListViewTitle, -mAnimAeraHeight);
            // The title's slide has no listener of its own; the list's end action resets the
            // title's translation as well.
            QBViewPropertyAnimator.animate(mListViewTitle).setDuration(ANIM_DURATION)
                    .setInterpolator(new CurvedInterpolator(1))
                    .translationY(0).start();
        }
    }

    /**
     * 隐藏按钮时列表和标题向上移动的动画，结束后隐藏viewNeedHide
     */
    public void hideBtnAnim(final View viewNeedHide) {
        LogUtils.d("btn-" + TAG, "hideBtnAnim() mIsInHideAnim: " + mIsInHideAnim
                + ", mIsInShowAnim: " + mIsInShowAnim);
        // SDK 23 且代号为 N 的系统上不做动画，直接隐藏
        if (DeviceUtils.getSdkVersion() == Build.VERSION_CODES.M && "N".equals(Build.VERSION.CODENAME)) {
            // On that build the view is hidden at once, without any slide, and neither flag is
            // touched.
            if (viewNeedHide.getVisibility() != View.GONE) {
                viewNeedHide.setVisibility(View.GONE);
            }
            return;
        }

        // 动画已经开始了就不再开始动画
        if (mIsInHideAnim) {
            return;
        }

        // True cancels a show slide that is still running, which is the mirror of the call in
        // showBtnAnim.
        cancelAnimIfNeeded(true);
        if (mListView != null) {
            mIsInHideAnim = true;
            // listview根据btn， view的显隐，动态计算高度
            int listHeight = mListView.getHeight();
            ViewGroup.LayoutParams lp = mListView.getLayoutParams();
            // Adds the slide distance to the height: with a 900 px list and a 56 px distance the
            // list becomes 956 px, so after moving up 56 px its bottom stays at the original
            // bottom edge.
            lp.height = mAnimAeraHeight + listHeight;
            mListView.setLayoutParams(lp);
            // listview恢复到初始位置
            ViewCompat.setTranslationY(mListView, 0);
            QBViewPropertyAnimator.animate(mListView).setDuration(ANIM_DURATION)
                    .setInterpolator(new CurvedInterpolator(1))
                    .setListener(new QBAnimator.QBAnimatorListener() {
                        @Override
                        public void onAnimationStart(QBAnimator qbAnimator) {
                            LogUtils.d(TAG, "hideBtnAnim() onAnimationStart()");
                        }

                        @Override
                        public void onAnimationEnd(QBAnimator qbAnimator) {
                            LogUtils.d(TAG, "hideBtnAnim() onAnimationEnd()");
                        }

                        @Override
                        public void onAnimationCancel(QBAnimator qbAnimator) {
                            LogUtils.d("btn-" + TAG, "hideBtnAnim() onAnimationCancel()");
                            mIsInHideAnim = false;
                        }

                        @Override
                        public void onAnimationRepeat(QBAnimator qbAnimator) {
                            LogUtils.d(TAG, "hideBtnAnim() onAnimationRepeat()");
                        }
                    })
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("btn-" + TAG, "hideBtnAnim() withEndAction");
                            // 动画结束时恢复view的状态
                            ViewCompat.setTranslationY(mListView, 0);
                            ViewCompat.setTranslationY(mListViewTitle, 0);

                            ViewGroup.LayoutParams lp = mListView.getLayoutParams();
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            mListView.setLayoutParams(lp);

                            // The target view is hidden only after the slide has finished, in the
                            // same step that gives the list back its MATCH_PARENT height.
                            if (viewNeedHide.getVisibility() != View.GONE) {
                                viewNeedHide.setVisibility(View.GONE);
                            }

                            mIsInHideAnim = false;
                        }
                    });
            // 向上移动动画开始
            QBViewPropertyAnimator.animate(mListView).translationY(-mAnimAeraHeight).start();

            // 列表标题的动画
            ViewCompat.setTranslationY(mListViewTitle, 0);
            QBViewPropertyAnimator.animate(mListViewTitle).setDuration(ANIM_DURATION)
                    .setInterpolator(new CurvedInterpolator(1))
                    .translationY(-mAnimAeraHeight).start();
        } else {
            // Without a list there is nothing to slide, so the view is hidden directly.
            viewNeedHide.setVisibility(View.GONE);
        }
    }

    /**
     * 在动画过程中尝试打断动画
     * @param cancelShowOrHide cancelShowOrHide参数用于区分取消显示动画还是取消隐藏动画
     */
    public void cancelAnimIfNeeded(boolean cancelShowOrHide) {
        LogUtils.d("btn-" + TAG, "cancelAnimIfNeeded() cancelShowOrHide: " + cancelShowOrHide);
        // True with a running show slide, or false with a running hide slide, cancels it; any
        // other combination does nothing.
        if ((cancelShowOrHide && mIsInShowAnim)  // 打断显示动画
                || (!cancelShowOrHide && mIsInHideAnim)) {  // 打断隐藏动画
            LogUtils.d("btn-" + TAG, "cancelAnimIfNeeded() cancel!");
            // Cancels both the list and the title; only the list's listener reacts, and its cancel
            // callback clears the flag of the slide that was running.
            QBViewPropertyAnimator.animate(mListView).cancel();
            QBViewPropertyAnimator.animate(mListViewTitle).cancel();
        }
    }

    /**
     * Passes the bundle on to the list adapter whenever the adapter exists, and otherwise drops
     * it.
     */
    public void onReceiveInfo(Bundle bundle) {
        if (mWifiScanResultListAdapter != null) {
            mWifiScanResultListAdapter.onReceiveInfo(bundle);
        }
    }
}
