/*
 * Shows the account-lockout screen of the password reset flow: a header, an explanation, a
 * tappable fraud phone number and a button back to login. All texts and colours come from
 * PlugInConfig in applyStrings. Taps are passed to the InaccessibleAccountPresenter2 set through
 * setListener and do nothing before it is set. The phone number text that is shown and the number
 * that is dialled are read from two different config keys, so they can differ.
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

public class PasswordResetLockoutView extends LinearLayout {

    private StepProgressView stepProgressView;
    private View stepProgressGroup;
    private TextView headerView;
    private TextView headerLabel;
    private TextView phoneNumberView;
    private AppCompatButton continueButton;
    private InaccessibleAccountPresenter2 listener;

    public PasswordResetLockoutView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        // Attaching to this layout makes the inflated children direct children of this view, so
        // the lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_password_reset_account_lockout_view, this, true);

        stepProgressGroup = findViewById(R.id.stepProgressGroup);
        stepProgressView = (StepProgressView)findViewById(R.id.stepProgressView);

        headerView = (TextView)findViewById(R.id.header);
        headerLabel = (TextView)findViewById(R.id.headerLabel);
        phoneNumberView = (TextView)findViewById(R.id.phoneNumber);
        continueButton = (AppCompatButton)findViewById(R.id.continueButton);

        applyStrings();
    }

    public void applyStrings() {
        PlugInConfig appConfig = PlugInConfig.getInstance();
        
        StepProgressView.applyPasswordResetStyle(stepProgressView, stepProgressGroup);
        
        headerView.setText(appConfig.getString("password_reset_verification_notpermitted_header"));
        ColorStyles.applyFontColor(headerView);

        headerLabel.setText(appConfig.getString("password_reset_verification_notpermitted_label_text"));
        ColorStyles.applyFontColor(headerLabel);

        // This string is only the visible label; the dialled number comes from a separate key read
        // when the label is tapped.
        String phoneNumber = appConfig.getString("password_reset_verification_notpermitted_fraud_phone_number_text");

        phoneNumberView.setText(phoneNumber);
        ColorStyles.applyLinkColor(phoneNumberView,
                "password_reset_verification_notpermitted_fraud_phone_number_text_color");
        phoneNumberView.setOnClickListener(phoneClickListener);

        continueButton.setText(appConfig.getString("password_reset_verification_notpermitted_button_text"));
        ColorStyles.applyButtonColors(continueButton,
                                    "password_reset_continue_button_color",
                                    "password_reset_continue_button_text_color");
        continueButton.setOnClickListener(continueClickListener);
    }

    public void setListener(InaccessibleAccountPresenter2 listener) {
        this.listener = listener;
    }

    public void setStepNames(List<String> stepNames) {
        stepProgressView.setStepNames(stepNames);
        // Lockout is marked as step 1, the same index the OTP views use.
        stepProgressView.setCurrentStep(1);
    }

    private View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read at click time, so a config change after applyStrings affects the number dialled
            // but not the label shown.
            String phoneNumber = PlugInConfig.getInstance().getString("password_reset_verification_notpermitted_fraud_phone_number");
            if(listener != null) {
                listener.callNumber(phoneNumber);
            }
        }
    };

    /**
     * Continue on this screen ends the flow by going back to login instead of advancing.
     */
    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(listener != null) {
                listener.backToLogin();
            }
        }
    };
}
