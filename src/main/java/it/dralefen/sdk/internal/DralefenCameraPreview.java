/*
 * Drives a camera preview on a SurfaceView and hands each preview frame to a lens controller,
 * which does the detection. init must be called first: it injects the detector dependencies and
 * creates the lens controller, and start relies on that controller for the session and lens id.
 * start opens the camera, sizes and orients the preview, rebuilds the controller through
 * resumeDetection and starts the preview with the surface. stop reverses this and destroys the
 * controller. Frames arrive in one reusable buffer that onPreviewFrame hands back after each
 * frame, and an OnDetectionStateChangeListener can pause frame handling and is told when detection
 * resumes or is suspended.
 */
package it.dralefen.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenCameraControls;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.internal.di.DralefenInject;
import it.dralefen.sdk.internal.lens.DetectorFactory;
import it.dralefen.sdk.internal.lens.LocalDetectorNotificationController;
import it.dralefen.sdk.internal.lens.DralefenBaseLensController;
import it.dralefen.sdk.internal.lens.DralefenLensControllerFactory;
import it.dralefen.sdk.internal.lens.DralefenLensControllerFactoryImpl;
import it.dralefen.sdk.internal.util.Logging;

import java.util.HashMap;

/**
 * SurfaceView that runs the back camera preview and feeds frames to the active lens controller. It
 * also exposes zoom through DralefenCameraControls.
 */
public class DralefenCameraPreview extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback, DralefenCameraControls {

    /**
     * Builds every lens controller; init and resumeDetection both go through it with the same
     * argument list.
     */
    private final DralefenLensControllerFactory lensControllerFactory = new DralefenLensControllerFactoryImpl();

    @DralefenInject
    public DralefenLocalDetectionResultsManager localDetectionResultsManager;
    @DralefenInject
    public DetectorFactory detectorFactory;

    private SurfaceHolder holder;
    /**
     * One buffer shared by all frames. setupPreviewBuffer registers it with the camera, and
     * onPreviewFrame hands it back after each frame.
     */
    private int previewBufferSize;
    private byte[] previewBuffer;
    private Camera camera;

    /**
     * Last preview size and display orientation read from the camera. They let the getters still
     * answer after the camera is released, and handleTap reuses lastKnownDisplayOrientation.
     */
    private int lastKnownPreviewHeight;
    private int lastKnownPreviewWidth;
    private int lastKnownDisplayOrientation;
    private OnDetectionStateChangeListener listener;
    private DralefenBaseLensController lensController;
    private LocalDetectorNotificationController localDetectorNotificationController;
    private DralefenCameraHelper cameraHelper;
    private DralefenTrackingAnimationDelegate trackingDelegate;
    /**
     * Lens options given to init and passed unchanged to every controller created later.
     */
    private HashMap<String, Object> options;

    public DralefenCameraPreview(Context context) {
        super(context);
        initCameraHelper();
    }

    public DralefenCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCameraHelper();
    }

    public DralefenCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCameraHelper();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DralefenCameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCameraHelper();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped when there is no controller or listener, or while the listener
        // reports detection as suspended.
        if(lensController != null && listener != null) {
            if(!listener.isDetectionSuspended()) {
                lensController.handleNewFrame(data);
            }
        }
        // Handing the buffer back lets the next frame be delivered; with
        // setPreviewCallbackWithBuffer the camera drops frames while no buffer is queued.
        camera.addCallbackBuffer(previewBuffer);
    }

    @Override
    public boolean start() {
        boolean didStart = false;
        // The session comes from the lens controller, so until init has created one, start does
        // nothing and returns false.
        if (getSession() != null && cameraHelper.hasCamera(getContext())) {

            camera = cameraHelper.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (camera != null) {
                // Passes the view's height and width as the helper's width and height arguments,
                // together with the current display orientation.
                cameraHelper.setBestPreviewSize(camera, getHeight(), getWidth(), getPreviewRotation());

                // Runs after the preview size is set, so the new controller is built with the
                // camera's real preview size and rotation.
                resumeDetection();

                cameraHelper.setNv21PreviewFormat(camera);
                camera.setDisplayOrientation(getPreviewRotation());

                holder = getHolder();
                // Registering this view as the holder callback makes surfaceCreated,
                // surfaceChanged and surfaceDestroyed start and stop the preview along with the
                // surface.
                holder.addCallback(this);
                didStart = startPreview();
            }
        }
        return didStart;
    }

    @Override
    public void stop() {
        if(camera != null) {
            stopPreview();
            // Releasing and clearing the camera makes getZoom, setZoom and the preview getters
            // fall back to their defaults until the next start.
            camera.release();
            camera = null;
        }
        // Detection is suspended even when no camera was open.
        suspendDetection();
    }

    @Override
    public int getZoom() {
        if(camera != null) {
            Camera.Parameters parameters = cameraHelper.getParameters(camera);
            if(parameters != null) {
                return parameters.getZoom();
            }
        }
        return 0;
    }

    @Override
    public boolean setZoom(int zoom) {
        if(camera != null) {
            Camera.Parameters parameters = cameraHelper.getParameters(camera);
            // Accepts zoom values from 0 up to one below getMaxZoom. A value outside that range,
            // missing parameters or a failing setParameters returns false.
            if(parameters != null && zoom >= 0 && zoom < parameters.getMaxZoom()) {
                try {
                    parameters.setZoom(zoom);
                    camera.setParameters(parameters);
                    return true;
                } catch (RuntimeException e) {
                    Logging.getInstance().e("Dralefen.Camera", "unable to set zoom", e);
                }
            }
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        // Restarting registers the preview display and a freshly sized buffer for the changed
        // surface.
        stopPreview();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopPreview();
    }

    public boolean doesLensAcceptTapEvents() {
        return lensController != null && lensController.doesLensAcceptTapEvents();
    }

    public byte[] getLastFrameData() {
        return lensController != null ? lensController.getLastFrameData() : null;
    }

    public int getPreviewHeight() {
        if (camera != null) {
            Camera.Parameters cameraParameters = cameraHelper.getParameters(camera);
            if (cameraParameters != null) {
                Camera.Size previewSize = cameraParameters.getPreviewSize();
                if (previewSize != null) {
                    lastKnownPreviewHeight = previewSize.height;
                }
            }
        }
        return lastKnownPreviewHeight;
    }

    public int getPreviewWidth() {
        if (camera != null) {
            Camera.Parameters cameraParameters = cameraHelper.getParameters(camera);
            if (cameraParameters != null) {
                Camera.Size previewSize = cameraParameters.getPreviewSize();
                if (previewSize != null) {
                    lastKnownPreviewWidth = previewSize.width;
                }
            }
        }
        return lastKnownPreviewWidth;
    }

    public int getPreviewRotation() {
        lastKnownDisplayOrientation = cameraHelper.getCameraDisplayOrientation(getContext(), Camera.CameraInfo.CAMERA_FACING_BACK);
        return lastKnownDisplayOrientation;
    }

    public void handleTap(float x, float y) {
        if(lensController != null) {
            Camera.Parameters cameraParameters = cameraHelper.getParameters(camera);
            if(cameraParameters != null) {
                Camera.Size previewSize = cameraParameters.getPreviewSize();
                if(previewSize != null) {
                    // Converts a tap from view pixels to preview frame pixels. With a 1920x1080
                    // preview and orientation 90, the frame counts as 1080 wide and 1920 tall, so
                    // a tap at x 270 on a 540-pixel-wide view becomes 1080 * 270 / 540 = 540. If
                    // the preview size can't be read, the view coordinates pass on unchanged.
                    boolean flipped = lastKnownDisplayOrientation % 180 != 0;
                    int w = flipped ? previewSize.height : previewSize.width;
                    int h = flipped ? previewSize.width : previewSize.height;
                    x = w * x / getWidth();
                    y = h * y / getHeight();
                }
            }
            lensController.handleTap(x, y);
        }
    }

    public void init(DralefenSessionInternal session, String lensId, LocalDetectorNotificationController localDetectorNotificationController, @Nullable HashMap<String, Object> options) throws DralefenError {
        // Injection fills detectorFactory and localDetectionResultsManager, which the factory call
        // below needs, so it must come first.
        session.getDralefenContext().getInjector().inject(this);

        this.localDetectorNotificationController = localDetectorNotificationController;
        this.options = options;
        this.lensController = lensControllerFactory.create(lensId,
                session,
                detectorFactory,
                localDetectionResultsManager,
                localDetectorNotificationController,
                getPreviewHeight(),
                getPreviewWidth(),
                getPreviewRotation(),
                trackingDelegate,
                options);
    }

    public void resumeDetection() {
        // Does nothing without a current lens id. The session and lens id are read from the
        // existing controller before it is replaced, so this needs a controller from init or an
        // earlier resume.
        if (!TextUtils.isEmpty(getLensId())) {
            DralefenBaseLensController previousController = lensController;
            lensController = lensControllerFactory.create(getLensId(),
                    getSession(),
                    detectorFactory,
                    localDetectionResultsManager,
                    localDetectorNotificationController,
                    getPreviewHeight(),
                    getPreviewWidth(),
                    getPreviewRotation(),
                    trackingDelegate,
                    options);
            if (previousController != null) {
                // The old controller is destroyed only after its replacement has been built.
                previousController.destroy();
            }
            if(listener != null) {
                listener.onDetectionResumed();
            }
        }
    }

    public void setDetectionStateChangeListener(OnDetectionStateChangeListener l) {
        listener = l;
    }

    public void suspendDetection() {
        if (lensController != null) {
            // Destroys the controller but keeps it in the field, so getSession and getLensId still
            // answer and a later start can rebuild it.
            lensController.destroy();
        }
        if(listener != null) {
            listener.onDetectionSuspended();
        }
    }

    void setTrackingAnimationDelegate(DralefenTrackingAnimationDelegate trackingDelegate) {
        this.trackingDelegate = trackingDelegate;
    }

    private int getPreviewBufferSize() {
        int pixelFormat = ImageFormat.NV21;
        int bitsPerPixel = ImageFormat.getBitsPerPixel(pixelFormat);
        int cameraWidth = getPreviewWidth();
        int cameraHeight = getPreviewHeight();
        // Depends on the current preview size, so the size is read again each time the preview
        // starts.
        return cameraWidth * cameraHeight * bitsPerPixel;
    }

    private void initCameraHelper() {
        cameraHelper = new DralefenCameraHelper();
    }

    private void setupPreviewBuffer() {
        previewBufferSize = getPreviewBufferSize();
        // A new buffer is allocated on every preview start and queued before
        // setPreviewCallbackWithBuffer, so the first frame has a buffer to fill.
        previewBuffer = new byte[previewBufferSize];

        camera.addCallbackBuffer(previewBuffer);
        camera.setPreviewCallbackWithBuffer(this);
    }

    private void refreshFocus() {
        if(camera != null) {
            if(cameraHelper.hasAutoFocus(getContext())) {
                // Cancels any autofocus in progress before switching to continuous video focus.
                camera.cancelAutoFocus();
                cameraHelper.setContinuousVideoFocus(camera, getContext());
            }
        }
    }

    private boolean startPreview() {
        boolean didStart = false;
        if(camera != null && holder.getSurface() != null) {
            try {
                camera.setPreviewDisplay(holder);
                // The display is attached and the buffer registered before startPreview; any
                // exception along the way leaves didStart false.
                setupPreviewBuffer();
                camera.startPreview();
                refreshFocus();
                didStart = true;
            } catch (Exception e) {}
        }
        return didStart;
    }

    private void stopPreview() {
        if(camera != null) {
            try {
                // Removes the frame callback first, so onPreviewFrame does not run while the
                // preview stops; exceptions here are ignored.
                camera.setPreviewCallbackWithBuffer(null);
                camera.cancelAutoFocus();
                camera.stopPreview();
            } catch (Exception e) {}
        }
    }

    @Nullable
    DralefenSessionInternal getSession() {
        return lensController != null ? lensController.getSession() : null;
    }

    @Nullable
    String getLensId() {
        return lensController != null ? lensController.getLensId() : null;
    }


}
