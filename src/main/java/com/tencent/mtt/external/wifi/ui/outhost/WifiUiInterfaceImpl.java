/*
 * Supplies the WiFi UI entry points through one lazily created, shared instance; each
 * getWifiController call builds a new WifiController, and getVersion returns a fixed string.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import android.content.Context;

import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.base.functionwindow.MttFunctionwindowProxy;
import com.tencent.mtt.external.wifi.ui.inhost.IWifiUiInterface;

public class WifiUiInterfaceImpl implements IWifiUiInterface {

    private static WifiUiInterfaceImpl sInstance = null;

    private WifiUiInterfaceImpl() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized WifiUiInterfaceImpl getInstance() {
        if (sInstance == null) {
            sInstance = new WifiUiInterfaceImpl();
        }
        return sInstance;
    }

    @Override
    public IFunctionWindow getWifiController(Context context, MttFunctionwindowProxy wndController) {
        return new WifiController(context, wndController);
    }

    @Override
    public String getVersion() {
        return "ANT_BUILD_TIMESTEMP";
    }

}
