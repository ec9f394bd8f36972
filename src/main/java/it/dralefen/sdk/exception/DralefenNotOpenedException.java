/*
 * Signals NOT_OPENED (-105); the String constructor attaches details to the wrapped error, and the
 * no-argument one leaves them null.
 */
package it.dralefen.sdk.exception;

public final class DralefenNotOpenedException extends DralefenException {
    public DralefenNotOpenedException() {
        super(DralefenErrorType.NOT_OPENED);
    }

    public DralefenNotOpenedException(String details) {
        super(new DralefenError(DralefenErrorType.NOT_OPENED, details));
    }
}
