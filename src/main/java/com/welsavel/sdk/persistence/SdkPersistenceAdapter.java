package com.welsavel.sdk.persistence;

/**
 * Stores one object and loads it back.
 */
public interface SdkPersistenceAdapter<T> {
    T load();

    void save(T object);

    void clear();
}
