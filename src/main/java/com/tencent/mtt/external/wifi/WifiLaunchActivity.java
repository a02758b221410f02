/*
 * Hosts the free WiFi window in its own activity. onCreate stores the login extras in static
 * fields, wraps the launch extras in a function-window proxy and asks the module's UI interface
 * for the window. From then on, every lifecycle step, the back key and each new intent are
 * forwarded to that window, and the host's ActivityHandler is told of each lifecycle state.
 * mWindow is used from onStart on, so onCreate must have set it first.
 */
package com.tencent.mtt.external.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.base.functionwindow.MttFunctionwindowProxy;
import com.tencent.mtt.external.wifi.ui.inhost.IWifiUiInterface;
import com.tencent.mtt.external.wifi.ui.outhost.WifiUiInterfaceImpl;

/**
 * The free WiFi window's entry: builds the host's function window on this activity, takes the WiFi
 * window from the module and hands it the lifecycle, the back key and new intents.
 */
public class WifiLaunchActivity extends Activity {
    /**
     * The login extras this activity was started with. The window writes them back when it leaves
     * for the main activity.
     */
    public static int mLoginType = 0;
    public static String mChannelId = null;
    public static String mPosId = null;

    /**
     * The window that receives every forwarded call; it is set once in onCreate and read by all
     * later callbacks.
     */
    private IFunctionWindow mWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything reads the application context; WifiEngine.getInstance builds its
        // singleton from ContextHolder.getAppContext.
        ContextHolder.initAppContext(this);
        ActivityHandler.getInstance().onActivityState(this, ActivityHandler.LifeCycle.onCreate);

        Intent intent = getIntent();
        // A missing loginType reads as 0, and missing string extras put null into the static
        // fields, replacing whatever an earlier launch left there.
        mLoginType = intent.getIntExtra("loginType", 0);
        mChannelId = intent.getStringExtra("ChannelID");
        mPosId = intent.getStringExtra("PosID");

        // The window reads the launch extras (wifi_start_connect_ssid) from the proxy's bundle.
        Bundle extras = intent.getExtras();
        // A launch without extras still gives the proxy an empty bundle rather than null.
        MttFunctionwindowProxy wndController = new MttFunctionwindowProxy(this,
                extras != null ? extras : new Bundle());
        IWifiUiInterface wifiUi = WifiUiInterfaceImpl.getInstance();
        mWindow = wifiUi.getWifiController(this, wndController);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.getInstance().onActivityState(this, ActivityHandler.LifeCycle.onStart);
        mWindow.onStart(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHandler.getInstance().onActivityState(this, ActivityHandler.LifeCycle.onResume);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ActivityHandler.getInstance().onActivityState(this, ActivityHandler.LifeCycle.onHasFoucs);
        }
    }

    @Override
    protected void onPause() {
        // The handler hears of the pause before the framework's onPause. In onStop and onDestroy
        // the window is told first, so teardown runs window, then handler, then framework, the
        // reverse of the start-up order.
        ActivityHandler.getInstance().onActivityState(this, ActivityHandler.LifeCycle.onPause);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mWindow.onStop(false);
        ActivityHandler.getInstance().onActivityState(this, ActivityHandler.LifeCycle.onStop);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mWindow.onDestroy();
        ActivityHandler.getInstance().onActivityState(this, ActivityHandler.LifeCycle.onDestroy);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key goes only to the window; super.onBackPressed is not called, so the activity
        // finishes only if the window finishes it.
        mWindow.onBackPressed(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; the window then gets its
        // extras, which may be null.
        setIntent(intent);
        mWindow.onReceiveInfo(intent.getExtras());
    }
}
