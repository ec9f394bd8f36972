package com.obrito.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An open ring that fills clockwise with progress toward max: the finished part in one colour, the
 * rest in another.
 */
public class ArcProgress extends View
{
    /** The ring opens at the bottom: it starts at 135 degrees and sweeps 270. */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int max = 100;
    private int progress = 0;

    public ArcProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float strokeWidth = 8 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{finishedPaint, unfinishedPaint})
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(strokeWidth);
        }
    }

    public void setFinishedStrokeColor(int color)
    {
        finishedPaint.setColor(color);
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color)
    {
        unfinishedPaint.setColor(color);
        invalidate();
    }

    public void setMax(int max)
    {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float inset = finishedPaint.getStrokeWidth() / 2;
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        arcBounds.set(left, top, left + side, top + side);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, unfinishedPaint);

        // With no maximum (no points to earn) nothing is finished; progress past max fills the ring.
        float fraction = max > 0 ? Math.min(1f, Math.max(0, progress) / (float) max) : 0f;
        if (fraction > 0)
            canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * fraction, false, finishedPaint);
    }
}
