// Stand-in for the host browser's SafetyPerceptionUtils: opens a view of the WiFi manager app.
package com.tencent.mtt.browser.security;

import android.content.Context;
import android.content.Intent;

public class SafetyPerceptionUtils {
    public static void jumpToWifiManagerView(Context context, int viewId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.tencent.wifimanager");
            intent.putExtra("view_id", viewId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
