package com.welsavel.sdk.config;

/**
 * Stores config data and reads it back.
 *
 * @param <T> the stored form
 */
public interface ConfigDataSerializer<T> {
    /**
     * @return the stored data, or null when none can be read
     */
    T readConfigData();

    /**
     * @param timestamp when the data expires, in ms since the epoch
     */
    void writeConfigData(long timestamp, T data);
}
