package com.obrito.plugin;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class CameraInfoCollector implements Collector {

    @Override
    public void collect(Context context, ErrorReport report) {
        // camera2 needs API 21. Older devices, or a missing camera permission, leave the report
        // without this value.
        boolean hasCameraPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        // Any failure while reading cameras is ignored, and the value is not added.
        if (hasCameraPermissions) {
            try {
                String cameras = buildCameraInfo(context);
                report.values.put("ACAT", cameras);

            } catch (Exception e) {

            }
        }
    }

    @Override
    public String getName() {
        return "9adf7a";
    }

    // Collects the sensor calibration transform of full and level-3 cameras, keyed by camera index.
    @TargetApi(21)
    public final String buildCameraInfo(Context context) throws CameraAccessException {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String cameraInfo = "{";
        // The key is the position in the id list, not the camera id itself.
        for (int i = 0; i < cameraManager.getCameraIdList().length; i++) {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[i]);
            Integer cameraSupportLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

            if (cameraSupportLevel != null
                    && (cameraSupportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                    || cameraSupportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3)) {

                Object o = cameraCharacteristics.get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1);
                String calibrationMatrix = String.valueOf(o);
                // A camera without this calibration data is skipped, because String.valueOf turns
                // null into "null".
                if (!calibrationMatrix.equals("null"))
                    cameraInfo = cameraInfo + "'" + i + "':'" + calibrationMatrix + "';";
            }
        }

        // No matching camera gives "" rather than "{}". Otherwise the result looks like
        // "{'0':'<matrix>';}", with a trailing ';' before '}'.
        if (cameraInfo.equals("{"))
            cameraInfo = "";
        else
            cameraInfo = cameraInfo + "}";

        return cameraInfo;
    }

}
