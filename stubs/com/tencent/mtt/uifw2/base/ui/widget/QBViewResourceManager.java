// Stand-in for the host browser's view resource manager: the "no resource" id and backgrounds set from resource ids.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.view.View;

public class QBViewResourceManager {
    public static final int NONE = 0;

    /** Sets v's background to the drawable, or else to the colour; NONE skips either. */
    public static void setBackgroundNormalIds(View v, int drawableId, int colorId) {
        if (drawableId != NONE) {
            v.setBackground(v.getContext().getDrawable(drawableId));
        } else if (colorId != NONE) {
            v.setBackgroundColor(v.getContext().getColor(colorId));
        }
    }
}
