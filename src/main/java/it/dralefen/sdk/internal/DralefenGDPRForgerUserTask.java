/*
 * Runs FingerprintNetworkClient.deleteUser for one fingerprint on a background thread and passes
 * the outcome to the completion handler on the main thread. A true result gives a null error, and
 * false gives a DralefenError of type UNKNOWN.
 */
package it.dralefen.sdk.internal;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenCompletionHandler;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;

/**
 * Class to delete user's Dralefen-generated data
 * Notify the app when finished
 */
public class DralefenGDPRForgerUserTask extends AsyncTask<Void, Void, Boolean> {

    private final String fingerprint;
    private final FingerprintNetworkClient client;
    private final DralefenCompletionHandler listener;

    DralefenGDPRForgerUserTask(
        String fingerprint,
        FingerprintNetworkClient client,
        @Nullable DralefenCompletionHandler listener)
    {
        assert fingerprint != null;
        assert client != null;

        this.fingerprint = fingerprint;
        this.client = client;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return client.deleteUser(fingerprint);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With no listener the result is simply dropped, but the deletion request itself has
        // already run.
        if (listener != null) {
            if (result) {
                listener.onCompletion(null);

            } else {
                DralefenError error = new DralefenError(DralefenErrorType.UNKNOWN);
                listener.onCompletion(error);
            }
        }
    }
}
