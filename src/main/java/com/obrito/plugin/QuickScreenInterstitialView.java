package com.obrito.plugin;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.PaddedLayout;

import java.util.Formatter;
import java.util.regex.Matcher;

/**
 * Offer screen showing the prefilled name and address, offer text and card image, with continue,
 * decline, terms and not-me controls.
 */
public final class QuickScreenInterstitialView extends PaddedLayout {

    private InterstitialScreenFactory listener;

    private TextView headerView;
    private TextView offerLabelView;
    private TextView offerAddressView;

    private TextView notMeLabelView;

    private TextView offerDetailsView;
    private TextView optOutView;
    private AppCompatButton continueButton;
    private AppCompatButton cancelButton;
    private ImageView cardImageView;
    private AppCompatButton viewTermsButton;

    /**
     * Each click handler null-checks the listener because the factory detaches replaced views with
     * setListener(null).
     */
    private final OnClickListener continueClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.openApplyForm();
            }
        }
    };

    private final OnClickListener declineClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.declineApplication();
            }
        }
    };

    private final OnClickListener termsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
              listener.showTerms();
            }
        }
    };

    private final ClickableSpan notMeSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.showNotMeDialog();
            }
        }
        // super is not called, so the span's default link color and underline are not applied.
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    public QuickScreenInterstitialView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setFillViewport(false);
        int pad = getResources().getDimensionPixelSize(R.dimen.sypi_apply_margin);
        setPadding(pad, pad, pad, pad);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attached to this layout, so the findViewById calls below find the inflated children.
        inflater.inflate(R.layout.sypi_qs_interstitial, this, true);

        headerView = findViewById(R.id.qsHeader);
        offerLabelView = findViewById(R.id.offerLabel);
        offerAddressView = findViewById(R.id.offerAddress);
        notMeLabelView = findViewById(R.id.notMeLabel);
        offerDetailsView = findViewById(R.id.offerDetails);
        optOutView = findViewById(R.id.optOutNotice);
        continueButton = (AppCompatButton)findViewById(R.id.btnContinue);
        cancelButton = (AppCompatButton)findViewById(R.id.btnCancel);
        cardImageView = (ImageView)findViewById(R.id.cardImage);
        viewTermsButton = findViewById(R.id.btnViewTerms);

        continueButton.setOnClickListener(continueClickListener);
        cancelButton.setOnClickListener(declineClickListener);
        viewTermsButton.setOnClickListener(termsClickListener);
    }

    public void bindContent(ScriptManager view) {
        PlugInConfig config = view.getConfig();
        setBackgroundColor(config.getBackgroundColor());
        headerView.setText(config.getStringRes("quickscreen_interstitial_header", R.string.qsCongrats));
        ColorStyles.applyFontColor(headerView);

        offerLabelView.setText(config.getStringRes("quickscreen_interstitial_offer_text", R.string.qsOfferLbl));
        ColorStyles.applyFontColor(offerLabelView);
        ColorStyles.applyFontColor(offerAddressView);
        ColorStyles.applyFontColor(offerDetailsView);
        optOutView.setText(config.getStringRes("quickscreen_interstitial_opt_out_notice_text", R.string.qsOptOut));
        ColorStyles.applyFontColor(optOutView);

        String txt = config.getStringRes("quickscreen_interstitial_notme_link_text", R.string.qsNotMeLbl);
        // The not-me link color comes from its own config key, separate from the font color
        // applied to the other labels.
        int linkColor = ColorStyles.getLinkColor("quickscreen_interstitial_notme_link_text_color").intValue();
        ColorStyles.applyClickableSpan(notMeLabelView, notMeSpan, txt, linkColor);
        continueButton.setText(config.getString("quickscreen_interstitial_continue_button_text", "Continue"));
        ColorStyles.applyButtonColors(continueButton,
                "quickscreen_interstitial_continue_button_color",
                "quickscreen_interstitial_continue_button_text_color");
        cancelButton.setText(config.getString("quickscreen_interstitial_decline_button_text", "Decline"));
        ColorStyles.applyButtonColors(cancelButton,
                "quickscreen_interstitial_decline_button_color",
                "quickscreen_interstitial_decline_button_text_color");
        viewTermsButton.setText(config.getString("quickscreen_interstitial_terms_button_text", "View Terms And Conditions"));
        ColorStyles.applyButtonColors(viewTermsButton,
                "quickscreen_interstitial_terms_button_color",
                "quickscreen_interstitial_terms_button_text_color");
    }

    /**
     * Passing null detaches the view, and clicks then do nothing.
     */
    public void setListener(InterstitialScreenFactory listener) {
        this.listener = listener;
    }

    public void bindOfferDetails(ScriptManager plugIn, ApplyPreFillData prefill) {
        StringBuilder addr = new StringBuilder();
        Formatter format = new Formatter(addr);
        // Builds e.g. "First Last\nAddr1\nAddr2\nCity, ST 12345". A null value prints as "null",
        // and the last line has no trailing newline.
        format.format("%s %s\n", prefill.getFirstName(), prefill.getLastName());
        format.format("%s\n", prefill.getAddress1());
        // An empty second address line is left out entirely.
        if (!TextUtils.isEmpty(prefill.getAddress2())) {
            format.format("%s\n", prefill.getAddress2());
        }
        format.format("%s, %s %s", prefill.getCity(), prefill.getState(), prefill.getZipCode());
        offerAddressView.setText(addr.toString());
        PlugInConfig config = plugIn.getConfig();
        String dts = config.getStringRes("quickscreen_interstitial_offer_details_text", R.string.qsOfferTerms);
        // Every literal "$3000" in the configured text is replaced by the credit line, and
        // quoteReplacement keeps any $ or \ in it literal. With no credit line the text is shown
        // unchanged.
        if (!TextUtils.isEmpty(prefill.getPreApprovedCreditLine())) {
            dts = dts.replaceAll("\\$3000", Matcher.quoteReplacement(prefill.getPreApprovedCreditLine()));
        }

        offerDetailsView.setText(dts);
    }

    public void loadCardImage(ScriptManager plugIn, String prodKey) {
        BannerManager store = plugIn.getBannerManager();
        // Looked up only from the cache. With no banner, the image is left as laid out.
        PromoBanner banner = store.findBanner("apply_approval", prodKey, false);
        if (banner != null) {
            ApplyManager.bindBanner(banner, cardImageView);
            ImageLoader.loadImage(banner.getImageUrl(), cardImageView);
            cardImageView.setContentDescription(banner.getAccessibilityLabel());
        }
    }

}
