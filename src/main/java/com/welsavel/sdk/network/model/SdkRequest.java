package com.welsavel.sdk.network.model;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * A request to the SDK's API with its elements, made in the background with a callback or read
 * in a blocking call.
 *
 * @param <R> the response type
 */
public interface SdkRequest<R extends SdkResponse> {
    void setInfoPacket();

    void setInfoPacketFields(Context cxt, Map<String, Object> infoMap);

    String getRequestUrl();

    String getRequestType();

    Future<R> make(Context cxt, SdkRequestCallback<R> callback);

    Future<R> make(Context cxt, HttpMethod preferredHttpMethod, SdkRequestCallback<R> callback);

    void makeAndWait(Context cxt, SdkRequestCallback<R> callback);

    void makeAndWait(Context cxt, HttpMethod preferredHttpMethod, SdkRequestCallback<R> callback);

    R getResponse(Context cxt) throws Exception;

    R getResponse(Context cxt, HttpMethod preferredHttpMethod) throws Exception;

    void addElement(String key, String... values);

    void addElement(String key, List<Object> list);

    void addElement(String key, Map<String, Object> hashmap);

    void addElement(String key, Boolean value);

    void addElement(String key, Number value);

    void addElement(String key, Character value);

    void addElement(String key, String value);

    void onConfigureTrustManager(Context cxt);

    byte[] getOutgoingPayload();

    String getRequestRestUrl();

    boolean makeSecureRequest();

    boolean isOutgoingRequestValid(HttpMethod preferredHttpMethod);
}
