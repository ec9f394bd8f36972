package it.dralefen.sdk.internal;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing, so subclasses override only the callbacks they need.
 */
public abstract class DralefenAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
