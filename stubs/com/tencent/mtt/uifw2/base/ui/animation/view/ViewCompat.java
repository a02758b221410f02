// Stand-in for the host browser's view property helpers: forwards to Android's View setters.
package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.view.View;

public class ViewCompat {
    public static void setPivotX(View view, float value) {
        view.setPivotX(value);
    }

    public static void setPivotY(View view, float value) {
        view.setPivotY(value);
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }
}
