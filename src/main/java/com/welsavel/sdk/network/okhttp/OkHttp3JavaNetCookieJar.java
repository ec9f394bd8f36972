package com.welsavel.sdk.network.okhttp;

import java.net.CookieHandler;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.JavaNetCookieJar;

/**
 * Keeps the client's cookies in a java.net {@link CookieHandler}, through okhttp-urlconnection's
 * JavaNetCookieJar.
 */
public class OkHttp3JavaNetCookieJar implements CookieJar {
    private final JavaNetCookieJar cookieJar;

    public OkHttp3JavaNetCookieJar(CookieHandler cookieHandler) {
        this.cookieJar = new JavaNetCookieJar(cookieHandler);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieJar.saveFromResponse(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieJar.loadForRequest(url);
    }
}
