package it.dralefen.sdk.internal;

/**
 * Told where a tap that the tap-to-search coordinator accepted ended, in view coordinates.
 */
public interface DralefenTapToSearchCoordinationListener {
    void onTouchCompleted(float touchX, float touchY);
}
