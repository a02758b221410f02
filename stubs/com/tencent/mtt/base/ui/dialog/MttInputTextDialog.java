// Stand-in for the host browser's text input dialog: a title, a password input and two buttons (ids 100 and 101).
package com.tencent.mtt.base.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.ui.base.MttCtrlInputNew;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class MttInputTextDialog extends Dialog {
    public interface IIputTextMessageBoxHandler {
        void commandHandlerCancel();

        void commandHandler();
    }

    public QBTextView mTitle;
    public MttCtrlInputNew mPwdEditText;
    private Button mPositiveBtn;
    private Button mNegativeBtn;
    private IIputTextMessageBoxHandler mHandler;
    private View.OnClickListener mBtnListener;

    public MttInputTextDialog(Activity activity, String title, IIputTextMessageBoxHandler handler) {
        super(activity);
        mHandler = handler;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        mTitle = new QBTextView(activity);
        mTitle.setText(title);
        mTitle.setGravity(Gravity.CENTER);
        root.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout inputArea = new FrameLayout(activity);
        mPwdEditText = new MttCtrlInputNew(activity);
        inputArea.addView(mPwdEditText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == 100) {
                    mHandler.commandHandler();
                } else {
                    mHandler.commandHandlerCancel();
                }
                if (mBtnListener != null) {
                    mBtnListener.onClick(v);
                }
            }
        };
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mNegativeBtn = new Button(activity);
        mNegativeBtn.setId(101);
        mNegativeBtn.setText("取消");
        mNegativeBtn.setOnClickListener(clickListener);
        buttons.addView(mNegativeBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mPositiveBtn = new Button(activity);
        mPositiveBtn.setId(100);
        mPositiveBtn.setText("连接");
        mPositiveBtn.setOnClickListener(clickListener);
        buttons.addView(mPositiveBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setTitlePadding(int left, int top, int right, int bottom) {
        mTitle.setPadding(left, top, right, bottom);
    }

    public void setTitleTextSize(int px) {
        mTitle.setTextSize(px);
    }

    public void setTitleColr(int color) {
        mTitle.setTextColor(color);
    }

    public View getPositiveBtn() {
        return mPositiveBtn;
    }

    public void setBtnListener(View.OnClickListener listener) {
        mBtnListener = listener;
    }

    public void showWithRunnableDelayed(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, delayMillis);
    }
}
