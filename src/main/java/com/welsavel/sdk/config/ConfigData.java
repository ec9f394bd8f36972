package com.welsavel.sdk.config;

/**
 * Loaded config values, by key.
 */
public interface ConfigData {
    Object getValue(String key);
}
