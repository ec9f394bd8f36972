/*
 * Drives one lens over a stream of camera frames. processFrame stores the latest NV21 frame and
 * runs the lens's local detectors on it, one task at a time. Results come back through
 * onDetectionResult. Image lenses keep those results until the user taps, while the two code
 * lenses submit them automatically, then wait out a cooldown before submitting again. Both
 * handleTap and automatic submission build a search request, attach a bitmap decoded and rotated
 * from the stored frame, and start it on the session with the lens's configured workflow id.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import it.dralefen.sdk.DralefenSearchRequest;
import it.dralefen.sdk.DralefenSearchTaskListenerAdapter;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.exception.DralefenInvalidSessionException;
import it.dralefen.sdk.exception.DralefenSearchTaskBuilderException;
import it.dralefen.sdk.internal.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

class DralefenLensController extends DralefenSearchTaskListenerAdapter implements LocalDetectorResultListener {

    private final String lensId;
    /**
     * Frame dimensions of the NV21 buffer, used both for detection and for decoding the frame
     * bitmap.
     */
    private final int width;
    private final int height;
    /**
     * Rotation in degrees applied to decoded frame bitmaps; 0 means none.
     */
    private final int displayOrientation;

    /**
     * Injected fields must be public because the injector only reads public fields.
     */
    @DralefenInject
    public Logger logger;

    @DralefenInject
    public DetectorProvider detectorProvider;

    @DralefenInject
    public DralefenLocalDetectionResultsManager localDetectionResultsManager;

    @DralefenInject
    public ConfigHelper configHelper;

    /**
     * Fetched for the lens on the first processFrame call and reused for every later frame.
     */
    private List<DralefenDetector> detectors;

    /**
     * The most recent frame; taps and submissions decode their bitmap from this, not from the
     * frame that was being detected.
     */
    private byte[] frameData;

    private DralefenSession session;

    /**
     * True while a detector task runs; frames arriving meanwhile only replace frameData.
     */
    @VisibleForTesting
    boolean detecting;

    /**
     * When null, getTimeout falls back to three seconds.
     */
    private Long timeoutMillis;

    private List<LocalDetectorTask> detectorTasks;

    /**
     * Wall-clock time of the last automatic submission that started a task; 0 until then, so the
     * first submission is never held back.
     */
    private long lastSubmitTime;

    /**
     * Rejects unknown lens ids with INVALID_LENS before any injection or detector lookup happens.
     */
    static DralefenLensController create(ConfigHelper configHelper, Context context, DralefenSession session, String lensId, int height, int width, int displayOrientation) throws DralefenError {
        if (!configHelper.hasLens(lensId)) {
            throw new DralefenError(DralefenErrorType.INVALID_LENS);
        }

        return new DralefenLensController(context, session, lensId, height, width, displayOrientation);
    }

    @VisibleForTesting
    protected DralefenLensController(Context context, DralefenSession session, String lensId, int height, int width, int displayOrientation) {
        this.session = session;
        this.lensId = lensId;
        this.width = width;
        this.height = height;
        this.displayOrientation = displayOrientation;

        // The module supplies the DetectorProvider; the other fields come from shared instances or
        // no-argument constructors.
        new DralefenInjector(context).withModule(new DralefenLensControllerModule()).inject(this);
    }

    DralefenSession getSession() {
        return session;
    }


    String getLensId() {
        return lensId;
    }

    @Override
    public void onDetectionResult(@Nullable List<DetectorResult> detectorResults) {
        logger.d("Dralefen.Lens", "onLocalDetectorResultsReceived: " + (detectorResults != null ? detectorResults.size() : "empty"));

        if(isImageLens()){
            // Image lenses hold results for the next tap instead of searching immediately; a null
            // list is stored as given.
            localDetectionResultsManager.setResults(detectorResults);
        }else {
            // Code lenses submit immediately unless a submission started within the timeout.
            if(!isRecentlySubmitted()){
                autoSubmitResults(detectorResults);
            }
        }

        // Cleared after handling, so the next processFrame can start a new task.
        detecting = false;
    }

    void cancelDetectorTasks() {
        if (detectorTasks != null) {
            for (LocalDetectorTask task : detectorTasks) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        }
    }

    boolean isImageLens() {
        // Every lens id except the two code lens ids counts as an image lens.
        return !"dralefen.1D".equals(lensId) && !"dralefen.2D".equals(lensId);
    }

    byte[] getFrameData() {
        return frameData;
    }

    void processFrame(final byte[] frameData) {
        this.frameData = frameData;

        if (detectors == null) {
            detectors = detectorProvider.getDetectors(lensId);
        }

        // An empty detector list means no task ever starts, so onDetectionResult is never called
        // for this lens.
        if (!detecting && !detectors.isEmpty()) {
            detecting = true;

            final LocalDetectorTask detectorTask = new LocalDetectorTask(detectors, this, frameData, width, height);

            if (detectorTasks == null) {
                detectorTasks = new ArrayList<>();
            }

            // Earlier tasks have delivered their results once detecting is false, so only the
            // running task is kept for cancelDetectorTasks.
            detectorTasks.clear();
            detectorTasks.add(detectorTask);

            // do detecting
            detectorTask.processFrame();
        }
    }

    /**
     * Stored local results take priority and are sent with the tap anchor. Without them, a request
     * built from the current frame is sent instead. With no frame either, nothing is sent and a
     * warning is logged.
     */
    void handleTap(float x, float y) {
        DralefenSearchRequest request = null;

        try {
            final List<DetectorResult> localDetectionResults = localDetectionResultsManager.getResults();

            if (localDetectionResults != null && !localDetectionResults.isEmpty()) {
                request = buildTapRequestWithResults(localDetectionResults, x, y);
            } else if(frameData != null) {
                request = buildTapRequest(x, y);
            }
        } catch (DralefenSearchTaskBuilderException e) {
            logger.e("Dralefen.Lens", "handleTap: " + x + ", " + y, e);
        }

        if (request != null) {
            final String workflowId = configHelper.getLensWorkflowId(lensId);


            // Without a workflow id for the lens, the tap is dropped silently.
            if (!TextUtils.isEmpty(workflowId)) {
                try {
                    session.startSearchTask(request, workflowId, this);
                } catch (DralefenInvalidSessionException e) {
                    logger.e("Dralefen.Lens", "handleTap: " + x + ", " + y, e);
                }
            }
        } else {
            logger.w("Dralefen.Lens", "handleTap: search request is null");
        }
    }

    /**
     * Time after an automatic submission during which no further results are submitted automatically.
     */
    long getTimeout() {
        // Default is 3 seconds, which is 3000 ms.
        return timeoutMillis != null ? timeoutMillis : TimeUnit.SECONDS.toMillis(3);
    }

    @VisibleForTesting void autoSubmitResults(List<DetectorResult> detectorResults) {
        DralefenSearchRequest request = null;
        if (detectorResults != null && !detectorResults.isEmpty()) {
            try {
                request = buildLocalResultsRequest(detectorResults);
            } catch (DralefenSearchTaskBuilderException e) {
                logger.e("Dralefen.Lens", "automaticallySubmitLocalDetectionResults", e);
            }
        }

        if (request != null) {
            final String workflowId = configHelper.getLensWorkflowId(lensId);

            if (!TextUtils.isEmpty(workflowId)) {
                try {
                    // The cooldown starts only when the session returns a task, so a failed start
                    // does not block the next result.
                    if(session.startSearchTask(request, workflowId, this) != null){
                        lastSubmitTime = System.currentTimeMillis();
                    }
                } catch (DralefenInvalidSessionException e) {
                    logger.e("Dralefen.Lens", "automaticallySubmitLocalDetectionResults", e);
                }
            }
        }
    }

    private Float[] anchorOf(float x, float y) {
        // Tap position packed as a boxed two-element array, x first.
        return new Float[] { x, y };
    }

    private DralefenSearchRequest buildTapRequest(float x, float y) throws DralefenSearchTaskBuilderException {
        DralefenSearchRequest request = null;

        // Returns null when there is no frame to decode, which makes handleTap log a warning.
        if (createFrameBitmap() != null) {
            request = new DralefenSearchRequest.Builder()
                    .anchor(anchorOf(x, y))
                    .bitmap(createFrameBitmap())
                    .searchParameters(session.getDefaultSearchParameters())
                    .build();
        }

        return request;
    }

    private DralefenSearchRequest buildLocalResultsRequest(@NonNull List<DetectorResult> detectorResults) throws DralefenSearchTaskBuilderException {
        final DralefenSearchRequest.Builder builder = new DralefenSearchRequest.Builder();

        // Null entries, empty values and result types other than barcode or image match are
        // skipped; several values of one type are each passed to the builder.
        for (DetectorResult result : detectorResults) {
            if (result != null) {
                final String value = result.getValue();

                if (!TextUtils.isEmpty(value)) {
                    final DetectorResult.DetectorResultType type = result.getType();

                    if (type != null) {
                        switch (type) {
                            case BARCODE:
                                builder.barcode(value);
                                break;
                            case IMAGE_MATCH:
                                builder.imageMatch(value);
                                break;
                        }
                    }
                }
            }
        }

        // The frame bitmap is null when no frame has arrived yet.
        return builder
                .bitmap(createFrameBitmap())
                .searchParameters(session.getDefaultSearchParameters())
                .build();
    }

    private DralefenSearchRequest buildTapRequestWithResults(@NonNull List<DetectorResult> detectorResults, float x, float y) throws DralefenSearchTaskBuilderException {
        // Same collection as buildLocalResultsRequest, with the tap anchor added.
        final DralefenSearchRequest.Builder builder = new DralefenSearchRequest.Builder().anchor(anchorOf(x, y));

        for (DetectorResult result : detectorResults) {
            if (result != null) {
                final String value = result.getValue();

                if (!TextUtils.isEmpty(value)) {
                    final DetectorResult.DetectorResultType type = result.getType();

                    if (type != null) {
                        switch (type) {
                            case BARCODE:
                                builder.barcode(value);
                                break;
                            case IMAGE_MATCH:
                                builder.imageMatch(value);
                                break;
                        }
                    }
                }
            }
        }

        return builder
                .bitmap(createFrameBitmap())
                .searchParameters(session.getDefaultSearchParameters())
                .build();
    }

    private Bitmap createFrameBitmap() {
        Bitmap bitmap = null;

        if (frameData != null) {
            // Works on a copy of the frame bytes, compressing the full frame to JPEG at quality
            // 100 and decoding that into a Bitmap.
            final YuvImage yuvImage = new YuvImage(Arrays.copyOf(frameData, frameData.length), ImageFormat.NV21, width, height, null);
            final Rect rectangle = new Rect(0, 0, width, height);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            yuvImage.compressToJpeg(rectangle, 100, byteArrayOutputStream);

            final byte[] imageRawBytes = byteArrayOutputStream.toByteArray();

            bitmap = BitmapFactory.decodeByteArray(imageRawBytes, 0, imageRawBytes.length);

            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                logger.e("Dralefen.Lens", "getBitmapFromNV21FrameData", e);
            }

            // Rotating by 90 turns a 640x480 frame bitmap into 480x640.
            if (displayOrientation != 0) {
                bitmap = rotateBitmap(bitmap);
            }
        }

        return bitmap;
    }
    
    private Bitmap rotateBitmap(Bitmap bitmap) {
        final Bitmap rotatedImage;

        Matrix matrix = new Matrix();
        matrix.postRotate(displayOrientation);

        // Filtering is on, so the rotated bitmap is smoothed.
        rotatedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotatedImage;
    }

    @VisibleForTesting boolean isRecentlySubmitted() {
        // With a 3000 ms timeout and lastSubmitTime 10000: at 12000, 9000 < 10000 gives true; at
        // 13500, 10500 < 10000 gives false.
        return (System.currentTimeMillis() - getTimeout()) < lastSubmitTime;
    }

}
