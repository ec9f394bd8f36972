/*
 * Abstract base for tracking animation views. It implements the delegate with empty methods so
 * subclasses override only what they use, and each of its four constructors calls setupView right
 * after the View constructor.
 */
package it.dralefen.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import it.dralefen.sdk.internal.lens.DetectorResult;

import java.util.List;

public abstract class DralefenTrackingAnimationViewBase extends View implements DralefenTrackingAnimationDelegate {

    public DralefenTrackingAnimationViewBase(Context context) {
        super(context);
        setupView();
    }

    public DralefenTrackingAnimationViewBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public DralefenTrackingAnimationViewBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    /**
     * The four-argument View constructor exists from API level 21, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DralefenTrackingAnimationViewBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView();
    }

    @Override
    public void trackDetectorResults(List<DetectorResult> results) {
        // Do nothing
    }

    @Override
    public void setCameraPreviewDimensions(float width, float height, int rotation) {
        // Do nothing
    }

    /**
     * Runs inside the base constructor, before subclass field initializers, so an implementation
     * sees its own fields at their default values.
     */
    protected abstract void setupView();
}
