package it.dralefen.sdk.internal;

/**
 * Told when the lens view's search animation (tap or capture) has finished.
 */
public interface SearchAnimationCompletionListener {
    void onSearchAnimationComplete();
}
