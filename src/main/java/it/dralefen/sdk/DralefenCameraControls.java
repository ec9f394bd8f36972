package it.dralefen.sdk;

/**
 * The lens view's camera: start and stop the preview, and read or set its zoom level.
 */
public interface DralefenCameraControls {
    /**
     * Returns false when the camera could not be opened.
     */
    boolean start();

    void stop();

    int getZoom();

    /**
     * Returns false when the level is out of the camera's range or the camera is not started.
     */
    boolean setZoom(int zoom);
}
