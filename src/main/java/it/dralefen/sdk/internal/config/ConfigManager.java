/*
 * The getters and setters store whatever they are given, null included, without checks. reset puts
 * every field back to its starting state.
 */
package it.dralefen.sdk.internal.config;

/**
 * Mutable holder for the account, API key, space and parsed config. Analytics is enabled by default.
 */
public class ConfigManager {

    /**
     * Starts true and reset sets it true again, so analytics stays on until
     * setAnalyticsEnabled(false) is called.
     */
    private boolean analyticsEnabled = true;
    private Config config;
    private String accountId;
    private String apiKey;
    private String spaceId;

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    /**
     * After reset, getConfig returns null and the ids and key stay null until set again.
     */
    public void reset() {
        analyticsEnabled = true;
        config = null;
        accountId = null;
        apiKey = null;
        spaceId = null;
    }

}
