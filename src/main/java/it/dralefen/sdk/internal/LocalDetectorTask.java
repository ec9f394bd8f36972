/*
 * Runs every configured detector over one frame off the main thread and hands the merged results
 * to a listener. The constructor captures the frame and injects the logger. processFrame starts
 * the task at most once, doInBackground concatenates each detector's non-empty results, and
 * onPostExecute delivers them.
 */
package it.dralefen.sdk.internal;

import android.os.AsyncTask;

import it.dralefen.sdk.internal.util.Logger;

import java.util.ArrayList;
import java.util.List;

class LocalDetectorTask extends AsyncTask<byte[], Void, List<DetectorResult>> {
    private final List<DralefenDetector> detectors;
    private final LocalDetectorResultListener listener;
    private final byte[] data;
    private final int width;
    private final int height;

    @DralefenInject
    public Logger logger;

    private boolean started;

    LocalDetectorTask(
            List<DralefenDetector> detectors,
            LocalDetectorResultListener listener,
            byte[] data,
            int width,
            int height
    ) {
        this.data = data;
        this.detectors = detectors;
        this.listener = listener;
        this.width = width;
        this.height = height;

        new DralefenInjector().inject(this);
    }

    public void processFrame() {
        logger.d("Dralefen.Detection", "processFrameData");
        // The started flag stops a second execute call, which AsyncTask rejects for a task that
        // has already run.
        if (!started) {
            started = true;
            execute(data);
        }
    }

    @Override
    protected List<DetectorResult> doInBackground(byte[]... data) {
        logger.d("Dralefen.Detection", "doInBackground");
        // Stays null unless some detector returns a non-empty list, and results keep detector
        // order: two hits from the first detector and one from the second give a list of three.
        List<DetectorResult> result = null;
        if (data != null && data.length > 0 && detectors != null) {
            for (DralefenDetector detector : detectors) {
                List<DetectorResult> detectorResult = detector.detect(data[0], width, height);
                if (detectorResult != null && !detectorResult.isEmpty()) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.addAll(detectorResult);
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(List<DetectorResult> result) {
        logger.d("Dralefen.Detection", "onPostExecute");
        // Runs on the main thread, and a null result means no matches, no detectors or no frame
        // data.
        if (listener != null) {
            listener.onDetectionResult(result);
        }
    }
}
