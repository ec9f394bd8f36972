/*
 * Gives an AppCompat image view the same ratio-driven sizing as the aspect-ratio frame layout. It
 * reads its own styleable attribute at construction. In onMeasure, it derives whichever of width
 * and height is WRAP_CONTENT from the other, then measures the image with exact sizes. The ratio
 * is set only from XML attributes, so it is fixed for the life of the view.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import it.dralefen.sdk.R;

public class DralefenAspectRatioImageView extends AppCompatImageView {

    private static final float DEFAULT_WIDTH_TO_HEIGHT_RATIO = 1.0f;

    private float widthToHeightRatio;

    public DralefenAspectRatioImageView(Context context) {
        super(context);

        initAttributes(context, null, 0, 0);
    }

    public DralefenAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0, 0);
    }

    public DralefenAspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * The ratio stays 1.0 without attributes or when dralefenWidthToHeightRatio is unset. The
     * TypedArray is recycled after reading.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        widthToHeightRatio = DEFAULT_WIDTH_TO_HEIGHT_RATIO;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.DralefenAspectRatioImageView, defStyleAttr, defStyleRes);
            widthToHeightRatio = typedArray.getFloat(
                    R.styleable.DralefenAspectRatioImageView_dralefenWidthToHeightRatio, DEFAULT_WIDTH_TO_HEIGHT_RATIO);
            typedArray.recycle();
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onMeasure reads these params, so the view must already be attached to a parent that
        // assigned layout params.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
                && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The width is fixed and the height wraps. A ratio of 2.0 with a width of 400 gives a
            // height of 200. A ratio below 1 makes the view taller than it is wide.
            height = (int)(width / widthToHeightRatio);
        } else if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT
                && layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The width wraps and the height is fixed, so with ratio 2.0 a height of 150 gives a
            // width of 300.
            width = (int)(height * widthToHeightRatio);
        }

        // Passing EXACTLY for both sizes means the image view's own measuring cannot override the
        // computed box.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
