/*
 * Adapts a vision Barcode to DetectorResult, stamped with its creation time. Its value is the
 * barcode's displayValue, or null without a barcode, and DetectorResult.equals never matches a
 * null value.
 */
package it.dralefen.sdk.internal;

import com.google.android.gms.vision.barcode.Barcode;

class BarcodeDetectorResult extends DetectorResult {

    private Barcode barcode;

    BarcodeDetectorResult(Barcode barcode) {
        super(System.currentTimeMillis());
        this.barcode = barcode;
    }

    @Override
    DetectorResultType getType() {
        return DetectorResultType.BARCODE;
    }

    @Override
    String getValue() {
        return barcode != null ? barcode.displayValue : null;
    }

}
