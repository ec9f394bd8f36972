/*
 * Concrete tracking animation view that adds nothing of its own: setupView, which every base
 * constructor calls, is empty, and the inherited delegate methods ignore detector results and
 * preview dimensions.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class DralefenTrackingAnimationView extends DralefenTrackingAnimationViewBase {

    public DralefenTrackingAnimationView(Context context) {
        super(context);
    }

    public DralefenTrackingAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DralefenTrackingAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DralefenTrackingAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setupView() {
        // Do nothing
    }
}
