// Stand-in for the host browser's two-line item: a vertical layout with a main and a secondary text line.
package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class QBTwoLineItem extends QBLinearLayout {
    public QBTextView mMainTextView;
    public QBTextView mSecondaryTextView;

    public QBTwoLineItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mMainTextView = new QBTextView(context);
        mMainTextView.setSingleLine(true);
        addView(mMainTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSecondaryTextView = new QBTextView(context);
        mSecondaryTextView.setSingleLine(true);
        addView(mSecondaryTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
