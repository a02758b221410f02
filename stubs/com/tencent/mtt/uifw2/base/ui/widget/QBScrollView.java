// Stand-in for the host browser's ScrollView.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.ScrollView;

public class QBScrollView extends ScrollView {
    public QBScrollView(Context context) {
        super(context);
    }
}
