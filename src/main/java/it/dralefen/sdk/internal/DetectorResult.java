/*
 * Base for detector outputs that carries a creation timestamp and a type; equality depends on the
 * value alone.
 */
package it.dralefen.sdk.internal;

abstract class DetectorResult {

    private final long timestamp;

    enum DetectorResultType {
        BARCODE, IMAGE_MATCH
    }

    DetectorResult(long timestamp) {
        this.timestamp = timestamp;
    }

    abstract DetectorResultType getType();

    abstract String getValue();

    long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        // Type and timestamp are ignored, so a barcode result and an image match result that both
        // have the value "123" are equal. A null value equals nothing, not even itself.
        if (!(obj instanceof DetectorResult)) {
            return false;
        }
        DetectorResult that = (DetectorResult) obj;
        String thatValue = that.getValue();
        return (thatValue != null) && thatValue.equals(this.getValue());
    }
}
