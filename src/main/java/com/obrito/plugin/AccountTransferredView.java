/*
 * Shows the password reset screen that tells the user their account moved to a new card, filling
 * text templates from PlugInConfig with the old and new last four digits. The owner must call
 * setAccountDigits and then updateViews, because the constructor already renders once while both
 * digit fields are still null, and getReplacedText leaves the placeholder untouched in that case.
 * Tapping continue goes to the presenter given through setListener, if one has been set.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.StepProgressView;

import java.util.List;

/**
 * Displays the account transferred step of the password reset flow
 */
public class AccountTransferredView extends LinearLayout {

    // controllers
    private PasswordResetTransferPresenter listener;

    // header
    private View progressGroup;
    /**
     * Step indicator; setSteps supplies its names and marks step 1 as current.
     */
    private StepProgressView stepProgress;
    private TextView header;
    private TextView headerLabel;

    private TextView newCardHeader;
    private TextView newCardLabel;

    // buttons
    private AppCompatButton continueButton;

    /**
     * Last four digits of the previous and the new account; null until setAccountDigits runs, and
     * read only by updateViews.
     */
    private String prevLast4Acct;
    private String last4Acct;

    public AccountTransferredView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // Attaching the layout to this view (third argument true) is what lets the findViewById
        // calls below find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_password_reset_account_transferred, this, true);

        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = (StepProgressView)findViewById(R.id.stepProgressView);

        header = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        newCardHeader = findViewById(R.id.newCardHeader);
        newCardLabel = findViewById(R.id.newCardLabel);
        continueButton = (AppCompatButton)findViewById(R.id.continueButton);

        updateViews();
    }

    public void updateViews() {

        PlugInConfig config = PlugInConfig.getInstance();

        StepProgressView.applyPasswordResetStyle(stepProgress, progressGroup);

        //header
        String title = getReplacedText("password_reset_verification_account_transfer_preferences_header_text"
                , "prev_last_4_acct_no", prevLast4Acct);
        // The header template's "prev_last_4_acct_no" token is swapped for the old digits, e.g.
        // "Card ending prev_last_4_acct_no" with "1234" becomes "Card ending 1234"; the texts
        // below use the new digits in the same way.
        header.setText(title);
        ColorStyles.applyFontColor(header);

        // label
        title = getReplacedText("password_reset_verification_account_transfer_preferences_label_text"
                , "last_4_acct_no", last4Acct);
        headerLabel.setText(title);
        ColorStyles.applyFontColor(headerLabel);

        //new card header
        newCardHeader.setText(config.getString("password_reset_verification_account_transfer_new_card_header_text"));
        String text = getReplacedText("password_reset_verification_account_transfer_new_card_header_text"
                , "last_4_acct_no", last4Acct);
        newCardHeader.setText(text);

        ColorStyles.applyFontColor(newCardHeader);

        // new card label
        newCardLabel.setText(config.getString("password_reset_verification_account_transfer_new_card_label_text"));
        text = getReplacedText("password_reset_verification_account_transfer_new_card_label_text"
                , "last_4_acct_no", last4Acct);
        newCardLabel.setText(text);
        ColorStyles.applyFontColor(newCardLabel);

        // continue button
        continueButton.setText(config.getString("password_reset_continue_button_text"));
        ColorStyles.applyButtonColors(
                continueButton,
                "password_reset_continue_button_color",
                "password_reset_continue_button_text_color"
        );
        // Setting the listener again on each updateViews call replaces the earlier click listener
        // rather than adding a second one.
        continueButton.setOnClickListener(continueClickListener);

    }

    /**
     * Does nothing while no presenter is set, so taps made before setListener are dropped.
     */
    private OnClickListener continueClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onTransferComplete();
            }
        }
    };

    public void setListener(PasswordResetTransferPresenter listener) {
        this.listener = listener;
    }

    public void setSteps(List<String> steps) {
        stepProgress.setStepNames(steps);
        stepProgress.setCurrentStep(1);
    }

    /**
     * Only stores the digits; nothing on screen changes until updateViews runs again.
     */
    public void setAccountDigits(String previousAccountDigits, String newAccountDigits) {
        prevLast4Acct = previousAccountDigits;
        last4Acct = newAccountDigits;
    }

    /**
     * Looks up textParameter in PlugInConfig and replaces every occurrence of replaceString with
     * replaceValue. Missing or empty config text yields "", and a null or empty token or value
     * returns the template unchanged, so null digits before setAccountDigits leave
     * "last_4_acct_no" visible.
     */
    private String getReplacedText(String textParameter, String replaceString, String replaceValue) {
        PlugInConfig config = PlugInConfig.getInstance();
        String text = config.getString(textParameter);
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        if (TextUtils.isEmpty(replaceString) || TextUtils.isEmpty(replaceValue)) {
            return text;
        }

        return text.replace(replaceString, replaceValue);
    }
}
