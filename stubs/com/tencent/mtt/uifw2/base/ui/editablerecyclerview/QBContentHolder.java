// Stand-in for the host browser's list row holder: the row's content view.
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;

public class QBContentHolder {
    public View mContentView;
}
