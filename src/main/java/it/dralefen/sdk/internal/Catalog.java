package it.dralefen.sdk.internal;

import java.util.Date;

/**
 * A catalog of the config: where the image matcher's data is downloaded from, and when it last
 * changed.
 */
public class Catalog {

    private String endpoint;
    private Date lastUpdated;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
