package it.dralefen.sdk.internal;

/**
 * Told when one item of a tap animation has finished.
 */
interface TapAnimationItemCompleteListener {
    void onItemAnimationComplete(BaseTapAnimationItem item);
}
