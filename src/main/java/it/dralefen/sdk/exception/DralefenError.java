/*
 * Carries an error kind from DralefenErrorType, an optional details string and an optional cause;
 * in each constructor the message comes from the type.
 */
package it.dralefen.sdk.exception;

/**
 * Extends Error, so it is unchecked. DralefenException wraps it.
 */
public final class DralefenError extends Error {

    private final DralefenErrorType type;
    /**
     * Null when the one-argument constructor is used.
     */
    private String details;

    public DralefenError(DralefenErrorType type, String details, Throwable cause) {
        super(type.getMessage(), cause);
        this.type = type;
        this.details = details;
    }

    public DralefenError(DralefenErrorType type, String details) {
        super(type.getMessage());
        this.type = type;
        this.details = details;
    }

    public DralefenError(DralefenErrorType type) {
        super(type.getMessage());
        this.type = type;
    }

    /**
     * Returns the numeric code of the type, for example -105 for NOT_OPENED.
     */
    public int getErrorCode() {
        return type != null ? type.getCode() : 0;
    }

    public DralefenErrorType getType() {
        return type;
    }

    public String getDetails() {
        return details;
    }
}
