/*
 * Sizes a CoordinatorLayout to a fixed fraction of the height its parent offers, as in the class
 * comment. Each constructor calls readAttributes right after super, so heightRatio is set before
 * any measure pass. onMeasure then scales the offered height by that ratio and forces both
 * dimensions to EXACTLY.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import it.dralefen.sdk.R;

/**
 * When used with the internal attribute 'dralefenScreenHeightRatio', this
 * CoordinatorLayout will resize its height to match the desired ratio; e.g.
 * "dralefenScreenHeightRatio=.9" will have the Coordinator Layout be 90% of the available height.
 */
public class DralefenHeightRatioCoordinatorLayout extends CoordinatorLayout {

    private static final float DEFAULT_HEIGHT_RATIO = 0.9f;
    private float heightRatio;

    public DralefenHeightRatioCoordinatorLayout(Context context) {
        super(context);
        readAttributes(context, null, 0, 0);
    }

    public DralefenHeightRatioCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
    }

    public DralefenHeightRatioCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * The default is assigned first so the attribute-less constructor keeps 0.9. The TypedArray is
     * recycled once the float is read. The constructors shown always pass 0 for defStyleRes.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        heightRatio = DEFAULT_HEIGHT_RATIO;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.DralefenHeightRatioCoordinatorLayout, defStyleAttr, defStyleRes);

            heightRatio = typedArray.getFloat(R.styleable.DralefenHeightRatioCoordinatorLayout_dralefenScreenHeightRatio,
                                              DEFAULT_HEIGHT_RATIO);

            typedArray.recycle();
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming measure modes are discarded: width keeps its offered size but becomes
        // EXACTLY, even when the parent only gave an AT_MOST limit.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: a parent offering 2000 px with ratio 0.9 gives an exact height of 1800 px;
        // fractional pixels are truncated by the cast. An UNSPECIFIED spec of size 0 yields height
        // 0.
        final int heightSize = (int) (desiredHeight * heightRatio);
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }
}
