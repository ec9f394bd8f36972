/*
 * Shows a small looping loading animation. Every constructor loads the animated vector drawable,
 * sets it as the image and starts it. The registered callback restarts the drawable each time it
 * ends, so the animation repeats with no further calls from outside.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import it.dralefen.sdk.R;

public class DralefenSmallLoadingIndicator extends AppCompatImageView {
    private AnimatedVectorDrawableCompat animation;
    /**
     * Restarts the finished drawable on the main thread, but only while the animation field is
     * non-null.
     */
    private Animatable2Compat.AnimationCallback animationCallback = new Animatable2Compat.AnimationCallback() {
        @Override
        public void onAnimationEnd(final Drawable drawable) {
            if (animation == null) { return; }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((Animatable) drawable).start();
                }
            });
        }
    };

    public DralefenSmallLoadingIndicator(Context context) {
        super(context);
        initAnimation();
    }

    public DralefenSmallLoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public DralefenSmallLoadingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation();
    }

    /**
     * The callback is registered before start, so the first end event already triggers a restart.
     */
    private void initAnimation() {
        animation = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.dralefen_anim_vector_ic_loading_small);
        animation.registerAnimationCallback(animationCallback);
        setImageDrawable(animation);
        animation.start();
    }
}
