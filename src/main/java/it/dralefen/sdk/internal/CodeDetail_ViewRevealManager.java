package it.dralefen.sdk.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs circular reveals for the children of a CodeDetail_RevealViewGroup: while a child's reveal
 * runs, the group clips that child to the animated circle as it draws it.
 */
class CodeDetail_ViewRevealManager {

    private final Map<View, RevealValues> reveals = new HashMap<>();
    private final Path path = new Path();

    /**
     * This manager draws every reveal itself, so a reveal also runs on a software layer.
     */
    boolean usesFallbackReveal() {
        return true;
    }

    /**
     * Animates the circle's radius from the start to the end radius; the child is clipped from
     * the animation's start to its end.
     */
    Animator createRevealAnimator(final RevealValues values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values.startRadius, values.endRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                values.radius = (float) animation.getAnimatedValue();
                invalidateParent(values.target);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                values.radius = values.startRadius;
                reveals.put(values.target, values);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                reveals.remove(values.target);
                invalidateParent(values.target);
            }
        });
        return animator;
    }

    /**
     * Called by the group before it draws a child: clips the canvas to the child's circle while
     * its reveal runs. The child is drawn either way.
     */
    boolean applyReveal(Canvas canvas, View child) {
        RevealValues values = reveals.get(child);
        if (values != null) {
            path.reset();
            path.addCircle(child.getX() + values.centerX, child.getY() + values.centerY, values.radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        return true;
    }

    private static void invalidateParent(View target) {
        if (target.getParent() instanceof View) {
            ((View) target.getParent()).invalidate();
        }
    }

    /**
     * One reveal: its view, the circle's centre in the view's coordinates, and its radii.
     */
    static final class RevealValues {
        final View target;
        final int centerX;
        final int centerY;
        final float startRadius;
        final float endRadius;
        float radius;

        RevealValues(View target, int centerX, int centerY, float startRadius, float endRadius) {
            this.target = target;
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
        }
    }

    /**
     * Gives the revealed view the wanted layer type while the reveal runs, and its own type back
     * at the end.
     */
    static final class ChangeViewLayerTypeAdapter extends AnimatorListenerAdapter {
        private final RevealValues values;
        private final int layerType;
        private int originalLayerType;

        ChangeViewLayerTypeAdapter(RevealValues values, int layerType) {
            this.values = values;
            this.layerType = layerType;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            originalLayerType = values.target.getLayerType();
            values.target.setLayerType(layerType, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            values.target.setLayerType(originalLayerType, null);
        }
    }
}
