/*
 * Wraps the android.hardware.Camera calls used to open a camera, work out the preview orientation,
 * and set the focus mode, preview format and preview size. Failures become null or 0 results:
 * openCamera swallows exceptions, and the two getters at the end log them and return null. The
 * setters each read the parameters through getParameters, change one setting and write them back
 * with setParameters. They return without changes when the parameters can't be read, so the
 * setters don't depend on one another.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import it.dralefen.sdk.internal.util.Logging;

import java.util.List;

class DralefenCameraHelper {

    Camera openCamera(int cameraId) {
        // Stays null when Camera.open throws, for example when the camera is in use; callers check
        // for null.
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {}
        return camera;
    }

    int getDisplayRotation(Context context) {
        WindowManager mgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = mgr.getDefaultDisplay().getRotation();
        // Any rotation value other than the four Surface constants leaves 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    int getCameraDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo cameraInfo = getCameraInfo(cameraId);

        if (cameraInfo == null) {
            return 0;
        }

        int degrees = getDisplayRotation(context);

        // Combines the sensor's mounting angle with the display rotation. A front camera with
        // orientation 270 on a display rotated 90 gives (270+90)%360 = 0, mirrored to (360-0)%360
        // = 0. A back camera with orientation 90 and display rotation 270 gives (90-270+360)%360 =
        // 180. Any other facing value returns 0.
        int result = 0;
        switch (cameraInfo.facing) {
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                result = (cameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360;
                break;

            case Camera.CameraInfo.CAMERA_FACING_BACK:
                result = (cameraInfo.orientation - degrees + 360) % 360;
                break;
        }

        return result;
    }

    boolean hasAutoFocus(Context context) {
        // A null context reports no autofocus instead of throwing; hasCamera below does the same.
        if(context != null) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        }
        return false;
    }

    boolean hasCamera(Context context) {
        if(context != null) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }
        return false;
    }

    void setContinuousVideoFocus(Camera camera, Context context) {
        if(camera != null && hasAutoFocus(context)) {
            Camera.Parameters parameters = getParameters(camera);
            if(parameters != null) {
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                if(supportedFocusModes != null) {
                    // The first supported mode equal to continuous video is applied. If the camera
                    // does not list it, the focus mode is left as it is.
                    for(int i = 0; i < supportedFocusModes.size(); i++) {
                        String focusOption = supportedFocusModes.get(i);
                        if(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focusOption)) {
                            parameters.setFocusMode(focusOption);
                            camera.setParameters(parameters);
                            return;
                        }
                    }
                }
            }
        }
    }

    void setNv21PreviewFormat(Camera camera) {
        if(camera != null) {
            Camera.Parameters parameters = getParameters(camera);
            if(parameters != null) {
                parameters.setPreviewFormat(ImageFormat.NV21);
                camera.setParameters(parameters);
            }
        }
    }

    void setBestPreviewSize(Camera camera, float optimalWidth, float optimalHeight, int rotation) {

        // A zero width or height leaves the preview size unchanged, before any ratio is taken.
        if (optimalWidth == 0) {
            return;
        }
        if (optimalHeight == 0) {
            return;
        }

        // Rotation is read as a count of quarter turns. With 90 or 270 (an odd count) width and
        // height are used as given; with 0 or 180 they are swapped before the ratio is taken.
        int numberOfRotations = rotation / 90;

        if (numberOfRotations % 2 == 0) {
            float t = optimalHeight;
            optimalHeight = optimalWidth;
            optimalWidth = t;
        }

        // Example: width 1080 and height 1920 with rotation 90 are not swapped, so targetRatio is
        // 1080/1920 = 0.5625.
        float targetRatio = optimalWidth / optimalHeight;

        Camera.Parameters parameters = getParameters(camera);
        if (parameters == null) {
            return;
        }

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Float previewWidth = null;
        Float previewHeight = null;
        Float optimalRatio = null;

        // Only sizes at least as large as the target in both dimensions qualify. Among them, the
        // one whose width/height ratio is closest to the target wins, and on a tie the earlier
        // size in the list is kept.
        for (Camera.Size size : sizes) {
            if (size.width >= optimalWidth && size.height >= optimalHeight) {
                float ratio = (float) size.width / size.height;
                if (optimalRatio == null || Math.abs(ratio - targetRatio) < Math.abs(optimalRatio - targetRatio)) {
                    optimalRatio = ratio;
                    previewHeight = (float)size.height;
                    previewWidth = (float)size.width;
                }
            }
        }

        // If no supported size is large enough, the current preview size stays.
        if (optimalRatio != null) {
            parameters.setPreviewSize(previewWidth.intValue(), previewHeight.intValue());
            camera.setParameters(parameters);
        }
    }




    // suppress the camera exception that's thrown
    @Nullable
    public Camera.CameraInfo getCameraInfo(int cameraId) {
        // Returns null instead of throwing when no info can be read for this id, and logs the
        // error under the Dralefen.Camera tag.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, cameraInfo);
            return cameraInfo;
        } catch (RuntimeException e) {
            Logging.getInstance().e("Dralefen.Camera", "error getting camera info", e);
        }
        return null;
    }

    @Nullable
    public Camera.Parameters getParameters(Camera camera) {
        try {
            // A RuntimeException from the camera is logged and turned into null; every caller in
            // these files checks for null before using the result.
            return camera.getParameters();
        } catch (RuntimeException e) {
            Logging.getInstance().e("Dralefen.Camera", "error getting camera parameters", e);
            return null;
        }
    }
}
