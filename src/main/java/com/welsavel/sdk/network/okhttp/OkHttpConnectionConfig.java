/*
 * Builds a single OkHttpClient at construction, with 60-second connect, read and write timeouts
 * and a cookie jar backed by a java.net CookieManager that accepts all cookies. The constructor
 * calls buildHttpClient, so a subclass can add settings by overriding it and calling super first.
 * Such an override runs before the subclass's own field initializers.
 */
package com.welsavel.sdk.network.okhttp;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/***
 * The class OkHttpConnectionConfig
 * <p/>
 * This holds okHttp configuration to create network calls
 *
 */
@SuppressWarnings("unused")
public class OkHttpConnectionConfig {
    /**
     * Assigned inside buildHttpClient, so it is set only after the constructor has run that
     * method.
     */
    protected CookieJar cookieJar;
    private final OkHttpClient httpClient;

    public OkHttpConnectionConfig() {

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        buildHttpClient(builder);

        this.httpClient = builder.build();
    }

    public void buildHttpClient(final OkHttpClient.Builder builder)  {

        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        cookieJar = new OkHttp3JavaNetCookieJar(cookieManager);

        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);

        builder.cookieJar(cookieJar);
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }
}
