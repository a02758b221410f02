// Stand-in for the host browser's recycler adapter: holds the row data and tells its list to rebuild.
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class QBRecyclerAdapter {
    public static class DataHolder {
        public Object mData;
        public int mItemViewType;
        public int mItemHeight;
        public boolean mHasDivider;
    }

    public interface QBRecyclerViewItemListener {
        void onItemClickInEditMode(View v, int pos, QBContentHolder holder);

        void onItemClick(View v, int pos, QBContentHolder holder);

        void onCheckedChanged(View v, int pos, boolean checked);

        boolean onItemLongClick(View v, int pos);
    }

    QBRecyclerView mRecyclerView;
    QBRecyclerViewItemListener mItemListener;
    ArrayList<DataHolder> mDataList = new ArrayList<DataHolder>();

    public QBRecyclerAdapter(QBRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setQBItemClickListener(QBRecyclerViewItemListener listener) {
        mItemListener = listener;
    }

    public void appendData(ArrayList<DataHolder> data) {
        mDataList.addAll(data);
    }

    public void clearData() {
        mDataList.clear();
    }

    public void removeData(int pos, int count) {
        mDataList.subList(pos, pos + count).clear();
    }

    public DataHolder getDataHolder(int pos) {
        if (pos < 0 || pos >= mDataList.size()) {
            return null;
        }
        return mDataList.get(pos);
    }

    public void notifyDataSetChanged() {
        mRecyclerView.rebuildRows();
    }

    public void notifyItemRemoved(int pos) {
        mRecyclerView.rebuildRows();
    }

    protected QBRecyclerView.DividerInfo getCustomDivider(int type) {
        return null;
    }

    public abstract QBContentHolder onCreateContentView(ViewGroup parent, int layoutType);

    public void onBindContentView(QBContentHolder holder, int pos, int layoutType) {
    }

    public void startRefreshData() {
    }
}
