package it.dralefen.sdk;

/**
 * A session listener that does nothing, for callers that override only what they need.
 */
public class DralefenSessionListenerAdapter implements DralefenSessionListener {

    @Override
    public void didPerformDetection(DralefenSession session, DralefenDetectionDescriptor.DralefenBarcodeDetectionDescriptor detectionDescriptor) {
    }

    @Override
    public void onSessionWillStartSearchTask(DralefenSession session, DralefenSearchTask task) {
    }

    @Override
    public void onSessionDidFinishSearchTask(DralefenSession session, DralefenSearchTask task) {
    }
}
