/*
 * Gives every SdkRequestCallback method an empty default so subclasses override only what they
 * need, while both the two-argument onError and onFatalError forward into the three-argument
 * onError.
 */
package com.welsavel.sdk.network.model;

/**
 * The class SdkRequestCallbackAdapter
 * <p/>
 * Implementation of the apis in the SdkRequestCallback
 *
 */
public class SdkRequestCallbackAdapter<R extends SdkResponse> implements SdkRequestCallback<R> {

    @Override
    public void onComplete(R response) {
    }

    @Override
    public void onError(int code, String message) {
        onError(code, message, null);
    }

    @Override
    public void onFatalError(Exception iOException) {
        // A fatal error carries no server code or message, so it is reported as code -1 with a
        // null message and the exception attached.
        onError(-1, null, iOException);
    }

    @Override
    public void onError(int code, String message, Exception exception) {
    }

}
