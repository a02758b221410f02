// Stand-in for the host browser's input control text listener.
package com.tencent.mtt.base.ui.base;

public interface MttCtrlInputTextChangedListenerNew {
    void OnTextChanged(MttCtrlInputNew input, String text);
}
