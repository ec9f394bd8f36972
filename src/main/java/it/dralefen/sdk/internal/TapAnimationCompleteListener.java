package it.dralefen.sdk.internal;

import android.view.View;

/**
 * Told when every item of a tap animation has finished; the view is the animation's own.
 */
interface TapAnimationCompleteListener {
    void onTapAnimationComplete(View view);
}
