/*
 * Plays one tap animation on one view. startAnimation registers this item as the listener, adds
 * the view to the container and starts the animation, and onAnimationEnd reports the item to the
 * completion listener. stopAnimation cancels the animation, detaches the listener and removes the
 * view.
 */
package it.dralefen.sdk.internal;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.VisibleForTesting;

abstract class BaseTapAnimationItem implements Animation.AnimationListener {

    protected final TapAnimationItemCompleteListener listener;
    protected final View view;
    protected final Animation animation;

    @VisibleForTesting boolean started;

    BaseTapAnimationItem(Animation animation, TapAnimationItemCompleteListener listener, View view) {
        this.animation = animation;
        this.listener = listener;
        this.view = view;
    }

    View getView() {
        return view;
    }

    void startAnimation(ViewGroup container) {
        // The started flag lets the view be added at most once. It is never reset, so after
        // stopAnimation this item cannot be started again.
        if (animation != null && view != null && container != null && !started) {
            started = true;
            animation.setAnimationListener(this);
            view.setAnimation(animation);
            container.addView(view);
            animation.start();
        }
    }

    void stopAnimation(ViewGroup container) {
        if (animation != null) {
            animation.cancel();
            animation.setAnimationListener(null);
        }
        if (view != null && container != null) {
            container.removeView(view);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // No-op
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // No-op
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Passes this item so the listener can tell which of several items finished.
        if (listener != null) {
            listener.onItemAnimationComplete(this);
        }
    }
}
