package com.welsavel.sdk.config;

/**
 * Loads the config data; null when there is none.
 */
public interface ConfigDataController {
    ConfigData loadConfigData();

    ConfigData loadConfigData(ConfigMapDataMode configMapDataMode);
}
