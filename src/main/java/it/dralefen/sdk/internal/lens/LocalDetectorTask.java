/*
 * Runs the given detectors on one frame on an AsyncTask background thread and hands the combined
 * results to the listener in onPostExecute. Each task instance handles exactly one frame, because
 * an AsyncTask can only be executed once.
 */
package it.dralefen.sdk.internal.lens;

import android.os.AsyncTask;

import it.dralefen.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class LocalDetectorTask extends AsyncTask<byte[], Void, List<DetectorResult>> {

    private static final String TAG = "Dralefen.Detection";

    private final List<DralefenDetector> detectors;
    private final LocalDetectorResultListener listener;

    private final byte[] data;
    private final int width;
    private final int height;

    private boolean hasBeenExecuted;

    public LocalDetectorTask(
            List<DralefenDetector> detectors,
            LocalDetectorResultListener listener,
            byte[] data,
            int width,
            int height) {
        this.data = data;
        this.detectors = detectors;
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    public void processFrameData() {
        Logging.getInstance().d(TAG, "processFrameData");

        // This flag makes a second call do nothing; without it, AsyncTask would throw on a second
        // execute.
        if (!hasBeenExecuted) {
            hasBeenExecuted = true;
            execute(data);
        }

    }

    @Override
    protected List<DetectorResult> doInBackground(byte[]... args) {
        Logging.getInstance().d(TAG, "doInBackground");

        List<DetectorResult> combinedResults = null;

        if (args != null && args.length > 0) {

            if (detectors != null) {
                for (DralefenDetector detector : detectors) {
                    List<DetectorResult> results = detector.getDetectorResultsFromFrameData(
                            args[0], width, height);
                    if (results != null && !results.isEmpty()) {
                        if (combinedResults == null) combinedResults = new ArrayList<>();
                        combinedResults.addAll(results);
                    }
                }
            }

        }

        return combinedResults;
    }

    @Override
    protected void onPostExecute(List<DetectorResult> detectorResults) {
        Logging.getInstance().d(TAG, "onPostExecute");
        if (listener != null) {
            listener.onLocalDetectorResultsReceived(detectorResults);
        }
    }
}
