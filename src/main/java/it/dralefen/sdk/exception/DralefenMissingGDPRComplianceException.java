/*
 * Checked exception signalling USER_NOT_GDPR_COMPLIANT, code -901, with no details attached.
 */
package it.dralefen.sdk.exception;

public final class DralefenMissingGDPRComplianceException extends DralefenException {
    public DralefenMissingGDPRComplianceException() {
        super(DralefenErrorType.USER_NOT_GDPR_COMPLIANT);
    }
}
