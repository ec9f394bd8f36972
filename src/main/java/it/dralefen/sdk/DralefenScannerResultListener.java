/*
 * Deprecated callback receiving a DralefenSearchResponse along with the barcode string.
 */
package it.dralefen.sdk;

@Deprecated
public interface DralefenScannerResultListener {
    @Deprecated
    void onDralefenScannerResult(DralefenSearchResponse result, String barcode);
}
