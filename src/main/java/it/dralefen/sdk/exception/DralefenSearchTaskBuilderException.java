/*
 * Reports OPERATION_COULD_NOT_BE_COMPLETED (-101) with a fixed details text about missing image
 * data; the second constructor also keeps the given exception as the error's cause.
 */
package it.dralefen.sdk.exception;

public final class DralefenSearchTaskBuilderException extends DralefenException {

    private static final String DETAILS = "In order to build a DralefenSearchRequest request, valid image data must be provided.";

    public DralefenSearchTaskBuilderException() {
        super(new DralefenError(DralefenErrorType.OPERATION_COULD_NOT_BE_COMPLETED, DETAILS));
    }

    public DralefenSearchTaskBuilderException(Exception e) {
        super(new DralefenError(DralefenErrorType.OPERATION_COULD_NOT_BE_COMPLETED, DETAILS, e));
    }
}
