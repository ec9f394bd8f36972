/*
 * Displays a redeemable certificate: its code, an expiration line, instructions, an optional promo
 * banner and an optional barcode, laid out from an inflated XML layout. Callers apply the theme
 * first, which sets label colors, texts and the expiration prefix, then bind the certificate, then
 * may show a barcode. The bound certificate is saved and restored with the view's instance state,
 * wrapped with the superclass state in a Bundle.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrito.plugin.model.RedeemableCertificate;
import com.obrito.plugin.widget.BarcodeImageView;

class RedeemCertificateView extends RelativeLayout {

    TextView titleLabel;
    TextView codeLabel;
    TextView expirationLabel;
    TextView instructionsLabel;
    ImageView bannerImage;
    BarcodeImageView barcodeView;
    RedeemableCertificate certificate = null;
    /**
     * Set by applyTheme and put in front of the date by bindCertificate; if bindCertificate runs
     * first, String.format writes the word null in its place.
     */
    String expirationPrefix = null;

    public RedeemCertificateView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Initializes layout from XML.
     */
    private void initViews() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Attaches the inflated layout to this view, so the findViewById calls below search it.
        li.inflate(R.layout.sypi_rewards_redemption_details, this, true);

        titleLabel = findViewById(R.id.redeemTitle);
        codeLabel = findViewById(R.id.redeemCode);
        expirationLabel = findViewById(R.id.expirationLabel);
        instructionsLabel = findViewById(R.id.instructionsLabel);
        bannerImage = findViewById(R.id.bannerImage);
        barcodeView = findViewById(R.id.barcodeImage);
    }

    public void applyTheme(ScriptManager host) {
        PlugInConfig cfg = host.getConfig();
        ColorStyles.applyFontColor(titleLabel, "rewards_redeem_cert_header_label_color");
        ColorStyles.applyFontColor(codeLabel, "rewards_redeem_instructions_label_color");
        ColorStyles.applyFontColor(expirationLabel, "rewards_redeem_expiration_label_color");
        ColorStyles.applyFontColor(instructionsLabel, "rewards_redeem_instructions_label_color");

        titleLabel.setText(cfg.getString("rewards_redeem_cert_header_label_text", "RedeemReward"));
        instructionsLabel.setText(cfg.getString("rewards_redeem_instructions_label_text", "Instructions"));
        expirationPrefix = cfg.getString("rewards_redeem_cert_expiration_label_text", "ExpiresText");
    }

    public void bindCertificate(ScriptManager host, RedeemableCertificate certificate) {
        this.certificate = certificate;

        codeLabel.setText(this.certificate.getCode());
        // The prefix and the date are joined by one space, e.g. prefix P and date D give P D.
        expirationLabel.setText(String.format("%s %s", expirationPrefix, this.certificate.getExpirationDate()));

        // The banner is looked up by placement name and certificate value; when none is returned
        // the banner image is left as inflated.
        final PromoBanner banner = host.getBannerManager().getBanner(
                "rewards_redeem_certificate",
                this.certificate.getValue()
        );

        if (banner != null) {
            ImageLoader.loadImage(banner.getImageUrl(), bannerImage);
            bannerImage.setContentDescription(banner.getAccessibilityLabel());
        }
    }

    public void showBarcode(String code, String format, String accessibilityLabel) {
        // Leaves the barcode view as it was when the code or the format is null or empty.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(format)) {
            return;
        }

        barcodeView.setVisibility(VISIBLE);
        barcodeView.setBarcode(code, format);
        barcodeView.setContentDescription(accessibilityLabel);
    }

    //
    // State Saved and Restore
    //
    //region State Saved/Restore

    private static final String SAVED_INSTANCE = "saved_instance";
    private static final String CURRENT_ITEM = "current_reward_item";

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state goes under SAVED_INSTANCE and the certificate under CURRENT_ITEM;
        // putSerializable requires RedeemableCertificate to be Serializable.
        final Bundle out = new Bundle();
        out.putParcelable(SAVED_INSTANCE, super.onSaveInstanceState());
        out.putSerializable(CURRENT_ITEM, certificate);
        return out;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable in) {
        // State that is not a Bundle was not produced by onSaveInstanceState above, so it goes to
        // the superclass unchanged.
        if (!(in instanceof Bundle)) {
            super.onRestoreInstanceState(in);
            return;
        }

        final Bundle state = (Bundle) in;
        certificate = (RedeemableCertificate) state.getSerializable(CURRENT_ITEM);
        // The superclass receives the state it saved, not the wrapping Bundle.
        super.onRestoreInstanceState(state.getParcelable(SAVED_INSTANCE));
    }

    //endregion
}
