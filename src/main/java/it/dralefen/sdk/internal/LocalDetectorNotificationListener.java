/*
 * Callback that receives the x, y, width and height of a detection.
 */
package it.dralefen.sdk.internal;

public interface LocalDetectorNotificationListener {

    void onDetection(int x, int y, int width, int height) ;
}
