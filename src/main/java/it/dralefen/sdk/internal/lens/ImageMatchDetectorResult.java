/*
 * Image match detection whose value is the given json string, with the supplied corner points. Two
 * results are equal when their json strings are equal, whatever their corners or timestamps.
 */
package it.dralefen.sdk.internal.lens;

import android.graphics.PointF;

public class ImageMatchDetectorResult extends DetectorResult<String> {

    private final String json;

    public ImageMatchDetectorResult(String json, PointF[] pointFs) {
        super(System.currentTimeMillis(), pointFs);
        this.json = json;
    }

    @Override
    public DetectorResultType getDetectorType() {
        return DetectorResultType.IMAGE_MATCH;
    }

    @Override
    public String getValue() {
        return json;
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof ImageMatchDetectorResult &&
                (json.equals(((ImageMatchDetectorResult) object).getValue())));
    }
}
