/*
 * Draws an image clipped to a rounded rectangle or a circle, over a solid-colour PaintDrawable
 * background of the same shape. The corner radius comes from the XML attribute. If the
 * theme-property attribute is set, the radius comes instead from the shared theme's radius,
 * converted from dp.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import it.dralefen.sdk.R;

/**
 * Image view with a corner radius property to display rounded rect images.
 * A negative radius, or one reaching half the width or height, draws a circle.
 *
 * Xml use:
 * <it.dralefen.sdk.internal.DralefenRoundedRectImageView
 *     android:id="@+id/<resource_id>"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"
 *     app:dralefenCornerRadius="dimension" />
 */
public class DralefenRoundedRectImageView extends AppCompatImageView {

    private static final int DEFAULT_CORNER_RADIUS = 0;
    private PaintDrawable background;
    /**
     * A value in pixels. Only values at or above zero and below half the width and half the height
     * give a rounded rectangle.
     */
    private float cornerRadius;
    private int backgroundColor;
    private RectF rect;
    public Path path;

    public DralefenRoundedRectImageView(Context context) {
        super(context);
        setupView(null, 0);
    }

    public DralefenRoundedRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(attrs, 0);
    }

    public DralefenRoundedRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(attrs, defStyle);
    }

    public void setupView(AttributeSet attrs, int defStyle)
    {
        this.path = new Path();

        // Without attributes, the radius stays 0 and backgroundColor stays 0, which is a fully
        // transparent colour.
        if (attrs != null)
        {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DralefenRoundedRectImageView, defStyle, 0);
            this.cornerRadius = typedArray.getDimensionPixelSize(R.styleable.DralefenRoundedRectImageView_dralefenCornerRadius, DEFAULT_CORNER_RADIUS);
            this.backgroundColor = typedArray.getColor(R.styleable.DralefenRoundedRectImageView_dralefenBackgroundColor, ContextCompat.getColor(getContext(), R.color.dralefen_gray_F2));
            String cornerRadiusThemeKey = typedArray.getString(R.styleable.DralefenRoundedRectImageView_dralefenCornerRadiusThemeProperty);

            // Only the presence of the theme key matters; its text is not used. The theme radius
            // overrides the XML radius, for example 8 dp at density 2.0 gives 16 px. When the
            // theme radius is null, the XML radius is kept.
            if (!TextUtils.isEmpty(cornerRadiusThemeKey))
            {
                DralefenThemeImpl theme = (DralefenThemeImpl)SharedInstanceManager.getInstance().getDralefenTheme();
                Float cornerRadiusFloat = theme.getCornerRadius();

                if (cornerRadiusFloat != null)
                {
                    this.cornerRadius = cornerRadiusFloat * getResources().getDisplayMetrics().density;
                }
            }

            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built on first draw rather than in setupView, since isCircle needs the measured width
        // and height, which are 0 during construction. Rebuilt when the size changes.
        boolean sizeChanged = rect == null || rect.width() != getWidth() || rect.height() != getHeight();
        // The background is rebuilt when the size changes, because the choice between oval and
        // rectangle depends on the current width and height.
        if (background == null || sizeChanged)
        {
            createBackground();
        }

        if (sizeChanged)
        {
            rect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
        }

        // The path is reset on each draw so the new shape does not accumulate on the previous one.
        path.reset();

        if (isCircle())
        {
            // Integer division: a 101 by 60 view clips to a circle centred at (50, 30) with radius
            // 30.
            path.addCircle(getWidth()/2, getHeight()/2, Math.min(getWidth(), getHeight()) / 2, Path.Direction.CW);
        }
        else
        {
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }

        canvas.clipPath(path);

        super.onDraw(canvas);
    }

    private boolean isCircle()
    {
        // The halves use integer division. For a 100 by 60 view, a radius of 30 gives a circle
        // because 30 >= 30, while 29.5 gives a rounded rectangle.
        return this.cornerRadius < 0 || this.cornerRadius >= getHeight()/2 || this.cornerRadius >= getWidth()/2;
    }

    private void createBackground()
    {
        this.background = new PaintDrawable(this.backgroundColor);

        Shape shape;
        if (isCircle())
            shape = new OvalShape();
        else
            shape = new RectShape();

        this.background.setShape(shape);

        if (!isCircle())
            this.background.setCornerRadius(this.cornerRadius);

        // The background is drawn before onDraw, so it is not clipped by the path; its own shape
        // matches the clip instead.
        this.setBackgroundDrawable(background);
    }
}
