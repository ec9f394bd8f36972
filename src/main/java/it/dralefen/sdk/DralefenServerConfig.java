/*
 * Holds a host and protocol and joins them as protocol, "://" and host, with nothing appended
 * after the host.
 */
package it.dralefen.sdk;

public final class DralefenServerConfig {
    private final String forgeHost;
    private final String forgeProtocol;

    public DralefenServerConfig(String host, String protocol) {
        this.forgeHost = host;
        this.forgeProtocol = protocol;
    }

    public String getForgeBaseHttpUrl() {
        return forgeProtocol + "://" + forgeHost;
    }
}
