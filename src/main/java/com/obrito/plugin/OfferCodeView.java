/*
 * Shows one offer's redemption details: title, expiration date, code text, a barcode image and
 * instructions. initViews finds the controls in the inflated layout, and applyTheme sets font
 * colors and the instructions text. bindOffer fills the title and the expiration date from the
 * offer. bindCode shows the code and draws the barcode from the offer's supplemental data.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.widget.BarcodeImageView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class OfferCodeView extends RelativeLayout {

    private TextView titleText;
    private TextView expirationText;
    private TextView codeText;
    private TextView instructionsText;

    private BarcodeImageView barcodeImage;

    public OfferCodeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflated into this layout, so the lookups below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_offer_code, this, true);
        titleText = findViewById(R.id.sypi_offer_code_text_title);
        expirationText = findViewById(R.id.sypi_offer_code_text_expiration);
        codeText = findViewById(R.id.sypi_offer_code_text_code);
        barcodeImage = findViewById(R.id.barcodeImage);
        instructionsText = findViewById(R.id.sypi_offer_code_text_instructions);
    }

    void applyTheme(ScriptManager core) {

        ColorStyles.applyFontColor(titleText, "font_color");
        ColorStyles.applyFontColor(expirationText, "font_color");
        ColorStyles.applyFontColor(codeText, "font_color");
        ColorStyles.applyFontColor(instructionsText, "font_color");

        // The instructions are the only text here taken from the config.
        instructionsText.setText(core.getConfig().getString(
                "offers_redeeming_instructions_label_text"));
    }

    void bindOffer(Offer offer) {
        // The date format follows the device's locale settings.
        java.text.DateFormat dateFormat =
                android.text.format.DateFormat.getDateFormat(getContext());

        String expiration;
        Long expiry = offer.getStopTime();
        // The stop time is treated as seconds since the epoch and multiplied by 1000 for Date, so
        // 90 becomes 90000 ms. A value of zero or less hides the expiration line.
        if (expiry > 0) {
            expiration = dateFormat.format(new Date(expiry * 1000));
            expirationText.setVisibility(View.VISIBLE);
        } else {
            expiration = "";
            expirationText.setVisibility(View.GONE);
        }

        titleText.setText(offer.getName());
        // The text is set even when the line is hidden, using an empty date.
        expirationText.setText(String.format(
                getContext().getString(R.string.sypi_offers_valid_until_x), expiration));
    }

    void bindCode(Offer offer, String code) {

        codeText.setText(code);

        Map<String, Object> supplemental = offer.getSupplementalData();
        // The barcode type falls back to "QR" when the supplemental data has no "type" entry.
        String barcodeType = JsonTool.getStringFromMap(supplemental, "type", "QR");

        barcodeImage.setBarcode(code, barcodeType);

        String barcodeAccessibilityLabel =
                JsonTool.getStringFromMap(supplemental,"accessibility_label", "");
        barcodeImage.setContentDescription(barcodeAccessibilityLabel);
    }
}
