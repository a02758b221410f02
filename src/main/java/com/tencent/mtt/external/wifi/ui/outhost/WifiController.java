/*
 * Drives the free WiFi function window. The constructor starts a silent download of the WiFi
 * manager APK when that package is not installed, then builds the scan page with WifiMainPage as
 * content. showDlInstPage pushes a promotion page on top of it. Back presses step back through
 * pages and close the window from the last one. Start, stop, info and destroy calls go to the
 * single WifiMainPage, and onStart/onStop also set the foreground flag and pair a screen rotation
 * request with its cancel.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.base.functionwindow.MttFunctionPage;
import com.tencent.mtt.base.functionwindow.MttFunctionwindowProxy;
import com.tencent.mtt.base.skin.MttResources;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.dialog.QBLinearBottomSheet;
import com.tencent.mtt.base.ui.dialog.QBLinearDialogClickListener;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.setting.manager.RotateScreenManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.autodownload.AutoDownloadManager;
import com.tencent.mtt.external.wifi.WifiLaunchActivity;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.io.File;

/**
 * Hosts the free WiFi window: the main scan page plus pages that promote the WiFi manager app.
 * Lifecycle calls reach WifiMainPage whichever page is on top.
 */
public class WifiController implements IFunctionWindow,
		MttFunctionwindowProxy.OnPageChangedListener, ActivityHandler.ActivityStateListener {
	private static final String TAG = "WifiController";
	Context mContext;

	/**
	 * Set by showScanPage, which the constructor calls. onStart, onStop and onDestroy dereference
	 * it without a null check.
	 */
	private WifiMainPage mMainPage;

	private QBImageView mWifiMoreSettignView;

	public MttFunctionwindowProxy mWndController;

	/**
	 * True between onStart and onStop. It is what isForeground() returns.
	 */
	private boolean mIsForeground = false;

	public WifiController(Context context, MttFunctionwindowProxy wndController) {
		mContext = context;
		mWndController = wndController;
		mWndController.setOnPageChangedListener(this);
		// The download only starts when the package is missing. If it is already installed,
		// nothing is fetched.
		if (!PackageUtils.isInstalledPKGExist("com.tencent.wifimanager", ContextHolder.getAppContext())) {
		    startSilentDownload();
		}
		showScanPage();
	}

	/**
	 * Each call creates a new WifiMainPage and registers this object as an activity state listener
	 * again, so it is meant to run once, from the constructor.
	 */
	public void showScanPage() {
		mMainPage = new WifiMainPage(mContext, this);

		QBLinearLayout lyWifiEnable = new QBLinearLayout(mContext);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.RIGHT;
		lyWifiEnable.setLayoutParams(layoutParams);

		mWifiMoreSettignView = new QBImageView(mContext);

		LinearLayout.LayoutParams switchBtnLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		switchBtnLP.gravity = Gravity.CENTER_VERTICAL;
		switchBtnLP.rightMargin = MttResources
				.getDimensionPixelSize(R.dimen.dp_24);

		// The pivot is placed at the button's right edge and vertical centre.
		ViewCompat
				.setPivotX(
						mWifiMoreSettignView,
						UIResourceDimen.dimen.uifw_control_switch_btn_width);
		ViewCompat
				.setPivotY(
						mWifiMoreSettignView,
						UIResourceDimen.dimen.uifw_control_switch_btn_height / 2);

		mWifiMoreSettignView.setLayoutParams(switchBtnLP);
		mWifiMoreSettignView.setImageNormalIds(R.drawable.wifi_setting_more);
		lyWifiEnable.addView(mWifiMoreSettignView);

		MttFunctionPage.MttFunctionPageParams pageParams = new MttFunctionPage.MttFunctionPageParams();
		pageParams.mTitleText = "免费WiFi助手";
		pageParams.mTitleRightButtonType = 106;
		pageParams.mTitleRightView = lyWifiEnable;
		pageParams.mTitleRightButtonCanPressed = true;
		pageParams.mTitleRightButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String wifiStateStr = "";
				// The label is chosen from the state at the moment the sheet opens.
				int wifiState = WifiEngine.getInstance().getWifiState();
				// Enabling and enabled offer to close WiFi, disabling and disabled to open it. Any other
				// state leaves the first item's text empty, but the item is still added.
				if (wifiState == WifiManager.WIFI_STATE_ENABLED
						||wifiState == WifiManager.WIFI_STATE_ENABLING) {
					wifiStateStr = MttResources
							.getString(R.string.wifi_helper_close_wifi);
				} else if (wifiState == WifiManager.WIFI_STATE_DISABLED
						|| wifiState == WifiManager.WIFI_STATE_DISABLING) {
					wifiStateStr = MttResources
							.getString(R.string.wifi_helper_open_wifi);
				}

				final QBLinearBottomSheet bottomSheet = new QBLinearBottomSheet(
						mContext);
				final float textSize = MttResources
						.getDimension(R.dimen.textsize_T3);
				bottomSheet.addItem(wifiStateStr, R.color.theme_common_color_c1,
						textSize);
				bottomSheet.addItem(MttResources
						.getString(R.string.wifi_helper_check_statement),
						R.color.theme_common_color_c1, textSize);

				bottomSheet
						.setQBLinearDialogClickListener(new QBLinearDialogClickListener() {
							@Override
							public void onListItemClick(int which) {
								// Indices follow the addItem order: 0 is the WiFi toggle and 1 is
								// the statement. The toggle reads the state again at click time,
								// so it acts on the current state rather than the one the label
								// was built from. The unknown state does nothing.
								if (which == 0) {
									StatManager.getInstance().userBehaviorStatistics(
										"AWNWF6_3");
									int state = WifiEngine.getInstance()
											.getWifiState();
									switch (state) {
									case WifiManager.WIFI_STATE_DISABLING:
									case WifiManager.WIFI_STATE_DISABLED:
										WifiEngine.getInstance().enableWifi(
												true);
										break;
									case WifiManager.WIFI_STATE_ENABLING:
									case WifiManager.WIFI_STATE_ENABLED:
										WifiEngine.getInstance().enableWifi(
												false);
										break;
									}
								} else if (which == 1) {
									String statementUrl = "file:///android_asset/wifiServerStatement/wifiserverstatement.html";
									String qqbrowserPkg = "com.tencent.mtt";
									// The statement is a bundled asset page opened in
									// MainActivity. The new-task flag lets startActivity succeed
									// even when mContext is not an Activity.
									final Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(statementUrl));
									intent.putExtra("backType", 0);
									intent.setPackage(qqbrowserPkg);
									intent.setClass(mContext, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);	
								}
								// The sheet is dismissed after any item click, including indices
								// other than 0 and 1.
								bottomSheet.dismiss();
							}
						});
				bottomSheet.show();
			}
		};
		pageParams.mToolBarEnabled = false;
		mWndController.updatePage(pageParams);
		mWndController.addContent(mMainPage);
		// Removed again in onDestroy. Registering twice would make onDestroy remove only one
		// entry.
		ActivityHandler.getInstance().addActivityStateListener(this);

		// 创建WiFi快捷方式
		ShortcutInstaller.createFreeWifiShortCut();
	}

	/**
	 * Only the two promotion types open a page; any other value does nothing. The steps are:
	 * create a page slot, apply the title params, add the content when there is any, then switch
	 * to the page. The switch happens even if no content was added.
	 */
	public void showDlInstPage(int promoteType) {
        if (promoteType == WifiDlInstPage.PROMOTE_TYPE_SAFETY_CHECK || promoteType == WifiDlInstPage.PROMOTE_TYPE_SPEED_TEST) {
            String title = "";
            if (promoteType == WifiDlInstPage.PROMOTE_TYPE_SAFETY_CHECK) {
                title = "安全检测";
            } else {
                title = "网络测速";
            }

            // The returned index ties the params and the content to the same new page.
            int index = mWndController.newPage();
            MttFunctionPage.MttFunctionPageParams pageParams = createSimplePageParams(title);
            mWndController.updatePage(pageParams, index, false);

            WifiDlInstPage dlInstPage = new WifiDlInstPage(mContext, promoteType);
            View contentView = dlInstPage.getContentView();
            if (contentView != null) {
                mWndController.addContent(contentView, index);
            }
            
            mWndController.showNext();
        }
    }

	/**
	 * Title-only params with the toolbar off. Under a wallpaper skin the title bar keeps its
	 * default background instead of the item colour.
	 */
	private MttFunctionPage.MttFunctionPageParams createSimplePageParams(String title) {
        MttFunctionPage.MttFunctionPageParams pageParams = new MttFunctionPage.MttFunctionPageParams();
        pageParams.mToolBarEnabled = false;
        if (!SkinManager.getInstance().isWallpaper()) {
            pageParams.mTitleBarBg = new ColorDrawable(MttResources.getColor(R.color.theme_common_color_item_bg));
        }
        pageParams.mTitleText = title;

        return pageParams;
    }

    public void startBusiness() {
	}

	/**
	 * Downloads into the auto-download folder. When that folder is null or does not exist, the
	 * path stays null and no download starts.
	 */
	public void startSilentDownload() {
		String strFolderPath = null;
        File file = AutoDownloadManager.getAutoDownloadFileDir();

        if (file != null && file.exists()) {
            strFolderPath = file.getAbsolutePath();
        }

        if (!TextUtils.isEmpty(strFolderPath)) {
        	LogUtils.d(TAG, "startSilentDownload() strFolderPath: " + strFolderPath);
        	
        	String url = "https://downloads.example/j/llqhz";
    		String fileName = "com.tencent.wifimanager.apk";
    		int dlFlag = 268435488;
    		
    		long fileSize = 0;
    		long appID = 0;
    		DownloadServiceProxy.getInstance(ContextHolder.getAppContext()).startDownloadTaskWithExtFlag(url, fileName, null, strFolderPath, null,
                    dlFlag, fileSize, false, appID);
        }
	}

	/**
	 * Tears down WifiMainPage and removes the listener, whichever page is on top.
	 */
	public void onDestroy() {
		mMainPage.onDestroy();
		ActivityHandler.getInstance().removeActivityStateListener(this);
	}

	public boolean enableMenu() {
		return false;
	}

	public boolean isForeground() {
		return mIsForeground;
	}

	public int getWindowId() {
		return 0;
	}

	public String getWndTitle() {
		return null;
	}

	/**
	 * Always returns true, so the back press is consumed. On the last page the window closes with
	 * an intent to MainActivity. On any other page the controller steps back one page.
	 */
	public boolean onBackPressed(int backType) {
		// 如果是第一层，关闭窗口并跳转到主界面
		if (mWndController.isLastPage()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(mContext, MainActivity.class);
			// The launch parameters are taken from WifiLaunchActivity's static fields, so they
			// reflect that activity's last launch.
			intent.putExtra("loginType", WifiLaunchActivity.mLoginType);
			intent.putExtra("ChannelID", WifiLaunchActivity.mChannelId);
			intent.putExtra("PosID", WifiLaunchActivity.mPosId);
			intent.putExtra("MTT_NEED_STAT_LOGIN", false);
			mWndController.closeWindow(1512, intent, true);
		} else {
			mWndController.doBack();
		}
		return true;
	}

	public void onStop(boolean aChangeWindow) {
		// The flag is cleared before the page is stopped, so isForeground() already reads false
		// while WifiMainPage stops.
		mIsForeground = false;
		LogUtils.d("fg-" + TAG, "onStop() mIsForeground: " + mIsForeground);
		mMainPage.onStop();
		// These arguments match the request in onStart, so the cancel undoes exactly that request.
		RotateScreenManager.getInstance().cancel(null,
				3,
				2);
	}

	public void onStart(boolean aChangeWindow) {
		mIsForeground = true;
		LogUtils.d("fg-" + TAG, "onStart() mIsForeground: " + mIsForeground);
		RotateScreenManager.getInstance().request(null,
				3,
				2);
		mMainPage.onStart();
	}

	@Override
	public void onRequestResult(int requestCode, int resultCode, Intent data) {

	}

	public void onReceiveInfo(Bundle bundle) {
	    // Unlike the other forwarding methods, this one tolerates a null page.
	    if (mMainPage != null)
	        mMainPage.onReceiveInfo(bundle);
	}

	public void onPageChanged(int fromPageIndex, MttFunctionPage currentPage,
			int curIndex, MttFunctionPage toPage) {
		if (mWndController.getContentView(curIndex) instanceof WifiMainPage) {
		}
	}

	@Override
	public void onActivityState(Activity activity, ActivityHandler.LifeCycle st) {
		if (activity instanceof WifiLaunchActivity) {
			switch (st) {
			case onHasFoucs:
				LogUtils.d(TAG, "WifiLaunchActivity onHasFoucs");
				if (mWndController.getCurrentContentView() instanceof WifiMainPage) {
				}
				break;
			default:
				break;
			}
		}
	}

}
