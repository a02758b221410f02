// Stand-in for the host browser's toaster: shows a Toast on the app context.
package com.tencent.mtt.base.ui;

import android.widget.Toast;

import com.tencent.mtt.ContextHolder;

public class MttToaster {
    public static void show(String text, int duration) {
        Toast.makeText(ContextHolder.getAppContext(), text, duration).show();
    }
}
