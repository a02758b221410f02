// Stand-in for the host browser's skinned TextView: text colour, pixel text size and state backgrounds from resource ids.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.TextView;

public class QBTextView extends TextView {
    public QBTextView(Context context) {
        super(context);
    }

    public void setTextColorNormalIds(int colorId) {
        setTextColor(getContext().getColor(colorId));
    }

    public void setTextSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setBackgroundNormalPressDisableIds(int normalDrawable, int normalColor, int pressDrawable,
            int pressColor, int disableDrawable, int disableColor) {
        StateListDrawable states = new StateListDrawable();
        Drawable press = stateDrawable(pressDrawable, pressColor);
        if (press != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, press);
        }
        Drawable disable = stateDrawable(disableDrawable, disableColor);
        if (disable != null) {
            states.addState(new int[]{-android.R.attr.state_enabled}, disable);
        }
        Drawable normal = stateDrawable(normalDrawable, normalColor);
        if (normal != null) {
            states.addState(new int[]{}, normal);
        }
        setBackground(states);
    }

    private Drawable stateDrawable(int drawableId, int colorId) {
        if (drawableId != QBViewResourceManager.NONE) {
            return getContext().getDrawable(drawableId);
        }
        if (colorId != QBViewResourceManager.NONE) {
            return new ColorDrawable(getContext().getColor(colorId));
        }
        return null;
    }

    public void setUseMaskForNightMode(boolean useMask) {
    }
}
