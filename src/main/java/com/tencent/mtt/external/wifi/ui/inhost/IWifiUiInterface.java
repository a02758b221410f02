package com.tencent.mtt.external.wifi.ui.inhost;

import android.content.Context;

import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.base.functionwindow.MttFunctionwindowProxy;

/**
 * What the host asks of the WiFi module: the function window it shows, and the module's version.
 */
public interface IWifiUiInterface {

    IFunctionWindow getWifiController(Context context, MttFunctionwindowProxy wndController);

    String getVersion();
}
