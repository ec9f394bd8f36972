/*
 * Lazily created singleton that hands out OkHttp connection configs. createConnectionConfig
 * returns a new anonymous subclass on every call. Its buildHttpClient only calls the base class,
 * so clients get the builder setup of OkHttpConnectionConfig unchanged.
 */
package com.obrito.plugin;

import com.welsavel.sdk.network.okhttp.OkHttpConnectionConfig;

import okhttp3.OkHttpClient;

/**
 * This class provides the OkHttp connection configuration.
 */
public class HttpConfigProvider {

    // =============================================================================================
    // Singleton
    // =============================================================================================

    private static HttpConfigProvider instance;


    private HttpConfigProvider() { }


    public static HttpConfigProvider getInstance() {
        // The first call creates the instance and later calls return that same object.
        if (instance == null) {
            instance = new HttpConfigProvider();
        }
        return instance;
    }

    // =============================================================================================
    // Connection configuration
    // =============================================================================================

    public OkHttpConnectionConfig createConnectionConfig() {
        // Nothing is cached; each caller gets its own config object.
        return new OkHttpConnectionConfig() {

            @Override
            public void buildHttpClient(OkHttpClient.Builder builder) {
                super.buildHttpClient(builder);
            }
        };
    }
}
