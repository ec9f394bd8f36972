package it.dralefen.sdk.helpers;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenSession;

/**
 * Gives the session that the lens UI searches with; null until the UI has opened one.
 */
public interface DralefenSessionProvider {
    @Nullable
    DralefenSession getSession();
}
