/*
 * Contract for an image matcher: lifecycle calls plus matching one raw frame.
 */
package it.dralefen.sdk.internal;

public interface ImageMatchingInterface {

    void startSync();

    void setThreshold();

    void reset();

    void reinit();

    ImageMatchingResult getResult(int width, int height, byte[] data);
}
