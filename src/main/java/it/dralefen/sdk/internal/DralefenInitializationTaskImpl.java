/*
 * Concrete initialization task: on a pool thread it asks a ConfigNetworkClient, built from the
 * descriptor and ConfigManager, for the configuration, and the base class delivers the result to
 * the listener.
 */
package it.dralefen.sdk.internal;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.config.ConfigNetworkClient;
import it.dralefen.sdk.internal.config.ConfigNetworkDescriptor;

public class DralefenInitializationTaskImpl extends DralefenInitializationTask {

    private final ConfigManager configManager;

    DralefenInitializationTaskImpl(ConfigNetworkDescriptor descriptor, ConfigManager configManager,
                                @Nullable DralefenInitializationListener listener) {
        super(descriptor, listener);
        assert configManager != null;
        this.configManager = configManager;
    }

    @Override
    protected NetworkResponse<Config> doInBackground(Void... params) {
        return new ConfigNetworkClient(getDescriptor(), configManager).getConfig();
    }

    @Override
    void execute() {
        // Uses the shared thread pool executor rather than the default serial executor, so this
        // fetch doesn't wait behind other AsyncTasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
