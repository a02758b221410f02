// Stand-in for the host browser's list dialog click listener.
package com.tencent.mtt.base.ui.dialog;

public interface QBLinearDialogClickListener {
    void onListItemClick(int index);
}
