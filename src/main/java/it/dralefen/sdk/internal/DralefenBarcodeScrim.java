/*
 * Draws the barcode-scanning overlay: a dimmed full-view scrim with a clear square window and
 * white L-shaped marks at its four corners. A caller passes the vertical bounds for the window
 * through adjustViewportPlacement. On the first draw, those bounds and the current view size go
 * into an offscreen bitmap. That bitmap is built once and copied onto the canvas on every later
 * draw, so the bounds must be set before the view first draws. The window is square: its side is
 * the space between the bounds less 16dp, capped at 75% of the width, and it is centered both
 * horizontally and between the bounds.
 */
package it.dralefen.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import it.dralefen.sdk.R;

public class DralefenBarcodeScrim extends View {

    /**
     * Used for the corner marks: a 3dp white stroke with round joins.
     */
    private final Paint pathPaint = new Paint();
    private final Paint scrimPaint = new Paint();
    /**
     * The CLEAR transfer mode makes this paint erase pixels instead of painting them, which
     * punches the window out of the scrim.
     */
    private final Paint viewportPaint = new Paint();

    /**
     * Created lazily in drawScrim at the view's size and then reused. It is never rebuilt, even if
     * the size or bounds change later.
     */
    private Bitmap scrim;

    /**
     * These are pixel positions set by adjustViewportPlacement, and they stay 0 until it is
     * called.
     */
    private float viewportBottomBound;
    private float viewportTopBound;

    public DralefenBarcodeScrim(Context context) {
        super(context);
        initPaints();
    }

    public DralefenBarcodeScrim(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DralefenBarcodeScrim(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DralefenBarcodeScrim(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        pathPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.dralefen_white));
        pathPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3.0f);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStyle(Paint.Style.STROKE);

        scrimPaint.setColor(ContextCompat.getColor(getContext(), R.color.dralefen_black_transparent_60));

        viewportPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        viewportPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is built here, not in the constructor, because getWidth and getHeight are
        // only nonzero after layout.
        if (scrim == null) {
            drawScrim();
        }
        if (canvas != null) {
            canvas.drawBitmap(scrim, 0, 0, null);
        }
    }

    private void drawScrim() {
        // The bitmap must be ARGB_8888 so that the cleared window keeps an alpha channel and shows
        // the content beneath the view.
        scrim = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(scrim);

        // Draw the scrim, which is placed behind the viewport:
        canvas.drawRect(0, 0, getWidth(), getHeight(), scrimPaint);

        // Paint the viewport, which is transparent and clears the scrim:
        float viewportSize = computeViewportSize();
        // This centers the window between the two bounds. For example, with density 2, width 1000,
        // top bound 200 and bottom bound 1000, the size is min(750, 800 - 32) = 750. That gives
        // top (200 + 1000 - 750) / 2 = 225, bottom 975, left 125 and right 875.
        float viewportTop = (viewportTopBound + viewportBottomBound - viewportSize) / 2;
        float viewportBottom = viewportTop + viewportSize;
        float viewportLeft = (getWidth() - viewportSize) / 2;
        RectF viewportRect = new RectF(viewportLeft, viewportTop, getWidth() - viewportLeft, viewportBottom);
        canvas.drawRect(viewportRect, viewportPaint);

        // Each corner mark is two 24dp strokes meeting at a window corner, 48 pixels each at
        // density 2.
        float arrowSize = getResources().getDisplayMetrics().density * 24.0f;

        // Draw the upper-left corner:
        Path path = new Path();
        // Each corner path starts on the vertical edge, runs to the corner and then along the
        // horizontal edge, so the round join falls on the corner itself.
        path.moveTo(viewportLeft, viewportTop + arrowSize);
        path.lineTo(viewportLeft, viewportTop);
        path.lineTo(viewportLeft + arrowSize, viewportTop);
        canvas.drawPath(path, pathPaint);

        // Draw the upper-right corner:
        path = new Path();
        path.moveTo(getWidth() - viewportLeft, viewportTop + arrowSize);
        path.lineTo(getWidth() - viewportLeft, viewportTop);
        path.lineTo(getWidth() - viewportLeft - arrowSize, viewportTop);
        canvas.drawPath(path, pathPaint);

        // Draw the bottom-left corner:
        path = new Path();
        path.moveTo(viewportLeft, viewportBottom - arrowSize);
        path.lineTo(viewportLeft, viewportBottom);
        path.lineTo(viewportLeft + arrowSize, viewportBottom);
        canvas.drawPath(path, pathPaint);

        // Draw the bottom-right corner:
        path = new Path();
        path.moveTo(getWidth() - viewportLeft, viewportBottom - arrowSize);
        path.lineTo(getWidth() - viewportLeft, viewportBottom);
        path.lineTo(getWidth() - viewportLeft - arrowSize, viewportBottom);
        canvas.drawPath(path, pathPaint);
    }

    private float computeViewportSize() {
        // Space between the bounds, less a 16dp inset:
        float dpSize = viewportBottomBound - viewportTopBound - getResources().getDisplayMetrics().density * 16.0f;

        // Cap the size at 75% of the view's width.
        float size = Math.min(getWidth() * 0.75f, dpSize);
        return size;
    }

    /**
     * The bottom bound comes first in the parameter list. Because the scrim bitmap is cached, only
     * values set before the first draw affect what is shown.
     */
    public void adjustViewportPlacement(float bottomBound, float topBound) {
        this.viewportBottomBound = bottomBound;
        this.viewportTopBound = topBound;
    }
}
