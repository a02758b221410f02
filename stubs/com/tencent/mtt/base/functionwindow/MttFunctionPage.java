// Stand-in for the host browser's function page: a title bar above a content area.
package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MttFunctionPage extends LinearLayout {

    public static class MttFunctionPageParams {
        public String mTitleText;
        public int mTitleRightButtonType;
        public View mTitleRightView;
        public boolean mTitleRightButtonCanPressed;
        public View.OnClickListener mTitleRightButtonClickListener;
        public boolean mToolBarEnabled;
        public Drawable mTitleBarBg;
    }

    private final LinearLayout mTitleBar;
    private final TextView mTitleView;
    private final FrameLayout mTitleRightContainer;
    private final FrameLayout mContent;

    public MttFunctionPage(Context context) {
        super(context);
        setOrientation(VERTICAL);

        mTitleBar = new LinearLayout(context);
        mTitleBar.setOrientation(HORIZONTAL);
        mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
        int titleHeight = (int) (48 * getResources().getDisplayMetrics().density);
        addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView.setTextSize(18);
        mTitleView.setPadding(titleHeight / 3, 0, 0, 0);
        mTitleBar.addView(mTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

        mTitleRightContainer = new FrameLayout(context);
        mTitleBar.addView(mTitleRightContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mContent = new FrameLayout(context);
        addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    void setParams(MttFunctionPageParams params) {
        mTitleView.setText(params.mTitleText);
        mTitleBar.setBackground(params.mTitleBarBg);

        mTitleRightContainer.removeAllViews();
        mTitleRightContainer.setOnClickListener(null);
        View right = params.mTitleRightView;
        if (right != null) {
            if (right.getParent() != null) {
                ((ViewGroup) right.getParent()).removeView(right);
            }
            mTitleRightContainer.addView(right);
        }
        if (params.mTitleRightButtonCanPressed && params.mTitleRightButtonClickListener != null) {
            mTitleRightContainer.setOnClickListener(params.mTitleRightButtonClickListener);
            // the right view takes the touches over its container, so it gets the listener too
            if (right != null) {
                right.setOnClickListener(params.mTitleRightButtonClickListener);
            }
        }
    }

    FrameLayout getContentLayout() {
        return mContent;
    }
}
