/*
 * Replaces a numeric password EditText's normal look with a row of pinLength square cells, each
 * showing a dot once a digit fills it. initView fixes input rules and dp-based sizes, then sets
 * the paints. onMeasure and onDraw lay out and paint the cells from those sizes, and every text
 * change triggers a redraw. The Done action or an Enter key-down hides the keyboard and runs the
 * submit runnable, if it is still held.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Widget to handle pin input
 */
public class PinInputView extends EditText{

    /**
     * Shared by all instances; initView reads it once for the length filter, while onMeasure and
     * onDraw read it on every pass.
     */
    public static int pinLength = 4;
    private float cellSpacing;
    private float cellSize;
    private float dotRadius;
    private float strokeWidth;
    private final Paint strokePaint = new Paint();
    private final Paint fillPaint = new Paint();
    /**
     * Returning false from onCreateActionMode keeps any selection action mode from starting, so no
     * copy or paste menu appears.
     */
    private final ActionMode.Callback selectionActionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    };
    /**
     * Held weakly, so the caller must keep its own strong reference or the runnable may be
     * collected and submit does nothing.
     */
    private WeakReference<Runnable> submitCallback = new WeakReference<>(null);
    /**
     * Returns true only for the Done action or an Enter key-down; for an Enter key-up it returns
     * false and does not submit.
     */
    private final OnEditorActionListener editorActionListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            boolean ret = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                // force a keyboard close
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);

                invokeSubmitCallback();
                ret = true;
            } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                    event.getAction() == KeyEvent.ACTION_DOWN) {

                // force a keyboard close on the enter key
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);

                invokeSubmitCallback();
                ret = true;
            }

            return ret;
        }
    };

    public PinInputView(Context context) {
        super(context);
        initView();
    }

    public PinInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Removes the default EditText background so only the drawn cells are visible.
        setBackgroundResource(0);

        setHorizontallyScrolling(false);
        setSingleLine(true);
        // The two flags occupy separate bits, so adding them gives the same value as OR-ing them.
        setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setCustomSelectionActionModeCallback(selectionActionCallback);
        setLongClickable(false);
        setTextIsSelectable(false);
        // Text is capped at pinLength characters, so no more cells are filled than onDraw draws.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinLength)});
        setOnEditorActionListener(editorActionListener);

        Resources resources = getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Converts dp to pixels; for example, at density 2.0, 10dp spacing becomes 20px and the
        // 50dp cell becomes 100px.
        cellSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
        cellSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);

        // Must come after strokeWidth is computed, because setPinInputColor copies it into
        // strokePaint.
        setPinInputColor(Color.BLACK);
    }

    /**
     * Set a new color for stroke and dot color
     * @param color to use
     */
    public void setPinInputColor(int color) {

        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);

        // Triggers a redraw so a color change shows at once.
        invalidate();
    }

    /**
     * Set callback to be called when finish is pressed on keyboard
     * @param runnable to execute
     */
    public void setPinSubmitCallback(Runnable runnable) {
        submitCallback = new WeakReference<>(runnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int length = getText().toString().length();

        float translateX = strokeWidth;
        // Cell i gets a dot when i + 1 <= length; with two digits typed, cells 0 and 1 are filled
        // and cells 2 and 3 are empty.
        for (int i = 0; i < pinLength; i++) {
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // Offsetting by strokeWidth keeps the outer half of each outline inside the view.
            canvas.translate(translateX, strokeWidth);
            drawPinCell(canvas, i + 1 <= length);
            canvas.restore();
            translateX += cellSize + cellSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the size is fixed. At density 1.0, with stroke 2, cell
        // 50, spacing 10 and pinLength 4, this gives a width of 200 + 30 + 4 = 234 and a height of
        // 54.
        int padding = (int) (strokeWidth + strokeWidth);
        setMeasuredDimension(((int) (cellSize * pinLength + (cellSpacing * (pinLength - 1)) + padding)),
                padding + (int) cellSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Redraws so the filled-cell count follows each edit.
        invalidate();
    }

    private void drawPinCell(Canvas canvas, boolean filled) {
        // Each cell's outline starts at the origin of the canvas translated in onDraw.
        canvas.drawRect(0, 0, cellSize, cellSize, strokePaint);

        if (filled) {
            float center = cellSize / 2f;
            canvas.drawCircle(center, center, dotRadius, fillPaint);
        }
    }

    private void invokeSubmitCallback() {
        // The runnable may have been collected, and then this does nothing.
        Runnable runnable = submitCallback.get();
        if (runnable != null) {
            runnable.run();
        }
    }
}
