/*
 * Builds the DralefenInternal implementation, using the given server config when present and
 * otherwise one built by ServerConfigBuilder from the environment.
 */
package it.dralefen.sdk.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenEnvironment;
import it.dralefen.sdk.DralefenServerConfig;

public class DralefenInternalFactory {
    public DralefenInternal createDralefenInternal(Context context,
                                             @Nullable DralefenEnvironment environment,
                                             @Nullable DralefenServerConfig serverConfig) {
        // An explicit serverConfig wins, and environment is then ignored.
        DralefenServerConfig config = serverConfig != null ? serverConfig
                                                        : new ServerConfigBuilder(environment).build();
        return new DralefenInternalImpl(context, config);
    }
}
