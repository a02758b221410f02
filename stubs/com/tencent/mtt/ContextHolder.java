// Stand-in for the host browser's ContextHolder: keeps the application context the host hands over.
package com.tencent.mtt;

import android.content.Context;

public class ContextHolder {
    private static Context sAppContext;

    public static void initAppContext(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
