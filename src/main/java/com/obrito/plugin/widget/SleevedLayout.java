/*
 * Lays out a content view and a draggable sleeve view that slides between a collapsed strip above
 * a footer and a full-height overlay, and paints that footer as a pocket bitmap with a notch cut
 * into its top edge. Each added child is wrapped in a SleeveWrapper; onMeasure records the first
 * wrapper as contentView and the second as sleeveView, and onLayout places both at the top before
 * shifting the sleeve down with setY. Touches flow from onInterceptTouchEvent, which flags a
 * sleeve or pocket hit, into onTouchEvent and the begin, track and finish helpers. Releases end in
 * animateSleeve, which moves the sleeve to expandedTop or minimizedTop and updates the maximized
 * flag only once the animation ends. A small keyboard-sized height, or a hidden sleeve, collapses
 * the sleeve and turns off its touch handling.
 */
package com.obrito.plugin.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.BoringLayout;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;

import com.obrito.plugin.R;
import com.obrito.plugin.SleeveWrapper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ViewGroup with at most two children: ContentView (first index) and SleeveView (index 1.)
 * <p></p>
 * SleeveView is a draggable "sleeve" that moves between a minimized position just above the footer
 * and a full screen overlay.
 */

public class SleevedLayout extends ViewGroup {

    /**
     * Size taken from the last measure pass; layout uses it as the bottom edge of both children.
     */
    private int measuredHeight = 0;
    private int measuredWidth = 0;
    /**
     * Both are the SleeveWrapper instances created in addView, not the views passed in; they stay
     * null until onMeasure first runs with children.
     */
    private View contentView = null;
    private View sleeveView = null;

    /**
     * Set only in onAnimationEnd or resetSleeve, so it stays at its old value while a slide is
     * still running.
     */
    private boolean maximized = false;
    /**
     * touchingSleeve and touchingPocket are set when a DOWN is intercepted and cleared in
     * resetTouchState; onTouchEvent ignores the gesture unless one of them is set.
     */
    private boolean touchingSleeve = false;
    private boolean touchingPocket = false;
    /**
     * Becomes true once a move passes the touch slop; while true, onInterceptTouchEvent keeps
     * taking the rest of the gesture from the children.
     */
    private boolean dragging = false;
    private boolean leftFooterVisible = false;
    private boolean rightFooterVisible = false;

    /**
     * Starts hidden, so the content wrapper gets no bottom room until setSleeveIsHidden(false) is
     * called.
     */
    private boolean sleeveHidden = true;
    private boolean touchControlsDisabled = false;
    /**
     * True from the start of a slide until its end callback; a DOWN landing on the sleeve during
     * that time is left to the children.
     */
    private AtomicBoolean animating = new AtomicBoolean(false);

    /**
     * The ID of the pointer being tracked
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * The y position of the last motion event.
     */
    private float lastTouchY = -1;

    /**
     * Obtained on the first tracked DOWN and recycled in resetTouchState, so it is only non-null
     * during a tracked gesture.
     */
    private VelocityTracker velocityTracker = null;

    private ValueAnimator slideAnimator = null;

    /**
     * Notch geometry is recomputed on every measure from the width and footer height and then read
     * by createPocketBitmap and isTouchInPocket.
     */
    private int notchHeight = 0;
    private int notchWidth = 0;
    private int notchX = 0;
    /**
     * Y of the footer's top edge, height minus footerHeight clamped at 0; drawing and pocket hit
     * tests both use it.
     */
    private int footerTop = 0;
    private float notchOffset;

    private Paint clearPaint = new Paint();
    /**
     * Cached footer image with its shadow; measureDimensions nulls it so that dispatchDraw
     * rebuilds it at the new width.
     */
    private Bitmap shadowBitmap = null;
    /**
     * Filled from the XML background attribute and setBackgroundColor; it only paints the footer
     * pocket, because the layout's own background is kept empty.
     */
    private int pocketColor = Color.WHITE;
    private TextPaint leftFooterPaint = new TextPaint();
    private TextPaint rightFooterPaint = new TextPaint();
    private CharSequence leftFooterText = null;
    private CharSequence rightFooterText = null;
    /**
     * Cached text layouts; the text setters null them so that dispatchDraw rebuilds them on the
     * next frame.
     */
    private Layout leftFooterLayout = null;
    private Layout rightFooterLayout = null;

    /**
     * Callbacks are held weakly, so a caller must keep its own strong reference or the callback
     * may be collected and then silently skipped.
     */
    private WeakReference<Runnable> scrollToTopCb = new WeakReference<>(null);
    private WeakReference<Runnable> leftFooterCb = new WeakReference<>(null);
    private WeakReference<Runnable> maximizeCb = new WeakReference<>(null);
    /**
     * Sleeve Y values for the two end states, set in layoutSleeveView; drags are clamped between
     * them and animations target one of them.
     */
    private int expandedTop;
    private int minimizedTop;
    private boolean keyboardIsShown = false;
    private boolean showPocket = true;
    /**
     * Attribute set used in the constructor to read the XML background as the pocket color.
     */
    static private final int[] backgroundAttrs = {android.R.attr.background};

    /**
     * Retry path for setSleeveIsHidden when the content wrapper isn't there yet; it applies the
     * current hidden and keyboard state and relayouts.
     */
    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (contentView == null) return;
            // The cast depends on addView wrapping every child, so contentView is always a
            // SleeveWrapper once onMeasure has set it.
            SleeveWrapper sleeve = (SleeveWrapper) contentView;
            updateSleeveState(sleeve);
            sleeve.requestLayout();
            invalidate();
        }
    };

    /**
     * Posted rather than run at once, so the slide starts on a later pass of the main loop, after
     * any pending layout.
     */
    private final Runnable maximizeRunnable = new Runnable() {
        @Override
        public void run() {
            animateSleeve(true);
        }
    };

    private final Runnable minimizeRunnable = new Runnable() {
        @Override
        public void run() {
            animateSleeve(false);
        }
    };
    /**
     * Records keyboard changes seen while maximized; these are held back instead of collapsing the
     * open sleeve, and any pending show stops the footer from drawing.
     */
    private boolean pendingKeyboardShown = false;

    /**
     * Full display height, used as the reference for spotting a keyboard-shrunk layout height.
     */
    private final int screenHeight;
    private final int footerTextInset;
    private final int footerTextBaseline;
    private final int collapsedHeight;
    private final float strokeWidth;
    private final int footerHeight;
    /**
     * Height of the band from the sleeve's top that counts as a sleeve grab, e.g. 80dp at density
     * 2 is 160px, plus half of a 100px footer gives 210px.
     */
    private final int expandThreshold;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return defaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    /**
     * Implemented by the first child of the view with id fgCardView to be told when a slide ends
     * at either position.
     */
    public interface SleeveListener {

        void onMaximized();

        void onMinimized();
    }

    /**
     * Converts fixed dp sizes to pixels once, reads the platform touch and fling thresholds, and
     * turns the XML background into the pocket color.
     */
    public SleevedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources res = context.getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        screenHeight = dm.heightPixels;
        footerTextInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        footerTextBaseline = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, dm);
        collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, dm);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        footerHeight = res.getDimensionPixelSize(R.dimen.sypi_sleeve_footer_height);
        expandThreshold = collapsedHeight + (footerHeight / 2);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Clears the background through super, because this class's own background setters do
        // nothing.
        super.setBackgroundDrawable(null);

        TypedArray array = context.obtainStyledAttributes(attrs, backgroundAttrs);
        // A missing background attribute gives a transparent pocket.
        pocketColor = array.getColor(0, Color.TRANSPARENT);

        setupPaints(dm);
        array.recycle();
    }

    public SleevedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets a software layer and prepares the paints: the clear paint uses PorterDuff CLEAR, so
     * whatever it draws becomes transparent, which is how the notch is cut out.
     */
    private void setupPaints(DisplayMetrics dm) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setAntiAlias(true);
        clearPaint.setAlpha(0);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm);
        leftFooterPaint.setTextSize(textSize);
        rightFooterPaint.setTextSize(textSize);
        leftFooterPaint.setColor(Color.BLACK);
        rightFooterPaint.setColor(Color.BLACK);
    }

    public int getFgMinimizedTop() {
        return minimizedTop;
    }

    public void setOnMaximizeCb(Runnable maximizeCb) {
        this.maximizeCb = new WeakReference<>(maximizeCb);
    }

    /**
     * Redraws only when the flag actually changes; a repeated value does nothing.
     */
    public void setLeftFooterIsVisible(boolean visible) {
        if (leftFooterVisible == !visible) {
            leftFooterVisible = visible;
            invalidate();
        }
    }

    public void setRightFooterIsVisible(boolean visible) {
        if (rightFooterVisible == !visible) {
            rightFooterVisible = visible;
            invalidate();
        }
    }

    public void setLeftFooterOnCb(Runnable onCb) {
        leftFooterCb = new WeakReference<>(onCb);
    }

    /**
     * Dropping the cached layout makes dispatchDraw rebuild it with the new text.
     */
    public void setLeftFooterText(CharSequence text) {
        leftFooterText = text;
        leftFooterLayout = null;
        invalidate();
    }

    public void setRightFooterText(CharSequence text) {
        rightFooterText = text;
        rightFooterLayout = null;
        invalidate();
    }

    /**
     * Color and size change the paint the cached layout already uses, so an invalidate is enough
     * with no rebuild.
     */
    public void setLeftFooterTextColor(int color) {
        leftFooterPaint.setColor(color);
        invalidate();
    }

    public void setRightFooterTextColor(int color) {
        rightFooterPaint.setColor(color);
        invalidate();
    }

    public void setLeftFooterTextSize(float size) {
        leftFooterPaint.setTextSize(size);
        invalidate();
    }

    public void setRightFooterTextSize(float size) {
        rightFooterPaint.setTextSize(size);
        invalidate();
    }

    public boolean isSleeveHidden() {
        return sleeveHidden;
    }

    @SuppressWarnings("SameParameterValue")
    public void setSleeveIsHidden(boolean hidden) {
        if (sleeveHidden == hidden) return;
        sleeveHidden = hidden;
        if (contentView != null && contentView instanceof SleeveWrapper) {
            SleeveWrapper sleeve = (SleeveWrapper) contentView;
            updateSleeveState(sleeve);
            sleeve.requestLayout();
            invalidate();
        } else {
            // Content view isn't available yet, retry shortly
            postDelayed(layoutRunnable, 50);
        }
    }

    /**
     * Applies the collapsed or open state to the content wrapper and the sleeve; sleeveView must
     * already be set by onMeasure. Open state reserves collapsedHeight plus footerHeight at the
     * bottom of the content so the strip and footer don't cover it.
     */
    private void updateSleeveState(SleeveWrapper sleeve) {
        if (sleeveHidden || keyboardIsShown) {
            sleeve.bottomOffset = 0;
            sleeveView.setVisibility(View.GONE);
            touchControlsDisabled = true;
        } else {
            sleeve.bottomOffset = collapsedHeight + footerHeight;
            touchControlsDisabled = false;
            sleeveView.setVisibility(View.VISIBLE);
        }
    }

    public void setTouchControlsAreDisabled(boolean disabled) {
        touchControlsDisabled = disabled;
    }

    @SuppressWarnings("SameParameterValue")
    public void setScrollToTopRunnable(Runnable scrollToTopCb) {
        this.scrollToTopCb = new WeakReference<>(scrollToTopCb);
    }

    /**
     * Scrolls both children to the top and then tells the caller through the weak callback.
     */
    public void resetScroll() {
        if (sleeveView != null) sleeveView.scrollTo(0, 0);
        if (contentView != null) contentView.scrollTo(0, 0);
        Runnable onScrollCb = scrollToTopCb.get();
        if (onScrollCb != null) onScrollCb.run();
    }

    /**
     * Animate the sleeve up to maximized position.
     */
    public void maximize() {
        // Ignored while already maximized; since maximized changes only at the end of an
        // animation, repeated calls during a slide each post another one.
        if (maximized) return;
        post(maximizeRunnable);
    }

    /**
     * Animate the sleeve back to minimized position.
     */
    public void minimize() {
        if (!maximized) return;
        // Clears any keyboard change held while maximized, since collapsing makes it irrelevant.
        pendingKeyboardShown = false;
        post(minimizeRunnable);
    }

    /**
     * Snaps the sleeve to the collapsed position without animating and resets both scroll offsets.
     */
    public void resetSleeve() {
        if (sleeveView != null) {
            sleeveView.scrollTo(0, 0);
            sleeveView.setY(minimizedTop);
        }
        if (contentView != null) contentView.scrollTo(0, 0);
        maximized = false;
    }

    @SuppressWarnings("PointlessBooleanExpression")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Nothing is intercepted while the sleeve is collapsed away or the pocket is turned off.
        if (sleeveHidden || keyboardIsShown || !showPocket) return false;
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        // See if we're in the pocket
        if (action == MotionEvent.ACTION_DOWN) {
            // A DOWN in the footer is always taken: a pocket hit is marked for the tap callback,
            // and any other footer touch is taken with no flag, so onTouchEvent drops it and the
            // children never see it.
            if (isTouchInPocket(event)) {
                touchingPocket = true;
                return true;
            } else if (isTouchBelowFooter(event)) {
                return true;
            }
        }

        if (touchControlsDisabled) return false;

        // If no pocket, lets see if the sleeve intercepted the touch
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float y = event.getY();

                // Uses the sleeve's translated Y, so the grab band follows the sleeve as it moves;
                // e.g. top 1290 and threshold 210 accept a DOWN from y 1290 to 1500.
                int sleeveTop = (int) sleeveView.getY();
                int sleeveBottom = sleeveTop + expandThreshold;
                boolean inSleeve = y >= sleeveTop && y <= sleeveBottom;

                // Returning false without setting touchingSleeve leaves the DOWN to the children
                // while a slide runs.
                if (inSleeve && animating.get()) {
                    return false;
                }

                touchingSleeve = inSleeve;
                return touchingSleeve;
            }
            default:
                // Later events are stolen only once a drag has started, which lets children handle
                // taps and short moves.
                return dragging;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the footer pocket and its text are painted over them.
        super.dispatchDraw(canvas);

        // The footer is skipped while the sleeve is collapsed away, while a held keyboard show is
        // pending, before a width is known, or when the pocket is off.
        if (pendingKeyboardShown || keyboardIsShown || sleeveHidden || notchWidth <= 0 || !showPocket) {
            return;
        }
        if (shadowBitmap == null) buildShadow();
        // The bitmap is as wide as the view and footerHeight tall, so it exactly covers the footer
        // band.
        canvas.drawBitmap(shadowBitmap, 0, footerTop, null);
        int footerTextY = footerTop + footerTextBaseline;

        // Create and measure the footer text layouts if needed
        if (leftFooterText != null && leftFooterLayout == null) {
            leftFooterLayout = createFooterLayout(leftFooterText, leftFooterPaint, true);
        }
        if (rightFooterText != null && rightFooterLayout == null) {
            rightFooterLayout = createFooterLayout(rightFooterText, rightFooterPaint, false);
        }
        // Layouts are built before the maximized check so they are ready, but the text itself only
        // shows while maximized.
        if (leftFooterLayout == null && rightFooterLayout == null) return;

        if (!maximized) return;

        if (leftFooterLayout != null && leftFooterVisible) {
            canvas.save();
            // Both layouts span the full width; the left one is pushed right by the inset, and the
            // right one, aligned opposite, is pulled left by the same inset.
            canvas.translate(footerTextInset, footerTextY);
            leftFooterLayout.draw(canvas);
            canvas.restore();
        }
        if (rightFooterLayout != null && rightFooterVisible) {
            canvas.save();
            canvas.translate(-footerTextInset, footerTextY);
            rightFooterLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int numChildren = getChildCount();
        // A third child is rejected because only indexes 0 and 1 have a role.
        if (numChildren >= 2) {
            // Throw an exception if this exceeds the expected number of children
            throw new IllegalStateException("Can not addElement anymore children to SleevedLayout");
        }

        SleeveWrapper wrapper = new SleeveWrapper(getContext());
        // Only the first wrapper is the content, and it gets bottom room right away unless the
        // sleeve is collapsed away.
        if (numChildren == 0) {
            // The content view leaves room for the sleeve if shown.
            wrapper.bottomOffset = sleeveHidden || keyboardIsShown ? 0 : (collapsedHeight + footerHeight);
        }
        wrapper.addView(child, params);
        super.addView(wrapper, index, new SleeveLayoutParams(SleeveLayoutParams.MATCH_PARENT, SleeveLayoutParams.MATCH_PARENT));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Forces params from other layouts to go through generateLayoutParams and become
        // SleeveLayoutParams.
        return params instanceof SleeveLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        // The clamp keeps footerTop at 0 when the view is shorter than the footer.
        footerTop = height - footerHeight;
        footerTop = (footerTop < 0) ? 0 : footerTop;
        layoutContentView(0, width, height, 0);
        layoutSleeveView(0, width, height, 0);
    }

    public SleeveLayoutParams createLayoutParams(AttributeSet attrs) {
        return new SleeveLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new SleeveLayoutParams(layoutParams);
    }

    protected SleeveLayoutParams defaultLayoutParams() {
        return new SleeveLayoutParams(SleeveLayoutParams.MATCH_PARENT, SleeveLayoutParams.MATCH_PARENT);
    }

    /**
     * Places the content wrapper from currentY down to the measured height, with its horizontal
     * spot taken from gravity and margins.
     */
    private void layoutContentView(int l, int r, int b, int currentY) {
        if (contentView == null || contentView.getVisibility() == View.GONE) return;
        SleeveLayoutParams layout = (SleeveLayoutParams) contentView.getLayoutParams();
        int parentWidth = contentView.getMeasuredWidth();
        int left = computeHorizontalPosition(layout, l, r, parentWidth);
        int right = left + parentWidth;
        int bottom = currentY + measuredHeight;
        bottom = bottom < 0 ? 0 : bottom;
        contentView.layout(left, currentY, right, bottom);
    }

    private void layoutSleeveView(int l, int r, int b, int currentY) {
        if (sleeveView == null || sleeveView.getVisibility() == View.GONE) return;
        // A collapsed-away sleeve keeps its old bounds and end positions.
        if (sleeveHidden || keyboardIsShown) return;
        SleeveLayoutParams layout = (SleeveLayoutParams) sleeveView.getLayoutParams();
        int parentWidth = sleeveView.getMeasuredWidth();
        int left = computeHorizontalPosition(layout, l, r, parentWidth);
        int right = left + parentWidth;
        int bottom = currentY + measuredHeight;
        bottom = bottom < 0 ? 0 : bottom;
        // The sleeve is laid out full height at the top, which is its expanded spot; the collapsed
        // spot is reached by translation only. E.g. height 2000, footer 100 and strip 160 give
        // minimizedTop 1740.
        expandedTop = currentY;
        minimizedTop = b - footerHeight - collapsedHeight;
        minimizedTop = minimizedTop < 0 ? 0 : minimizedTop;
        currentY = expandedTop;
        sleeveView.layout(left, currentY, right, bottom);
        // While maximized the current translation is kept, so a relayout doesn't pull an open
        // sleeve back down.
        if (!maximized) sleeveView.setY(minimizedTop);
    }

    /**
     * Works out a child's left edge from its gravity and margins. Gravity -1 is FrameLayout's
     * unset value and becomes TOP|START. With layout direction 0 (left to right), start maps to
     * left. Centered example: l 0, r 1080, width 1000 gives 40 plus leftMargin minus rightMargin.
     */
    public static int computeHorizontalPosition(SleeveLayoutParams layout, int l, int r, int parentWidth) {
        int gravity = layout.gravity;
        if (gravity == -1) {
            gravity = Gravity.TOP | Gravity.START;
        }

        final int layoutDirection = 0;
        final int absX = Gravity.getAbsoluteGravity(gravity, layoutDirection);
        int left;
        switch (absX & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                left = l + (((r - l) - parentWidth) / 2)
                        + layout.leftMargin - layout.rightMargin;
                break;
            case Gravity.END:
                left = r - parentWidth - layout.rightMargin;
                break;
            case Gravity.START:
            default:
                left = l + layout.leftMargin;
                break;
        }
        return left;
    }

    /**
     * Builds the footer once per size: a black-tinted copy of the pocket at alpha 50 sits 3px to
     * the right of, and 4.5px above, the pocket itself, so a faint shadow shows along the top edge
     * and notch.
     */
    private void buildShadow() {
        Bitmap pocket = createPocketBitmap();
        shadowBitmap = Bitmap.createBitmap(getMeasuredWidth(), footerHeight, Bitmap.Config.ARGB_8888);
        Canvas scratch = new Canvas(shadowBitmap);
        scratch.save();
        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setAlpha(50);
        shadowPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
        // The translate of -4.5 and the draw at +4.5 cancel vertically, so the shadow lands at y 0
        // while the real pocket is drawn at y 4.5 over it.
        scratch.translate(3, -4.5f);
        scratch.drawBitmap(pocket, 0, 4.5f, shadowPaint);
        scratch.restore();
        scratch.drawBitmap(pocket, 0, 4.5f, null);
    }

    /**
     * Creates a layout based on if the text is boring (fits in a single line)
     *
     * @param text Text to render
     * @param left Text should be aligned left or right
     * @return The baked text layout
     */
    private Layout createFooterLayout(CharSequence text, TextPaint paint, boolean left) {
        Rect bounds = new Rect();
        paint.getTextBounds(text.toString(), 0, text.length(), bounds);
        int width = getMeasuredWidth();
        Layout.Alignment alignment = left ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_OPPOSITE;
        BoringLayout.Metrics metrics = BoringLayout.isBoring(text, paint);
        if (metrics == null) {
            return new DynamicLayout(text, paint, width, alignment, 1f, 0f, false);
        }
        return new BoringLayout(text, paint, width, alignment, 1f, 0f, metrics, false);
    }

    /**
     * Fills the footer with pocketColor, draws a gray line along its top, then cuts a half-oval
     * notch: a gray wedge first and a slightly smaller clear wedge over it, leaving a thin gray
     * rim.
     */
    private Bitmap createPocketBitmap() {
        Paint paintGray = new Paint();
        paintGray.setColor(Color.GRAY);
        paintGray.setStrokeWidth(strokeWidth);
        paintGray.setAntiAlias(true);

        // Create footer bitmap
        Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), footerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(pocketColor);
        canvas.drawLine(0, strokeWidth / 2, getMeasuredWidth(), strokeWidth / 2, paintGray);

        // Moving up by half the notch height centers the oval on the top edge, so the 0 to 180
        // degree arc (the lower half) cuts a bowl half the footer deep; e.g. width 1000 puts a
        // 150px wide notch at x 620.
        canvas.translate(notchX, 0 - notchOffset);

        RectF footerRect = new RectF();
        footerRect.left = 0;
        footerRect.top = 0;
        footerRect.right = footerRect.left + notchWidth;
        footerRect.bottom = footerRect.top + notchHeight;

        RectF footerOutlineRect = new RectF(footerRect);
        footerOutlineRect.left -= strokeWidth / 2;
        footerOutlineRect.right += strokeWidth / 2;
        footerOutlineRect.bottom += strokeWidth / 2;

        canvas.drawArc(footerOutlineRect, 0, 180, true, paintGray);
        canvas.drawArc(footerRect, 0, 180, true, clearPaint);
        return bitmap;
    }

    private boolean isTouchInPocket(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        // Counts as a pocket hit any footer touch whose x is at or left of notchX.
        return y >= footerTop && x <= notchX;
    }

    private boolean isTouchBelowFooter(MotionEvent event) {
        return event.getY() >= footerTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures that the interceptor didn't flag are refused; returning true otherwise keeps
        // the later events of the gesture coming here.
        if (sleeveHidden || keyboardIsShown || touchControlsDisabled || !touchingSleeve && !touchingPocket) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                beginTouchTracking(event);
                break;

            case MotionEvent.ACTION_MOVE:
                trackTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger's DOWN and UP also go through the helpers, which ignore pointers
            // other than the tracked one.
            case MotionEvent.ACTION_POINTER_UP:
                finishTouchTracking(event);
                break;
        }
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle savedState = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        savedState.putParcelable("saved_instance", superState);
        savedState.putBoolean("sypi.sleeveIsHidden", isSleeveHidden());
        savedState.putBoolean("sypi.keyboardIsShown", keyboardIsShown);
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that isn't a Bundle didn't come from this class, so it goes straight to the
        // superclass.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        sleeveHidden = bundle.getBoolean("sypi.sleeveIsHidden");
        keyboardIsShown = bundle.getBoolean("sypi.keyboardIsShown");
        Parcelable superState = bundle.getParcelable("saved_instance");
        super.onRestoreInstanceState(superState);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Only the color is stored; it takes effect the next time the pocket bitmap is built.
        pocketColor = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers, then measures the content wrapper and, when open,
        // the sleeve wrapper against it.
        measureDimensions(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 1) return;
        contentView = getChildAt(0);

        if (contentView.getVisibility() != GONE) {
            final SleeveLayoutParams layout = (SleeveLayoutParams) contentView.getLayoutParams();
            final int contentWidthSpec = computeChildWidthSpec(layout, measuredWidth);
            final int contentHeightSpec = computeChildHeightSpec(layout, measuredHeight);
            contentView.measure(contentWidthSpec, contentHeightSpec);
        }

        if (getChildCount() < 2) return;
        sleeveView = getChildAt(1);
        // A collapsed-away sleeve isn't measured, so it keeps its old measured size.
        if (sleeveHidden || keyboardIsShown) return;
        if (sleeveView.getVisibility() != GONE) {
            final SleeveLayoutParams layout = (SleeveLayoutParams) sleeveView.getLayoutParams();
            final int sleeveWidthSpec = computeChildWidthSpec(layout, measuredWidth);
            final int sleeveHeightSpec = computeChildHeightSpec(layout, measuredHeight);
            sleeveView.measure(sleeveWidthSpec, sleeveHeightSpec);
        }
    }

    /**
     * Adopts the spec sizes directly, whatever the mode, and clamps them at 0.
     */
    private void measureDimensions(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width < 0) {
            width = 0;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height < 0) {
            height = 0;
        }
        measuredHeight = height;
        measuredWidth = width;
        setMeasuredDimension(width, height);

        // Pre compute notch width/height
        notchHeight = footerHeight;
        // E.g. a width of 1000 gives a notch 150 wide starting at x 620.
        notchWidth = (int) Math.floor(width * .15f);
        notchX = (int) Math.floor(width * .62f); // Holds left-X value of notch "hole" that is cut out of footer
        notchOffset = notchHeight * .5f; // Vertical offset of the notch within the footer
        // The cached footer image depends on the width, so it is dropped on every measure.
        shadowBitmap = null;
        // A height under 60% of the display counts as the keyboard being open; e.g. a 2000px
        // display gives a 1200px threshold.
        setKeyboardIsShown(height < screenHeight * 6 / 10);
    }

    /**
     * Fixed widths are capped at the room left after margins and measured exactly; WRAP_CONTENT
     * gets that room as a limit; MATCH_PARENT gets it exactly. E.g. parent 1080, margins 16 each
     * and width 500 give EXACTLY 500.
     */
    static int computeChildWidthSpec(SleeveLayoutParams layout, int parentWidth) {
        int width = parentWidth - layout.rightMargin - layout.leftMargin;
        int mode;
        if (layout.width >= 0) {
            width = Math.min(layout.width, width);
            mode = MeasureSpec.EXACTLY;
        } else if (layout.width == SleeveLayoutParams.WRAP_CONTENT) {
            mode = MeasureSpec.AT_MOST;
        } else {
            mode = MeasureSpec.EXACTLY;
        }
        return MeasureSpec.makeMeasureSpec(width, mode);
    }

    /**
     * Same rules as the width, but margins are not subtracted and a fixed height is not capped at
     * the parent height.
     */
    static int computeChildHeightSpec(SleeveLayoutParams layout, int parentHeight) {
        int height = parentHeight;
        int mode;
        if (layout.height >= 0) {
            height = layout.height;
            mode = MeasureSpec.EXACTLY;
        } else if (layout.height == SleeveLayoutParams.WRAP_CONTENT) {
            mode = MeasureSpec.AT_MOST;
        } else {
            mode = MeasureSpec.EXACTLY;
        }
        return MeasureSpec.makeMeasureSpec(height, mode);
    }

    public void setShowPocket(boolean showPocket) {
        this.showPocket = showPocket;
        invalidate();
    }

    /**
     * Ignored while the sleeve is hidden. While maximized the change is only recorded as pending;
     * otherwise it updates the wrapper and the sleeve right away.
     */
    private void setKeyboardIsShown(boolean isShown) {
        if (sleeveHidden) return;
        if (isMaximized()) {
            if (pendingKeyboardShown == isShown) return;
            pendingKeyboardShown = isShown;
            return;
        }
        if (isShown == keyboardIsShown) return;
        keyboardIsShown = isShown;
        if (contentView != null && contentView instanceof SleeveWrapper) {
            updateSleeveState(((SleeveWrapper) contentView));
        }
    }

    public boolean isMaximized() {
        return maximized;
    }

    /**
     * Only the first pointer is tracked; later pointers are ignored until resetTouchState clears
     * the id.
     */
    private void beginTouchTracking(MotionEvent ev) {
        if (activePointerId != MotionEvent.INVALID_POINTER_ID) return;
        final int idx = ev.getActionIndex();
        final float y = ev.getY(idx);

        activePointerId = ev.getPointerId(idx);
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        lastTouchY = y;
    }

    private void trackTouchMove(MotionEvent ev) {
        if (activePointerId == MotionEvent.INVALID_POINTER_ID) return;
        // Pocket touches never drag; they only wait for the release.
        if (touchingPocket) return;

        velocityTracker.addMovement(ev);

        // Find the index of the active pointer and fetch its position
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        // Moves are used only when the tracked pointer's index equals the event's action index.
        if (pointerIndex != ev.getActionIndex()) {
            return;
        }

        // The first time we track this gesture, only start dragging once it has moved past the touch slop.
        int historySize = ev.getHistorySize();
        if (!dragging) {
            // Slop is measured from the DOWN point to the oldest batched sample of this move, or
            // to the current Y if there is no history.
            float useY = (historySize > 0) ? ev.getHistoricalY(pointerIndex, 0) : ev.getY(pointerIndex);
            if (Math.abs(lastTouchY - useY) > touchSlop) {
                dragging = true;
            } else {
                dragging = false;
            }
        }

        if (!dragging) {
            return;
        }

        // Every batched sample is replayed in order, so a fast move still goes through each point
        // and keeps the clamping in step.
        for (int i = 0; i < historySize; i++) {
            float ev_y = ev.getHistoricalY(pointerIndex, i);
            dragSleeveTo(ev_y);
        }
        dragSleeveTo(ev.getY(pointerIndex));
    }

    private void finishTouchTracking(MotionEvent ev) {
        if (activePointerId == MotionEvent.INVALID_POINTER_ID) return;

        // A pocket touch ends as a possible tap and never moves the sleeve.
        if (touchingPocket) {
            handlePocketTap(ev);
            resetTouchState();
            return;
        }

        // Find the index of the active pointer and fetch its position
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        // Releases of a pointer other than the tracked one are ignored, and tracking goes on.
        if (pointerIndex != ev.getActionIndex()) {
            return;
        }

        boolean shouldExpand = false;

        // If their drag velocity is high enough, or if they've dragged over halfway
        // up when finger released, animate the sleeve in the correct direction
        velocityTracker.addMovement(ev);
        // Gives the velocity in pixels per second, capped at the platform fling maximum; a
        // negative value means an upward fling, which opens the sleeve.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        final float yVelocity = velocityTracker.getYVelocity(pointerIndex);
        if (Math.abs(yVelocity) >= minFlingVelocity) {
            shouldExpand = yVelocity < 0;
        } else if (dragging) {
            float ev_y = ev.getY(pointerIndex);
            float distToExpand = ev_y - expandedTop;
            float distToMinimize = minimizedTop - ev_y;
            shouldExpand = distToExpand < distToMinimize;
        } else if (!maximized) {
            shouldExpand = true;
        }
        animateSleeve(shouldExpand);
        resetTouchState();
    }

    /**
     * Moves the sleeve by the finger's travel since the last accepted point; a step that would
     * leave the range between expandedTop and minimizedTop is dropped without updating lastTouchY,
     * so the next step is measured from the last accepted point.
     */
    private void dragSleeveTo(float y) {
        if (!touchingSleeve) return;
        float delta = y - lastTouchY;
        float fgY = sleeveView.getY() + delta;
        if (fgY < expandedTop) return;
        if (fgY > minimizedTop) return;
        sleeveView.setY(fgY);
        lastTouchY = y;
    }

    private void handlePocketTap(MotionEvent ev) {
        // The footer callback runs only if the release is still in the pocket, the sleeve is
        // maximized, and the left footer text exists and is visible.
        if (!isTouchInPocket(ev)) return;
        if (maximized && leftFooterLayout != null && leftFooterVisible) {
            Runnable cb = leftFooterCb.get();
            if (cb != null) cb.run();
        }
    }

    /**
     * Returns all gesture state to idle and recycles the tracker, so the next DOWN starts a fresh
     * gesture.
     */
    private void resetTouchState() {
        dragging = false;
        touchingSleeve = false;
        touchingPocket = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        lastTouchY = -1;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    private void animateSleeve(final boolean max) {
        // A slide already running is cancelled, and the new one starts from wherever the sleeve is
        // now, so no jump occurs.
        if (sleeveHidden || keyboardIsShown) return;
        if (slideAnimator != null && slideAnimator.isRunning()) {
            // Stop the current animation if running
            slideAnimator.cancel();
        }
        slideAnimator = new ValueAnimator();
        slideAnimator.setInterpolator(new AccelerateInterpolator());
        slideAnimator.setDuration(200);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float y = (Float) valueAnimator.getAnimatedValue();
                sleeveView.setY(y);
            }
        });
        float currentY = sleeveView.getY();
        float animateY = max ? expandedTop : minimizedTop;
        slideAnimator.setFloatValues(currentY, animateY);
        // Both children are scrolled to the top when the slide starts; maximized, the animating
        // flag and the callbacks are only updated once it ends.
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                sleeveView.scrollTo(0, 0);
                if (contentView != null) contentView.scrollTo(0, 0);
                Runnable onScrollCb = scrollToTopCb.get();
                if (onScrollCb != null) onScrollCb.run();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                maximized = max;
                animating.set(false);
                Runnable maximizeCb = SleevedLayout.this.maximizeCb.get();
                if (maximizeCb != null) maximizeCb.run();

                // Looks up the view with id fgCardView and tells its first child, if it implements
                // SleeveListener, which end state was reached.
                ViewGroup foregroundContainer = findViewById(R.id.fgCardView);
                View mView = foregroundContainer.getChildAt(0);
                if (mView instanceof SleeveListener) {
                    if (isMaximized()) {
                        ((SleeveListener) mView).onMaximized();
                    } else {
                        ((SleeveListener) mView).onMinimized();
                    }
                }
            }
        });
        // Marked before start so the interceptor refuses new sleeve grabs at once.
        animating.set(true);
        slideAnimator.start();
    }

    /**
     * Extends FrameLayout's params to get gravity and margins, which computeHorizontalPosition and
     * the child spec helpers read.
     */
    public static class SleeveLayoutParams extends FrameLayout.LayoutParams {

        public SleeveLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public SleeveLayoutParams(int width, int height) {
            super(width, height);
        }

        public SleeveLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

}
