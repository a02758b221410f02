// Stand-in for the host browser's skinned LinearLayout: backgrounds set from resource ids.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class QBLinearLayout extends LinearLayout {
    public QBLinearLayout(Context context) {
        super(context);
    }

    public void setBackgroundNormalIds(int drawableId, int colorId) {
        QBViewResourceManager.setBackgroundNormalIds(this, drawableId, colorId);
    }
}
