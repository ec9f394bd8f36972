package it.dralefen.sdk.internal;

/**
 * Told which lens was picked in the lens picker, or that the picker was closed without a pick.
 */
public interface LensPickerSelectionListener {
    void onLensSelected(LensPickerItemView lensPickerItemView, String lensId);

    void onLensSelectionCancelled();
}
