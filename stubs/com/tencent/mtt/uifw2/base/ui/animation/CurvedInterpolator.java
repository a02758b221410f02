// Stand-in for the host browser's curved animation interpolator: an ease-in-out curve.
package com.tencent.mtt.uifw2.base.ui.animation;

import android.view.animation.Interpolator;

public class CurvedInterpolator implements Interpolator {
    public CurvedInterpolator(int type) {
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0 + 0.5);
    }
}
