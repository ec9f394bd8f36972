/*
 * Base for the background task that fetches the SDK configuration and reports the outcome to a
 * DralefenInitializationListener. Subclasses supply doInBackground and the execute trigger,
 * reading the descriptor through getDescriptor. onPostExecute then maps the NetworkResponse onto
 * the success or failure callback on the main thread.
 */
package it.dralefen.sdk.internal;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.config.ConfigNetworkDescriptor;

public abstract class DralefenInitializationTask extends AsyncTask<Void, Void, NetworkResponse<Config>> {

    /**
     * Lets DralefenInternalImpl build tasks through a replaceable factory, passing itself as the
     * listener.
     */
    interface Provider{
        DralefenInitializationTask createTask(DralefenInitializationListener listener);
    }

    private final DralefenInitializationListener listener;
    private final ConfigNetworkDescriptor descriptor;

    DralefenInitializationTask(ConfigNetworkDescriptor descriptor, @Nullable DralefenInitializationListener listener) {
        assert descriptor != null;
        this.descriptor = descriptor;
        this.listener = listener;
    }

    abstract void execute();

    protected ConfigNetworkDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    protected void onPostExecute(NetworkResponse<Config> result) {
        if (listener != null) {
            if (result != null
                    && result.isSuccess()
                    && result.getResponse() != null) {
                listener.onDralefenInitialized(result.getResponse());
            } else {
                listener.onDralefenInitializationFailed(new DralefenError(DralefenErrorType.UNEXPECTED_RESPONSE_TYPE));
            }
        }
    }
}
