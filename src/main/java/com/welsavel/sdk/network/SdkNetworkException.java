package com.welsavel.sdk.network;

/**
 * A request that failed: no response, a response that is not JSON (its body is the message), or a
 * response that could not be read.
 */
public class SdkNetworkException extends Exception {
    public SdkNetworkException(String message) {
        super(message);
    }

    public SdkNetworkException(Throwable cause) {
        super(cause);
    }
}
