/*
 * Shows the approval step of the application. initViews inflates the layout and attaches the
 * download buttons, and bindContent applies PlugInConfig text, colors and visibility. The public
 * setters fill in the title, card art, phone link and credit lines, and setLabeledValue renders
 * each credit line as a configurable label followed by a bold dollar amount. Taps on the two
 * download buttons, the close link and the phone link are each forwarded to the single
 * ApprovalListener when one is set.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.StepProgressView;

import java.util.List;
import java.util.Locale;

/**
 * Apply Approval
 */
public class ApprovalView extends LinearLayout {

    // region data

    private ApprovalListener listener = null;

    // endregion

    // region views

    private View progressGroup;

    private StepProgressView progressView;


    private TextView titleView, labelView, phoneNumberView, creditLineView,
            permCreditLineView, closeLink;

    private ImageView cardArt;

    private AppCompatButton termsButton;

    private AppCompatButton rbpButton;

    // endregion

    // region lifecycle

    public ApprovalView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Only looks up views and attaches the button listeners; text and styling wait for
     * bindContent.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(getContext())
                .inflate(R.layout.sypi_apply_approval, this, true);


        progressGroup = findViewById(R.id.stepProgressGroup);
        progressView = findViewById(R.id.stepProgressView);

        titleView = findViewById(R.id.tvApprovalTitle);
        labelView = findViewById(R.id.tvApprovalLabel);
        phoneNumberView = findViewById(R.id.tvPhoneNumber);
        creditLineView = findViewById(R.id.tvCreditLine);
        permCreditLineView = findViewById(R.id.tvPermCreditLine);
        closeLink = findViewById(R.id.lnkClose);
        cardArt = findViewById(R.id.selectedCardArt);
        termsButton = findViewById(R.id.btnDownloadTerms);
        termsButton.setOnClickListener(termsClickListener);
        rbpButton = findViewById(R.id.btnDownloadRBP);
        rbpButton.setOnClickListener(rbpClickListener);
    }



    /**
     * Sets creditLineView back to VISIBLE, which undoes showConditionalApproval if that ran
     * earlier.
     */
    public void bindContent() {
        PlugInConfig config = PlugInConfig.getInstance();
        StepProgressView.applyNavStyle(progressView, progressGroup);
        ColorStyles.applyFontColor(titleView);
        labelView.setText(config.getStringRes("apply_approval_label_text",
                R.string.sypi_approval_text));
        creditLineView.setVisibility(VISIBLE);
        ColorStyles.applyFontColor(labelView);
        termsButton.setText(config.getString("apply_approval_download_terms_button_text",
                "Download Terms & Conditions"));
        ColorStyles.applyButtonColors(termsButton, "apply_approval_download_terms_button_color",
                "apply_approval_download_terms_button_text_color");
        rbpButton.setText(config.getString("apply_approval_rbp_download_button_text",
                "Risk-Based Pricing"));
        ColorStyles.applyButtonColors(rbpButton, "apply_approval_rbp_download_button_color",
                        "apply_approval_rbp_download_button_text_color");
        // Upper-cased with Locale.US so the result doesn't depend on the device locale.
        String closeText = config.getString("apply_approval_close_link_text", "Close").
                toUpperCase(Locale.US);
        ColorStyles.applyClickableSpan(closeLink, closeSpan, closeText, ColorStyles
                .getLinkColor("apply_approval_close_link_text_color"));

        // Both download buttons stay hidden unless their flags are true; setRbpVisible can
        // override the RBP button afterwards.
        int visibility = config.getBoolean("apply_approval_download_terms_enabled", false) ?
                VISIBLE : GONE;
        termsButton.setVisibility(visibility);
        visibility = config.getBoolean("apply_rbp_enabled", false) ?
                VISIBLE : GONE;
        rbpButton.setVisibility(visibility);
    }



    public void setPhoneNumber(String number) {
        // The number itself becomes the clickable text, and a tap on it reaches onHostLinkClick.
        ColorStyles.applyClickableSpan(phoneNumberView, hostLinkSpan, number, ColorStyles.getLinkColor());
    }



    /**
     * Swaps in the conditional label and hides both credit lines; a later setPermanentCreditLine
     * with a value shows the permanent line again.
     */
    public void showConditionalApproval() {
        PlugInConfig config = PlugInConfig.getInstance();
        labelView.setText(config.getStringRes("apply_approval_conditional_label_text", R.string.sypi_approval_text));
        // Hiding credit line details.
        creditLineView.setVisibility(GONE);
        permCreditLineView.setVisibility(GONE);
    }

    public void setApprovalTitle(String cardName) {
        PlugInConfig config = PlugInConfig.getInstance();
        String titleText = config.getString("apply_approval_title_label_text", "You have been approved for the");
        // Example: the default title with card name "Store Card" gives "You have been approved for
        // the Store Card".
        titleView.setText(String.format("%s %s", titleText, cardName));
    }




    public void setCardArt(String bannerId) {
        // Looked up among cached apply_approval items; bindBanner runs even for a null banner,
        // while the image and description are set only when one is found.
        PromoBanner banner = ScriptManager.getInstance().findItemCached("apply_approval", bannerId, false);
        ApplyManager.bindBanner(banner, cardArt);
        if (banner != null) {
            ImageLoader.loadImage(banner.getImageUrl(), cardArt);
            cardArt.setContentDescription(banner.getAccessibilityLabel());
        }
    }


    public void setRbpVisible(boolean visible) {
        rbpButton.setVisibility(visible ? VISIBLE : GONE);
    }


    // endregion

    // region API

    public void setStepNames(List<String> stepNames) {
        progressView.setStepNames(stepNames);
        // The approval screen marks the third step, index 2.
        progressView.setCurrentStep(2);
    }




    public void setListener(ApprovalListener listener) {
        this.listener = listener;
    }



    public void setCreditLine(String creditLine) {
        // setCreditLine and setTemporaryCreditLine both write creditLineView, so the text from the
        // later call wins.
        setLabeledValue(creditLineView, creditLine, "apply_approval_creditlne_label_text", "Credit Line:");
    }

    public void setTemporaryCreditLine(String creditLine) {
        setLabeledValue(
                creditLineView, creditLine, "apply_approval_temporary_creditline_label_text", "Temporary Credit Line:"
        );

    }

    public void setPermanentCreditLine(String creditLine) {
        // An empty or null amount hides the permanent line and returns without building text.
        if(TextUtils.isEmpty(creditLine)){
            permCreditLineView.setVisibility(GONE);
            return;
        }

        setLabeledValue(permCreditLineView, creditLine, "apply_approval_permanent_creditline_label_text", "Permanent Credit Line:");
        permCreditLineView.setVisibility(VISIBLE);
    }

    /**
     * Example: label "Credit Line:" and value "1,500" give "Credit Line: $ 1,500", with the bold
     * span running from start=12 to the end.
     */
    private static void setLabeledValue(TextView view, String value, String labelKey, String labelDefault) {
        PlugInConfig config = PlugInConfig.getInstance();
        ColorStyles.applyFontColor(view);
        SpannableStringBuilder sb = new SpannableStringBuilder(config.getString(labelKey, labelDefault));
        int start = sb.length();
        sb.append(" $ ").append(value);
        int end = sb.length();
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(sb);
    }



    /**
     * A tap reaches onCloseLink; the underline is turned off and super is not called.
     */
    private final ClickableSpan closeSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if(listener != null) listener.onCloseLink();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };


    private final OnClickListener termsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) listener.onTermsDownload();
        }
    };

    private final OnClickListener rbpClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) listener.onRbpDownload();
        }
    };


    /**
     * Attached to the phone number; drawn like closeSpan.
     */
    private final ClickableSpan hostLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if(listener != null) listener.onHostLinkClick();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };


    /**
     * Listener for ApprovalView interactions.
     */
    public interface ApprovalListener extends ScreenFactory {
        void onRbpDownload();

        void onTermsDownload();

        void onCloseLink();

        void onHostLinkClick();
    }

    // endregion

}
