/*
 * Drives the header panel of the WiFi page: it builds a row with a signal or status icon, a
 * spinner, stacked title and detail text and a "more" button, plus a full-width action button
 * beneath. A WifiStateTracker bound in the constructor receives this panel and can call the public
 * state methods (scanning, noWifi, connectingAp, connected and so on). Each state method sets the
 * visibility and text of every child view for one PanelType and then records that type in
 * mCurPanelType. Comparing against the previous type lets a method send a statistics event or
 * start a button animation only on entry to a state, not on every repeated update.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.skin.MttResources;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.ui.dialog.NewQBAlertDialog;
import com.tencent.mtt.base.ui.dialog.NewQBAlertDialogBuilder;
import com.tencent.mtt.base.ui.dialog.QBLinearBottomSheet;
import com.tencent.mtt.base.ui.dialog.QBLinearDialogClickListener;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.security.SafetyPerceptionUtils;
import com.tencent.mtt.browser.setting.manager.PublicSettingManager;
import com.tencent.mtt.browser.tmslite.inhost.TmsliteUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.wifi.WifiLaunchActivity;
import com.tencent.mtt.external.wifi.core.WifiApInfo;
import com.tencent.mtt.external.wifi.core.WifiEngine;
import com.tencent.mtt.external.wifi.core.WifiUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBViewResourceManager;

public class WifiHeadPanel extends QBLinearLayout {
	private final String TAG = "WifiHeadPanel"; 
	
	/**
	 * Created and bound at the end of the constructor; onStop and onDetachedFromWindow forward to
	 * it, so it must be non-null once construction finishes.
	 */
	WifiStateTracker dataBinder = null;
	
	/**
	 * These pixel sizes are read from resources each time a panel is constructed, so they follow
	 * the current density.
	 */
	final int BUTTON_HEIGHT = MttResources.getDimensionPixelSize(R.dimen.wifi_hp_sp_btn_open_url_height);

	final int TITLE_TEXT_SIZE = MttResources.getDimensionPixelSize(R.dimen.dp_17);

	final int COMMON_HOR_MARGIN = MttResources.getDimensionPixelSize(R.dimen.dp_24);

	final int ICON_HOR_MARGIN = MttResources.getDimensionPixelSize(R.dimen.dp_20);

	final int ICON_LENGTH = MttResources.getDimensionPixelSize(R.dimen.wifi_hp_sp_img_info_length);

	/**
	 * 转一圈
	 */
	RotateAnimation mRotateAnim = TmsliteUtils.getLoadingRotateAnim();

	WifiController mWifiController = null;

	/**
	 * 跳转吧
	 */
	QBTextView btnConnect;
	
	/**
	 * These values are assigned to btnConnect as its view id by authentication and connected, and
	 * the click handler branches on that id to choose between the login page and the home page.
	 */
	final int ID_LOGINWIFI = 100;
	/**
	 * Until connected or authentication sets an id, btnConnect carries neither value, and a click
	 * on it does nothing.
	 */
	final int ID_OPENURL = 101;

	/**
	 * Shows or hides btnConnect with an animation; several state methods call it instead of
	 * setting the visibility directly.
	 */
	WifiMainPage mWifiMainPage = null;

	/**
	 * 主要是wifi信号level的图标
	 */
	QBImageView imgWifi;

	QBImageView loading;

	/**
	 * Set only by connectingApFail and cleared by connectingAp, connectedAp and connected; the
	 * forget-network confirmation uses it when the engine reports no active access point.
	 */
	String mSsid = "";


	/**
	 * 更多那个小按钮，“...”
	 */
	QBImageView btnMore;

	/**
	 * 常态
	 * 显示“发现3个免费WiFi”，“扫描中...”，“暂未发现免费WiFi”等信息
	 */
	QBTextView txtTitleStyle2;

	/**
	 * 显示ssid，或“暂未发现免费WiFi”等标题
	 */
	QBTextView txtTitleStyle1;

	/**
	 * {@link #txtTitleStyle1}下方的详情，显示连接状态、错误信息或“下拉可刷新”等
	 */
	QBTextView txtDetailStyle1;
	QBTextView txtDetail2Style1;

	/**
	 * Holds the state that the last state method applied; those methods read it before overwriting
	 * it to detect a change of state.
	 */
	PanelType mCurPanelType = PanelType.INVALID; 
	 
	/**
	 * 干嘛
	 * 	1, 标记当前WifiPanel所处的状态
	 *  2, 避免重复执行一些只需要执行一次的操作，例如，补打一些只需要打印一次的日志；
	 *  3, 如果要根据不同状态进行播放动画的话，也可以在这里进行制定
	 */
	enum PanelType {
		/**
		 * Starting value; no method in this class sets the panel back to it, so it only means that
		 * no state method has run yet.
		 */
		INVALID,

		/**
		 * wifi暂未打开
		 */
		WIFI_CLOSE,

		/**
		 * 正在扫描wifi
		 */
		SCANNING,

		/**
		 * 未扫描到热点,已进行后台查找免费WiFi
		 */
		START_MOBILE_TO_FIND_FREE_WIFI,

		/**
		 * 已扫描到热点,但皆非免费WiFi
		 */
		HAS_WIFI_BUT_FREE,

		/**
		 * 已扫描到免费WiFi
		 */
		FIND_FREE_WIFI,

		/**
		 * 当前暂未发现热点
		 */
		NO_WIFI,

		/**
		 * 连接局域网中
		 */
		CONNECTING_AP,

		/**
		 * 未成功自动连接上wifi，请尝试点击连接
		 */
		CONNECTING_AP_FAIL,

		/**
		 * 已连接至局域网，尚未获取到手机网络
		 */
		CONNECTED_AP,

		/**
		 * 已连接免费WiFi，手机网络正常
		 */
		CONNECTED,

		/**
		 * 认证上SSID网
		 */
		AUTHENTICATION,

		/**
		 * 连接，认证，已连接回调这三个接口均有可能出现ERROR_WIFI
		 */
		ERROR_WIFI
	}

	/**
	 * Builds the views first, then creates the tracker and passes it this panel, so every view
	 * field is already non-null when the tracker receives the panel.
	 */
	public WifiHeadPanel(Context context, WifiController controller, WifiMainPage wifiMainPage) {
		super(context);
		this.mWifiMainPage = wifiMainPage;
		this.mWifiController = controller;

		setOrientation(VERTICAL);
		setBackgroundNormalIds(QBViewResourceManager.NONE, R.color.theme_common_color_item_bg);

		initView(context);

		dataBinder = new WifiStateTracker();
		dataBinder.bindData(this);
	}


	/**
	 * Forwards to the tracker; this panel keeps no other state to stop.
	 */
	public void onStop() {
		dataBinder.onStop();
	}

	/**
	 * Lets callers read the last state applied, for example to avoid pushing a state that is
	 * already shown.
	 */
	public PanelType getCurPanelType() {
		return mCurPanelType;
	}

	/**
	 * Stacks vertically the fixed-height header row (filled by addChildren) and btnConnect below
	 * it.
	 */
	private void initView(final Context context) {
		QBLinearLayout lyRoot = new QBLinearLayout(context);

		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				MttResources.getDimensionPixelSize(R.dimen.wifi_hp_sp_height));
		lyRoot.setLayoutParams(rootParam);
		lyRoot.setOrientation(HORIZONTAL);
		lyRoot.setGravity(Gravity.CENTER_VERTICAL);
		addView(lyRoot);

		addChildren(context, lyRoot);

		// 跳转吧
		btnConnect = new QBTextView(context);
		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BUTTON_HEIGHT);
		// The text column starts after the icon's left margin, the icon itself and the text view's
		// own left margin, which gives 2 * ICON_HOR_MARGIN + ICON_LENGTH. For example, a 20px
		// margin and a 40px icon give 80px on each side, so the button lines up with the titles.
		int horMargin = (ICON_HOR_MARGIN << 1) + ICON_LENGTH;
		btnParam.setMargins(horMargin, 0, horMargin, MttResources.getDimensionPixelSize(R.dimen.wifi_hp_sp_btn_connect_margin_bottom));
		btnConnect.setLayoutParams(btnParam);
		btnConnect.setBackgroundNormalPressDisableIds(R.drawable.common_h1_button_normal, 0, R.drawable.common_h1_button_press, 0, 0, 0);
		btnConnect.setGravity(Gravity.CENTER);
		btnConnect.setTextColorNormalIds(R.color.theme_common_color_a5);
		btnConnect.setTextSize(MttResources.getDimensionPixelSize(R.dimen.textsize_T3));
		btnConnect.setText("开始上网");

		btnConnect.setUseMaskForNightMode(true);

		btnConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login branch stays inside the app: it calls startActivity on an
				// explicit-package VIEW intent that carries the launch parameters
				// WifiLaunchActivity holds. A failure to start is caught and printed, and return
				// keeps the open-URL branch from running.
				if(v.getId() == ID_LOGINWIFI){
					StatManager.getInstance().userBehaviorStatistics("AWNWF6_5");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setPackage("com.tencent.mtt");
					intent.putExtra("backType", 0);
					intent.putExtra("loginType", WifiLaunchActivity.mLoginType);
					intent.putExtra("ChannelID", WifiLaunchActivity.mChannelId);
					intent.putExtra("PosID", WifiLaunchActivity.mPosId);
					intent.putExtra("MTT_NEED_STAT_LOGIN", false);
					intent.setData(Uri.parse("http://check.example/rsp204"));

					try {
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				
				// The open-URL branch does not start an activity itself; it gives a home-page
				// intent to the controller's window controller, which closes this window.
				if(v.getId() == ID_OPENURL){
					StatManager.getInstance().userBehaviorStatistics("AWNWF6_7");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setPackage("com.tencent.mtt");
					intent.putExtra("backType", 0);
					intent.putExtra("loginType", WifiLaunchActivity.mLoginType);
					intent.putExtra("ChannelID", WifiLaunchActivity.mChannelId);
					intent.putExtra("PosID", WifiLaunchActivity.mPosId);
					intent.putExtra("MTT_NEED_STAT_LOGIN", false);

					intent.setData(Uri.parse("qb://home"));

					mWifiController.mWndController.closeWindow(-1, intent, true);
				}
			}
		});

		addView(btnConnect);
	}

	/**
	 * Header row, left to right: signal icon, spinner (hidden at first), a weighted info column
	 * that takes the spare width, and the "more" button. The info column stacks txtTitleStyle1,
	 * the detail row and txtTitleStyle2, and the state methods show only the text views that fit
	 * the current state.
	 */
	private void addChildren(final Context context, QBLinearLayout lyRoot) {

		// wifi信号图标
		imgWifi = new QBImageView(context);
		LinearLayout.LayoutParams imgWifiParam = new LinearLayout.LayoutParams(ICON_LENGTH, ICON_LENGTH);
		imgWifiParam.setMargins(ICON_HOR_MARGIN, 0, 0, 0);
		imgWifi.setUseMaskForNightMode(true);
		lyRoot.addView(imgWifi, imgWifiParam);

		// 进度转圈
		loading = new QBImageView(context);
		LinearLayout.LayoutParams loadingParam = new LinearLayout.LayoutParams(ICON_LENGTH, ICON_LENGTH);
		loadingParam.setMargins(ICON_HOR_MARGIN, 0, 0, 0);
		loading.setUseMaskForNightMode(true);
		loading.setVisibility(GONE);
		lyRoot.addView(loading, loadingParam);

		// [第二部分] 信息文案
		QBLinearLayout infoArea = new QBLinearLayout(context);
		// Weight 1 makes the info column absorb whatever width the icons and the "more" button
		// leave, so long SSIDs get ellipsized and do not push the button off-screen.
		LinearLayout.LayoutParams infoAreaLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		infoArea.setLayoutParams(infoAreaLP);
		infoArea.setOrientation(VERTICAL);
		infoArea.setGravity(Gravity.CENTER_VERTICAL);
		lyRoot.addView(infoArea);

		// 更多那个小按钮，“...”
		btnMore = new QBImageView(context);
		btnMore.setPadding(COMMON_HOR_MARGIN, 0, COMMON_HOR_MARGIN, 0);
		LinearLayout.LayoutParams moreParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		btnMore.setLayoutParams(moreParam);
		btnMore.setImageNormalIds(R.drawable.wifi_panel_more);
		btnMore.setUseMaskForNightMode(true);
		btnMore.setFocusable(true);
		btnMore.setClickable(true);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				StatManager.getInstance().userBehaviorStatistics("AWNWF6_10");
				QBLinearBottomSheet bottomSheet = new QBLinearBottomSheet(context);
				float textSize = MttResources.getDimension(R.dimen.textsize_T3);
				
				// Reads a boolean setting that defaults to true. When it is false the sheet has
				// one item, "forget network", at position 0. When it is true, position 0 is the
				// speed test and position 1 is forget.
				boolean isPromotionControlled = PublicSettingManager.getInstance().getBoolean("key_wifi_gj_promotion_control", true);
				
				if(isPromotionControlled == false) {
					bottomSheet.addItem("忘记此网络", R.color.theme_common_color_c1, textSize);
				} else {
					bottomSheet.addItem("网络测速", R.color.theme_common_color_b1, textSize);
					bottomSheet.addItem("忘记此网络", R.color.theme_common_color_c1, textSize);
				}
				
				
				bottomSheet.setQBLinearDialogClickListener(new QBLinearDialogClickListener() {
					@Override
					public void onListItemClick(int position) {
						
						// With the single-item sheet any position goes to forget, so the position
						// is not checked here.
						if(isPromotionControlled == false) {
							StatManager.getInstance().userBehaviorStatistics("AWNWF6_12");
							final NewQBAlertDialog forgetConfirmDlg = new NewQBAlertDialogBuilder().setTitle(null).setMessage("忘记后不会自动连接此WiFi，确定忘记？").setPositiveButton("忘记", 1).setNegativeButton(R.string.cancel).create();
							forgetConfirmDlg.setBtnListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									int id = v.getId();
									// Only button ids 100 and 101 are handled; a click with any
									// other id leaves the dialog open.
									switch(id){
										case 100:
											StatManager.getInstance().userBehaviorStatistics("AWNWF6_23");
											forgetConfirmDlg.dismiss();
											// Prefers the access point the engine reports as
											// active, and looks one up by mSsid only when there is
											// none and the stored SSID passes
											// WifiUtils.isSsidValid. If both fail, nothing is
											// forgotten and no message is shown.
											WifiApInfo wifiApInfo = WifiEngine.getInstance().getCurActiveApInfo();
											if (wifiApInfo == null) {
												if(WifiUtils.isSsidValid(mSsid)) {
													wifiApInfo = WifiEngine.getInstance().getApInfo(mSsid);
												}
											}
											
											if(wifiApInfo != null) {
												WifiEngine.getInstance().forgetAP(wifiApInfo, true); // 忘记当前连接中的WiFi
												// The toast is shown only when the record's
												// mIsSavedWifi is false; otherwise the forget call
												// runs without a message.
												if(wifiApInfo.mIsSavedWifi == false) {
													MttToaster.show("已忘记此网络", 1000);
												}
											}
											break;
										case 101: //取消忘记热点
											forgetConfirmDlg.dismiss();
											break;
									}
								}
							});
							forgetConfirmDlg.show();
						} else {
							if(position == 0) { // 网络测速							
								StatManager.getInstance().userBehaviorStatistics("AWNWF6_11");
								// Checks by package name for an external WiFi helper app: if it is
								// not installed, the controller shows its download/install page
								// for the speed-test promotion, otherwise a second statistics
								// event is sent and the app is opened at a fixed view code.
								if(!PackageUtils.isInstalledPKGExist("com.tencent.wifimanager", ContextHolder.getAppContext())) {
									mWifiController.showDlInstPage(WifiDlInstPage.PROMOTE_TYPE_SPEED_TEST);	
								} else {
									StatManager.getInstance().userBehaviorStatistics("AWNWF2_1");
							        SafetyPerceptionUtils.jumpToWifiManagerView(ContextHolder.getAppContext(), 11993105);
								}
								
							} else if(position == 1) { // 忘记此网络
								StatManager.getInstance().userBehaviorStatistics("AWNWF6_12");
								// Same confirmation flow as the single-item branch above; both
								// copies have to be changed together.
								final NewQBAlertDialog forgetConfirmDlg = new NewQBAlertDialogBuilder().setTitle(null).setMessage("忘记后不会自动连接此WiFi，确定忘记？").setPositiveButton("忘记", 1).setNegativeButton(R.string.cancel).create();
								forgetConfirmDlg.setBtnListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										int id = v.getId();
										switch(id){
											case 100:
												StatManager.getInstance().userBehaviorStatistics("AWNWF6_23");
												forgetConfirmDlg.dismiss();
												WifiApInfo wifiApInfo = WifiEngine.getInstance().getCurActiveApInfo();
												if (wifiApInfo == null) {
													if(WifiUtils.isSsidValid(mSsid)) {
														wifiApInfo = WifiEngine.getInstance().getApInfo(mSsid);
													}
												}
												
												if(wifiApInfo != null) {
													WifiEngine.getInstance().forgetAP(wifiApInfo, true); // 忘记当前连接中的WiFi
													if(wifiApInfo.mIsSavedWifi == false) {
														MttToaster.show("已忘记此网络", 1000);
													}
												}
												break;
											case 101: //取消忘记热点
												forgetConfirmDlg.dismiss();
												break;
										}
									}
								});
								forgetConfirmDlg.show();
							}
						}
						
						// Runs after every item click, whichever branch was taken, so the sheet
						// closes before or while the confirmation dialog is shown.
						bottomSheet.cancel();
						
					}
				});				
				bottomSheet.show();
			}
		});
		lyRoot.addView(btnMore);

		// Hidden at first; the connecting, connected, authentication, error and "no free WiFi"
		// states show it with the SSID or a title.
		txtTitleStyle1 = new QBTextView(context);
		LinearLayout.LayoutParams ssidParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ssidParam.setMargins(ICON_HOR_MARGIN, 0, 0, 0);
		txtTitleStyle1.setLayoutParams(ssidParam);
		txtTitleStyle1.setSingleLine(true);
		txtTitleStyle1.setEllipsize(TextUtils.TruncateAt.END);
		txtTitleStyle1.setTextSize(TITLE_TEXT_SIZE);
		txtTitleStyle1.setTextColorNormalIds(R.color.theme_common_color_a1);
		txtTitleStyle1.setIncludeFontPadding(false);
		txtTitleStyle1.setVisibility(GONE);
		infoArea.addView(txtTitleStyle1);

		// "连接中...", "已连接", "未连接" ...
		addDetailArea(context, infoArea);

		// Visible by default, so before any state method runs the info column shows only this
		// empty title line.
		txtTitleStyle2 = new QBTextView(context);
		LinearLayout.LayoutParams findWifiParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findWifiParam.setMargins(ICON_HOR_MARGIN, 0, 0, 0);
		txtTitleStyle2.setLayoutParams(findWifiParam);
		txtTitleStyle2.setSingleLine(true);
		txtTitleStyle2.setEllipsize(TextUtils.TruncateAt.END);
		txtTitleStyle2.setTextSize(TITLE_TEXT_SIZE);
		txtTitleStyle2.setTextColorNormalIds(R.color.theme_common_color_a1);
		txtTitleStyle2.setIncludeFontPadding(false);
		infoArea.addView(txtTitleStyle2);
	}

	/**
	 * Builds one horizontal row under txtTitleStyle1: a status detail text and a clickable "安全检测"
	 * label that only the connected state shows.
	 */
	private void addDetailArea(final Context context, QBLinearLayout infoArea) {
		// 第一行 第二部分
		QBLinearLayout detailArea = new QBLinearLayout(context);
		LinearLayout.LayoutParams detailAreaLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		detailArea.setLayoutParams(detailAreaLP);
		detailArea.setOrientation(HORIZONTAL);
		detailArea.setGravity(Gravity.CENTER_VERTICAL);
		infoArea.addView(detailArea);
		
		int tvDetailTopPadding = MttResources.getDimensionPixelSize(R.dimen.dp_3);

		// 第一行 第二部分 第一个文本控件
		txtDetailStyle1 = new QBTextView(context);
		LinearLayout.LayoutParams infoParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		infoParam.setMargins(ICON_HOR_MARGIN, 0, 0, 0);
		txtDetailStyle1.setLayoutParams(infoParam);
		txtDetailStyle1.setPadding(0, tvDetailTopPadding, 0, 0);
		txtDetailStyle1.setSingleLine(true);
		txtDetailStyle1.setEllipsize(TextUtils.TruncateAt.END);
		txtDetailStyle1.setTextSize(MttResources.getDimensionPixelSize(R.dimen.textsize_T1));
		txtDetailStyle1.setVisibility(GONE);
		detailArea.addView(txtDetailStyle1);

		// 第一行 第二部分 第二个文本控件
		txtDetail2Style1 = new QBTextView(context);
		LinearLayout.LayoutParams info2Param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtDetail2Style1.setLayoutParams(info2Param);
		int horPadding = MttResources.getDimensionPixelSize(R.dimen.dp_8);
		// The horizontal padding gives the label a tap area larger than its text, on top of the
		// shared top padding that lines it up with the detail text.
		txtDetail2Style1.setPadding(horPadding, tvDetailTopPadding, horPadding, 0);
		txtDetail2Style1.setSingleLine(true);
		txtDetail2Style1.setEllipsize(TextUtils.TruncateAt.END);
		txtDetail2Style1.setTextSize(MttResources.getDimensionPixelSize(R.dimen.textsize_T1));
		txtDetail2Style1.setTextColorNormalIds(R.color.theme_common_color_b3);
		txtDetail2Style1.setText("安全检测");
		txtDetail2Style1.setVisibility(GONE);
		txtDetail2Style1.setFocusable(true);
		txtDetail2Style1.setClickable(true);
		txtDetail2Style1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatManager.getInstance().userBehaviorStatistics("AWNWF6_9");

				// Without the helper app the controller offers its download page for the
				// safety-check promotion; with it, the jump target depends on the installed
				// version code.
				if (!PackageUtils.isInstalledPKGExist("com.tencent.wifimanager", ContextHolder.getAppContext())) {
					mWifiController.showDlInstPage(WifiDlInstPage.PROMOTE_TYPE_SAFETY_CHECK);
				} else {
					// 按WiFi管家的版本号选择跳转目标
					StatManager.getInstance().userBehaviorStatistics("AWNWF2_4");
        			int verCode = PackageUtils.getAppVersionCode(ContextHolder.getAppContext(), "com.tencent.wifimanager");
        			LogUtils.d(TAG, "onClick() wifiManager verCode:" + verCode);
        			// Version codes up to and including 5 open one view code and anything higher
        			// opens another; for example, version code 5 takes the first branch and 6
        			// takes the second.
        			if(verCode <= 5){
				        SafetyPerceptionUtils.jumpToWifiManagerView(ContextHolder.getAppContext(), 11993092); // 安全检测
        			}else{
				        SafetyPerceptionUtils.jumpToWifiManagerView(ContextHolder.getAppContext(), 11993112); // 安全检测
        			}
				}
			}
		});
		detailArea.addView(txtDetail2Style1);
	}

	/**
	 * 设置信号图标
	 *
	 * @param level 信号强度等级
	 */
	public void updateSignalLevel(int level) {
		// Maps 4, 3 and 2 to good, medium and bad icons; 0, 1 and any other value, including
		// negatives and values above 4, fall to the unknown-signal icon.
		LogUtils.d("level-"+TAG, "updateSignalLevel() level: " + level);

		switch (level) {
			case 4:
				imgWifi.setImageNormalIds(R.drawable.wifi_panel_signal_good);
				break;
			case 3:
				imgWifi.setImageNormalIds(R.drawable.wifi_panel_signal_mid);
				break;
			case 2:
				imgWifi.setImageNormalIds(R.drawable.wifi_panel_signal_bad);
				break;
			case 0:
			case 1:
			default:
				imgWifi.setImageNormalIds(R.drawable.wifi_panel_signal_unknow);
				break;
		}
	}


	/**
	 * Shows the count of free networks found in the title line; n is inserted with %s, so 3 reads
	 * "发现3个免费WiFi". Unlike most states it sends no statistics event on entry.
	 */
	public void findFreeWifi(int n) {
		LogUtils.d(TAG, "发现%s个免费WiFi n: " + n);
		imgWifi.clearAnimation();
		imgWifi.setVisibility(VISIBLE);
		imgWifi.setImageNormalIds(R.drawable.wifi_panel_scan_3);

		loading.clearAnimation();
		loading.setVisibility(GONE);
		btnMore.setVisibility(GONE);
		btnConnect.setVisibility(GONE);
		txtTitleStyle1.setVisibility(GONE);

		txtTitleStyle2.setVisibility(VISIBLE);
		txtTitleStyle2.setText(String.format("发现%s个免费WiFi", n));

		txtDetailStyle1.setVisibility(GONE);
		txtDetail2Style1.setVisibility(GONE);

		mCurPanelType = PanelType.FIND_FREE_WIFI;
	}


	/**
	 * The only state that rotates imgWifi itself, using the shared animation; every other state
	 * clears it.
	 */
	public void scanning() {
		LogUtils.d(TAG, "正在找寻免费WiFi...");
		imgWifi.clearAnimation();
		imgWifi.setVisibility(VISIBLE);
		imgWifi.setImageNormalIds(R.drawable.wifi_panel_scan);
		imgWifi.startAnimation(mRotateAnim);

		loading.clearAnimation();
		loading.setVisibility(GONE);
		btnMore.setVisibility(GONE);
		btnConnect.setVisibility(GONE);
		txtTitleStyle1.setVisibility(GONE);

		txtTitleStyle2.setVisibility(VISIBLE);
		txtTitleStyle2.setText("正在找寻免费WiFi...");

		txtDetailStyle1.setVisibility(GONE);
		txtDetail2Style1.setVisibility(GONE);

		mCurPanelType = PanelType.SCANNING;
	}


	/**
	 * The statistics event fires only when arriving from another state, so repeated scan results
	 * leave a single count per entry.
	 */
	public void hasWifiButFree() {
		LogUtils.d(TAG, "暂未发现免费WiFi");
		imgWifi.clearAnimation();
		imgWifi.setVisibility(VISIBLE);
		imgWifi.setImageNormalIds(R.drawable.wifi_panel_scan_3);

		loading.clearAnimation();
		loading.setVisibility(GONE);
		btnMore.setVisibility(GONE);
		btnConnect.setVisibility(GONE);
		txtTitleStyle1.setVisibility(VISIBLE);
		txtTitleStyle1.setText("暂未发现免费WiFi");

		txtTitleStyle2.setVisibility(GONE);

		txtDetailStyle1.setVisibility(VISIBLE);
		txtDetailStyle1.setTextColorNormalIds(R.color.theme_common_color_a3);
		txtDetailStyle1.setText("下拉可刷新");
		txtDetail2Style1.setVisibility(GONE);

		// The check compares with the type recorded before this call; the assignment below must
		// stay after it, or the event would never fire.
		if (mCurPanelType != PanelType.HAS_WIFI_BUT_FREE) {
			StatManager.getInstance().userBehaviorStatistics("AWNWF6_20");
		}
		mCurPanelType = PanelType.HAS_WIFI_BUT_FREE;
	}


	/**
	 * Same entry-only statistics pattern as hasWifiButFree, with its own event key.
	 */
	public void startMobileToFindFreeWifi() {
		LogUtils.d(TAG, "网络异常，无法获取免费WiFi");
		imgWifi.clearAnimation();
		imgWifi.setVisibility(VISIBLE);
		imgWifi.setImageNormalIds(R.drawable.wifi_panel_login);

		loading.clearAnimation();
		loading.setVisibility(GONE);
		btnMore.setVisibility(GONE);
		btnConnect.setVisibility(GONE);
		txtTitleStyle1.setVisibility(GONE);

		txtTitleStyle2.setVisibility(VISIBLE);
		txtTitleStyle2.setText("网络异常，无法获取免费WiFi");

		txtDetailStyle1.setVisibility(GONE);
		txtDetail2Style1.setVisibility(GONE);

		if (mCurPanelType != PanelType.START_MOBILE_TO_FIND_FREE_WIFI) {
			StatManager.getInstance().userBehaviorStatistics("AWNWF6_17");
		}
		mCurPanelType = PanelType.START_MOBILE_TO_FIND_FREE_WIFI;
	}


	/**
	 * Hides btnConnect through the main page's animation when it is currently visible, rather than
	 * setting GONE, and leaves it as it is when it is already hidden.
	 */
	public void noWifi() {
		LogUtils.d(TAG, "暂未发现WiFi");
		imgWifi.clearAnimation();
		imgWifi.setVisibility(VISIBLE);
		imgWifi.setImageNormalIds(R.drawable.wifi_panel_login);

		loading.clearAnimation();
		loading.setVisibility(GONE);
		btnMore.setVisibility(GONE);
		if(btnConnect.getVisibility()==VISIBLE){
			mWifiMainPage.hideBtnAnim(btnConnect);
		}
		txtTitleStyle1.setVisibility(GONE);

		txtTitleStyle2.setVisibility(VISIBLE);
		txtTitleStyle2.setText("暂未发现WiFi");

		txtDetailStyle1.setVisibility(GONE);
		txtDetail2Style1.setVisibility(GONE);

		if (mCurPanelType != PanelType.NO_WIFI) {
			StatManager.getInstance().userBehaviorStatistics("AWNWF6_18");
		}
		mCurPanelType = PanelType.NO_WIFI;
	}


	/**
	 * Shows the SSID as title and the given detail text in the error colour, keeps the "more"
	 * button visible so the network can still be forgotten, and sends no statistics event.
	 */
	public void errorWifi(String ssid, String detail) {
		LogUtils.d(TAG, "不能上网，请尝试其他WiFi: " + ssid);

		imgWifi.clearAnimation();
		imgWifi.setVisibility(VISIBLE);
		imgWifi.setImageNormalIds(R.drawable.wifi_panel_login, R.color.theme_common_color_b2);

		loading.clearAnimation();
		loading.setVisibility(GONE);
		btnMore.setVisibility(VISIBLE);
		if(btnConnect.getVisibility()==VISIBLE){
			mWifiMainPage.hideBtnAnim(btnConnect);
		}
		
		txtTitleStyle1.setVisibility(VISIBLE);
		txtTitleStyle1.setText(ssid);

		txtTitleStyle2.setVisibility(GONE);

		txtDetailStyle1.setVisibility(VISIBLE);
		txtDetailStyle1.setTextColorNormalIds(R.color.theme_common_color_b2);
		txtDetailStyle1.setText(detail);
		txtDetail2Style1.setVisibility(GONE);

		mCurPanelType = PanelType.ERROR_WIFI;

	}


	/**
	 * Entry-only statistics again; the icon and title show WiFi as off, with no "more" or action
	 * button.
	 */
	public void wifiClose() {
		LogUtils.d(TAG, "WiFi已关闭");
		imgWifi.clearAnimation();
		imgWifi.setVisibility(VISIBLE);
		imgWifi.setImageNormalIds(R.drawable.wifi_panel_login);

		loading.clearAnimation();
		loading.setVisibility(GONE);
		btnMore.setVisibility(GONE);
		btnConnect.setVisibility(GONE);
		txtTitleStyle1.setVisibility(GONE);

		txtTitleStyle2.setVisibility(VISIBLE);
		txtTitleStyle2.setText("WiFi已关闭");

		txtDetailStyle1.setVisibility(GONE);
		txtDetail2Style1.setVisibility(GONE);

		if (mCurPanelType != PanelType.WIFI_CLOSE) {
			StatManager.getInstance().userBehaviorStatistics("AWNWF6_19");
		}
		mCurPanelType = PanelType.WIFI_CLOSE;
	}


	/**
	 * Ignored completely when detail is null or empty, in which case the panel keeps its previous
	 * state. ssid must be non-null, since it is trimmed for display.
	 */
	public void connectingApFail(String ssid, String detail) {
		if (!TextUtils.isEmpty(detail)) {
			// Kept so the forget dialog can still find this network after a failed connection,
			// when the engine may report no active access point.
			mSsid = ssid;
			LogUtils.d(TAG, "connectingApFail" + ssid + "|" + detail);
			imgWifi.clearAnimation();
			imgWifi.setVisibility(VISIBLE);
			imgWifi.setImageNormalIds(R.drawable.wifi_panel_login, R.color.theme_common_color_b2);

			loading.clearAnimation();
			loading.setVisibility(GONE);
			btnMore.setVisibility(VISIBLE);
			if(btnConnect.getVisibility()==VISIBLE){
				mWifiMainPage.hideBtnAnim(btnConnect);
			}
			
			txtTitleStyle1.setVisibility(VISIBLE);
			txtTitleStyle1.setText(ssid.trim());

			txtTitleStyle2.setVisibility(GONE);

			txtDetailStyle1.setVisibility(VISIBLE);
			txtDetailStyle1.setTextColorNormalIds(R.color.theme_common_color_b2);
			txtDetailStyle1.setText(detail);
			txtDetail2Style1.setVisibility(GONE);

			// A toast repeats the failure only while the controller reports that the page is not
			// in the foreground, since the header itself would not be seen.
			if (mWifiController != null && !mWifiController.isForeground()) {
				LogUtils.d("fg-"+TAG, "connectingApFail() 后台时需toast提示");
				MttToaster.show("“" + ssid + "”" + detail, Toast.LENGTH_SHORT);
			}

			mCurPanelType = PanelType.CONNECTING_AP_FAIL;
		}
	}


	/**
	 * Also a no-op for an empty detail; a non-empty detail replaces the signal icon with the
	 * spinning connecting image.
	 */
	public void connectingAp(String ssid, String detail) {
		if (!TextUtils.isEmpty(detail)) {
			mSsid = "";
			LogUtils.d(TAG, "connectingAp" + ssid + "|" + detail);
			
			imgWifi.clearAnimation();
			imgWifi.setVisibility(GONE);

			// The spinner is started only when it is not already showing, so repeated connecting
			// updates do not restart the rotation from the beginning.
			if (loading.getVisibility() != VISIBLE) {
				loading.setVisibility(VISIBLE);
				loading.setImageNormalIds(R.drawable.wifi_panel_connecting);
				loading.startAnimation(mRotateAnim);
			}

			btnMore.setVisibility(VISIBLE);
			if(btnConnect.getVisibility()==VISIBLE){
				mWifiMainPage.hideBtnAnim(btnConnect);
			}
			
			txtTitleStyle1.setVisibility(VISIBLE);
			txtTitleStyle1.setText(ssid.trim());

			txtTitleStyle2.setVisibility(GONE);

			txtDetailStyle1.setVisibility(VISIBLE);
			txtDetailStyle1.setTextColorNormalIds(R.color.theme_common_color_a3);
			txtDetailStyle1.setText(detail);
			txtDetail2Style1.setVisibility(GONE);

			mCurPanelType = PanelType.CONNECTING_AP;
		}
	}


	/**
	 * Skipped when the panel already shows connected, authentication or error, so a later AP-level
	 * update cannot replace those states. From any other state it shows the SSID with its signal
	 * level and hides the action button.
	 */
	public void connectedAp(String ssid, String detail, int level) {
		if (mCurPanelType != PanelType.CONNECTED &&  mCurPanelType != PanelType.AUTHENTICATION &&  mCurPanelType != PanelType.ERROR_WIFI) {
			mSsid = "";
			LogUtils.d(TAG, "connectedAP" + ssid + "|" + detail);
			imgWifi.clearAnimation();
			imgWifi.setVisibility(VISIBLE);
			updateSignalLevel(level);

			loading.clearAnimation();
			loading.setVisibility(GONE);

			btnMore.setVisibility(VISIBLE);
			LogUtils.d("btn-"+TAG, "connectedAP() btn.visibility: " + btnConnect.getVisibility());
			if(btnConnect.getVisibility()==VISIBLE){
				mWifiMainPage.hideBtnAnim(btnConnect);
			}
			txtTitleStyle1.setVisibility(VISIBLE);
			txtTitleStyle1.setText(ssid.trim());

			txtTitleStyle2.setVisibility(GONE);

			txtDetailStyle1.setVisibility(VISIBLE);
			txtDetailStyle1.setTextColorNormalIds(R.color.theme_common_color_a3);
			txtDetailStyle1.setText(detail);
			txtDetail2Style1.setVisibility(GONE);

			mCurPanelType = PanelType.CONNECTED_AP;
		}
	}


	// [开始上网]，已连接
	public void connected(String ssid, String detail, boolean hasAnim, int level) {
		// Turns btnConnect into the open-URL button and shows the safety-check label, the only
		// state that does so.
		mSsid = "";
		LogUtils.d(TAG, "开始上网|" + detail);
		imgWifi.clearAnimation();
		imgWifi.setVisibility(VISIBLE);
		updateSignalLevel(level);

		loading.clearAnimation();
		loading.setVisibility(GONE);

		btnMore.setVisibility(VISIBLE);

		btnConnect.setId(ID_OPENURL);
		// Without hasAnim the button is animated in only on first entry into CONNECTED; with
		// hasAnim any pending main-page animation is cancelled instead. In both cases the
		// visibility check below makes the button visible.
		if(!hasAnim){
			if (mCurPanelType != PanelType.CONNECTED) {//针对无缓存，首次启动
				mWifiMainPage.showBtnAnim();
			}
		} else {
			mWifiMainPage.cancelAnimIfNeeded(false);
		}

		LogUtils.d("btn-"+TAG, "connected() btn.visibility: " + btnConnect.getVisibility());
		if (btnConnect.getVisibility() != VISIBLE) {
			btnConnect.setVisibility(VISIBLE);
		}
		btnConnect.setText("开始上网");
		txtTitleStyle1.setVisibility(VISIBLE);
		txtTitleStyle1.setText(ssid.trim());

		txtDetailStyle1.setVisibility(VISIBLE);
		txtDetailStyle1.setTextColorNormalIds(R.color.theme_common_color_a3);
		txtDetailStyle1.setText(detail);
		txtTitleStyle2.setVisibility(GONE);
		txtDetail2Style1.setVisibility(VISIBLE);

		// Both connected statistics events fire together, once per entry into this state.
		if (mCurPanelType != PanelType.CONNECTED) {
			StatManager.getInstance().userBehaviorStatistics("AWNWF6_6");
			StatManager.getInstance().userBehaviorStatistics("AWNWF6_8");
		}

		mCurPanelType = PanelType.CONNECTED;
	}


	// [开始上网]，认证
	public void authentication(String ssid, String detail, boolean hasAnim, int level) {
		LogUtils.d(TAG, "认证上网|" + detail);
		imgWifi.clearAnimation();
		imgWifi.setVisibility(VISIBLE);
		updateSignalLevel(level);

		loading.clearAnimation();
		loading.setVisibility(GONE);
		btnMore.setVisibility(VISIBLE);

		btnConnect.setId(ID_LOGINWIFI);
		// The button animates in only when hasAnim is false and the panel was not already in
		// AUTHENTICATION; otherwise it is simply made visible below.
		if (!hasAnim && mCurPanelType != PanelType.AUTHENTICATION) {//非缓存且首次进入认证状态时，以动画展示按钮
			mWifiMainPage.showBtnAnim();
		}
		if (btnConnect.getVisibility() != VISIBLE) {
			btnConnect.setVisibility(VISIBLE);
		}
		btnConnect.setText("认证上网");
		txtTitleStyle1.setVisibility(VISIBLE);
		txtTitleStyle1.setText(ssid.trim());

		txtDetailStyle1.setVisibility(VISIBLE);
		txtDetailStyle1.setTextColorNormalIds(R.color.theme_common_color_a3);
		txtDetailStyle1.setText(detail);
		txtTitleStyle2.setVisibility(GONE);
		txtDetail2Style1.setVisibility(GONE);

		if (mCurPanelType != PanelType.AUTHENTICATION) {
			StatManager.getInstance().userBehaviorStatistics("AWNWF6_4");
		}
		mCurPanelType = PanelType.AUTHENTICATION;
	}


	/**
	 * Stops both rotations and unregisters the tracker's listeners before the view leaves the
	 * window, so the tracker stops delivering updates to a detached panel.
	 */
	@Override
	protected void onDetachedFromWindow() {
		imgWifi.clearAnimation();
		loading.clearAnimation();
		dataBinder.unregisterListeners();
		super.onDetachedFromWindow();
	}
}
