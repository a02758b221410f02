// Stand-in for the host browser's alert dialog: title, message, a content area and two buttons (ids 100 and 101).
package com.tencent.mtt.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NewQBAlertDialog extends Dialog {
    private LinearLayout mContentArea;
    private Button mPositiveBtn;
    private Button mNegativeBtn;

    public NewQBAlertDialog(Context context, String title, String message, String positiveText, String negativeText) {
        super(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(padding, padding, padding, padding);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            root.addView(messageView);
        }
        mContentArea = new LinearLayout(context);
        mContentArea.setOrientation(LinearLayout.VERTICAL);
        root.addView(mContentArea);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mNegativeBtn = new Button(context);
        mNegativeBtn.setId(101);
        mNegativeBtn.setText(negativeText);
        buttons.addView(mNegativeBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mPositiveBtn = new Button(context);
        mPositiveBtn.setId(100);
        mPositiveBtn.setText(positiveText);
        buttons.addView(mPositiveBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void addToContentArea(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        mContentArea.addView(textView);
    }

    public void setBtnListener(View.OnClickListener listener) {
        mPositiveBtn.setOnClickListener(listener);
        mNegativeBtn.setOnClickListener(listener);
    }
}
