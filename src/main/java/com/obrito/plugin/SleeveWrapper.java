/*
 * A ViewGroup that holds exactly one child with SleevedLayout layout params, takes the full space
 * its parent offers, and draws a one-pixel black line across its top edge over the child.
 * onMeasure gives the child the full width and the height minus bottomOffset. onLayout pins the
 * child to the top, with the horizontal position computed by SleevedLayout. Visibility set on the
 * wrapper is passed to the child, and visibility read from it is taken from the child, so the two
 * stay in step.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obrito.plugin.widget.SleevedLayout;

/**
 * Wraps a single child view and draws a border line along its top edge.
 */
public class SleeveWrapper extends ViewGroup {


    /**
     * Pixels held back below the child during measurement; the wrapper still takes the full
     * height, so a height of 800 with an offset of 100 gives the child 700.
     */
    public int bottomOffset = 0;

    public SleeveWrapper(Context context) {
        super(context);
        // Being clickable lets the wrapper take touches that the child does not handle, instead of
        // passing them to the views beneath.
        setClickable(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() < 1) {
            return;
        }
        // The child's plain-colour background is painted over the whole canvas first, so space the
        // child does not cover, such as the bottomOffset strip, shows the same colour.
        Drawable drawable = this.getChildAt(0).getBackground();
        if (drawable instanceof ColorDrawable) {
            canvas.drawColor(((ColorDrawable)drawable).getColor());
        }
        super.dispatchDraw(canvas);
        // draw border
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        // The line is drawn after the children so it stays on top of the child's content.
        canvas.drawLine(0, 0, getMeasuredWidth(), 0, paint);
    }

    /**
     * All of ViewGroup's addView overloads route through this one, so a second child added by any
     * of them is rejected.
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        // only one child
        if (getChildCount() < 1) {
            super.addView(child, index, params);
        } else {
            throw new IllegalStateException("Can not addElement anymore children to SleeveWrapper");
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes ViewGroup convert them through
        // generateLayoutParams(LayoutParams), which keeps the casts in onMeasure and onLayout
        // valid for children added through addView.
        return p instanceof SleevedLayout.SleeveLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < 1) {
            return;
        }
        // layout children
        int parentWidth = r - l;

        View view = getChildAt(0);
        int visibility = view.getVisibility();
        // A gone child is not laid out again and keeps its previous bounds.
        if (visibility == View.GONE) {
            return;
        }

        int width = view.getMeasuredWidth();
        SleevedLayout.SleeveLayoutParams lp = (SleevedLayout.SleeveLayoutParams)view.getLayoutParams();
        // The left edge comes from the shared SleevedLayout rule within the wrapper's width; the
        // top is always 0, so the bottomOffset space stays below the child.
        int left = SleevedLayout.computeHorizontalPosition(lp, 0, parentWidth, width);
        int top = 0;
        int height = top + view.getMeasuredHeight();
        if (height < 0) {
            height = 0;
        }
        view.layout(left, top, left + width, height);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new SleevedLayout.SleeveLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new SleevedLayout.SleeveLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new SleevedLayout.SleeveLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Proxy visibility to the child
     */
    @Override
    public int getVisibility() {
        // Reading the visibility also brings the wrapper back in line: if its own flag differs
        // from the child's, it is set to match, so a child hidden directly hides the wrapper the
        // next time this is called.
        if (this.getChildCount() < 1) {
            return super.getVisibility();
        }
        int visibility = this.getChildAt(0).getVisibility();

        // make sure parent is setting correctly
        if (super.getVisibility() != visibility) {
            super.setVisibility(visibility);
        }

        return visibility;
    }

    /**
     * Proxy visibility to the child
     */
    @Override
    public void setVisibility(int visibility) {
        if (this.getChildCount() >= 1) {
            // The child is updated before the wrapper, so getVisibility finds the two in
            // agreement.
            this.getChildAt(0).setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (getChildCount() < 1) {
            return;
        }
        View content = this.getChildAt(0);
        // Scroll requests never move the wrapper; the child is reset to the origin whatever x and
        // y were asked for.
        content.scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (parentWidth < 0) {
            parentWidth  = 0;
        }
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (parentHeight < 0) {
            parentHeight = 0;
        }

        // The wrapper claims the full spec size in every mode, so under AT_MOST 600 it still
        // measures 600.
        setMeasuredDimension(parentWidth, parentHeight);

        if (getChildCount() < 1) {
            return;
        }
        // leave room for bottom offset if necessary
        int remainingWidth = parentWidth;
        if (remainingWidth < 0) {
            remainingWidth = 0;
        }
        int remainingHeight = parentHeight - bottomOffset;
        if (remainingHeight < 0) {
            remainingHeight = 0;
        }

        View view = this.getChildAt(0);
        SleevedLayout.SleeveLayoutParams lp = (SleevedLayout.SleeveLayoutParams)view.getLayoutParams();
        view.measure(widthMeasureSpec(lp, remainingWidth), heightMeasureSpec(lp, remainingHeight));
    }

    /**
     * Builds the child's width spec: a fixed width such as 120 gives EXACTLY 120, MATCH_PARENT
     * gives EXACTLY base, WRAP_CONTENT gives AT_MOST base, and any other negative value falls back
     * to EXACTLY base.
     */
    static int widthMeasureSpec(LayoutParams params, int base) {
        int size = base;
        int mode  = MeasureSpec.EXACTLY;
        if (params.width >= 0) {
            size = params.width;
        } else if (params.width == LayoutParams.MATCH_PARENT) {
            size = base;
        } else if (params.width == LayoutParams.WRAP_CONTENT) {
            mode = MeasureSpec.AT_MOST;
        }
        return MeasureSpec.makeMeasureSpec(size, mode);
    }

    /**
     * Same rule for height, with base already reduced by bottomOffset.
     */
    static int heightMeasureSpec(LayoutParams params, int base) {
        int size = base;
        int mode  = MeasureSpec.EXACTLY;
        if (params.height >= 0) {
            size = params.height;
        } else if (params.height == LayoutParams.MATCH_PARENT) {
            size = base;
        } else if (params.height == LayoutParams.WRAP_CONTENT) {
            mode = MeasureSpec.AT_MOST;
        }
        return MeasureSpec.makeMeasureSpec(size, mode);
    }

}
