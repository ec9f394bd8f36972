package it.dralefen.sdk;

/**
 * Told when the lens fragment asks to be closed (back, or the privacy policy turned down).
 */
public interface DralefenFragmentCloseDelegate {
    void closeDralefenFragment();
}
