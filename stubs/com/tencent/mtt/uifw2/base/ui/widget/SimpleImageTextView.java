// Stand-in for the host browser's light image/text view: text, or an image drawn as the centred compound drawable.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class SimpleImageTextView extends TextView {
    public enum ScaleType {
        FIT_CENTER
    }

    private ScaleType mScaleType;
    private Drawable mImage;

    public SimpleImageTextView(Context context) {
        super(context);
    }

    public void setBackgroundNormalIds(int drawableId, int colorId) {
        QBViewResourceManager.setBackgroundNormalIds(this, drawableId, colorId);
    }

    public void setTextSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextColorNormalIds(int colorId) {
        setTextColor(getContext().getColor(colorId));
    }

    public void setImageScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        applyImage();
    }

    public void setImageNormalIds(int drawableId) {
        mImage = getContext().getDrawable(drawableId);
        applyImage();
    }

    public void setImageNormalIds(int drawableId, int tintColorId) {
        mImage = getContext().getDrawable(drawableId).mutate();
        mImage.setTint(getContext().getColor(tintColorId));
        applyImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyImage();
    }

    private void applyImage() {
        if (mImage == null) {
            return;
        }
        int w = mImage.getIntrinsicWidth();
        int h = mImage.getIntrinsicHeight();
        int boxW = getWidth() - getPaddingLeft() - getPaddingRight();
        int boxH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mScaleType == ScaleType.FIT_CENTER && boxW > 0 && boxH > 0 && w > 0 && h > 0) {
            float scale = Math.min((float) boxW / w, (float) boxH / h);
            w = Math.round(w * scale);
            h = Math.round(h * scale);
        }
        mImage.setBounds(0, 0, w, h);
        setGravity(Gravity.CENTER);
        setCompoundDrawables(null, mImage, null, null);
    }
}
