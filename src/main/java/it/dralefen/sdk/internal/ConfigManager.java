package it.dralefen.sdk.internal;

/**
 * Mutable holder for the account, token, space and parsed config. Reporting is enabled by default.
 */
class ConfigManager {

    private boolean enabled = true;
    private Config config;
    private String accountId;
    private String token;
    private String spaceId;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    /**
     * Restores the starting state: enabled again, with every value cleared.
     */
    public void reset() {
        enabled = true;
        config = null;
        accountId = null;
        token = null;
        spaceId = null;
    }

}
