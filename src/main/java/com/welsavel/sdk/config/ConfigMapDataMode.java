package com.welsavel.sdk.config;

/**
 * How a {@link ConfigDataController} loads: with the cached config map, or without it.
 */
public enum ConfigMapDataMode {
    ENABLE,
    SKIP_CACHED_CONFIG_MAP_LOAD
}
