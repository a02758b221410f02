// Stand-in for the host browser's ShortcutInstaller: asks the launcher once for a free WiFi shortcut.
package com.tencent.mtt.browser.intent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.wifi.WifiLaunchActivity;

public class ShortcutInstaller {
    private static final String PREFS = "shortcut_installer";
    private static final String KEY_FREE_WIFI = "free_wifi_requested";

    public static void createFreeWifiShortCut() {
        Context context = ContextHolder.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_FREE_WIFI, false) || Build.VERSION.SDK_INT < 26) {
            return;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        Intent intent = new Intent(context, WifiLaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        ShortcutInfo info = new ShortcutInfo.Builder(context, "free_wifi")
                .setShortLabel("免费WiFi助手")
                .setIntent(intent)
                .build();
        manager.requestPinShortcut(info, null);
        prefs.edit().putBoolean(KEY_FREE_WIFI, true).apply();
        LogUtils.d("ShortcutInstaller", "requested free wifi shortcut");
    }
}
