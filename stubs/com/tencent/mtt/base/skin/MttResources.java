// Stand-in for the host browser's skin resources: reads the module's resources from the app context.
package com.tencent.mtt.base.skin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.ContextHolder;

public class MttResources {
    private static Resources res() {
        return ContextHolder.getAppContext().getResources();
    }

    public static int getDimensionPixelSize(int id) {
        return res().getDimensionPixelSize(id);
    }

    public static float getDimension(int id) {
        return res().getDimension(id);
    }

    public static String getString(int id) {
        return res().getString(id);
    }

    public static int getColor(int id) {
        return res().getColor(id, null);
    }

    public static Drawable getDrawable(int id) {
        return res().getDrawable(id, null);
    }
}
