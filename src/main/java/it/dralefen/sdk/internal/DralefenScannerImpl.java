/*
 * Drives on-device detection from a camera preview. resume registers one reusable buffer and this
 * object as the camera callback. Each frame that arrives while no search is running and the
 * scanner is not suspended goes, with the registered detectors, to a LocalDetectorTask, which
 * reports back through onLocalDetectorResultsReceived. Non-empty results outside the cooldown
 * window play a notification and become a search request carrying the detected values and a bitmap
 * of the stored frame. searchInProgress blocks new detection until those results are dropped or
 * the search finishes or fails, and finishing stamps the time that opens the cooldown.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.vision.barcode.Barcode;

import it.dralefen.sdk.DralefenScanner;
import it.dralefen.sdk.DralefenSearchRequest;
import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSearchTaskListenerAdapter;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenException;
import it.dralefen.sdk.exception.DralefenInvalidSessionException;
import it.dralefen.sdk.exception.DralefenSearchTaskBuilderException;
import it.dralefen.sdk.internal.analytics.EventReporter;
import it.dralefen.sdk.internal.lens.DetectorResult;
import it.dralefen.sdk.internal.lens.LocalDetectorNotificationController;
import it.dralefen.sdk.internal.lens.LocalDetectorResultListener;
import it.dralefen.sdk.internal.lens.LocalDetectorTask;
import it.dralefen.sdk.internal.lens.DralefenDetector;
import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class DralefenScannerImpl implements Camera.PreviewCallback, DralefenScanner, LocalDetectorResultListener {

    private static final String TAG = "Dralefen.Scanner";
    /**
     * Window in milliseconds after a finished search during which new detector results are
     * dropped; isInCooldown uses it whenever cooldown is null.
     */
    private static final long DEFAULT_COOLDOWN_MS = 3000;

    private final BitmapUtils bitmapUtils = new BitmapUtils();
    private final DralefenDetectionDescriptorFactory detectionDescriptorFactory = new DralefenDetectionDescriptorFactoryImpl();

    private final DralefenSessionInternal session;
    private final Camera camera;
    private final LocalDetectorNotificationController notificationController;
    private final String id;
    private final Workflow workflow;
    private final EventReporter eventReporter;
    /**
     * Created on the first addDetector call; while it is null or empty, onPreviewFrame never
     * starts detection.
     */
    private List<DralefenDetector> detectors;
    /**
     * Time of the last finished or failed search, null until the first one; isInCooldown measures
     * the window from it.
     */
    private Long lastResultTimestamp;
    private Camera.PreviewCallback passthroughPreviewCallback;

    private Long cooldown;

    /**
     * Set by suspend and cleared by resume; while true, frames skip detection but are still passed
     * through and the buffer is queued again.
     */
    @VisibleForTesting
    boolean suspended;
    /**
     * True from the frame that starts detection until its results are dropped, submission throws,
     * or the search task reports back; frames arriving meanwhile are not analysed.
     */
    @VisibleForTesting
    boolean searchInProgress;

    /**
     * The single buffer handed to the camera in resume and queued again after every frame.
     */
    private byte[] previewBuffer;
    private int previewBufferSize;
    /**
     * Last frame sent to the detectors; submitDetectionResults converts it into the request
     * bitmap.
     */
    private byte[] data;
    /**
     * Preview size stored as a side effect of getPreviewBufferSize during resume, used for the
     * bitmap conversion.
     */
    private int width;
    private int height;

    DralefenScannerImpl(DralefenSessionInternal session,
                     Camera camera,
                     LocalDetectorNotificationController notificationController,
                     String id,
                     Workflow workflow,
                     EventReporter eventReporter) {
        this.session = session;
        this.camera = camera;
        this.notificationController = notificationController;
        this.id = id;
        this.workflow = workflow;
        this.eventReporter = eventReporter;
    }

    @Override
    public String getLensId() {
        return id;
    }

    @Override
    public DralefenSession getSession() {
        return session;
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public void setPreviewCallback(Camera.PreviewCallback passthroughPreviewCallback) {
        this.passthroughPreviewCallback = passthroughPreviewCallback;
    }

    /**
     * Must run before frames arrive, because it sizes and registers the buffer and fills width and
     * height; it ends by initialising the notification controller that detection results later
     * play.
     */
    @Override
    public void resume() throws RuntimeException {
        previewBufferSize = getPreviewBufferSize();
        previewBuffer = new byte[previewBufferSize];
        camera.addCallbackBuffer(previewBuffer);
        // With a buffered callback the camera delivers a frame only while a buffer is queued,
        // which is why onPreviewFrame queues previewBuffer again.
        camera.setPreviewCallbackWithBuffer(this);
        suspended = false;
        notificationController.init();
    }

    @Override
    public void suspend() throws RuntimeException {
        // The flag is set first so a frame delivered during teardown skips detection.
        suspended = true;
        camera.setPreviewCallback(null);
        previewBuffer = null;
        notificationController.release();
    }

    //LocalDetectorResultListener
    @Override
    public void onLocalDetectorResultsReceived(@Nullable List<DetectorResult> results) {
        Logging.getInstance().d(TAG, "onLocalDetectorResultsReceived");
        // Dropping results clears searchInProgress so the next frame is analysed; on the submit
        // path the flag stays set until the search task reports back.
        if (isInCooldown() || results == null || results.isEmpty()) {
            searchInProgress = false;
        } else {
            try {
                notificationController.playNotification();
                submitDetectionResults(results);
            } catch (DralefenException e) {
                Logging.getInstance().e(TAG, "onLocalDetectorResultsReceived", e);
                searchInProgress = false;
            }
        }
    }

    /**
     * Reached through the listener adapter on both success and failure, with a null response on
     * failure; the timestamp starts the cooldown window.
     */
    public void onDralefenSearchTaskFinished(DralefenSearchTask task, DralefenSearchResponse response) {
        Logging.getInstance().d(TAG, "onTaskCompleted");
        lastResultTimestamp = System.currentTimeMillis();
        searchInProgress = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!searchInProgress && !suspended) {
            if (detectors != null && !detectors.isEmpty()) {
                // Set before the task starts so no later frame launches a second detection while
                // this one is unresolved.
                searchInProgress = true;
                this.data = data;
                int width = camera.getParameters().getPreviewSize().width;
                int height = camera.getParameters().getPreviewSize().height;
                // The scanner passes itself as the result listener, so results come back through
                // onLocalDetectorResultsReceived.
                LocalDetectorTask task = new LocalDetectorTask(detectors, this, data, width, height);
                task.processFrameData();
            }
        }
        // The passthrough callback receives every frame, including those skipped for detection.
        if (passthroughPreviewCallback != null) {
            passthroughPreviewCallback.onPreviewFrame(data, camera);
        }
        // Returning the buffer keeps frames coming; without it no further onPreviewFrame call
        // would arrive.
        camera.addCallbackBuffer(previewBuffer);
    }

    void addDetector(DralefenDetector detector) {
        if (detectors == null) {
            detectors = new ArrayList<>();
        }
        detectors.add(detector);
    }

    @VisibleForTesting
    boolean isInCooldown() {
        if (lastResultTimestamp != null) {
            // Equivalent to now <= last + window. With the 3000 ms default and a
            // lastResultTimestamp of 10,000, a now of 12,500 gives 9,500 <= 10,000, which is true;
            // a now of 13,001 gives 10,001, which is false.
            return (System.currentTimeMillis() - (cooldown == null ? DEFAULT_COOLDOWN_MS : cooldown)) <= lastResultTimestamp;
        }
        return false;
    }

    /**
     * Size in bytes is height × width × bits per pixel / 8. For example, 640×480 NV21 at 12 bits
     * gives 460,800.
     */
    @VisibleForTesting
    int getPreviewBufferSize() {
        int previewFormat = camera.getParameters().getPreviewFormat();
        int bitsPerPixel = ImageFormat.getBitsPerPixel(previewFormat);
        //noinspection SuspiciousNameCombination
        height = camera.getParameters().getPreviewSize().height;
        width = camera.getParameters().getPreviewSize().width;
        return height * width * bitsPerPixel / 8;
    }

    @VisibleForTesting
    void submitDetectionResults(List<DetectorResult> detectorResults) throws DralefenSearchTaskBuilderException, DralefenInvalidSessionException {
        DralefenSearchRequest.Builder builder = new DralefenSearchRequest.Builder();
        // Null results and untyped results are skipped; every remaining result adds its value to
        // the same builder, so one request can carry both an image match and a barcode.
        for (DetectorResult result : detectorResults) {
            if (result == null) {
                continue;
            }
            DetectorResult.DetectorResultType type = result.getDetectorType();
            //noinspection ConstantConditions
            if (type == null) {
                continue;
            }
            switch (type) {
                case IMAGE_MATCH: {
                    builder.imageMatch((String) result.getValue());
                    eventReporter.track(LocalDetectionDescriptor.imageMatchSuccess());
                    break;
                }
                case BARCODE: {
                    // The request gets only the barcode's displayValue, while session listeners
                    // receive a descriptor built from the whole Barcode.
                    builder.barcode(((Barcode) result.getValue()).displayValue);
                    session.forwardDetectionToRegisteredListeners(detectionDescriptorFactory.create((Barcode) result.getValue()));
                    eventReporter.track(LocalDetectionDescriptor.barcodeScanSuccess());
                }
            }
        }
        // Uses the frame stored by onPreviewFrame and the size captured when resume ran.
        Bitmap bitmap = bitmapUtils.getBitmapFromNV21FrameData(data, width, height);
        DralefenSearchRequest request = builder
                .bitmap(bitmap)
                .searchParameters(session.getSearchParametersForInternallyCreatedSearchRequest(bitmap, null))
                .build();

        // The adapter routes completion or failure back so the cooldown starts and the next frame
        // can be analysed.
        session.startSearchTask(request, workflow.getId(), new DralefenSearchTaskListenerAdapter() {
            @Override
            public void onDralefenSearchTaskFinished(DralefenSearchTask task, DralefenSearchResponse response) {
                DralefenScannerImpl.this.onDralefenSearchTaskFinished(task, response);
            }

            @Override
            public void onDralefenSearchTaskFailed(DralefenSearchTask task, List<DralefenError> errors) {
                DralefenScannerImpl.this.onDralefenSearchTaskFinished(task, null);
            }
        });
    }

}
