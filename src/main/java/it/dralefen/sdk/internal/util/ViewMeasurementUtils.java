package it.dralefen.sdk.internal.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewMeasurementUtils {

    /**
     * The view's height plus its top and bottom margins, when its layout params have margins.
     */
    public int getHeightWithMargins(View view) {
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            height += margins.topMargin + margins.bottomMargin;
        }
        return height;
    }
}
