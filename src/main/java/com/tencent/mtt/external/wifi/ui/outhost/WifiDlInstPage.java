/*
 * Builds the content of a page promoting the WiFi manager app. The view is a SpecialAppDlInstView
 * pointed at the same download URL the controller uses for silent download. For the safety-check
 * and speed-test types, the page gets a logo and a matching description. The logo is layered from
 * a thin outer ring, a thicker inner ring in the type's colour, and the type's icon centred inside
 * the circle. Every type gets the same button text.
 */
package com.tencent.mtt.external.wifi.ui.outhost;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.tencent.mtt.base.skin.MttResources;
import com.tencent.mtt.base.ui.ripple.QBDrawableUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.cooperate.ui.SpecialAppDlInstView;

/**
 * 推广下载WiFi管家的页面
 */
public class WifiDlInstPage {
    private Context mContext;
    private SpecialAppDlInstView mContentView;
    
    /**
     * WifiController uses these two values both to decide whether to open the page and to choose
     * its title.
     */
    public static final int PROMOTE_TYPE_SAFETY_CHECK = 1;
    public static final int PROMOTE_TYPE_SPEED_TEST = 2;

    public WifiDlInstPage(Context context, int promoteType) {
        mContext = context;
        mContentView = new SpecialAppDlInstView(context, "https://downloads.example/j/llqhz");
        // Any other type gets no logo and no description, only the button text.
        if (promoteType == PROMOTE_TYPE_SAFETY_CHECK) {
            mContentView.setLogoImage(getLogoImageDrawable(PROMOTE_TYPE_SAFETY_CHECK));
            mContentView.setDescText("安全检测功能由WiFi管家提供");
        } else if (promoteType == PROMOTE_TYPE_SPEED_TEST) {
            mContentView.setLogoImage(getLogoImageDrawable(PROMOTE_TYPE_SPEED_TEST));
            mContentView.setDescText("网络测速功能由WiFi管家提供");
        }
        mContentView.setButtonText("下载WiFi管家");
    }
    
    /**
     * Returns null for any type other than the two constants. The ring sizes come from dimension
     * resources, so the logo scales with the density.
     */
    public Drawable getLogoImageDrawable(int promoteType) {
        int logoRadius = MttResources.getDimensionPixelSize(R.dimen.cooperate_banner_view_coil_radius);
        int ringWidth = MttResources.getDimensionPixelSize(R.dimen.cooperate_banner_view_coil_width);
        // The inner ring is a quarter of the radius wide. For example, a radius of 40 px gives a
        // 10 px ring.
        int inRinWidth = Math.round(logoRadius * 0.25f);

        Drawable foregroundIconDrawable = null;
        if (promoteType == PROMOTE_TYPE_SAFETY_CHECK) {
            foregroundIconDrawable = MttResources.getDrawable(R.drawable.wifi_dl_inst_banner_safety_logo);
        } else if (promoteType == PROMOTE_TYPE_SPEED_TEST) {
            foregroundIconDrawable = MttResources.getDrawable(R.drawable.wifi_dl_inst_banner_speed_logo);
        }
        
        // center the icon inside the logo circle
        int fgLeftPadding = 0;
        int fgTopPadding = 0;
        if (foregroundIconDrawable != null) {
            // The diameter minus the icon's intrinsic size, halved, centres the icon. For example,
            // a 40 px radius gives an 80 px width, and a 48 px icon gets 16 px on each side.
            int width = logoRadius << 1;
            fgLeftPadding = (width - foregroundIconDrawable.getIntrinsicWidth()) >> 1;
            fgTopPadding = (width - foregroundIconDrawable.getIntrinsicHeight()) >> 1;
        }

        LayerDrawable layerDrawable= null;
        if (promoteType == PROMOTE_TYPE_SAFETY_CHECK) {
            Drawable backgroundRingDrawable = QBDrawableUtils.getOvalRingDrawable(logoRadius, ringWidth, 0x3375E53E);
            Drawable onForegroundRingDrawable = QBDrawableUtils.getOvalRingDrawable(logoRadius, inRinWidth, 0x0, MttResources.getColor(R.color.safety_tmslite_banner_icon_bg_color_green));
            layerDrawable = new LayerDrawable(new Drawable[] {backgroundRingDrawable, onForegroundRingDrawable});
            
            if (foregroundIconDrawable != null) {
                // Wrapping the ring layer as layer 0 makes the icon layer index 1, which is the
                // index setLayerInset targets. Equal insets on opposite sides keep the icon
                // centred at its intrinsic size when the drawable is drawn at the logo diameter.
                layerDrawable = new LayerDrawable(new Drawable[] {layerDrawable, foregroundIconDrawable});
                layerDrawable.setLayerInset(1, fgLeftPadding, fgTopPadding, fgLeftPadding, fgTopPadding);
            }
        } else if (promoteType == PROMOTE_TYPE_SPEED_TEST) {
            Drawable backgroundRingDrawable = QBDrawableUtils.getOvalRingDrawable(logoRadius, ringWidth, 0x3379CBFF);
            Drawable onForegroundRingDrawable = QBDrawableUtils.getOvalRingDrawable(logoRadius, inRinWidth, 0x0, MttResources.getColor(R.color.safety_tmslite_banner_icon_bg_color_blue));
            layerDrawable = new LayerDrawable(new Drawable[] {backgroundRingDrawable, onForegroundRingDrawable});
            
            if (foregroundIconDrawable != null) {
                layerDrawable = new LayerDrawable(new Drawable[] {layerDrawable, foregroundIconDrawable});
                layerDrawable.setLayerInset(1, fgLeftPadding, fgTopPadding, fgLeftPadding, fgTopPadding);
            }
        }

        return layerDrawable;
    }

    /**
     * The constructor always sets this view, so it is never null here.
     */
    public View getContentView() {
        return mContentView;
    }

}
