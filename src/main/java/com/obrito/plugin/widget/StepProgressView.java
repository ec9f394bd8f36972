package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.obrito.plugin.ColorStyles;
import com.obrito.plugin.PlugInConfig;
import com.obrito.plugin.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that displays a horizontal row of circles, each labeled,
 * with connecting lines between adjacent steps. If the step is beyond the
 * current step represented by an integer, it is drawn in the inactive color.
 */
public class StepProgressView extends View
{
	/**
	 * Also serves as the lock for every read and write of this list, so measuring and drawing
	 * always see one consistent set of names.
	 */
	private final List<String> stepNames = new ArrayList<>();
	private Paint activePaint;
	private Paint inactivePaint;
	private Paint activeTextPaint;
	private Paint inactiveTextPaint;
	private int currentStep;
	private int activeColor;
	private int inactiveColor;
	private int labelWidth;
	private Rect textBounds;
	private float lineLength;
	private float halfLabelWidth;
	private float stepWidth;
	private float centerX;
	private float textBaseline;
	private float textBottom;
	private float circleRadius;
	private float verticalGap;
	private float viewHeight;
	private int sidePadding;

	public StepProgressView(Context context)
	{
		super(context);
		initialize();
	}


	public StepProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialize();
	}


	public StepProgressView(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	private void initialize() {
		textBounds = new Rect();

		currentStep = 0;
		// These colors must be set before the paints below are created, because the create methods
		// read these fields. onDraw reapplies them on every draw anyway.
		activeColor = Color.BLACK;
		inactiveColor = Color.LTGRAY;

		DisplayMetrics dm2 = ViewUtils.getDisplayMetrics();
		// Rounded up so the padding on each side of a label is a whole number of pixels.
		sidePadding = (int) Math.ceil(ViewUtils.dpToPx(dm2, 8f));
		circleRadius = ViewUtils.dpToPx(dm2, 5f);
		verticalGap = ViewUtils.dpToPx(dm2, 2f);
		float activeStrokeWidth = ViewUtils.dpToPx(dm2, 2.5f);
		float textSize = ViewUtils.dpToPx(dm2, 14f);

		activePaint = createActivePaint();
		activePaint.setStrokeWidth(activeStrokeWidth);

		inactivePaint = createInactivePaint();
		inactivePaint.setStrokeWidth(activeStrokeWidth);

		// The text paints also draw the circles. They keep stroke width 0, unlike the two line
		// paints.
		activeTextPaint = createActivePaint();
		activeTextPaint.setTextSize(textSize);

		inactiveTextPaint = createInactivePaint();
		inactiveTextPaint.setTextSize(textSize);
	}


	private Paint createActivePaint()
	{
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(activeColor);
		paint.setTextAlign(Paint.Align.LEFT);

		paint.setAntiAlias(false);
		paint.setStrokeWidth(0f);
		return paint;
	}


	private Paint createInactivePaint()
	{
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(inactiveColor);
		paint.setTextAlign(Paint.Align.LEFT);

		paint.setAntiAlias(false);
		paint.setStrokeWidth(0f);
		return paint;
	}


	/**
	 * Accepts any value up to stepNames.size(). With 3 names, 3 is taken (every circle active) and
	 * 4 is ignored. Negative values pass. The view is not invalidated here.
	 */
	public void setCurrentStep(int step)
	{
		synchronized (stepNames) {
			// do not allow setting the current step beyond the number
			// of steps previously set via setStepNames
			if (step - 1 >= stepNames.size()) {
				return;
			} else {
				currentStep = step;
			}
		}
	}


	/**
	 * computeLayout resets the current step to 0, so setCurrentStep must be called after this, not
	 * before.
	 */
	public void setStepNames(List<String> names)
	{
		computeLayout(names);
		requestLayout();
		invalidate();
	}


	/**
	 * Sets the colors for the progress circles. The active color is used
	 * for steps that are completed or current, and the inactive color is
	 * used for steps that the user has not yet reached.
	 *
	 * @param active
	 * 		color for completed steps
	 * @param inactive
	 * 		color for future steps
	 */
	public void setColors(final int active, final int inactive)
	{
		// post operation to UI thread
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// This runs on the UI thread. onDraw copies these colors into all four paints, so
				// nothing else needs updating.
				activeColor = active;
				inactiveColor = inactive;
				invalidate();
			}
		});
	}


	private void computeLayout(List<String> names)
	{
		labelWidth = 0;
		textBottom = 0;
		currentStep = 0;

		Rect bounds = new Rect();
		Paint.FontMetrics fontMetrics = activeTextPaint.getFontMetrics();
		// The font's top is negative (above the baseline), so this baseline puts the tallest
		// glyph's top at y = 0.
		textBaseline = -1f * fontMetrics.top;

		// precalculate bounds for each name and store the max width
		List<String> copiedNames = new ArrayList<>(names);

		// The caller's list is copied so its later changes do not reach the view. Measuring below
		// uses the copy, outside the lock.
		synchronized (stepNames) {
			stepNames.clear();
			stepNames.addAll(copiedNames);
		}

		for (String name : copiedNames) {
			activeTextPaint.getTextBounds(name, 0, name.length(), bounds);
			labelWidth = Math.max(bounds.width(), labelWidth);
		}

		// This is integer division, so a 101 px label gives 50.
		halfLabelWidth = labelWidth / 2;
		textBottom = textBaseline + fontMetrics.bottom;

		// outer area of each one of the circles/labels
		stepWidth = sidePadding + labelWidth + sidePadding;

		// The height is the label block, then the gap, then the circle's diameter.
		viewHeight = (textBottom + verticalGap) + circleRadius + circleRadius;

		// configured lengths here
		centerX = stepWidth / 2f;
		lineLength = (centerX - circleRadius);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int steps;

		synchronized (stepNames) {
			steps = stepNames.size();
		}

		int widthSize = ViewUtils.getSpecSize(widthMeasureSpec);
		int heightSize = ViewUtils.getSpecSize(heightMeasureSpec);

		// fail on 0 and less than 2 steps
		if (widthSize == 0 || heightSize == 0 || steps < 2) {
			// With a zero spec size or fewer than two steps the view takes no space. onDraw also
			// draws nothing in that case.
			setMeasuredDimension(0, 0);
			return;
		}

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int calculatedWidth = (int) Math.ceil(stepWidth * steps);
		int calculatedHeight = (int) Math.ceil(viewHeight);

		// EXACTLY takes the given width. Any other mode uses steps × stepWidth, capped at the spec
		// size. Drawing still places each step at a full stepWidth.
		int newWidth = (widthMode == MeasureSpec.EXACTLY) ? widthSize
			: ((calculatedWidth <= widthSize) ? calculatedWidth : widthSize);

		int newHeight = (heightMode == MeasureSpec.EXACTLY) ? heightSize
			: ((calculatedHeight <= heightSize) ? calculatedHeight : heightSize);

		setMeasuredDimension(newWidth, newHeight);
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		// The lock is held for the whole draw so setStepNames cannot replace the list mid-loop.
		synchronized (stepNames) {
			int steps = stepNames.size();

			// < 2 steps, do nothing
			if (steps < 2) {
				return;
			}

			// set paint colors
			activePaint.setColor(activeColor);
			activeTextPaint.setColor(activeColor);
			inactivePaint.setColor(inactiveColor);
			inactiveTextPaint.setColor(inactiveColor);

			int lastStepIndex = steps - 1;
			// Example with currentStep 1 of 3 steps: circles 0 and 1 are active, only label 1 is
			// active, the line into step 1 is active and the line out of it is inactive. Step 0
			// has no left line and step 2 has no right line.
			for (int x = 0; x < steps; x++) {
				// set the name
				String name = stepNames.get(x);

				// = ACTIVE when step is on/before current step
				StepState circleState = (x <= currentStep) ? StepState.ACTIVE : StepState.INACTIVE;

				// = ACTIVE when step is the current step
				StepState textState = (x == currentStep) ? StepState.ACTIVE : StepState.INACTIVE;

				// = ACTIVE when step is on/before the current step
				// = HIDDEN when on the HEAD (begins progress)
				StepState leftState = (x <= currentStep) ? StepState.ACTIVE : StepState.INACTIVE;
				if (x == 0) {
					leftState = StepState.HIDDEN;
				}

				// = ACTIVE when step is before the current step
				// = HIDDEN when on the TAIL (ends progress)
				StepState rightState = (x < currentStep) ? StepState.ACTIVE : StepState.INACTIVE;
				if (x == lastStepIndex) {
					rightState = StepState.HIDDEN;
				}

				// offset the drawing for this step and draw
				canvas.save();
				canvas.translate(x * stepWidth, 0);
				drawStep(canvas, name, circleState, textState, leftState, rightState);
				canvas.restore();
			}
		}
	}


	/**
	 * Draws the step name, circle, and the connectors against the view.
	 */
	private void drawStep(Canvas canvas, String name, StepState state, StepState textState, StepState leftState,
	                      StepState rightState)
	{
		// get the bounds of the name text
		activeTextPaint.getTextBounds(name, 0, name.length(), textBounds);

		// width of name text should be centered, but given the
		// horizontal distance between steps, the x is calculated
		// against the centerX of the step
		// (centerX is half the step width)
		float px = centerX - (textBounds.width() / 2) - textBounds.left;
		// The x above subtracts textBounds.left because glyphs may start right of the drawing
		// origin. Bounds come from activeTextPaint, which has the same text size as the inactive
		// paint.
		float py = textBaseline;

		// draw name with active or inactive paint
		if (textState == StepState.ACTIVE) {
			canvas.drawText(name, px, py, activeTextPaint);
		} else {
			canvas.drawText(name, px, py, inactiveTextPaint);
		}

		// pivot point for circle
		px = centerX;
		// The circle's center sits verticalGap below the label block, and the connectors use this
		// same y.
		py = (textBottom + verticalGap) + circleRadius;

		// draw the circle with active or inactive paint
		if (state == StepState.ACTIVE) {
			// Circles use the text paints (stroke width 0), so their outline is not widened by the
			// 2.5 dp line stroke.
			canvas.drawCircle(px, py, circleRadius, activeTextPaint);
		} else {
			canvas.drawCircle(px, py, circleRadius, inactiveTextPaint);
		}

		// draw connectors at the circle's vertical center (py)
		drawConnectors(canvas, leftState, rightState, py);
	}


	private void drawConnectors(Canvas canvas, StepState leftState, StepState rightState, float py)
	{
		float px = 0;

		// for ACTIVE or INACTIVE connectors, draw line against canvas
		// from the left edge up to the left of the circle (cx-r)
		// else (leftState == StepState.HIDDEN)... skip

		switch (leftState) {
			case ACTIVE:
				canvas.drawLine(px, py, px + lineLength, py, activePaint);
				break;
			case INACTIVE:
				canvas.drawLine(px, py, px + lineLength, py, inactivePaint);
				break;
			default:
				break;
		}

		// for ACTIVE or INACTIVE connectors, draw line against canvas
		// starting on the right of the circle (cx+r)
		// else (rightState == StepState.HIDDEN)... skip
		px += (circleRadius + circleRadius + lineLength);

		// The right line starts at 2r + lineLength, which equals centerX + r, the circle's right
		// edge.
		switch (rightState) {
			case ACTIVE:
				canvas.drawLine(px, py, px + lineLength, py, activePaint);
				break;
			case INACTIVE:
				canvas.drawLine(px, py, px + lineLength, py, inactivePaint);
				break;
			default:
				break;
		}
	}


	/**
	 * Defines step drawing states.
	 */
	enum StepState
	{
		/**
		 * HIDDEN draws no connector. It is used only for the first step's left side and the last
		 * step's right side.
		 */
		INACTIVE, ACTIVE, HIDDEN
	}

	/**
	 * setColors posts its update, so these colors appear only after the UI thread runs that task.
	 */
	public static void applyNavStyle(StepProgressView indicator, View header)
	{
		PlugInConfig config = PlugInConfig.getInstance();

		indicator.setColors(
			ColorStyles.getPrimaryFontColor(config, "apply_nav_font_color_prim"),
			ColorStyles.getSecondaryFontColor(config, "apply_nav_font_color_sec")
		);

		header.setBackgroundColor(ColorStyles.getNavBackgroundColor(config, "apply_nav_bg_color"));
	}

	public static void applyPasswordResetStyle(StepProgressView indicator, View header)
	{
		PlugInConfig config = PlugInConfig.getInstance();

		indicator.setColors(
			ColorStyles.getPrimaryFontColor(config, "password_reset_nav_font_color_prim"),
			ColorStyles.getSecondaryFontColor(config, "password_reset_nav_font_color_sec")
		);

		header.setBackgroundColor(
			ColorStyles.getNavBackgroundColor(config, "password_reset_nav_bg_color"));
	}

	/**
	 * Takes the config from the caller, unlike the other styles, which call
	 * PlugInConfig.getInstance().
	 */
	public static void applyUserRegistrationStyle(PlugInConfig config, StepProgressView indicator,
	                                              View header)
	{
		indicator.setColors(
			ColorStyles.getPrimaryFontColor(config, "user_registration_nav_font_color_prim"),
			ColorStyles.getSecondaryFontColor(config, "user_registration_nav_font_color_sec")
		);

		header.setBackgroundColor(
			ColorStyles.getNavBackgroundColor(config, "user_registration_nav_bg_color"));
	}

	public static void applyLookupUseridStyle(StepProgressView indicator, View header)
	{
		PlugInConfig config = PlugInConfig.getInstance();

		// Each color tries its own key, then a shared nav key, then the fixed default.
		indicator.setColors(
			config.getColorOr("lookup_userid_nav_font_color_prim", "nav_font_Color_prim",
			                  Color.BLACK),
			config.getColorOr("lookup_userid_nav_font_color_sec", "nav_font_Color_sec",
			                  Color.LTGRAY)
		);

		header.setBackgroundColor(config.getColorOr("lookup_userid_nav_bg_color",
		                                            "nav_font_Color_bg", Color.GRAY));
	}
}
