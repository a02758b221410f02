// Stand-in for the host browser's public settings: reads the "public_settings" SharedPreferences.
package com.tencent.mtt.browser.setting.manager;

import android.content.Context;

import com.tencent.mtt.ContextHolder;

public class PublicSettingManager {
    private static PublicSettingManager sInstance;

    public static synchronized PublicSettingManager getInstance() {
        if (sInstance == null) {
            sInstance = new PublicSettingManager();
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean def) {
        return ContextHolder.getAppContext().getSharedPreferences("public_settings", Context.MODE_PRIVATE)
                .getBoolean(key, def);
    }
}
