package it.dralefen.sdk.internal.shimmer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose placeholder children shine: while the shimmer runs, a light band sweeps across
 * them from left to right, over and over.
 */
public class DralefenShimmerFrameLayout extends FrameLayout {

    private static final long SWEEP_DURATION_MS = 1200;

    private final Paint bandPaint = new Paint();
    private ValueAnimator animator;
    private float bandOffset;

    public DralefenShimmerFrameLayout(Context context) {
        super(context);
    }

    public DralefenShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShimmer() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(-1f, 1f);
        animator.setDuration(SWEEP_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bandOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animator == null || getWidth() == 0) {
            return;
        }
        // A band half the width, white at its middle, shifted by the current offset.
        float bandWidth = getWidth() / 2f;
        float left = bandOffset * getWidth();
        bandPaint.setShader(new LinearGradient(left, 0, left + bandWidth, 0,
                new int[]{0x00FFFFFF, 0x80FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + bandWidth, getHeight(), bandPaint);
    }
}
