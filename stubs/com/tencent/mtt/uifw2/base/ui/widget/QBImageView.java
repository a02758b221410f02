// Stand-in for the host browser's skinned ImageView: images (optionally tinted) from resource ids.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class QBImageView extends ImageView {
    public QBImageView(Context context) {
        super(context);
    }

    public void setImageNormalIds(int drawableId) {
        setImageDrawable(getContext().getDrawable(drawableId));
    }

    public void setImageNormalIds(int drawableId, int tintColorId) {
        Drawable drawable = getContext().getDrawable(drawableId).mutate();
        drawable.setTint(getContext().getColor(tintColorId));
        setImageDrawable(drawable);
    }

    public void setUseMaskForNightMode(boolean useMask) {
    }
}
