package it.dralefen.sdk.helpers;

import it.dralefen.sdk.DralefenActivityDelegate;

/**
 * Supplies a DralefenActivityDelegate through provideDelegate; it declares nothing else.
 */
public interface DralefenActivityDelegateProviderInterface {
    DralefenActivityDelegate provideDelegate();
}
