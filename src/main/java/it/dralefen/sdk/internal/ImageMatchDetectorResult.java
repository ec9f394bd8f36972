/*
 * Carries an image match as raw JSON text stamped with its creation time. Equality compares that
 * text exactly, so the same match formatted differently never counts as equal.
 */
package it.dralefen.sdk.internal;

class ImageMatchDetectorResult extends DetectorResult {

    private final String json;

    ImageMatchDetectorResult(String json) {
        super(System.currentTimeMillis());
        this.json = json;
    }

    @Override
    DetectorResultType getType() {
        return DetectorResultType.IMAGE_MATCH;
    }

    @Override
    String getValue() {
        return json;
    }

}
