// Stand-in for the host browser's recycler view: a ScrollView holding one vertical LinearLayout of rows.
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class QBRecyclerView extends ScrollView {
    public static class DividerInfo {
        public int mMarginLeft;
        public int mMarginRight;
    }

    static final int DIVIDER_COLOR = 0xFFE5E5E5;

    LinearLayout mRows;
    QBRecyclerAdapter mAdapter;
    boolean mDividerEnabled;
    DividerInfo mDividerInfo = new DividerInfo();

    public QBRecyclerView(Context context) {
        super(context);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Rebuilds every row from the adapter's data: the content view itself is the row (a direct
     * child of mRows), followed by a 1px divider view when the holder asks for one.
     */
    void rebuildRows() {
        mRows.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.mDataList.size(); i++) {
            final int pos = i;
            QBRecyclerAdapter.DataHolder data = mAdapter.mDataList.get(i);
            final QBContentHolder holder = mAdapter.onCreateContentView(mRows, data.mItemViewType);
            mAdapter.onBindContentView(holder, pos, data.mItemViewType);
            holder.mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapter.mItemListener != null) {
                        mAdapter.mItemListener.onItemClick(v, pos, holder);
                    }
                }
            });
            mRows.addView(holder.mContentView,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, data.mItemHeight));
            if (mDividerEnabled && data.mHasDivider) {
                DividerInfo info = mAdapter.getCustomDivider(data.mItemViewType);
                if (info == null) {
                    info = mDividerInfo;
                }
                View divider = new View(getContext());
                divider.setBackgroundColor(DIVIDER_COLOR);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lp.leftMargin = info.mMarginLeft;
                lp.rightMargin = info.mMarginRight;
                mRows.addView(divider, lp);
            }
        }
    }
}
