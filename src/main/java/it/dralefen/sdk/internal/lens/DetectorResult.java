/*
 * Base for a single detection: it holds the creation timestamp and optional corner points, and
 * subclasses supply the result type and the value. equals is redeclared abstract, so each subclass
 * must define its own equality.
 */
package it.dralefen.sdk.internal.lens;

import android.graphics.PointF;

public abstract class DetectorResult<T> {

    private final long timestamp;
    protected PointF[] corners;

    DetectorResult(long timestamp, PointF[] corners) {
        this.timestamp = timestamp;
        this.corners = corners;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public PointF[] getCorners() {
        return corners;
    }

    public abstract DetectorResultType getDetectorType();

    public abstract T getValue();

    /**
     * toString returns each constant's label, such as "imageMatch", not the constant name.
     */
    public enum DetectorResultType {
        BARCODE("barcode"),
        IMAGE_MATCH("imageMatch");

        private final String text;

        DetectorResultType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    public abstract boolean equals(Object object);
}
