package it.dralefen.sdk;

/**
 * The account and space the SDK was opened with; the API key is not handed out.
 */
public final class DralefenCredentials {
    private final String accountId;
    private final String spaceId;

    public DralefenCredentials(String accountId, String spaceId) {
        this.accountId = accountId;
        this.spaceId = spaceId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSpaceId() {
        return spaceId;
    }
}
