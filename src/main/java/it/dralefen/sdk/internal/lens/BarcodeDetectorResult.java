/*
 * Wraps one detected barcode as a detector result, stamped with the time it is created. The
 * barcode's integer corner points become float points in the shared corners field. Two results are
 * equal when their barcodes' display values match, whatever their corners or timestamps.
 */
package it.dralefen.sdk.internal.lens;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeDetectorResult extends DetectorResult<Barcode> {

    private Barcode barcode;

    public BarcodeDetectorResult(Barcode barcode) {
        super(System.currentTimeMillis(), toPointFs(barcode.cornerPoints));
        this.barcode = barcode;
    }

    @Override
    public DetectorResultType getDetectorType() {
        return DetectorResultType.BARCODE;
    }

    @Override
    public Barcode getValue() {
        return barcode;
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof BarcodeDetectorResult &&
                (barcode.displayValue.equals(((BarcodeDetectorResult) object).getValue().displayValue)));
    }


    /**
     * Returns null for null input; otherwise one PointF per Point, in the same order.
     */
    private static PointF[] toPointFs(Point[] points) {
        if (points == null) return null;
        final PointF[] pointFs = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            pointFs[i] = new PointF(point.x, point.y);
        }
        return pointFs;
    }
}
