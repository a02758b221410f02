// Stand-in for the host browser's input method monitor: tells whether the soft keyboard is taking text.
package com.tencent.mtt.browser.inputmethod;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.tencent.mtt.ContextHolder;

public class InputMethodStatusMonitor {
    private static InputMethodStatusMonitor sInstance;

    public InputMethodStatusMonitor() {
        sInstance = this;
    }

    public static InputMethodStatusMonitor getExistInstance() {
        return sInstance;
    }

    public boolean isInputMethodShowing() {
        InputMethodManager imm = (InputMethodManager) ContextHolder.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isAcceptingText();
    }
}
