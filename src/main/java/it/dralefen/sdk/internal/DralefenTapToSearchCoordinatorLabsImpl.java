/*
 * Drives the tap-and-hold search UI as a state machine over coordinationState. A press in BREATHE
 * starts a 75 ms TapValidator. Lifting sooner gives INVALID_TAP, which plays a ripple and returns
 * to BREATHE. Holding gives VALID_TAP, which plays the tap animation and vibrates. If the tap
 * animation ends still in VALID_TAP, the state becomes AWAITING_SEARCH and the listener gets the
 * point. The session's search-start callback then shows the request's photo, and a chain of
 * animator listeners carries it off the bottom before returning to BREATHE and notifying the
 * completion listener. Every callback first checks isRegistered().
 */
package it.dralefen.sdk.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenSessionListener;
import it.dralefen.sdk.DralefenSessionListenerAdapter;
import it.dralefen.sdk.internal.util.Logging;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DralefenTapToSearchCoordinatorLabsImpl extends DralefenTapToSearchCoordinator {

    /**
     * AWAITING_SEARCH has no entry action in setCoordinationState. Its only effect is to stop a
     * finger lift from resetting to BREATHE, and to let the session callback react, until the
     * search starts.
     */
    private static final int BREATHE = 0;
    private static final int VALIDATING_TAP = 1;
    private static final int INVALID_TAP = 2;
    private static final int VALID_TAP = 3;
    private static final int AWAITING_SEARCH = 4;
    private static final int SEARCH = 5;
    private static final int ZOOM = 6;

    /**
     * A 75 ms countdown. If it finishes before the finger lifts, the press becomes VALID_TAP.
     */
    private final TapValidator tapValidator;
    private final BitmapUtils bitmapUtils;
    /**
     * Cached pixel size of the ripple element. 0 means it has not been read yet.
     */
    private int elementDiameter;
    private int coordinationState;
    private Vibrator vibrator;
    /**
     * Both animation drawables are created on first use and then reused, so each one's callback is
     * registered only once.
     */
    private AnimatedVectorDrawableCompat breathingAnim;
    private AnimatedVectorDrawableCompat tapAnim;

    /**
     * Restarts the breathing drawable each time it ends, so it loops for as long as the
     * coordinator is registered.
     */
    private final Animatable2Compat.AnimationCallback breathingAnimCallback = new Animatable2Compat.AnimationCallback() {
        @Override
        public void onAnimationEnd(Drawable drawable) {
            if (isRegistered()) {
                ((Animatable) drawable).start();
            }
        }
    };

    private final Animatable2Compat.AnimationCallback tapAnimCallback = new Animatable2Compat.AnimationCallback() {
        @Override
        public void onAnimationEnd(Drawable drawable) {
            // A search is requested only if the press is still VALID_TAP when the tap animation
            // ends. Lifting earlier moves to BREATHE, so the finger must be held through the whole
            // animation.
            boolean isValidApiResult = isRegistered() && coordinationState == VALID_TAP;
            if (isValidApiResult) {
                // The state changes before the listener call, so the session's search-start
                // callback finds AWAITING_SEARCH whenever it arrives.
                setCoordinationState(AWAITING_SEARCH);
                listener.onTouchCompleted(x, y);
            }
        }
    };

    /**
     * Second step of the search animation. The photo becomes visible as it grows. Then the
     * container gets a white oval outline and scales to 1 over 100 ms before handing on to
     * searchOutAnimCallback.
     */
    private final Animator.AnimatorListener searchInAnimCallback = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (isRegistered()) {
                AppCompatImageView thumbnailView = view.findViewById(R.id.dralefenLensView_imageView_photo);
                thumbnailView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (isRegistered()) {
                AppCompatImageView thumbnailView = view.findViewById(R.id.dralefenLensView_imageView_photo);
                FrameLayout container = view.findViewById(R.id.dralefenLensView_viewGroup_photoContainer);

                container.setForeground(ContextCompat.getDrawable(thumbnailView.getContext(), R.drawable.dralefen_shape_oval_white_outline));

                container.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(100)
                        .setListener(searchOutAnimCallback)
                        .start();
            }
        }
    };

    /**
     * Third step: clears the tap image, then slides the container to the horizontal centre in 325
     * ms while it falls below the bottom edge over 650 ms with acceleration.
     */
    private final Animator.AnimatorListener searchOutAnimCallback = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (isRegistered()) {
                AppCompatImageView tapView = view.findViewById(R.id.dralefenLensView_imageView_tap);
                FrameLayout container = view.findViewById(R.id.dralefenLensView_viewGroup_photoContainer);

                tapView.setImageDrawable(null);

                container.animate()
                        .x((view.getWidth() - container.getWidth()) / 2)
                        .setDuration(325)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                container.animate()
                        .y(view.getHeight() + container.getHeight())
                        .setDuration(650)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(flowCompleteAnimListener)
                        .start();
            }
        }
    };

    private final Animator.AnimatorListener flowCompleteAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (isRegistered()) {
                FrameLayout container = view.findViewById(R.id.dralefenLensView_viewGroup_photoContainer);

                // Acts only once the container has actually fallen past the bottom edge. The
                // container's ViewPropertyAnimator is shared by both calls above, so this listener
                // can also hear an earlier end, such as the shorter horizontal slide, and this
                // check ignores it.
                if (container.getY() > view.getHeight()) {
                    AppCompatImageView photoView = view.findViewById(R.id.dralefenLensView_imageView_photo);
                    photoView.setImageDrawable(null);
                    photoView.setVisibility(View.INVISIBLE);

                    container.setForeground(null);

                    // Moves back to BREATHE before notifying, so the idle animation is already
                    // running and new presses are accepted when the completion listener runs.
                    setCoordinationState(BREATHE);

                    if (searchAnimCompletionListener != null) {
                        searchAnimCompletionListener.onSearchAnimationComplete();
                    }
                }
            }
        }
    };

    // MARK: - Session Callbacks

    private final DralefenSessionListener sessionListener = new DralefenSessionListenerAdapter() {
        // Runs for every search task the session starts but reacts only in AWAITING_SEARCH; in any
        // other state the UI is left alone. The request bitmap goes through
        // bitmapUtils.cropCenterCircle into the photo view.
        @Override
        public void onSessionWillStartSearchTask(DralefenSession session, DralefenSearchTask task) {
            if (isRegistered() && coordinationState == AWAITING_SEARCH) {
                setCoordinationState(SEARCH);
                Bitmap bitmap = task.getRequest().getBitmap();

                FrameLayout container = view.findViewById(R.id.dralefenLensView_viewGroup_photoContainer);
                ImageView breatheView = view.findViewById(R.id.dralefenLensView_imageView_breathing);
                AppCompatImageView photoView = view.findViewById(R.id.dralefenLensView_imageView_photo);

                // The container is positioned so the photo's centre sits on the stored touch
                // point, using the photo view's size. The photo then grows from 75% scale and
                // fades in over 200 ms while the breathing ring fades out.
                container.setX(x - photoView.getWidth() / 2);
                container.setY(y - photoView.getHeight() / 2);
                photoView.setScaleX(0.75f);
                photoView.setScaleY(0.75f);
                photoView.setAlpha(0f);
                photoView.setImageBitmap(bitmapUtils.cropCenterCircle(bitmap));

                breatheView.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .start();

                photoView.animate()
                        .scaleY(1f)
                        .scaleX(1f)
                        .alpha(1f)
                        .setDuration(200)
                        .setListener(searchInAnimCallback)
                        .start();
            }
        }
    };

    // MARK: - Object Lifecycle

    public DralefenTapToSearchCoordinatorLabsImpl(DralefenSession session, @Nullable SearchAnimationCompletionListener searchAnimationCompletionListener) {
        super(session, searchAnimationCompletionListener);

        tapValidator = new TapValidator();
        bitmapUtils = new BitmapUtils();
    }

    // MARK: - Overrides

    @Override
    public void register(View view, DralefenTapToSearchCoordinationListener listener) {
        // The session listener is added here and removed in unregister(), matching the
        // isRegistered() checks in the callbacks. Entering BREATHE starts the idle animation.
        super.register(view, listener);
        session.addListener(sessionListener);

        setCoordinationState(BREATHE);
    }

    @Override
    public void unregister() {
        // The animations are stopped before super.unregister() because stopBreathing and stopTap
        // look up their image views through view.
        stopBreathing();
        stopTap();

        session.removeListener(sessionListener);

        super.unregister();
    }

    @Override
    public void handleTouchEvent(MotionEvent motionEvent) {
        if (!isRegistered()) {
            throw new NullPointerException("touch coordinator has not be registered");
        }

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only a press in BREATHE starts validation. In any other state the point is kept
                // unchanged and only the touch start is tracked.
                if (coordinationState == BREATHE) {
                    x = motionEvent.getX();
                    y = motionEvent.getY();
                    setCoordinationState(VALIDATING_TAP);
                }
                trackTouchStart();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer switches to ZOOM from any state, which cancels validation and
                // clears both animations.
                if (motionEvent.getPointerCount() > 1) {
                    setCoordinationState(ZOOM);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A lift within 75 ms is a plain tap. Any other lift returns to BREATHE except
                // while awaiting or showing a search, so lifting during the tap animation abandons
                // the search. A second finger lifting (POINTER_UP) is handled the same way.
                if (coordinationState == VALIDATING_TAP) {
                    setCoordinationState(INVALID_TAP);
                } else if (coordinationState != AWAITING_SEARCH && coordinationState != SEARCH) {
                    setCoordinationState(BREATHE);
                }
                trackTouchEnd(motionEvent.getAction() & MotionEvent.ACTION_MASK);
                break;
        }
    }

    // MARK: - Internal

    private void setCoordinationState(@CoordinationState int state) {
        // Ignored when unregistered, so a TapValidator that finishes after unregister changes
        // nothing.
        if (!isRegistered()) {
            return;
        }

        // The state is stored before the entry actions run, so any callback triggered by stopping
        // an animation sees the new state. For example, tapAnimCallback no longer finds VALID_TAP.
        coordinationState = state;
        switch (coordinationState) {
            case BREATHE:
                stopTap();
                startBreathing();
                break;

            case VALIDATING_TAP:
                tapValidator.startValidation();
                break;

            case INVALID_TAP:
                tapValidator.cancelValidation();
                showRipple(x, y);
                // INVALID_TAP is transient: it recurses into BREATHE, so the state never stays
                // INVALID_TAP after this call returns.
                setCoordinationState(BREATHE);
                break;

            case VALID_TAP:
                stopBreathing();
                startTap();
                // A 25 ms vibration marks a valid press. SEARCH vibrates for 50 ms.
                vibrate(25L);
                break;

            case SEARCH:
                vibrate(50L);
                break;

            case ZOOM:
                tapValidator.cancelValidation();
                stopBreathing();
                stopTap();
                break;
        }
    }

    /**
     * Read lazily once a view exists. For example, a 48 px diameter places the ripple's left edge
     * at x - 24.
     */
    private int getElementDiameter() {
        if (elementDiameter == 0 && view != null) {
            elementDiameter = view.getContext().getResources().getDimensionPixelSize(R.dimen.dralefenTapAndHold_uiElementDiameter);
        }
        return elementDiameter;
    }

    /**
     * Both stop methods need a registered view. They also clear the image, so nothing stays on
     * screen even if the drawable was never created.
     */
    private void stopBreathing() {
        if (breathingAnim != null) {
            breathingAnim.stop();
        }

        ImageView imageView = view.findViewById(R.id.dralefenLensView_imageView_breathing);
        imageView.setImageDrawable(null);
    }

    private void stopTap() {
        if (tapAnim != null) {
            tapAnim.stop();
        }

        ImageView imageView = view.findViewById(R.id.dralefenLensView_imageView_tap);
        imageView.setImageDrawable(null);
    }

    private void startBreathing() {
        if (breathingAnim == null) {
            breathingAnim = AnimatedVectorDrawableCompat.create(view.getContext(), R.drawable.dralefen_avd_breathing);
            breathingAnim.registerAnimationCallback(breathingAnimCallback);
        }

        // Alpha is reset to 0 because the search flow fades this view out. It then fades back in
        // over 1000 ms after a 900 ms delay while the loop plays.
        AppCompatImageView imageView = view.findViewById(R.id.dralefenLensView_imageView_breathing);
        imageView.setAlpha(0f);
        imageView.setImageDrawable(breathingAnim);
        breathingAnim.start();
        imageView.animate()
                .alpha(1f)
                .setDuration(1000)
                .setStartDelay(900)
                .start();
    }

    /**
     * Each ripple is a freshly inflated view with its own drawable. It is added to the root, which
     * must be a RelativeLayout, and removed when its animation ends if the coordinator is still
     * registered, so overlapping taps get separate ripples.
     */
    private void showRipple(float x, float y) {
        AppCompatImageView rippleView = (AppCompatImageView) LayoutInflater.from(view.getContext()).inflate(R.layout.dralefen_view_ripple, null, false);
        ((RelativeLayout) this.view).addView(rippleView);
        // Offset by half the element diameter so the ripple is centred on the tap.
        rippleView.setX(x - getElementDiameter()/2f);
        rippleView.setY(y - getElementDiameter()/2f);

        AnimatedVectorDrawableCompat rippleAnim = AnimatedVectorDrawableCompat.create(view.getContext(), R.drawable.dralefen_avd_ripple);
        rippleAnim.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                if (isRegistered()) {
                    ((RelativeLayout) view).removeView(rippleView);
                }
            }
        });

        rippleView.setAlpha(0f);
        rippleView.setImageDrawable(rippleAnim);
        // Fades in over 75 ms while the ripple drawable plays.
        rippleView.animate()
                .alpha(1f)
                .setDuration(75)
                .start();
        rippleAnim.start();
    }

    private void startTap() {
        if (tapAnim == null) {
            tapAnim = AnimatedVectorDrawableCompat.create(view.getContext(), R.drawable.dralefen_avd_tap);
            tapAnim.registerAnimationCallback(tapAnimCallback);
        }

        ImageView imageView = view.findViewById(R.id.dralefenLensView_imageView_tap);
        // Centred on the touch point using the image view's current size. The halves use integer
        // division before being subtracted from the float coordinates.
        imageView.setX(x - imageView.getWidth() / 2);
        imageView.setY(y - imageView.getHeight() / 2);
        imageView.setImageDrawable(tapAnim);
        tapAnim.start();
    }

    private void trackTouchEnd(int motionEventAction) {
        // Only ACTION_UP and ACTION_CANCEL are reported, so a second finger lifting does not end
        // the tracked touch.
        if (motionEventAction == MotionEvent.ACTION_POINTER_UP) {
            return;
        }

        Logging.getInstance().d("Dralefen", "trackTouchEnd" + ": " + motionEventAction);
        SharedInstanceManager.getInstance().getEventReporter().track(TouchEventDescriptor.searchTouchEnd());
    }

    /**
     * Reported on every ACTION_DOWN, whatever the state.
     */
    private void trackTouchStart() {
        Logging.getInstance().d("Dralefen", "trackTouchStart");
        SharedInstanceManager.getInstance().getEventReporter().track(TouchEventDescriptor.searchTouchStart());
    }

    private void vibrate(long duration) {
        if (!isRegistered()) {
            return;
        }

        // The Vibrator is fetched lazily from the view's context. API 26 and later use a one-shot
        // VibrationEffect at default amplitude; older versions call the duration-only overload.
        if (vibrator == null) {
            vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(duration);
        }
    }

    // MARK: - Tap Validation

    private final class TapValidator extends CountDownTimer {
        /**
         * millisInFuture and the tick interval are both 75 ms. onTick is left empty, so only
         * onFinish matters.
         */
        public TapValidator() {
            super(75, 75);
        }

        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            // Promotes the held press. If the finger lifted first, cancelValidation stopped the
            // timer and this does not run.
            setCoordinationState(VALID_TAP);
        }

        private void startValidation() {
            // Cancelling before start makes every call begin a fresh 75 ms countdown.
            cancel();
            start();
        }

        private void cancelValidation() {
            cancel();
        }
    }

    // MARK: - Typedef

    @IntDef({
            // Lets lint check that setCoordinationState gets one of these constants. Source
            // retention means nothing of it exists at runtime.
            BREATHE,
            VALIDATING_TAP,
            INVALID_TAP,
            VALID_TAP,
            AWAITING_SEARCH,
            SEARCH,
            ZOOM
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface CoordinationState {}

}
