/*
 * Renders a sheet of fixed-height rows: an optional title row, then one row per item with an
 * optional scaled icon and a text label. Every size and paint is set once from the display density
 * in init. Measuring sizes the view to the available or screen width and one row height per row,
 * and onDraw stacks the rows from the top. onTouch maps the release point back to a row by
 * splitting the view height evenly among the rows and hands that item to the click listener. The
 * color setters post their paint change to the UI thread and then redraw.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SheetView extends View implements View.OnTouchListener {

    /**
     * Display density scale factor; each dimension below is a dp value multiplied by it and
     * rounded, e.g. at density 2.0 the 56 dp row becomes 112 px.
     */
    private float density;
    private float smallPadding;
    private float horizontalPadding;
    private float iconGap;
    private float textSize;
    private float iconSize;
    private float rowHeight;
    private int itemTextColor;
    private int backgroundColor;
    private String titleText;
    private int titleColor;
    private Paint gridPaint;
    private Paint backgroundPaint;
    private Paint bitmapPaint;
    private TextPaint titlePaint;
    private TextPaint itemPaint;
    private OnItemClickListener onItemClickListener;
    /**
     * Adds red guide lines to each row in drawItem.
     */
    private boolean showGrid = false;
    /**
     * Rows in draw order; the list is also the lock taken by addItem, computeHeight, findItemAt
     * and the size read in onDraw.
     */
    private final List<Item> items = new ArrayList<>();
    private GestureDetector gestureDetector;
    private OnTouchListener touchListener;


    public SheetView(final Context context) {
        this(context, null);
    }

    public SheetView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SheetView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Creates every size and paint, so it must run before any measure or draw; the other two
     * constructors chain to the three-argument one that calls it.
     */
    private void init() {
        density = getContext().getResources().getDisplayMetrics().density;
        smallPadding = Math.round(12*density);
        horizontalPadding = Math.round(16*density);
        iconGap = Math.round(24*density);
        textSize = Math.round(16*density);
        iconSize = Math.round(24*density);
        rowHeight = Math.round(56*density);
        backgroundColor = Color.WHITE;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        titleColor = Color.GRAY;
        itemTextColor = Color.BLACK;
        itemPaint = new TextPaint();
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.LEFT);
        itemPaint.setColor(itemTextColor);
        titlePaint = new TextPaint();
        titlePaint.setTextSize(textSize);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setColor(titleColor);
        bitmapPaint = new Paint();
        gridPaint = new Paint();
        gridPaint.setColor(0xFFFF0000);
        gridPaint.setStrokeWidth(1f * density);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // EXACTLY and AT_MOST both take the parent's size, so the view fills the available width;
        // only UNSPECIFIED falls back to the screen width.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = computeWidth();
        }

        // Height honors only EXACTLY; AT_MOST and UNSPECIFIED both use the content height, even
        // when it exceeds the AT_MOST bound.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = computeHeight();
        }
        setMeasuredDimension(width, height);
    }

    /**
     * One row height per item plus one for a non-empty title; e.g. three items and a title at
     * density 2.0 give 4 × 112 = 448 px.
     */
    private int computeHeight() {
        synchronized (items) {
            int rows = items.size();
            if (hasTitle()) {
                rows++;
            }
            return (int) (rowHeight * rows);
        }
    }

    /**
     * Width in pixels of the default display, used only when the parent gives no width constraint.
     */
    private int computeWidth() {
        Point point = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        return point.x;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Fills the whole canvas with the background paint, so setBackgroundColor changes this
        // fill rather than the View background.
        canvas.drawPaint(backgroundPaint);
        int size;
        // The count is read under the lock; rows are then drawn at successive multiples of
        // rowHeight, one row lower when a title is shown.
        synchronized (items) {
            size = items.size();
        }
        int y = 0;
        if (hasTitle()) {
            drawTitle(canvas, titleText);
            y += rowHeight;
        }
        for (int i = 0; i < size; i++) {
            drawItem(canvas, 0, y, items.get(i));
            y += rowHeight;
        }
    }

    private boolean hasTitle() {
        return !TextUtils.isEmpty(titleText);
    }

    private void drawTitle(final Canvas canvas, final String text) {
        final Paint.FontMetrics fontMetrics = itemPaint.getFontMetrics();
        final float x = horizontalPadding;
        // Baseline is 16 dp plus the rounded-up ascent and descent of the item paint's metrics;
        // titlePaint only supplies the color and size used for drawing.
        final float y = 16 * density + (float) Math.ceil(Math.abs(fontMetrics.top)) + (float) Math.ceil(Math.abs(fontMetrics.bottom));
        canvas.drawText(text, x, y, titlePaint);
    }

    /**
     * Draws one row whose top-left corner is (xo, yo); the icon sits at the left padding, 12 dp
     * below the row top.
     */
    private void drawItem(final Canvas canvas, final float xo, final float yo, Item item) {
        float xTextOffset = horizontalPadding;
        // Decoded and scaled on every draw; null when the item has no decodable icon, in which
        // case the text starts at the left padding.
        final Bitmap bitmap = item.getScaledBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, xo + horizontalPadding, smallPadding + yo, bitmapPaint);
            // With an icon the text starts at 16 + 24 + 24 = 64 dp from the row's left edge.
            xTextOffset += iconSize + iconGap;
        }
        final float x = xo + xTextOffset;
        final Paint.FontMetrics fontMetrics = itemPaint.getFontMetrics();
        final float y = smallPadding + (float) Math.ceil(Math.abs(fontMetrics.top)) + (float) Math.ceil(Math.abs(fontMetrics.bottom));
        canvas.drawText(item.getName(), x, yo + y, itemPaint);
        // Guide lines: one under the row, plus full-height verticals at the padding, the icon's
        // right edge and the text start.
        if (showGrid) {
            canvas.drawLine(0, yo+rowHeight, canvas.getWidth(), yo + rowHeight, gridPaint);
            canvas.drawLine(xo + horizontalPadding, 0, xo + horizontalPadding, canvas.getHeight(), gridPaint);
            if (bitmap != null) {
                canvas.drawLine(xo + horizontalPadding + iconSize, 0, xo + horizontalPadding + iconSize, canvas.getHeight(), gridPaint);
            }
            canvas.drawLine(xo + xTextOffset, 0, xo + xTextOffset, canvas.getHeight(), gridPaint);
        }
    }

    /**
     * Replaces the whole list; unlike addItem it applies no five-item cap and does not take the
     * list lock.
     */
    public void addItems(final List<Item> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void addItem(String name) {
        addItem(new Item(name));
    }

    public void addItem(String name, @DrawableRes int icon) {
        addItem(new Item(name, icon));
    }

    /**
     * Appends only while fewer than five items are held, so later items are dropped without
     * notice. No relayout or redraw is requested.
     */
    public void addItem(final Item item) {
        synchronized (items) {
            if (items.size() < 5) {
                items.add(item);
            }
        }
    }

    /**
     * The paint change is posted to the view's message queue so it runs on the UI thread, then
     * invalidate schedules a redraw.
     */
    public void setTextColor(final @ColorInt int color) {
        post(new Runnable() {
            @Override
            public void run() {
                itemPaint.setColor(color);
                invalidate();
            }
        });
    }

    @Override
    public void setBackgroundColor(final @ColorInt int color) {
        // Same posted update as setTextColor, applied to the paint used for the full-canvas fill
        // in onDraw.
        post(new Runnable() {
            @Override
            public void run() {
                backgroundPaint.setColor(color);
                invalidate();
            }
        });
    }

    public String getTitleText() {
        return titleText;
    }

    /**
     * Only stored; switching between empty and non-empty adds or removes the title row in
     * measuring, drawing and hit testing, with no redraw requested here.
     */
    public void setTitleText(final String titleText) {
        this.titleText = titleText;
    }

    /**
     * Returns the value set in init; setTitleColor changes only titlePaint, not this field.
     */
    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(final @ColorInt int titleColor) {
        post(new Runnable() {
            @Override
            public void run() {
                SheetView.this.titlePaint.setColor(titleColor);
                invalidate();
            }
        });
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Makes this view its own touch listener so onTouch can detect taps; any listener passed to
     * setOnTouchListener is kept and still called.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        super.setOnTouchListener(this);
        this.onItemClickListener = onItemClickListener;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * Keeps this view as the installed touch listener; the given listener is stored and called
     * from onTouch instead.
     */
    @Override
    public void setOnTouchListener(final OnTouchListener onTouchListener) {
        super.setOnTouchListener(this);
        this.touchListener = onTouchListener;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        int action = event.getAction();
        // Item clicks fire only on ACTION_UP, and only when the gesture detector did not consume
        // the event. The caller's touch listener decides the return value, except that
        // ACTION_DOWN is consumed while an item click listener is set.
        if (action == MotionEvent.ACTION_UP && (gestureDetector == null || !gestureDetector.onTouchEvent(event))) {
            float x = event.getX();
            float y = event.getY();
            Item item = findItemAt(x, y);
            if (item != null && onItemClickListener != null) {
                onItemClickListener.onClick(this, item);
            }
        }
        boolean handled = touchListener != null && touchListener.onTouch(v, event);
        return handled || (action == MotionEvent.ACTION_DOWN && onItemClickListener != null);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Splits the view height into equal rows, counting the title; e.g. height 448 with a title and
     * three items gives 112 px rows, so y = 250 gives 250 / 112 = 2, minus 1, which is item index
     * 1. A tap on the title gives -1 and returns null; x is not used.
     */
    private Item findItemAt(final float x, final float y) {
        int offset = (hasTitle())? 1: 0;
        synchronized (items) {
            // With no items and no title there are no rows, so this returns before the row count
            // is used as a divisor.
            if (items.size() + offset == 0) {
                return null;
            }
            int i = (int) y / (getHeight() / (items.size() + offset)) - offset;
            if (i >= 0 && i < items.size()) {
                return items.get(i);
            }
            return null;
        }
    }

    public interface OnItemClickListener {
        void onClick(final SheetView view, final Item item);
    }

    /**
     * Package-private; takes effect at the next draw.
     */
    void setShowGrid(final boolean showGrid) {
        this.showGrid = showGrid;
    }

    /**
     * Inner class, so each item is tied to a SheetView and uses that view's resources, iconSize
     * and invalidate.
     */
    public class Item {
        private String name;
        /**
         * Zero when the name-only constructor was used.
         */
        private int iconRes;

        public Item(final String name) {
            this.name = name;
        }

        public Item(final String name, @DrawableRes final int iconRes) {
            this.name = name;
            this.iconRes = iconRes;
        }

        public String getName() {
            return name;
        }

        int getIcon() {
            return iconRes;
        }

        public void setName(String name) {
            this.name = name;
            // Redraws the whole owning SheetView.
            invalidate();
        }

        public void setIcon(@DrawableRes final int icon) {
            this.iconRes = icon;
            invalidate();
        }

        private Bitmap getScaledBitmap() {
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconRes);
            if (bitmap == null) {
                return null;
            }
            // Scales to an iconSize-pixel square without filtering, ignoring the source aspect
            // ratio.
            return Bitmap.createScaledBitmap(bitmap, (int) iconSize, (int) iconSize, false);
        }
    }
}
