/*
 * Builds the detail view for one redeemable certificate: a new RedeemCertificateView is themed,
 * bound to the certificate and given a barcode only when the host config turns that on.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import com.obrito.plugin.model.RedeemableCertificate;

/**
 * Screen for viewing a single certificate.
 */
public final class CertificateScreen implements ScreenFactory<View> {

    private final ScriptManager host;
    private final RedeemableCertificate certificate;

    /**
     * @param h Plugin host
     * @param cert Certificate to view
     */
    public CertificateScreen(ScriptManager h, RedeemableCertificate cert) {
        host = h;
        certificate = cert;
    }

    @Override
    public View createView(Context context) {
        final RedeemCertificateView view = new RedeemCertificateView(context);

        // Theme goes first because applyTheme sets the expiration prefix that bindCertificate puts
        // in front of the date.
        view.applyTheme(host);
        view.bindCertificate(host, certificate);

        final PlugInConfig cfg = host.getConfig();
        // The flag defaults to false; even when it is true, showBarcode skips the barcode if the
        // code or the configured type is empty, and the accessibility label passed here is always
        // empty.
        if (cfg.getBoolean("rewards_certificate_barcode_enabled",
                       false)) {
            view.showBarcode(certificate.getCode(),
                             cfg.getString("rewards_certificate_barcode_type"),
                             "");
        }

        return view;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }
}
