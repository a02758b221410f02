// Stand-in for the host browser's list view: rows from a QBRecyclerAdapter, dividers and a refresh state.
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;

public class QBListView extends QBRecyclerView {
    boolean mRefreshing;

    public QBListView(Context context, boolean editable, boolean quickScroll) {
        super(context);
    }

    public void setDividerEnabled(boolean enabled) {
        mDividerEnabled = enabled;
    }

    public void setNeedWaterMark(boolean need) {
    }

    public void setSwipeDeleteEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setHasSuspentedItem(boolean has) {
    }

    public void setFastScrollerEnabled(boolean enabled) {
    }

    public void setRefreshType(int type) {
    }

    public void setCustomRefreshColor(int color1, int color2, int color3) {
    }

    public void setAdapter(QBRecyclerAdapter adapter) {
        mAdapter = adapter;
        rebuildRows();
    }

    public DividerInfo getDividerInfo() {
        return mDividerInfo;
    }

    public void startRefresh(boolean anim) {
        mRefreshing = true;
        mAdapter.startRefreshData();
    }

    public void compeleteRefresh(int result) {
        mRefreshing = false;
    }
}
