/*
 * Lazily created singleton whose setters and reset do nothing and whose toast query reports false
 * on every call.
 */
package it.dralefen.sdk.internal;

/**
 * Used for debugging purposes only.
 */
public final class DralefenDebug {

    public static DralefenDebug getInstance() {
        if (sInstance == null) {
            sInstance = new DralefenDebug();
        }
        return sInstance;
    }

    public void setDebugDelegate(DralefenDebugDelegate delegate) {
        // no op
    }

    /**
     * Hard-wired to false, independent of setDebugToastsEnabled.
     */
    public boolean areDebugToastsEnabled() {
        return false;
    }

    public void setDebugToastsEnabled(boolean debugToastsEnabled) {
        // no op
    }

    public void resetDralefen() {
        // no op
    }

    private static DralefenDebug sInstance;

    private DralefenDebug() {
    }
}
