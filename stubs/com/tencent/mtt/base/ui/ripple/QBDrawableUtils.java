// Stand-in for the host browser's drawable helpers: oval ring drawables.
package com.tencent.mtt.base.ui.ripple;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class QBDrawableUtils {
    public static Drawable getOvalRingDrawable(int radius, int ringWidth, int ringColor) {
        return getOvalRingDrawable(radius, ringWidth, 0, ringColor);
    }

    public static Drawable getOvalRingDrawable(int radius, int ringWidth, int fillColor, int ringColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(radius * 2, radius * 2);
        drawable.setColor(fillColor);
        drawable.setStroke(ringWidth, ringColor);
        return drawable;
    }
}
