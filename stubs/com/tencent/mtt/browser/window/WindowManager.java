// Stand-in for the host browser's WindowManager: the browser window is the current activity's decor view.
package com.tencent.mtt.browser.window;

import android.view.View;

import com.tencent.mtt.base.functionwindow.ActivityHandler;

public class WindowManager {
    private static WindowManager sInstance;

    public static synchronized WindowManager getAppInstance() {
        if (sInstance == null) {
            sInstance = new WindowManager();
        }
        return sInstance;
    }

    public View getBrowserWindow() {
        return ActivityHandler.getInstance().getCurrentActivity().getWindow().getDecorView();
    }
}
