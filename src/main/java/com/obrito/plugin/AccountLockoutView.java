/*
 * Shows the screen telling the user the account cannot be used here. It has a tappable phone
 * number and a button back to login, with all texts and colors taken from the PlugInConfig
 * singleton. The constructor inflates the layout, looks up the child views and runs
 * applyConfiguration, which sets texts, colors and click handlers. Taps go to the
 * InaccessibleAccountPresenter given through setListener. setProgressSteps fills the step
 * indicator and marks step 1.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.StepProgressView;

import java.util.List;

public class AccountLockoutView extends LinearLayout {

    /**
     * Target of both click handlers. It stays null until setListener runs, and each handler checks
     * for null, so taps made before then do nothing.
     */
    private InaccessibleAccountPresenter listener;

    private View progressGroup;
    private StepProgressView stepProgress;
    private TextView headerText;
    private TextView headerLabel;
    private TextView phoneNumberView;
    private AppCompatButton continueButton;

    private View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The number handed to the presenter is read on every click from its own config key.
            // That key is separate from the one used for the visible text in applyConfiguration,
            // so the dialled value and the shown value can differ.
            String phoneNumber = PlugInConfig.getInstance().getString(
                    "lookup_userid_verify_notpermitted_fraud_phone_number");

            if (listener != null) {
                listener.onCallNumber(phoneNumber);
            }
        }
    };

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onBackToLogin();
            }
        }
    };

    public AccountLockoutView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_lookup_userid_account_lockout, this, true);

        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = findViewById(R.id.stepProgressView);
        headerText = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        phoneNumberView = findViewById(R.id.phoneNumber);
        continueButton = findViewById(R.id.continueButton);

        // Must run after the findViewById lookups, because it dereferences every field they fill
        // and would throw a NullPointerException on any that are still null.
        applyConfiguration();
    }

    public void applyConfiguration() {
        PlugInConfig config = PlugInConfig.getInstance();

        StepProgressView.applyLookupUseridStyle(stepProgress, progressGroup);

        headerText.setText(config.getString("lookup_userid_verify_notpermitted_header"));
        ColorStyles.applyFontColor(headerText);

        headerLabel.setText(config.getString("lookup_userid_verify_notpermitted_label_text"));
        ColorStyles.applyFontColor(headerLabel);

        String phoneNumber = config.getString("lookup_userid_verify_notpermitted_phone_number_text");
        phoneNumberView.setText(phoneNumber);
        ColorStyles.applyLinkColor(
            phoneNumberView,
            "lookup_userid_verify_notpermitted_phone_number_text_color");
        phoneNumberView.setOnClickListener(phoneClickListener);

        continueButton.setText(config.getString("lookup_userid_verify_notpermitted_button_text"));
        ColorStyles.applyButtonColors(
            continueButton,
            "lookup_userid_continue_button_color",
            "lookup_userid_continue_button_text_color");
        continueButton.setOnClickListener(continueClickListener);
    }

    public void setListener(InaccessibleAccountPresenter listener) {
        this.listener = listener;
    }

    /**
     * Replaces the step names each time it is called and then marks step 1, the same step the
     * other verification screens mark.
     */
    public void setProgressSteps(List<String> progressSteps) {
        stepProgress.setStepNames(progressSteps);
        stepProgress.setCurrentStep(1);
    }
}
