package it.dralefen.sdk;

/**
 * Follows a session: the barcodes its scanners detect, and the search tasks it starts and ends.
 */
public interface DralefenSessionListener {

    void didPerformDetection(DralefenSession session, DralefenDetectionDescriptor.DralefenBarcodeDetectionDescriptor detectionDescriptor);

    void onSessionWillStartSearchTask(DralefenSession session, DralefenSearchTask task);

    void onSessionDidFinishSearchTask(DralefenSession session, DralefenSearchTask task);
}
