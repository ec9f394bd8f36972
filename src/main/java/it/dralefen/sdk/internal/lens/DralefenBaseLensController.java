/*
 * Turns camera frames into local detections and searches for one lens, and leaves it to subclasses
 * to decide what happens with detection results. handleNewFrame keeps the latest frame. When no
 * detection is running, it hands that frame to a LocalDetectorTask built from the lens's
 * detectors, passing itself as the result listener. Subclasses receive the results in
 * onLocalDetectorResultsReceived, share the cooldown timestamp and the search-request builders,
 * and must clear detectionInProgress so the next frame can be detected. handleTap builds a search
 * from stored local results or from the last frame and starts it through the session, again with
 * this controller as listener.
 */
package it.dralefen.sdk.internal.lens;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.vision.barcode.Barcode;

import it.dralefen.sdk.DralefenSearchRequest;
import it.dralefen.sdk.DralefenSearchTaskListenerAdapter;
import it.dralefen.sdk.exception.DralefenInvalidSessionException;
import it.dralefen.sdk.exception.DralefenSearchTaskBuilderException;
import it.dralefen.sdk.internal.BitmapUtils;
import it.dralefen.sdk.internal.DralefenDetectionDescriptorFactory;
import it.dralefen.sdk.internal.DralefenDetectionDescriptorFactoryImpl;
import it.dralefen.sdk.internal.DralefenLocalDetectionResultsManager;
import it.dralefen.sdk.internal.DralefenSessionInternal;
import it.dralefen.sdk.internal.DralefenTrackingAnimationDelegate;
import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;

public abstract class DralefenBaseLensController extends DralefenSearchTaskListenerAdapter implements LocalDetectorResultListener {

    protected static final String TAG = "Dralefen.Lens";
    /**
     * Length of the detection cooldown window in milliseconds, used by getCooldownMs when no
     * cooldown override is set.
     */
    private static final long DEFAULT_COOLDOWN_MS = 3000;

    protected final String lensId;
    protected final DralefenSessionInternal session;
    protected final int height;
    protected final int width;
    protected final int displayOrientation;

    protected final DralefenLocalDetectionResultsManager localDetectionResultsManager;
    protected final LocalDetectorNotificationController localDetectorNotificationController;
    /**
     * Epoch milliseconds at which a subclass last acted on results; it is zero until then, so no
     * cooldown is active at start.
     */
    protected long detectionCooldownTimestamp;
    protected DralefenTrackingAnimationDelegate trackingDelegate;

    // helpers
    private final BitmapUtils bitmapUtils = new BitmapUtils();
    private final DralefenDetectionDescriptorFactory detectionDescriptorFactory = new DralefenDetectionDescriptorFactoryImpl();

    /**
     * Most recent frame passed to handleNewFrame, stored even while a detection is running, so
     * taps and search requests use the newest frame rather than the one being detected.
     */
    private byte[] data;
    /**
     * Fetched from detectorFactory on the first frame and reused for every later frame of this
     * lens.
     */
    private List<DralefenDetector> detectors;
    private final DetectorFactory detectorFactory;
    /**
     * Holds at most the one task most recently started, so that destroy can cancel it.
     */
    private List<LocalDetectorTask> localDetectorTasks;

    /**
     * Set when a task is started and cleared by the subclass result callbacks; while it is set,
     * new frames are stored but not detected.
     */
    @VisibleForTesting
    boolean detectionInProgress;
    private Long cooldown;

    /**
     * Note the parameter order: height comes before width, while LocalDetectorTask and the bitmap
     * helper take width before height.
     */
    @VisibleForTesting
    protected DralefenBaseLensController(String lensId,
                                      DralefenSessionInternal session,
                                      DetectorFactory detectorFactory,
                                      DralefenLocalDetectionResultsManager localDetectionResultsManager,
                                      LocalDetectorNotificationController localDetectorNotificationController,
                                      int height,
                                      int width,
                                      int displayOrientation,
                                      @Nullable DralefenTrackingAnimationDelegate dralefenTrackingAnimationDelegate) {
        this.session = session;
        this.lensId = lensId;
        this.detectorFactory = detectorFactory;
        this.localDetectionResultsManager = localDetectionResultsManager;
        this.localDetectorNotificationController = localDetectorNotificationController;
        this.height = height;
        this.width = width;
        this.displayOrientation = displayOrientation;
        this.trackingDelegate = dralefenTrackingAnimationDelegate;
    }

    public DralefenSessionInternal getSession() {
        return session;
    }

    public String getLensId() {
        return lensId;
    }

    /**
     * Calls cancel(true) on each non-null tracked task; does nothing if no frame has started a
     * task yet, because the list is created lazily.
     */
    public void destroy() {
        if (localDetectorTasks != null) {
            for (LocalDetectorTask localDetectorTask : localDetectorTasks) {
                if (localDetectorTask != null) {
                    localDetectorTask.cancel(true);
                }
            }
        }
    }

    /**
     * Whether this lens handles tap events.
     *
     * @return False for the 1D and 2D lenses, true otherwise
     */
    public boolean doesLensAcceptTapEvents() {
        return !"dralefen.1D".equals(lensId) && !"dralefen.2D".equals(lensId);
    }

    public byte[] getLastFrameData() {
        return data;
    }

    /**
     * Stores the frame first, then starts detection only if none is in progress and the lens has
     * at least one detector; with an empty detector list no task is created and
     * detectionInProgress stays false.
     */
    public void handleNewFrame(byte[] data) {
        this.data = data;
        if (detectors == null) {
            detectors = detectorFactory.getDetectors(lensId);
        }
        if (!detectionInProgress) {
            if (!detectors.isEmpty()) {
                detectionInProgress = true;
                LocalDetectorTask localDetectorTask = new LocalDetectorTask(detectors, this, data, width, height);
                if (localDetectorTasks == null) {
                    localDetectorTasks = new ArrayList<>();
                }
                // The previous task has delivered its results, so only the new one is kept.
                localDetectorTasks.clear();
                localDetectorTasks.add(localDetectorTask);
                localDetectorTask.processFrameData();
            }
        }
    }

    /**
     * Prefers the stored local results and builds a request anchored at the tap point; with no
     * results it falls back to decoding the last frame, and with neither it logs a warning. A
     * builder failure is logged and also ends in that warning. The search starts only when the
     * lens maps to a non-empty workflow ID.
     */
    public void handleTap(float x, float y) {
        DralefenSearchRequest searchRequest = null;
        try {
            List<DetectorResult> results = localDetectionResultsManager.getCurrentResults();
            if (results != null && !results.isEmpty()) {
                searchRequest = buildTapSearchRequest(results, x, y);
            } else if (data != null) {
                searchRequest = buildFrameSearchRequest(x, y);
            }
        } catch (DralefenSearchTaskBuilderException e) {
            Logging.getInstance().e(TAG, "handleTap: " + x + ", " + y, e);
        }
        if (searchRequest != null) {
            String workflowId = session.getConfigHelper().getWorkflowIdFromLensId(lensId);
            if (!TextUtils.isEmpty(workflowId)) {
                try {
                    session.startSearchTask(searchRequest, workflowId, this);
                } catch (DralefenInvalidSessionException e) {
                    Logging.getInstance().e(TAG, "handleTap: " + x + ", " + y, e);
                }
            }
        } else {
            Logging.getInstance().w(TAG, "handleTap: search request is null");
        }
    }

    long getCooldownMs() {
        if (cooldown != null) {
            return cooldown;
        } else {
            return DEFAULT_COOLDOWN_MS;
        }
    }

    private Float[] createAnchor(float x, float y) {
        return new Float[]{x, y};
    }

    /**
     * Returns null when the frame cannot be decoded into a bitmap, which makes handleTap log its
     * warning; otherwise the request carries the tap anchor, the bitmap and session search
     * parameters derived from both.
     */
    private DralefenSearchRequest buildFrameSearchRequest(float x, float y) throws DralefenSearchTaskBuilderException {
        DralefenSearchRequest searchRequest = null;
        Bitmap bitmap = bitmapUtils.getBitmapFromNV21FrameData(data, width, height, displayOrientation);

        if (bitmap != null) {
            Float[] anchor = createAnchor(x, y);

            DralefenSearchRequest.Builder builder = new DralefenSearchRequest.Builder()
                    .anchor(anchor)
                    .bitmap(bitmap)
                    .searchParameters(session.getSearchParametersForInternallyCreatedSearchRequest(bitmap, anchor));

            searchRequest = builder.build();
        }

        return searchRequest;
    }

    /**
     * Used for automatically submitted searches: collects barcode display values and image-match
     * strings, skipping null entries, entries without a type and any other type, then adds the
     * decoded last frame with no anchor.
     */
    protected DralefenSearchRequest buildSearchRequest(List<DetectorResult> results) throws DralefenSearchTaskBuilderException {

        DralefenSearchRequest.Builder builder = new DralefenSearchRequest.Builder();
        for (DetectorResult result : results) {
            if ((result == null) || (result.getDetectorType() == null)) {
                continue;
            }
            switch (result.getDetectorType()) {
                case BARCODE:
                    builder.barcode(((Barcode) result.getValue()).displayValue);
                    break;
                case IMAGE_MATCH:
                    builder.imageMatch((String) result.getValue());
                    break;
            }
        }

        Bitmap bitmap = bitmapUtils.getBitmapFromNV21FrameData(data, width, height, displayOrientation);
        builder.bitmap(bitmap).searchParameters(session.getSearchParametersForInternallyCreatedSearchRequest(bitmap, null));

        return builder.build();
    }

    /**
     * Same result collection as buildSearchRequest, plus the tap point as a two-element {x, y}
     * anchor, which is also passed to the session when deriving search parameters.
     */
    private DralefenSearchRequest buildTapSearchRequest(List<DetectorResult> results, float x, float y) throws DralefenSearchTaskBuilderException {
        DralefenSearchRequest.Builder builder = new DralefenSearchRequest.Builder();

        for (DetectorResult result : results) {
            if ((result == null) || (result.getDetectorType() == null)) {
                continue;
            }
            switch (result.getDetectorType()) {
                case BARCODE:
                    builder.barcode(((Barcode) result.getValue()).displayValue);
                    break;
                case IMAGE_MATCH:
                    builder.imageMatch((String) result.getValue());
                    break;
            }
        }

        Float[] anchor = createAnchor(x, y);

        Bitmap bitmap = bitmapUtils.getBitmapFromNV21FrameData(data, width, height, displayOrientation);

        builder.anchor(anchor).bitmap(bitmap).searchParameters(session.getSearchParametersForInternallyCreatedSearchRequest(bitmap, anchor));

        return builder.build();
    }

    /**
     * True while fewer than getCooldownMs milliseconds have passed since
     * detectionCooldownTimestamp; with the default 3000 and a timestamp of 10000, a call at 12000
     * gives 9000 < 10000 (in cooldown), and a call at 13500 gives 10500 < 10000 (not in cooldown).
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    boolean isInDetectionCooldown() {
        return (System.currentTimeMillis() - getCooldownMs()) < detectionCooldownTimestamp;
    }

    /**
     * Only barcode results reach session listeners, each converted to a detection descriptor; null
     * entries are skipped and other result types are ignored.
     */
    protected void forwardDetectorResultsToListeners(List<DetectorResult> detectorResults) {
        for (DetectorResult detectorResult : detectorResults) {
            if (detectorResult == null) {
                continue;
            }
            switch (detectorResult.getDetectorType()) {
                case BARCODE:
                    session.forwardDetectionToRegisteredListeners(detectionDescriptorFactory.create((Barcode) detectorResult.getValue()));
                    break;
            }
        }
    }
}
