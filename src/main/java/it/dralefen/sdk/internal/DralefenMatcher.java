/*
 * Exposes a matcher implemented in the native dralefen_core library, which is loaded when the
 * class is first initialized; construction calls the native create, and every other method is
 * native too.
 */
package it.dralefen.sdk.internal;

public class DralefenMatcher {
    static {
        System.loadLibrary("dralefen_core");
    }

    public long ptr;

    public DralefenMatcher() {
        create();
    }

    private native void create();
    public native void initialize();
    public native ImageMatch[] match(int width, int height, byte[] data);
    public native void destroy();
    public native void merge_features(String uuid);
    public native void remove_group(String uuid);
    public native void reset();
}
