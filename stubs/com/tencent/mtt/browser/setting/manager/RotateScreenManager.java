// Stand-in for the host browser's rotation manager: holds the activity in portrait while requests are held.
package com.tencent.mtt.browser.setting.manager;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.tencent.mtt.base.functionwindow.ActivityHandler;

import java.util.ArrayList;

public class RotateScreenManager {
    private static RotateScreenManager sInstance;

    private final ArrayList<String> mRequests = new ArrayList<String>();

    public static synchronized RotateScreenManager getInstance() {
        if (sInstance == null) {
            sInstance = new RotateScreenManager();
        }
        return sInstance;
    }

    public void request(Activity owner, int type, int orientation) {
        mRequests.add(type + "/" + orientation);
        setOrientation(owner, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void cancel(Activity owner, int type, int orientation) {
        if (mRequests.remove(type + "/" + orientation) && mRequests.isEmpty()) {
            setOrientation(owner, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void setOrientation(Activity owner, int orientation) {
        Activity activity = owner != null ? owner : ActivityHandler.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
