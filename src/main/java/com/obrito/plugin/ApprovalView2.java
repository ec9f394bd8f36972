/*
 * Builds the credit-approval screen: a step-progress header, an approval card, a temporary-pass
 * card and an optional FPD card, all inflated into this vertical LinearLayout. The constructor
 * inflates the layout and looks up every view. bindStrings then stores the PlugInConfig, applies
 * configured text and colours, and wires the click handlers. After that, the setters fill the
 * cards with account and barcode data. setFpdDetails reads the stored config, so bindStrings must
 * run before it. The close, phone, terms and pricing links all forward to the
 * ApplyApprovalViewProvider given to setListener, and do nothing while none is set.
 * setOptionalText hides each empty value together with its label.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.obrito.plugin.widget.BarcodeImageView;
import com.obrito.plugin.widget.StepProgressView;

import java.util.List;

public class ApprovalView2 extends LinearLayout {

    // Step progress
    private View stepGroup;
    private StepProgressView stepProgress;

    // Approval card (common)
    private TextView approvalTitle;
    private TextView approvalLabel;
    private TextView approvalCsPhone;
    private TextView approvalTempPassDisclosure;
    private TextView approvalFpdDisclosure;
    private AppCompatButton closeButton;

    // Temp pass card
    private View tempPassContainer;
    private ImageView tempPassBanner;
    private View tempPassDivider;
    private TextView tempPassPermCreditLineLabel;
    private TextView tempPassPermCreditLine;
    private TextView tempPassTempCreditLineLabel;
    private TextView tempPassTempCreditLine;
    private TextView tempPassAccountNumLabel;
    private TextView tempPassAccountNum;
    private TextView tempPassSecCodeLabel;
    private TextView tempPassSecCode;
    private TextView tempPassExpDateLabel;
    private TextView tempPassExpDate;
    private TextView tempPassTerms;
    private TextView tempPassRbp;

    // FPD card
    private View fpdContainer;
    private BarcodeImageView fpdBarcode;
    private TextView fpdHeader;
    private TextView fpdMcNumber;
    private TextView fpdDetail;
    private TextView fpdRewardCodeLabel;
    private TextView fpdRewardCode;
    private TextView fpdSerialNumberLabel;
    private TextView fpdSerialNumber;
    private TextView fpdExpDateLabel;
    private TextView fpdExpDate;

    /**
     * Set only by bindStrings. bindTempPass, bindFpd and setFpdDetails dereference it, so calling
     * any of them first throws NullPointerException.
     */
    private PlugInConfig resolver;
    /**
     * May stay null. Each click listener below checks it at click time, so setListener can be
     * called before or after bindStrings.
     */
    private ApplyApprovalViewProvider listener;

    /**
     * The four click handlers are created once per view and attached during binding. Because they
     * read the listener field when clicked, replacing the listener later needs no re-wiring.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onCloseClick();
            }
        }
    };

    private View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.callPhoneNumber();
            }
        }
    };

    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onViewTermsClick();
            }
        }
    };

    private View.OnClickListener rbpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onViewRiskBasedPricingClick();
            }
        }
    };


    /**
     * initViews runs here, so every view field is looked up before any public method can be
     * called.
     */
    public ApprovalView2(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Set vertical layout
        setOrientation(VERTICAL);
        // Inflate our layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout's children become direct children of this view, and
        // the findViewById calls below search this view itself.
        inflater.inflate(R.layout.sypi_apply_approval_temp_pass, this, true);

        // Lookup all our views
        stepGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = findViewById(R.id.stepProgressView);

        tempPassContainer = findViewById(R.id.tempPassContainer);
        fpdContainer = findViewById(R.id.fpdContainer);

        approvalTitle = findViewById(R.id.approvalTitleText);
        approvalLabel = findViewById(R.id.approvalLabelText);
        approvalCsPhone = findViewById(R.id.approvalCsPhoneText);
        approvalTempPassDisclosure = findViewById(R.id.approvalTempPassDisclosureText);
        approvalFpdDisclosure = findViewById(R.id.approvalFpdDisclosureText);
        closeButton = findViewById(R.id.closeButton);

        tempPassBanner = findViewById(R.id.tempPassBanner);
        tempPassDivider = findViewById(R.id.tempPassDivider);
        tempPassPermCreditLineLabel = findViewById(R.id.tempPassPermCreditLineLabel);
        tempPassPermCreditLine = findViewById(R.id.tempPassPermCreditLine);
        tempPassTempCreditLineLabel = findViewById(R.id.tempPassTempCreditLineLabel);
        tempPassTempCreditLine = findViewById(R.id.tempPassTempCreditLine);
        tempPassAccountNumLabel = findViewById(R.id.tempPassAccountNumLabel);
        tempPassAccountNum = findViewById(R.id.tempPassAccountNum);
        tempPassSecCodeLabel = findViewById(R.id.tempPassSecCodeLabel);
        tempPassSecCode = findViewById(R.id.tempPassSecCode);
        tempPassExpDateLabel = findViewById(R.id.tempPassExpDateLabel);
        tempPassExpDate = findViewById(R.id.tempPassExpDate);
        tempPassTerms = findViewById(R.id.tempPassTerms);
        tempPassRbp = findViewById(R.id.tempPassRbp);

        fpdBarcode = findViewById(R.id.fpdBarcode);
        fpdHeader = findViewById(R.id.fpdHeader);
        fpdMcNumber = findViewById(R.id.fpdMcNumber);
        fpdDetail = findViewById(R.id.fpdDetail);
        fpdRewardCodeLabel = findViewById(R.id.fpdRewardCodeLabel);
        fpdRewardCode = findViewById(R.id.fpdRewardCode);
        fpdSerialNumberLabel = findViewById(R.id.fpdSerialNumberLabel);
        fpdSerialNumber = findViewById(R.id.fpdSerialNumber);
        fpdExpDateLabel = findViewById(R.id.fpdExpDateLabel);
        fpdExpDate = findViewById(R.id.fpdExpDate);

    }

    /**
     * Applies config text, fonts and button colours, then binds both cards. The title set here is
     * replaced if setApprovalHeader is called afterwards, so call order decides which text shows.
     */
    public void bindStrings(PlugInConfig resolver) {
        this.resolver = resolver;

        StepProgressView.applyNavStyle(stepProgress, stepGroup);

        approvalTitle.setText(this.resolver.getString("apply_approval_temp_pass_title_label_text"));
        ColorStyles.applyFontColor(approvalTitle);

        // Only the colour is applied here. The label's text comes solely from setApprovalHeader.
        ColorStyles.applyFontColor(approvalLabel);
        approvalTempPassDisclosure.setText(this.resolver.getString("apply_approval_temp_pass_disclosure_text"));
        ColorStyles.applyFontColor(approvalTempPassDisclosure);

        approvalFpdDisclosure.setText(this.resolver.getString("apply_approval_fpd_disclosure_text"));
        ColorStyles.applyFontColor(approvalFpdDisclosure);
        // The phone text gets the link colour and a click handler here; the number itself is
        // supplied later by setApprovalHeader.
        ColorStyles.applyLinkColor(approvalCsPhone, "apply_approval_phone_number_link_color");
        approvalCsPhone.setOnClickListener(phoneClickListener);

        closeButton.setText(this.resolver.getString("apply_approval_temp_pass_close_button_text", "Close"));
        ColorStyles.applyButtonColors(closeButton,
                "apply_approval_temp_pass_close_button_color",
                "apply_approval_temp_pass_close_button_text_color");
        closeButton.setOnClickListener(closeClickListener);

        // Temp pass card bindings
        bindTempPass();

        // FPD card
        bindFpd();
    }

    private void bindTempPass() {
        // A fresh Drawable is fetched for this card and tinted with SRC_IN, so the rounded shape
        // keeps its outline but takes the configured colour. If the resource lookup yields null,
        // the container keeps the background the layout gave it.
        Drawable rounded = ContextCompat.getDrawable(getContext(), R.drawable.rounded_corner);
        if (rounded != null) {
            rounded.setColorFilter(resolver.getColor("apply_approval_temp_pass_background_color", Color.LTGRAY), PorterDuff.Mode.SRC_IN);
            tempPassContainer.setBackground(rounded);
        }
        // The divider reuses the font colour at 10% opacity, so it shows as a faint line in the
        // same hue as the text.
        tempPassDivider.setBackgroundColor(resolver.getColor("font_color", Color.BLACK));
        tempPassDivider.setAlpha(0.1f);

        tempPassPermCreditLineLabel.setText(resolver.getStringRes("temp_pass_permanent_creditline_label_text", R.string.sypi_apply_approval_perm_credit));
        ColorStyles.applyFontColor(tempPassPermCreditLineLabel);
        ColorStyles.applyFontColor(tempPassPermCreditLine);

        tempPassTempCreditLineLabel.setText(resolver.getStringRes("temp_pass_temporary_creditline_label_text", R.string.sypi_apply_approval_temp_credit));
        ColorStyles.applyFontColor(tempPassTempCreditLineLabel);
        ColorStyles.applyFontColor(tempPassTempCreditLine);

        tempPassAccountNumLabel.setText(resolver.getStringRes("temp_pass_account_number_label_text", R.string.sypi_apply_approval_acc));
        ColorStyles.applyFontColor(tempPassAccountNumLabel);
        ColorStyles.applyFontColor(tempPassAccountNum);

        tempPassSecCodeLabel.setText(resolver.getString("temp_pass_security_code_label_text"));
        ColorStyles.applyFontColor(tempPassSecCodeLabel);
        ColorStyles.applyFontColor(tempPassSecCode);

        tempPassExpDateLabel.setText(resolver.getStringRes("temp_pass_expiration_date_label_text", R.string.sypi_apply_approval_pass_exp_date));
        ColorStyles.applyFontColor(tempPassExpDateLabel);
        ColorStyles.applyFontColor(tempPassExpDate);

        // Terms and pricing links both get link colouring and click handlers, but whether the
        // pricing link shows is decided later, in setTempPassDetails.
        tempPassTerms.setText(resolver.getStringRes("temp_pass_terms_link_text", R.string.sypi_apply_approval_terms));
        ColorStyles.applyLinkColor(tempPassTerms, "temp_pass_terms_link_color");
        tempPassTerms.setOnClickListener(termsClickListener);

        tempPassRbp.setText(resolver.getStringRes("temp_pass_rbp_link_text", R.string.sypi_apply_approval_rbp));
        ColorStyles.applyLinkColor(tempPassRbp, "temp_pass_rbp_link_color");
        tempPassRbp.setOnClickListener(rbpClickListener);
    }

    /**
     * Styles the FPD card. The header, number and detail get only colours here, because their text
     * comes entirely from setFpdDetails.
     */
    private void bindFpd() {
        Drawable rounded = ContextCompat.getDrawable(getContext(), R.drawable.rounded_corner);
        if (rounded != null) {
            rounded.setColorFilter(resolver.getColor("apply_approval_fpd_background_color", Color.LTGRAY), PorterDuff.Mode.SRC_IN);
            fpdContainer.setBackground(rounded);
        }

        ColorStyles.applyFontColor(fpdHeader);
        ColorStyles.applyFontColor(fpdMcNumber);
        ColorStyles.applyFontColor(fpdDetail);

        fpdRewardCodeLabel.setText(resolver.getStringRes("fpd_reward_code_label_text", R.string.sypi_apply_approval_reward_code));
        ColorStyles.applyFontColor(fpdRewardCodeLabel);
        ColorStyles.applyFontColor(fpdRewardCode);

        fpdSerialNumberLabel.setText(resolver.getStringRes("fpd_serial_number_label_text", R.string.sypi_apply_approval_serial_num));
        ColorStyles.applyFontColor(fpdSerialNumberLabel);
        ColorStyles.applyFontColor(fpdSerialNumber);

        fpdExpDateLabel.setText(resolver.getStringRes("fpd_expiration_date_label", R.string.sypi_apply_approval_fpd_exp_date));
        ColorStyles.applyFontColor(fpdExpDateLabel);
        ColorStyles.applyFontColor(fpdExpDate);
    }

    /**
     * The current step is always set to 2, whatever the length of the list passed in.
     */
    public void setSteps(List<String> steps) {
        stepProgress.setStepNames(steps);
        stepProgress.setCurrentStep(2);
    }

    public void setTempPassDetails(ResetAccountInfo resetInfo, boolean showRiskBasedPricingLink) {
        // A null argument returns before anything changes, so fields keep whatever bindStrings and
        // earlier calls left, including the pricing link's visibility.
        if (resetInfo == null) return;

        setOptionalText(tempPassPermCreditLineLabel, tempPassPermCreditLine, resetInfo.getTempPassword());
        setOptionalText(tempPassTempCreditLineLabel, tempPassTempCreditLine, resetInfo.getUserId());
        setOptionalText(tempPassAccountNumLabel, tempPassAccountNum, resetInfo.getAccountNumber());
        setOptionalText(tempPassSecCodeLabel, tempPassSecCode, resetInfo.getSecurityCode());
        setOptionalText(tempPassExpDateLabel, tempPassExpDate, resetInfo.getTempPassExpireDate());
        if (showRiskBasedPricingLink) {
            tempPassRbp.setVisibility(View.VISIBLE);
        } else {
            tempPassRbp.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole card when there is no data or the MC number is empty, since both the barcode
     * and the number line are built from that value.
     */
    public void setFpdDetails(BarcodeData fpdInfo) {
        if (fpdInfo == null || TextUtils.isEmpty(fpdInfo.getMcNumber())) {
            fpdContainer.setVisibility(View.GONE);
            return;
        }

        fpdContainer.setVisibility(View.VISIBLE);
        // The barcode is drawn only when the config names a barcode type; it encodes the MC number
        // in that format. Otherwise the barcode view is hidden while the text fields still show.
        String barcodeType = resolver.getString("fpd_barcode_type");
        if (!TextUtils.isEmpty(barcodeType)) {
            fpdBarcode.setBarcode(fpdInfo.getMcNumber(), barcodeType);
            fpdBarcode.setVisibility(View.VISIBLE);
        } else {
            fpdBarcode.setVisibility(View.GONE);
        }

        // These three fields have no label views, so null is passed and only the field itself is
        // shown or hidden.
        setOptionalText(null, fpdHeader, fpdInfo.getHeader());
        setOptionalText(null, fpdMcNumber, fpdInfo.getMcNumber());
        setOptionalText(null, fpdDetail, fpdInfo.getDetail());
        setOptionalText(fpdRewardCodeLabel, fpdRewardCode, fpdInfo.getRewardCode());
        setOptionalText(fpdSerialNumberLabel, fpdSerialNumber, fpdInfo.getSerialNumber());
        setOptionalText(fpdExpDateLabel, fpdExpDate, fpdInfo.getExpirationDate());
    }

    /**
     * All three texts are set unconditionally, and a null string simply displays as empty text.
     */
    public void setApprovalHeader(String title, String label, PromoBanner banner, String csPhone) {
        approvalTitle.setText(title);
        approvalLabel.setText(label);
        approvalCsPhone.setText(csPhone);
        // Without a banner the image view is left untouched rather than hidden or cleared.
        if (banner != null) {
            ImageLoader.loadImage(banner.getImageUrl(), tempPassBanner);
            tempPassBanner.setContentDescription(banner.getAccessibilityLabel());
        }
    }

    public void setListener(ApplyApprovalViewProvider listener) {
        this.listener = listener;
    }

    /**
     * Sets the provided {@link TextView} and its label to {@link View#GONE} when text is empty,
     * otherwise the text is set and both are {@link android.view.View#VISIBLE}.
     * @param labelView the label for the field, may be null
     * @param fieldView the {@link TextView} to populate or hide
     * @param fieldData the text content to put in TextView
     */
    private void setOptionalText(@Nullable TextView labelView, TextView fieldView, String fieldData) {
        // With no field view the method returns without touching the label, so the label keeps its
        // current visibility.
        if (fieldView == null) return;

        // TextUtils.isEmpty checks only for null or zero length, so a value such as " " counts as
        // present and is shown. When hidden, the field keeps its previous text; it is just not
        // displayed.
        if (!TextUtils.isEmpty(fieldData)) {
            fieldView.setText(fieldData);
            fieldView.setVisibility(View.VISIBLE);
            if (labelView != null) {
                labelView.setVisibility(View.VISIBLE);
            }
        } else {
            fieldView.setVisibility(View.GONE);
            if (labelView != null) {
                labelView.setVisibility(View.GONE);
            }
        }
    }
}
