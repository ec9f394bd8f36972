package com.welsavel.sdk;

/**
 * Reports a feature whose initialization did not complete.
 */
public class SdkFeatureInitException extends Exception {
    public SdkFeatureInitException(String message) {
        super(message);
    }
}
