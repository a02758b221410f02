// Stand-in for the host browser's SkinManager: only the plain skin exists.
package com.tencent.mtt.browser.setting.manager;

public class SkinManager {
    private static SkinManager sInstance;

    public static synchronized SkinManager getInstance() {
        if (sInstance == null) {
            sInstance = new SkinManager();
        }
        return sInstance;
    }

    public boolean isWallpaper() {
        return false;
    }
}
