/*
 * Runs one HTTP request synchronously through OkHttp and hands back the response body stream and
 * headers. The constructor takes its client from the connection config of the request's sdk, and
 * that config must be an OkHttpConnectionConfig. A caller must call addRequest before
 * blockAndGetStream. The call and response are kept in fields so that cancel can abort a call in
 * flight and close can release the response after the stream has been read. The nested Builder
 * creates a new connection for each request.
 */
package com.welsavel.sdk.network.okhttp;

import android.text.TextUtils;

import com.welsavel.sdk.GpNetwork;
import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.SdkNetworkException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/***
 * The class OkHttpConnection
 * <p/>
 * This uses okHttp to create connections and handle simple post and get calls
 *
 */
public class OkHttpConnection<T> implements GpNetwork.ConnectionApi<T> {

    /**
     * Media type used for a POST body when the request gives no content type.
     */
    private static final MediaType CONTENT_TYPE = MediaType.parse("text/plain");
    private final OkHttpClient httpClient;
    /**
     * Set by addRequest and dereferenced in blockAndGetStream, so it must be set before that call.
     */
    private GpRequest<T> request = null;
    /**
     * Kept so that cancel, which may run on another thread, can reach the call while execute
     * blocks.
     */
    private Call okCall = null;
    /**
     * Kept so that close can release the connection after the caller has consumed the body stream.
     */
    private Response okResp = null;

    /***
     * OkHttp
     *
     * @param connRequest - GpRequest whose sdk supplies the connection configuration
     */
    public OkHttpConnection(GpRequest<T> connRequest) {
        final OkHttpConnectionConfig config = getConnectionConfig(connRequest);
        this.httpClient = config.getHttpClient();
        if (httpClient == null) {
            throw new IllegalStateException("Http client is null");
        }
    }

    private OkHttpConnectionConfig getConnectionConfig(GpRequest<T> connRequest) {

        Object connectionConfig = connRequest.getSdk().getConnectionConfig();
        // Any other config type, or none at all, is rejected, because only OkHttpConnectionConfig
        // supplies the client.
        if (connectionConfig == null || !(connectionConfig instanceof OkHttpConnectionConfig)) {
            throw new IllegalArgumentException("Can not create connection without a valid Configuration");
        }
        return (OkHttpConnectionConfig) connectionConfig;
    }

    @Override
    public void addRequest(GpRequest<T> request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        // Read into a local so the null check and the cancel act on the same value even if the
        // field changes in between.
        Call okCall = this.okCall;
        if (okCall != null) {
            okCall.cancel();
        }
    }

    @Override
    public GpNetworkResponse blockAndGetStream() throws SdkNetworkException {

        try {
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(request.getUrl());

            Map<String, List<String>> headers = request.getOutGoingHeaders();
            // addHeader appends rather than replaces, so each value in a list becomes its own
            // header line; for example "Accept" mapped to ["a","b"] sends two Accept headers.
            if (!headers.isEmpty()) {
                for (Map.Entry<String, List<String>> nvPair : headers.entrySet()) {
                    for (String val : nvPair.getValue()) {
                        reqBuilder.addHeader(nvPair.getKey(), val);
                    }
                }
            }

            // Only POST gets a body; any other method type leaves the builder on OkHttp's default
            // GET.
            if (request.getMethodType() == GpRequest.MethodType.POST) {

                String specifiedContentType = request.getContentType();
                // A null or empty content type falls back to text/plain.
                reqBuilder.post(RequestBody.create((!TextUtils.isEmpty(specifiedContentType) ?
                                MediaType.parse(specifiedContentType) : CONTENT_TYPE),
                        request.getOutgoingPayload()));
            }

            Request okRequest = reqBuilder.build();

            okCall = httpClient.newCall(okRequest);

            // Blocks the calling thread until the response headers arrive or the call is
            // cancelled.
            okResp = okCall.execute();

            // The body stream stays open after return, so the caller must call close to release
            // okResp; toMultimap keeps repeated headers as lists.
            return new GpNetworkResponse(okResp.body().byteStream(), okResp.headers().toMultimap());

        } catch (Throwable e) {
            e.printStackTrace();
            throw new SdkNetworkException(e);
        }
    }

    @Override
    public void close() throws IOException {
        // Read into a local for the same reason as in cancel.
        Response okResp = this.okResp;
        if (okResp != null) {
            okResp.close();
        }
    }

    public static class Builder<R> implements GpNetwork.ConnectionBuilder<R> {
        @Override
        public GpNetwork.ConnectionApi buildConnection(GpRequest<R> request) {
            return new OkHttpConnection<>(request);
        }
    }
}
