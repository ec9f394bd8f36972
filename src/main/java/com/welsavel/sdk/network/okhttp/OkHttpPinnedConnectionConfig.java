/*
 * Adds certificate pinning to the base client setup: the base timeouts and cookie jar are applied
 * first, and then a pinner is attached. With the pinner in place, TLS connections to the listed
 * hosts succeed only if the server's certificate chain contains a public key matching one of the
 * given SHA-256 pins.
 */
package com.welsavel.sdk.network.okhttp;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

public class OkHttpPinnedConnectionConfig extends OkHttpConnectionConfig {

    @Override
    public void buildHttpClient(OkHttpClient.Builder builder) {
        super.buildHttpClient(builder);

        // super must run first so the pinner is added to a builder that already has the base
        // settings, and OkHttp then builds the client from both.
        builder.certificatePinner(buildCertPinner());
    }

    /**
     * Static, so the same pin set can be built without creating a config.
     */
    public static CertificatePinner buildCertPinner() {

        // assets.sdk-service.example matches both its own entry and the one-level wildcard, so
        // OkHttp accepts any pin from either group for that host.
        return new CertificatePinner.Builder()
                // service hosts
                .add("*.sdk-service.example", "sha256/LAeuqH6NfW7wjzyXhTDj7hDQgukFQjraIAoBFFYFVTU=")
                .add("*.sdk-service.example", "sha256/0fL9G3DghOXJJIqYLB0sUMVPsFewhqZS09S5ooEOi/U=")
                .add("*.sdk-service.example", "sha256/8XFPrRr4VxmEIYKUu35QtR3oGbduX1AlrBzaBUHgp7c=")
                .add("*.sdk-service.example", "sha256/PbNCVpVasMJxps3IqFfLTRKkVnRCLrTlZVc5kspqlkw=")
                .add("*.sdk-service.example", "sha256/JbQbUG5JMJUoI6brnx0x3vZF6jilxsapbXGVfjhN8Fg=")
                .add("*.sdk-service.example", "sha256/9n0izTnSRF+W4W4JTq51avSXkWhQB8duS2bxVLfzXsY=")
                .add("*.sdk-service.example", "sha256/Q/sCk3O/DgdVy0pIJCqKsWIK4goR2+FKyFyvNM/U3uA=")

                // assets host
                .add("assets.sdk-service.example", "sha256/Q+frC+U+EazcEq56+P1nZ9SfGwTYVe2WZW5iXKVWWac=")
                .add("assets.sdk-service.example", "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=")
                .add("assets.sdk-service.example", "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")

                .build();
    }
}
