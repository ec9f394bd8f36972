package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenGDPRComplianceManager;

/**
 * The SDK's side of consent: whether it may run and record analytics for this user.
 */
public interface DralefenGDPRComplianceManagerInternal extends DralefenGDPRComplianceManager {

    boolean isGDPRCompliant();
}
