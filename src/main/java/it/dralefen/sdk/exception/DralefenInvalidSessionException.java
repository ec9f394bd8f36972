/*
 * Checked exception whose wrapped error has type INVALID_SESSION, code -107.
 */
package it.dralefen.sdk.exception;

public final class DralefenInvalidSessionException extends DralefenException {
    public DralefenInvalidSessionException() {
        super(DralefenErrorType.INVALID_SESSION);
    }
}
