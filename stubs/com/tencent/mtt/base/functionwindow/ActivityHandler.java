// Stand-in for the host browser's ActivityHandler: tracks the current activity and relays lifecycle states.
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityHandler {

    public enum LifeCycle {
        onCreate, onStart, onResume, onHasFoucs, onPause, onStop, onDestroy
    }

    public interface ActivityStateListener {
        void onActivityState(Activity activity, LifeCycle st);
    }

    private static ActivityHandler sInstance;

    private final ArrayList<ActivityStateListener> mListeners = new ArrayList<ActivityStateListener>();
    private Activity mCurrentActivity;

    public static synchronized ActivityHandler getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityHandler();
        }
        return sInstance;
    }

    public void addActivityStateListener(ActivityStateListener listener) {
        mListeners.add(listener);
    }

    public void removeActivityStateListener(ActivityStateListener listener) {
        mListeners.remove(listener);
    }

    public void onActivityState(Activity activity, LifeCycle st) {
        switch (st) {
            case onCreate:
            case onStart:
            case onResume:
            case onHasFoucs:
                mCurrentActivity = activity;
                break;
            case onDestroy:
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
                break;
            default:
                break;
        }
        for (ActivityStateListener listener : new ArrayList<ActivityStateListener>(mListeners)) {
            listener.onActivityState(activity, st);
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public Activity getMainActivity() {
        return mCurrentActivity;
    }
}
