/*
 * Shows the CVV entry step of password reset: a header, a length-limited CVV field, and cancel and
 * continue buttons whose actions go to a CvvVerificationPresenter2. Every text change calls the
 * presenter's validateCvv, and the presenter can read the entry through getCvv and reach the input
 * layout through getCvvInputLayout. updateViews leaves continue disabled, and only a later
 * setContinueButtonEnabled(true) turns it on. Every callback is dropped while no presenter has
 * been set.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.widget.StepProgressView;

import java.util.List;

/**
 * Displays the CVV verification step of the password reset flow
 */
public class CvvVerificationView extends LinearLayout {

    // controllers
    private CvvVerificationPresenter2 listener;

    // header
    private View progressGroup;
    /**
     * Step indicator; setSteps names the steps and marks step 1 as current.
     */
    private StepProgressView stepProgress;
    private TextView header;
    private TextView headerLabel;

    // input
    private TextInputLayout cvvInputLayout;
    private EditText cvvInput;

    // buttons
    private AppCompatButton cancelButton;
    private AppCompatButton continueButton;

    public CvvVerificationView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // Attaching the layout to this view is what lets the findViewById calls below find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_password_reset_cvv_verification, this, true);

        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = (StepProgressView)findViewById(R.id.stepProgressView);
        header = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        cvvInputLayout = findViewById(R.id.cvvInputLayout);
        cvvInput = findViewById(R.id.cvvInput);
        cancelButton = (AppCompatButton)findViewById(R.id.cancelButton);
        continueButton = (AppCompatButton)findViewById(R.id.continueButton);

        updateViews();
    }

    public void updateViews() {

        PlugInConfig config = PlugInConfig.getInstance();

        StepProgressView.applyPasswordResetStyle(stepProgress, progressGroup);

        header.setText(config.getString("password_reset_verification_header_text"));
        ColorStyles.applyFontColor(header);

        headerLabel.setText(config.getString("password_reset_verification_cvv_label_text"));
        ColorStyles.applyFontColor(headerLabel);

        styleInputField(
                config,
                cvvInput,
                "password_reset_verification_cvv_input_text",
                "CVV"
        );

        // Maximum CVV length from config, falling back to 3 when it is not set; a configured value
        // of 4 lets four characters through.
        int maxChars = config.getInt(
                "password_reset_verification_cvv_input_max_chars",
                3
        );
        InputFilter[] filters = new InputFilter[] {
                new InputFilter.LengthFilter(maxChars)
        };
        // setFilters replaces any earlier filters, and the LengthFilter cuts typed or pasted text
        // at maxChars before the watcher sees it.
        cvvInput.setFilters(filters);
        // addTextChangedListener adds a watcher on each updateViews call, while setOnKeyListener
        // replaces the earlier key listener.
        cvvInput.addTextChangedListener(textWatcher);
        cvvInput.setOnKeyListener(keyListener);

        // cancel
        cancelButton.setText(config.getString("password_reset_cancel_button_text"));
        ColorStyles.applyButtonColors(
                cancelButton,
                "password_reset_cancel_button_color",
                "password_reset_cancel_button_text_color"
        );
        cancelButton.setOnClickListener(cancelClickListener);

        // continue
        continueButton.setText(config.getString("password_reset_continue_button_text"));
        ColorStyles.applyButtonColors(
                continueButton,
                "password_reset_continue_button_color",
                "password_reset_continue_button_text_color"
        );
        continueButton.setOnClickListener(continueClickListener);

        // Continue starts disabled.
        setContinueButtonEnabled(false);

    }

    public void setContinueButtonEnabled(final boolean enabled) {
        // The change is queued on the button's message queue, so this can be called from any
        // thread, but the enabled state changes after the method returns, not during the call.
        continueButton.post(new Runnable() {
            @Override
            public void run() {
                continueButton.setEnabled(enabled);
            }
        });
    }

    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    };

    private OnClickListener continueClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.submitCvv();
            }
        }
    };

    /**
     * Only afterTextChanged acts: once an edit has been applied, it asks the presenter to validate
     * the new value.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // validate
            if (listener != null) {
                listener.validateCvv();
            }
        }
    };

    /**
     * Returns false when no presenter is set, so the key event goes on to normal handling;
     * otherwise the presenter decides whether the event is consumed.
     */
    private final OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return listener != null && listener.onEnterKey(v, keyCode, event);
        }
    };

    public void setListener(CvvVerificationPresenter2 listener) {
        this.listener = listener;
    }

    public void setSteps(List<String> steps) {
        stepProgress.setStepNames(steps);
        stepProgress.setCurrentStep(1);
    }

    /**
     * Returns the field text as entered, already capped by the length filter and not trimmed.
     */
    public String getCvv() {
        return cvvInput.getText().toString();
    }

    public TextInputLayout getCvvInputLayout() {
        return cvvInputLayout;
    }


    /**
     * Tints the field, sets the configured font colour and takes the hint from configParam, using
     * defValue (here "CVV") when the config has none.
     */
    private void styleInputField(PlugInConfig config, EditText field, String configParam, String defValue) {
        ColorStyles.applyProgressBarTint(field, getContext());
        field.setTextColor(ColorStyles.getFontColor());
        String hint = config.getString(configParam, defValue);
        field.setHint(hint);
    }

}
