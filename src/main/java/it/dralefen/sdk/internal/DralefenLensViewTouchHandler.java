/*
 * Turns raw touch events from the lens view into step-wise pinch zoom on the camera controls, and
 * when tap events are accepted also passes every event on to a tap-to-search coordinator. start
 * and stop register and unregister the view with that coordinator. handleTouchEvent moves
 * gestureMode between 0 and 1: a second finger captures the starting zoom, each move changes the
 * zoom by one step, and lifting a finger reports a single zoom-in or zoom-out event measured
 * against the starting zoom.
 */
package it.dralefen.sdk.internal;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenCameraControls;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DralefenLensViewTouchHandler {

    /**
     * Modes for pinch to zoom touch events: 0 is no pinch gesture, 1 is a simple pinch gesture.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TouchMode {}

    /**
     * Pointer distances of 10 px or less change no zoom, and no center is recorded.
     */
    private static final float MIN_POINTER_DIST = 10f;
    /**
     * Returned when fewer than two pointers are down.
     */
    private static final float DEFAULT_POINTER_DIST = 1f;

    @VisibleForTesting
    @TouchMode
    int gestureMode = 0;

    private PointF centerPoint = new PointF();
    @VisibleForTesting float pointerDistance = DEFAULT_POINTER_DIST;

    /**
     * zoom is the last level the camera accepted; initialZoom is the level at gesture start, used
     * only for reporting.
     */
    private int zoom;
    private int initialZoom;

    private final DralefenTapToSearchCoordinator tapToSearchCoordinator;
    private final DralefenCameraControls cameraControls;
    private final DralefenTapToSearchCoordinationListener tapToSearchCoordinationListener;
    private final boolean acceptsTapEvents;

    public DralefenLensViewTouchHandler(DralefenTapToSearchCoordinator coordinator,
                                     DralefenCameraControls cameraControls,
                                     DralefenTapToSearchCoordinationListener listener,
                                     boolean acceptsTapEvents) {
        this.tapToSearchCoordinator = coordinator;
        this.cameraControls = cameraControls;
        this.tapToSearchCoordinationListener = listener;
        this.acceptsTapEvents = acceptsTapEvents;
    }

    public void start(View view) {
        if (acceptsTapEvents) {
            tapToSearchCoordinator.register(view, tapToSearchCoordinationListener);
        }
    }

    public void stop() {
        if (acceptsTapEvents) {
            tapToSearchCoordinator.unregister();
        }
    }

    public void handleTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Captured before the mode is set, so a third finger (mode already 1) keeps the
                // original starting zoom.
                captureInitialZoom();
                gestureMode = 1;
                pointerDistance = getPointerDistance(event);
                if (pointerDistance > MIN_POINTER_DIST) {
                    updateCenterPoint(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gestureMode == 1) {
                    float newDist = getPointerDistance(event);
                    // Each move changes the zoom by one step toward the distance change, whatever
                    // its size. Example: distance 120 to 130 takes zoom 3 to 4; then 130 to 125
                    // brings it back to 3.
                    applyPinchZoom(newDist);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Reported before the mode is reset, because trackZoomChange needs mode 1.
                trackZoomChange(event.getPointerCount());

                // The count still includes the finger being lifted: 3 fingers minus one leaves a
                // pinch, 2 minus one ends it.
                gestureMode = (event.getPointerCount() > 2) ?
                        1 : 0;
                break;
            case MotionEvent.ACTION_UP:
                trackZoomChange(event.getPointerCount());

                gestureMode = (event.getPointerCount() > 2) ?
                        1 : 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                trackZoomChange(event.getPointerCount());

                gestureMode = 0;
                break;
        }

        // The coordinator sees every event after zoom handling, pinch events included.
        if (acceptsTapEvents) {
            tapToSearchCoordinator.handleTouchEvent(event);
        }
    }

    @VisibleForTesting
    float getPointerDistance(final MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return DEFAULT_POINTER_DIST;
        }
        // Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @VisibleForTesting
    void updateCenterPoint(final MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        centerPoint.set(x / 2, y / 2);
    }

    @VisibleForTesting void applyPinchZoom(final float newPointerDist) {
        if (newPointerDist <= MIN_POINTER_DIST) {
            return;
        }

        int newZoomLevel = (newPointerDist > pointerDistance) ? zoom + 1 : zoom - 1;

        pointerDistance = newPointerDist;

        // zoom only advances when the camera accepts the level, so at a limit each further move
        // asks for the same level again.
        boolean zoomSuccessful = cameraControls.setZoom(newZoomLevel);
        if (zoomSuccessful) {
            zoom = newZoomLevel;
        }
    }

    private void captureInitialZoom() {
        if (gestureMode == 1) {
            return;
        }

        initialZoom = cameraControls.getZoom();
        zoom = initialZoom;
    }

    private void trackZoomChange(int numberOfFingers) {
        // Only the event with exactly two pointers, the end of a pinch, is reported, and only if
        // the camera's zoom differs from the starting zoom.
        if (numberOfFingers != 2) {
            return;
        }

        if (gestureMode != 1) {
            return;
        }

        if (initialZoom == cameraControls.getZoom()) {
            return;
        }

        SharedInstanceManager.getInstance().getEventReporter().track(
                initialZoom < cameraControls.getZoom()
                        ? CameraInteractionDescriptor.zoomIn()
                        : CameraInteractionDescriptor.zoomOut()
        );
    }
}
