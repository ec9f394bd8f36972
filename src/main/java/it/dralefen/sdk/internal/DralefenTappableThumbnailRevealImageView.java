/*
 * Image view that draws only inside a centred clip shape of size revealRadius, which expandReveal
 * and shrinkReveal animate. Each onDraw rebuilds the shape from the current radius, clips the
 * canvas to it, then draws the image. The shape is a circle when the theme corner radius is
 * negative and a rounded square otherwise.
 */
package it.dralefen.sdk.internal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

class DralefenTappableThumbnailRevealImageView extends AppCompatImageView {

    private float revealRadius = 0f;
    /**
     * Read once, when the view is created, from the shared theme, which must exist by then and be
     * a DralefenThemeImpl.
     */
    private float cornerRadius = ((DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme()).getCornerRadius();

    public DralefenTappableThumbnailRevealImageView(Context context) {
        super(context);
    }

    public DralefenTappableThumbnailRevealImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DralefenTappableThumbnailRevealImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Path circularPath = new Path();

        // Zero means not sized yet: the first draw uses half the shorter side, e.g. 400 for 1080 ×
        // 800, so the image starts as a centred disc or square.
        if (revealRadius == 0f){
            revealRadius = Math.min(getWidth(), getHeight()) / 2;
        }

        if (cornerRadius < 0) {
            circularPath.addCircle(getWidth() / 2, getHeight() / 2, revealRadius, Path.Direction.CW);
        } else {
            final float[] roundedCorners = new float[]{
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius,
            };

            float centerX = getWidth() / 2;
            float centerY = getHeight() / 2;

            float rectLeft = (centerX - revealRadius);
            float rectTop = (centerY - revealRadius);

            float rectRight = (rectLeft + revealRadius * 2);
            float rectBottom = (rectTop + revealRadius * 2);

            // The corner radius is scaled by twice the density, e.g. 8 at density 3 gives 48 px,
            // and buildRoundRectPath caps it at half the side.
            circularPath = buildRoundRectPath(rectLeft, rectTop, rectRight, rectBottom, cornerRadius * 2 * getResources().getDisplayMetrics().density, cornerRadius * 2 * getResources().getDisplayMetrics().density);
        }
        canvas.clipPath(circularPath);

        super.onDraw(canvas);
    }

    public void expandReveal(long duration){
        // Triples the current radius, e.g. 400 to 1200; each frame stores the value and
        // invalidates so onDraw clips again.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(revealRadius, revealRadius * 3);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public void shrinkReveal(long duration){
        // Cuts the current radius to a third, so after a full expand it returns to the size it
        // expanded from.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(revealRadius, revealRadius / 3);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * Radii are clamped to between 0 and half the side. The outline runs from the right edge just
     * below the top corner, around the shape back to its start, with quadratic curves at the
     * corners.
     */
    public static Path buildRoundRectPath(float left, float top, float right, float bottom, float rx, float ry) {
        Path path = new Path();

        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float width = right - left;
        float height = bottom - top;
        if (rx > width / 2) rx = width / 2;
        if (ry > height / 2) ry = height / 2;
        float widthMinusCorners = (width - (2 * rx));
        float heightMinusCorners = (height - (2 * ry));

        path.moveTo(right, top + ry);
        path.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        path.rLineTo(-widthMinusCorners, 0);
        path.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        path.rLineTo(0, heightMinusCorners);

        path.rQuadTo(0, ry, rx, ry);//bottom-left corner
        path.rLineTo(widthMinusCorners, 0);
        path.rQuadTo(rx, 0, rx, -ry); //bottom-right corner

        path.rLineTo(0, -heightMinusCorners);

        path.close();//Given close, last lineto can be removed.

        return path;
    }
}
