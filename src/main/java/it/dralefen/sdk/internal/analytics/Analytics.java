/*
 * Holds the analytics upload endpoint read from the configuration, as a plain mutable bean with no
 * validation.
 */
package it.dralefen.sdk.internal.analytics;

public class Analytics {
    private String endpoint;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
