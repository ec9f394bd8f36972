package it.dralefen.sdk.helpers;

import it.dralefen.sdk.DralefenUIDelegate;

/**
 * An activity (or fragment subclass) that supplies the lens fragment's UI delegate.
 */
public interface DralefenUIDelegateProviderInterface {
    DralefenUIDelegate provideDelegate();
}
