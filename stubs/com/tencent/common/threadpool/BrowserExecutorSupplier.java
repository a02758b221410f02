// Stand-in for the host browser's thread pools: one worker thread with a looper for short tasks.
package com.tencent.common.threadpool;

import android.os.HandlerThread;
import android.os.Looper;

public class BrowserExecutorSupplier {
    private static HandlerThread sShortTimeThread;

    public static synchronized Looper getLooperForRunShortTime() {
        if (sShortTimeThread == null) {
            sShortTimeThread = new HandlerThread("run-short-time");
            sShortTimeThread.start();
        }
        return sShortTimeThread.getLooper();
    }
}
