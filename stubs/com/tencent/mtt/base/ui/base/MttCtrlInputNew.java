// Stand-in for the host browser's input control: a FrameLayout wrapping a password EditText.
package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBViewResourceManager;

public class MttCtrlInputNew extends FrameLayout {
    private EditText mEditText;

    public MttCtrlInputNew(Context context) {
        super(context);
        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditText.setSingleLine(true);
        mEditText.setBackground(null);
        addView(mEditText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public EditText getEditTextView() {
        return mEditText;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setTextChangedListener(final MttCtrlInputTextChangedListenerNew listener) {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.OnTextChanged(MttCtrlInputNew.this, s.toString());
            }
        });
    }

    public void setHintText(String hint) {
        mEditText.setHint(hint);
    }

    public void setHintTextColor(int color) {
        mEditText.setHintTextColor(color);
    }

    public void setInputMethodExtBarEnabled(boolean enabled) {
    }

    public void setBackgroundNormalIds(int drawableId, int colorId) {
        QBViewResourceManager.setBackgroundNormalIds(this, drawableId, colorId);
    }
}
