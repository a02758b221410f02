// Stand-in for the host browser's alert dialog builder: builds a NewQBAlertDialog on the current activity.
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;

public class NewQBAlertDialogBuilder {
    private String mTitle;
    private String mMessage;
    private String mPositiveText;
    private int mNegativeTextResId;

    public NewQBAlertDialogBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public NewQBAlertDialogBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public NewQBAlertDialogBuilder setPositiveButton(String text, int style) {
        mPositiveText = text;
        return this;
    }

    public NewQBAlertDialogBuilder setNegativeButton(int textResId) {
        mNegativeTextResId = textResId;
        return this;
    }

    public NewQBAlertDialog create() {
        Context context = ActivityHandler.getInstance().getCurrentActivity();
        if (context == null) {
            context = ContextHolder.getAppContext();
        }
        return new NewQBAlertDialog(context, mTitle, mMessage, mPositiveText, context.getString(mNegativeTextResId));
    }
}
