/*
 * A FrameLayout that owns a CodeDetail_ViewRevealManager and lets it alter the canvas before each
 * child is drawn, so a reveal animation can shape how that child appears. Every constructor
 * creates the manager, and getViewRevealManager hands it to CodeDetail_ViewAnimationUtils.
 */
package it.dralefen.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

class CodeDetail_RevealFrameLayout extends FrameLayout implements CodeDetail_RevealViewGroup {

    private CodeDetail_ViewRevealManager manager;

    public CodeDetail_RevealFrameLayout(Context context) {
        this(context, null);
    }

    public CodeDetail_RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeDetail_RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        manager = new CodeDetail_ViewRevealManager();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CodeDetail_RevealFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        manager = new CodeDetail_ViewRevealManager();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = false;
        try {
            // Saving here and restoring in the finally block keeps changes made by applyReveal
            // from reaching later children, even if drawing throws.
            canvas.save();
            more = manager.applyReveal(canvas, child);
            // &= does not short-circuit, so the child is drawn even when applyReveal returns
            // false; the result is true only when both report true.
            more &= super.drawChild(canvas, child, drawingTime);

        } finally {
            canvas.restore();
        }

        return more;
    }

    @Override
    public CodeDetail_ViewRevealManager getViewRevealManager() {
        return manager;
    }

}
