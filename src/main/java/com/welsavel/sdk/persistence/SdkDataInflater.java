package com.welsavel.sdk.persistence;

/**
 * Turns an object into a string and back.
 */
public interface SdkDataInflater<T> {
    /**
     * @param data the stored string, or null when nothing is stored
     */
    T inflate(String data);

    String deflate(T object);
}
