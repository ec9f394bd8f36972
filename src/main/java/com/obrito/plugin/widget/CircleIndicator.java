package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obrito.plugin.R;

/**
 * A row of circles, one a page, with the current page's filled in.
 */
public class CircleIndicator extends View
{
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int currentPage;

    public CircleIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 16 * density;
        currentPaint.setColor(ContextCompat.getColor(context, R.color.sypi_progressBar));
        otherPaint.setColor(ContextCompat.getColor(context, R.color.sypi_hintColor));
    }

    public void setCount(int count)
    {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = (int) Math.ceil(count * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The circles are centred in the view, spacing apart.
        float x = (getWidth() - (count - 1) * spacing) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += spacing)
            canvas.drawCircle(x, y, radius, i == currentPage ? currentPaint : otherPaint);
    }
}
