/*
 * Builds the server config the SDK uses, picking the host and protocol pair for staging or
 * production. The public constructor always selects production, and the one that takes an
 * environment is for tests. A null environment falls back to production, as does the default
 * switch branch. getBaseUrl always uses the production constants and ignores any instance's
 * environment.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.DralefenEnvironment;
import it.dralefen.sdk.DralefenServerConfig;

/**
 * Maps a DralefenEnvironment to the Forge host and protocol. Unknown values are treated as
 * production.
 */
public class ServerConfigBuilder {
    // Production Forge info.
    private static final String PROD_FORGE_HOST = "api.vendor.example";
    private static final String PROD_FORGE_PROTOCOL = "https";

    // Staging Forge info.
    private static final String STAGING_FORGE_HOST = "staging-api.vendor.example";
    private static final String STAGING_FORGE_PROTOCOL = "https";

    @Nullable
    private final DralefenEnvironment environment;

    public ServerConfigBuilder() {
        this.environment = DralefenEnvironment.PRODUCTION;
    }

    @VisibleForTesting
    public ServerConfigBuilder(@Nullable DralefenEnvironment environment) {
        this.environment = environment;
    }

    public DralefenServerConfig build() {
        // A switch on a null enum would throw a NullPointerException, so null is mapped to
        // PRODUCTION before the switch runs.
        switch (environment != null ? environment : DralefenEnvironment.PRODUCTION) {
            case STAGING:
                return stagingConfig();
            case PRODUCTION:
            default:
                return productionConfig();
        }
    }

    private DralefenServerConfig productionConfig() {
        return new DralefenServerConfig(PROD_FORGE_HOST, PROD_FORGE_PROTOCOL);
    }

    private DralefenServerConfig stagingConfig() {
        return new DralefenServerConfig(STAGING_FORGE_HOST, STAGING_FORGE_PROTOCOL);
    }

    /**
     * This is static, so it cannot see the environment and returns the production base URL even
     * for a staging builder.
     */
    static String getBaseUrl() {
        return PROD_FORGE_PROTOCOL + "://" + PROD_FORGE_HOST;
    }
}
