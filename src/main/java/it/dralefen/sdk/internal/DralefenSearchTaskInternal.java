package it.dralefen.sdk.internal;

import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSearchTaskListener;

/**
 * The session's side of a search task: starting it, with or without a first listener.
 */
public interface DralefenSearchTaskInternal extends DralefenSearchTask {

    void internalStart();

    void internalStart(DralefenSearchTaskListener listener);
}
