/*
 * Base for HTTP clients that build a URL from the descriptor's base URL plus an endpoint,
 * optionally with query parameters, and open a connection with a JSON content type, 5-second
 * timeouts and account id, API key and SDK version headers taken from ConfigManager. GET, POST and
 * DELETE come in two forms. The int forms read and log the body, then return the status code. The
 * NetworkResponse forms pass the success body to a deserializer and keep the error body. Every
 * request disconnects once its body has been read.
 */
package it.dralefen.sdk.internal;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.util.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseNetworkClient {

    protected static final int INVALID_RESPONSE_CODE = -1;

    private static final String TAG = "Dralefen.Net";
    /**
     * Appended to the version sent in the dralefen-sdk-version header.
     */
    private static final String SDK_VERSION_PLATFORM_SUFFIX = " (Android)";

    private static final String METHOD_TYPE_GET = "GET";
    private static final String METHOD_TYPE_DELETE = "DELETE";
    private static final String METHOD_TYPE_POST = "POST";

    protected final BaseNetworkDescriptor descriptor;
    protected final ConfigManager configManager;

    public BaseNetworkClient(@NonNull BaseNetworkDescriptor descriptor, @NonNull ConfigManager configManager) {
        assert (descriptor != null);
        assert(configManager != null);

        this.descriptor = descriptor;
        this.configManager = configManager;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public String getBaseUrl() {
        // Null-checked because the constructor's asserts only run when assertions are enabled.
        return (descriptor != null ? descriptor.getBaseUrl() : null);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public URL buildRequestUrl(String endpoint) throws MalformedURLException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getBaseUrl());
        stringBuilder.append(endpoint);
        return new URL(stringBuilder.toString());
    }

    protected URL buildRequestUrl(String endpoint, @Nullable Map<String,String> queryParams) throws MalformedURLException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getBaseUrl());
        stringBuilder.append(endpoint);

        // Uri.Builder percent-encodes each key and value, so {"q": "a b"} appends "?q=a%20b".
        // Parameters follow the map's iteration order.
        Uri.Builder uriBuilder = Uri.parse(stringBuilder.toString()).buildUpon();

        if (queryParams != null) {
            Iterator<String> iterator = queryParams.keySet().iterator();
            while(iterator.hasNext()) {
                String key = iterator.next();
                String value = queryParams.get(key);
                uriBuilder.appendQueryParameter(key, value);
            }
        }

        Uri uri = uriBuilder.build();
        return new URL(uri.toString());
    }

    protected int delete(URL url) throws IOException {
        HttpURLConnection connection = prepareConnection(METHOD_TYPE_DELETE, url);
        // getResponseCode sends the request. logResponse then reads the whole body before
        // disconnect, and the raw status is returned for the caller to test with isSuccess.
        int result = connection.getResponseCode();
        logResponse(connection, result);
        connection.disconnect();
        return result;
    }

    protected int get(URL url) throws IOException {
        HttpURLConnection connection = prepareConnection(METHOD_TYPE_GET, url);
        int result = connection.getResponseCode();
        logResponse(connection, result);
        connection.disconnect();
        return result;
    }

    protected NetworkResponse get(URL url, BaseResponseDeserializer deserializer) throws IOException {
        HttpURLConnection connection = prepareConnection(METHOD_TYPE_GET, url);
        int responseCode = connection.getResponseCode();

        // Exactly one of these reads runs for a given status, so on failure the deserializer
        // receives a null body and must accept it.
        String errorBody = readErrorBody(connection, responseCode);
        String body = readSuccessBody(connection, responseCode);

        connection.disconnect();

        return new NetworkResponse(deserializer.deserialize(body), responseCode, errorBody);
    }

    protected int post(URL url, @Nullable JSONObject body) throws IOException {
        HttpURLConnection connection = prepareConnection(METHOD_TYPE_POST, url);
        // Output is enabled even when body is null, in which case the request is sent with no
        // body.
        connection.setDoOutput(true);

        if (body != null) {
            OutputStream outputStream = connection.getOutputStream();
            // UTF-8 encoding matches the charset declared in the Content-Type header.
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.close();
        }
        int result = connection.getResponseCode();
        logResponse(connection, result);
        connection.disconnect();

        return result;
    }

    protected NetworkResponse post(URL url, BaseResponseDeserializer deserializer, @Nullable JSONObject body) throws IOException {
        HttpURLConnection connection = prepareConnection(METHOD_TYPE_POST, url);
        connection.setDoOutput(true);

        if (body != null) {
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.toString().getBytes("UTF-8"));
            outputStream.close();
        }
        int responseCode = connection.getResponseCode();

        String errorBody = readErrorBody(connection, responseCode);
        String responseBody = readSuccessBody(connection, responseCode);
        connection.disconnect();

        return new NetworkResponse(deserializer.deserialize(responseBody), responseCode, errorBody);
    }

    protected boolean isSuccess(int responseCode) {
        // Integer division maps 200 to 299 to 2, so 204 succeeds while 304 gives 3 and fails.
        // INVALID_RESPONSE_CODE (-1) gives 0 and fails too.
        return responseCode/100 == 2;
    }

    protected boolean isSuccess(NetworkResponse networkResponse) {
        // A null response counts as failure.
        return (networkResponse != null && networkResponse.isSuccess());
    }

    private String readErrorBody(HttpURLConnection connection, int responseCode) throws IOException {
        String result = null;

        if (!isSuccess(responseCode)) {
            // getErrorStream can return null when the server sent no error body; readStream then
            // yields null.
            InputStream inputStream = connection.getErrorStream();
            result = readStream(inputStream);
            Logging.getInstance().d(TAG, "get (" + responseCode + "): " + result);
        }
        return result;
    }

    private String readSuccessBody(HttpURLConnection connection, int responseCode) throws IOException {
        String result = null;

        if (isSuccess(responseCode)) {
            InputStream inputStream = connection.getInputStream();
            result = readStream(inputStream);
            Logging.getInstance().d(TAG, "get (" + responseCode + "): " + result);
        }
        return result;
    }

    private String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        InputStreamReader inputStreamReader = new InputStreamReader(stream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder data = new StringBuilder();
        String line;

        // readLine drops line terminators, so a multi-line body comes back joined with no
        // newlines. The reader uses the platform default charset.
        while((line = reader.readLine()) != null) {
            data.append(line);
        }

        reader.close();
        inputStreamReader.close();
        stream.close();
        return data.toString();
    }

    @VisibleForTesting
    HttpURLConnection prepareConnection(String type, URL url) throws IOException {
        HttpURLConnection result = openConnection(url);
        // Connect and read timeouts are 5000 ms each.
        result.setConnectTimeout(5000);
        result.setReadTimeout(5000);
        result.setRequestMethod(type);
        result.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // These headers are attached to every request made through this client.
        result.addRequestProperty("dralefen-account-id", configManager.getAccountId());
        result.addRequestProperty("dralefen-api-key", configManager.getApiKey());
        result.addRequestProperty("dralefen-sdk-version", getSdkVersion());
        return result;
    }

    private void logResponse(HttpURLConnection connection, int responseCode) throws IOException {
        // The body is taken from the input stream for 2xx codes and the error stream otherwise,
        // mirroring readSuccessBody and readErrorBody.
        String data = readStream((isSuccess(responseCode) ? connection.getInputStream() :
                connection.getErrorStream()));
        Logging.getInstance().d(TAG, "get (" + responseCode + "): " + data);
    }

    @VisibleForTesting
    HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @VisibleForTesting
    String getSdkVersion(){
        // Sent as "5.7.0 (Android)".
        return ("5.7.0" + SDK_VERSION_PLATFORM_SUFFIX);
    }
}
