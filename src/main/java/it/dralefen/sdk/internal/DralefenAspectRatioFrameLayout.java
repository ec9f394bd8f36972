/*
 * Keeps a frame layout at a fixed width-to-height ratio by changing its measure specs. The ratio
 * is read once from XML at construction and defaults to 1.0. During measuring, the layout params
 * decide which dimension is derived. When exactly one of width and height is WRAP_CONTENT, that
 * one is computed from the other, and both are then passed on as exact sizes.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import it.dralefen.sdk.R;

public class DralefenAspectRatioFrameLayout extends FrameLayout {

    private static final float DEFAULT_WIDTH_TO_HEIGHT_RATIO = 1.0f;

    private float widthToHeightRatio;

    public DralefenAspectRatioFrameLayout(Context context) {
        super(context);

        initAttributes(context, null, 0, 0);
    }

    public DralefenAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0, 0);
    }

    public DralefenAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The default is set before the attribute read, so a layout built in code, or one without
        // the attribute, stays square. defStyleRes is 0 from each constructor.
        widthToHeightRatio = DEFAULT_WIDTH_TO_HEIGHT_RATIO;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.DralefenAspectRatioFrameLayout, defStyleAttr, defStyleRes);
            widthToHeightRatio = typedArray.getFloat(
                    R.styleable.DralefenAspectRatioFrameLayout_dralefenAspectRatioFrameLayout_widthToHeightRatio, DEFAULT_WIDTH_TO_HEIGHT_RATIO);
            typedArray.recycle();
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Only height wraps, so the height is derived from the width. For example, ratio 1.5 and
        // width 300 give 300 / 1.5 = 200, and the int cast truncates any fraction. When both or
        // neither dimension wraps, neither branch runs and the spec sizes pass through unchanged.
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
                && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = (int)(width / widthToHeightRatio);
        } else if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT
                && layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Only width wraps: with ratio 1.5 and height 200, the width becomes 300.
            width = (int)(height * widthToHeightRatio);
        }

        // Both specs become EXACTLY, so the children are laid out in the derived box whatever mode
        // the parent sent.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
