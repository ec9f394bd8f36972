/*
 * Checked exception that wraps a DralefenError; callers reach the type, code and details through
 * getUnderlyingError. The type constructor builds that error itself, with no details.
 */
package it.dralefen.sdk.exception;

public class DralefenException extends Exception {

    private final DralefenError underlyingError;

    public DralefenException(DralefenErrorType type) {
        underlyingError = new DralefenError(type);
    }

    public DralefenException(DralefenError underlyingError) {
        this.underlyingError = underlyingError;
    }

    private DralefenException() {
        underlyingError = null;
    }

    public DralefenError getUnderlyingError() {
        return underlyingError;
    }
}
