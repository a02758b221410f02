// Stand-in for the host browser's bottom sheet: a dialog at the bottom with one TextView row per item.
package com.tencent.mtt.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QBLinearBottomSheet extends Dialog {
    private LinearLayout mItems;
    private QBLinearDialogClickListener mListener;

    public QBLinearBottomSheet(Context context) {
        super(context);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mItems.setBackgroundColor(0xFFFFFFFF);
        setContentView(mItems);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void addItem(String text, int colorId, float textSizePx) {
        final int index = mItems.getChildCount();
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(getContext().getColor(colorId));
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        item.setGravity(Gravity.CENTER);
        int padding = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onListItemClick(index);
            }
        });
        mItems.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setQBLinearDialogClickListener(QBLinearDialogClickListener listener) {
        mListener = listener;
    }
}
