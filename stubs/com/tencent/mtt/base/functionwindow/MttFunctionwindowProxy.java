// Stand-in for the host browser's function window: a stack of pages shown as the activity's content.
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class MttFunctionwindowProxy {

    public interface OnPageChangedListener {
        void onPageChanged(int fromPageIndex, MttFunctionPage currentPage, int curIndex, MttFunctionPage toPage);
    }

    private final Activity mActivity;
    private final Bundle mBundle;
    private final FrameLayout mRoot;
    private final ArrayList<MttFunctionPage> mPages = new ArrayList<MttFunctionPage>();
    private int mCurIndex;
    private OnPageChangedListener mListener;

    public MttFunctionwindowProxy(Activity activity, Bundle bundle) {
        mActivity = activity;
        mBundle = bundle;
        mRoot = new FrameLayout(activity);
        activity.setContentView(mRoot);
        newPage();
        show(0);
    }

    // Pages stay attached; only the current one is visible.
    private void show(int index) {
        for (int i = 0; i < mPages.size(); i++) {
            mPages.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        mCurIndex = index;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mListener = listener;
    }

    public void updatePage(MttFunctionPage.MttFunctionPageParams params) {
        updatePage(params, mCurIndex, false);
    }

    public void updatePage(MttFunctionPage.MttFunctionPageParams params, int index, boolean anim) {
        mPages.get(index).setParams(params);
    }

    public void addContent(View view) {
        addContent(view, mCurIndex);
    }

    public void addContent(View view, int index) {
        mPages.get(index).getContentLayout().addView(view);
    }

    public int newPage() {
        MttFunctionPage page = new MttFunctionPage(mActivity);
        page.setVisibility(View.GONE);
        mPages.add(page);
        mRoot.addView(page);
        return mPages.size() - 1;
    }

    public void showNext() {
        int from = mCurIndex;
        show(from + 1);
        if (mListener != null) {
            mListener.onPageChanged(from, mPages.get(from), mCurIndex, mPages.get(mCurIndex));
        }
    }

    public View getCurrentContentView() {
        return getContentView(mCurIndex);
    }

    public View getContentView(int index) {
        FrameLayout content = mPages.get(index).getContentLayout();
        return content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    public boolean isLastPage() {
        return mPages.size() == 1;
    }

    public void doBack() {
        int from = mCurIndex;
        MttFunctionPage fromPage = mPages.remove(from);
        mRoot.removeView(fromPage);
        show(from - 1);
        if (mListener != null) {
            mListener.onPageChanged(from, fromPage, mCurIndex, mPages.get(mCurIndex));
        }
    }

    public void closeWindow(int type, Intent intent, boolean anim) {
        if (intent != null) {
            mActivity.startActivity(intent);
        }
        mActivity.finish();
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
