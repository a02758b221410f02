// Stand-in for the host browser's RoutineDaemon: runs posted tasks on one background thread.
package com.tencent.mtt;

import android.os.Handler;
import android.os.HandlerThread;

public class RoutineDaemon {
    private static RoutineDaemon sInstance;

    private final Handler mHandler;

    private RoutineDaemon() {
        HandlerThread thread = new HandlerThread("routine-daemon");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public static synchronized RoutineDaemon getInstance() {
        if (sInstance == null) {
            sInstance = new RoutineDaemon();
        }
        return sInstance;
    }

    public void post(Runnable task) {
        mHandler.post(task);
    }
}
