package com.welsavel.sdk;

import com.welsavel.sdk.network.GpNetworkResponse;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.network.SdkNetworkException;
import com.welsavel.sdk.network.okhttp.OkHttpConnection;

import java.io.Closeable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The network factory for the SDK, for generating connections to remote servers.
 */
public class GpNetwork
{
    public interface ConnectionApi<T> extends Closeable
    {
        /**
         * Blocking call to get a network response stream.
         * @return the network response
         * @throws SdkNetworkException if the request fails
         */
        GpNetworkResponse blockAndGetStream() throws SdkNetworkException;

        /**
         * Cancel the connection and its request.
         */
        void cancel();

        /**
         * Adds the request for this connection.
         * @param request The request for the connection.
         */
        void addRequest(GpRequest<T> request);
    }

    public interface ConnectionBuilder<T>
    {
        ConnectionApi<T> buildConnection(GpRequest<T> request);
    }

    public static final String DEFAULT_REQUEST_BUILDER = "defaultRequestBuilder";

    public static <T> ConnectionApi<T> buildConnection(GpRequest<T> request)
    {
        return buildConnection(DEFAULT_REQUEST_BUILDER, request);
    }

    /**
     * A null builderType throws NullPointerException, because TreeMap with natural ordering
     * rejects null keys.
     */
    public static <T> ConnectionApi<T> buildConnection(String builderType, GpRequest<T> request)
    {
        final ConnectionBuilder<T> builder;
        // TreeMap is not thread-safe, so lookups and registrations both lock the map itself.
        synchronized(connectionBuilders)
        {
            // The map holds raw builders, so this cast does not check the request type.
            builder = (ConnectionBuilder<T>)connectionBuilders.get(builderType);
        }
        // An unknown builder type yields null rather than an exception, so callers must check the
        // result.
        if (builder == null)
        {
            return null;
        }
        else
        {
            return builder.buildConnection(request);
        }
    }

    static void registerBuilders(Map<String, ConnectionBuilder> builders)
    {
        if (builders == null || builders.isEmpty())
        {
            return;
        }
        else
        {
            synchronized (connectionBuilders)
            {
                // Entries with existing keys are replaced, including the default key, so a
                // registered builder can take over the default.
                connectionBuilders.putAll(builders);
            }
        }
    }

    private static final Map<String, ConnectionBuilder> connectionBuilders;
    static
    {
        connectionBuilders = new TreeMap<>();
        // The default key is filled when the class loads, so the one-argument buildConnection
        // works without any registration.
        connectionBuilders.put(DEFAULT_REQUEST_BUILDER, new OkHttpConnection.Builder<>());
    }
}
