/*
 * Turns a single-finger tap on the lens view into a search trigger with a bloom animation. On the
 * final finger lift, the tap counts unless a second pointer was seen or the debounce timer rejects
 * it. A counted tap stores the point in the inherited x and y, centres the bloom there and calls
 * the listener's onTouchCompleted. When the bloom ends, its image is hidden and the completion
 * listener fires. register() must run before handleTouchEvent(), which throws otherwise.
 */
package it.dralefen.sdk.internal;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenTheme;

public class DralefenTapToSearchCoordinatorImpl extends DralefenTapToSearchCoordinator {

    private final DralefenTapDebounceTimer debounceTimer;

    private final DralefenTheme theme;

    /**
     * Set when a second pointer comes down and cleared on every ACTION_UP, so a pinch never counts
     * as a tap.
     */
    private boolean isZooming;

    private AnimatedVectorDrawableCompat bloomAnimation;

    /**
     * Both callbacks check isRegistered() before using view, so a bloom that finishes after
     * unregistration changes nothing and notifies no one.
     */
    private Animatable2Compat.AnimationCallback bloomAnimationCallback = new Animatable2Compat.AnimationCallback() {

        @Override
        public void onAnimationStart(Drawable drawable) {
            if (isRegistered()) {
                view.findViewById(R.id.dralefenLensView_imageView_bloom).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Drawable drawable) {
            if (isRegistered()) {
                view.findViewById(R.id.dralefenLensView_imageView_bloom).setVisibility(View.INVISIBLE);
                SearchAnimationCompletionListener pushToScanAnimListener = searchAnimCompletionListener;
                if (pushToScanAnimListener != null) {
                    pushToScanAnimListener.onSearchAnimationComplete();
                }
            }
        }
    };

    public DralefenTapToSearchCoordinatorImpl(DralefenSession session, DralefenTheme theme, @Nullable SearchAnimationCompletionListener searchAnimationCompletionListener) {
        super(session, searchAnimationCompletionListener);
        this.theme = theme;
        debounceTimer = new DralefenTapDebounceTimer();
    }

    @Override
    public void register(View view, DralefenTapToSearchCoordinationListener listener) {
        super.register(view, listener);

        // bloomAnimation is created only when a theme is supplied. The cast requires the theme to
        // be a DralefenThemeImpl, and its accent color tints the bloom via SRC_IN.
        if (theme != null) {
            bloomAnimation = AnimatedVectorDrawableCompat.create(view.getContext(), R.drawable.dralefen_avd_bloom);
            bloomAnimation.registerAnimationCallback(bloomAnimationCallback);
            bloomAnimation.setColorFilter(((DralefenThemeImpl)theme).getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void handleTouchEvent(MotionEvent motionEvent) {
        if (!isRegistered()) {
            throw new NullPointerException("touch coordinator has not be registered");
        }

        // Masking drops the pointer index, so ACTION_POINTER_DOWN matches whichever extra finger
        // arrived. ACTION_UP is the last finger lifting.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                isZooming = motionEvent.getPointerCount() > 1;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // debounce() is consulted only when not zooming. A true result drops the tap
                // entirely, with no stored point, bloom or listener call.
                if (!isZooming && !debounceTimer.debounce()) {
                    x = motionEvent.getX();
                    y = motionEvent.getY();
                    showBloomAt((int) x, (int) y);
                    listener.onTouchCompleted(x, y);
                }
                isZooming = false;
                break;
            }
        }
    }

    /**
     * Returns early when bloomAnimation was never built. Otherwise it centres the image on the
     * point: an 80 px wide view at x = 200 gets its left edge at 200 - 40 = 160, with the halves
     * taken by integer division.
     */
    void showBloomAt(int x, int y) {
        if (bloomAnimation == null) {
            return;
        }
        final AppCompatImageView imageView = ((AppCompatImageView) view.findViewById(R.id.dralefenLensView_imageView_bloom));
        // A zero duration applies the move at once instead of gliding from the previous tap's
        // position.
        imageView.animate().x(x - imageView.getWidth() / 2).y(y - imageView.getHeight() / 2).setDuration(0).start();
        imageView.setImageDrawable(bloomAnimation);
        bloomAnimation.start();
    }
}
