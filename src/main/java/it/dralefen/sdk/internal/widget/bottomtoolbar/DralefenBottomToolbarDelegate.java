package it.dralefen.sdk.internal.widget.bottomtoolbar;

/**
 * Told of each tap on one of the bottom toolbar's buttons.
 */
public interface DralefenBottomToolbarDelegate {
    void onBottomToolbarEvent(DralefenBottomToolbar.DralefenBottomToolbarEvent event);
}
