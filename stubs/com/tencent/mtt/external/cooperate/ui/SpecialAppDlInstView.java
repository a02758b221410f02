// Stand-in for the host browser's app promotion view: a logo, a description and a download button.
package com.tencent.mtt.external.cooperate.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.skin.MttResources;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.autodownload.AutoDownloadManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class SpecialAppDlInstView extends QBScrollView {
    private final String mUrl;
    private final ImageView mLogo;
    private final QBTextView mDesc;
    private final QBTextView mButton;

    public SpecialAppDlInstView(Context context, String url) {
        super(context);
        mUrl = url;
        setFillViewport(true);

        int margin = MttResources.getDimensionPixelSize(R.dimen.dp_24);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mLogo = new ImageView(context);
        column.addView(mLogo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mDesc = new QBTextView(context);
        mDesc.setGravity(Gravity.CENTER);
        mDesc.setTextColorNormalIds(R.color.theme_common_color_a1);
        mDesc.setTextSize(MttResources.getDimensionPixelSize(R.dimen.textsize_T2));
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descLp.setMargins(margin, margin, margin, margin);
        column.addView(mDesc, descLp);

        mButton = new QBTextView(context);
        mButton.setGravity(Gravity.CENTER);
        mButton.setTextColorNormalIds(R.color.theme_common_color_a5);
        mButton.setTextSize(MttResources.getDimensionPixelSize(R.dimen.textsize_T3));
        mButton.setBackgroundNormalPressDisableIds(R.drawable.common_h1_button_normal, 0,
                R.drawable.common_h1_button_press, 0, 0, 0);
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MttResources.getDimensionPixelSize(R.dimen.wifi_hp_sp_btn_open_url_height));
        buttonLp.setMargins(margin, 0, margin, 0);
        column.addView(mButton, buttonLp);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = Uri.parse(mUrl).getLastPathSegment() + ".apk";
                String folder = AutoDownloadManager.getAutoDownloadFileDir().getAbsolutePath();
                DownloadServiceProxy.getInstance(ContextHolder.getAppContext()).startDownloadTaskWithExtFlag(
                        mUrl, fileName, null, folder, null, 0, 0, false, 0);
            }
        });
    }

    public void setLogoImage(Drawable drawable) {
        mLogo.setImageDrawable(drawable);
    }

    public void setDescText(String text) {
        mDesc.setText(text);
    }

    public void setButtonText(String text) {
        mButton.setText(text);
    }
}
