/*
 * Builds a card verification form from an inflated layout and forwards user actions to a
 * DigitalCardVerifyPresenter. The constructor inflates and wires the views. populate must then be
 * called to fill in text, colours and length limits, and to choose between the
 * CVV-plus-date-of-birth pair and the ZIP-plus-SSN pair of inputs. Every edit in the four inputs
 * calls the presenter's onSubmit. Enter in the date-of-birth or SSN field, and the submit button,
 * each pass the fingerprint switch state to the presenter. The presenter reads the inputs through
 * the getters and turns the submit button on through setSubmitButtonEnabled.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import com.obrito.plugin.widget.WorkaroundTextInputLayout;

public class CardVerificationView extends FrameLayout {

    /**
     * Receives every callback from this view; it is set once in the constructor and read by all
     * the listeners below.
     */
    private final DigitalCardVerifyPresenter listener;
    private WorkaroundTextInputLayout zipInput;
    private WorkaroundTextInputLayout ssnInput;
    private WorkaroundTextInputLayout cvvInput;
    private WorkaroundTextInputLayout dobInput;
    private AppCompatButton cancelButton;
    private AppCompatButton submitButton;
    private TextView instructionsLabel;
    private TextView fingerprintTitle;
    private TextView fingerprintLabel;
    private TextView fingerprintSwitchLabel;
    private TextView fingerprintButton;
    private SwitchCompat fingerprintSwitch;
    private ViewGroup fingerprintLayout;
    private TextWatcher textWatcher;

    public CardVerificationView(Context context, DigitalCardVerifyPresenter listener) {
        super(context);

        // The anonymous watcher is created before listener is assigned. This works because it
        // reads the field only when text changes, which happens after the constructor has
        // finished.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after each change in any of the four inputs, so the presenter is asked on
                // every keystroke rather than only when a field loses focus.
                CardVerificationView.this.listener.onSubmit();
            }
        };

        this.listener = listener;

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // which is what lets the findViewById calls below find them.
        inflater.inflate(R.layout.sypi_digital_card_verification, this, true);

        instructionsLabel = findViewById(R.id.sypi_digital_card_verification_instructions_label);
        fingerprintTitle = findViewById(R.id.sypi_digital_card_verification_fingerprint_title);
        fingerprintLabel = findViewById(R.id.sypi_digital_card_verification_fingerprint_label);
        fingerprintSwitchLabel = findViewById(R.id.sypi_digital_card_verification_fingerprint_switch_label);
        fingerprintButton = findViewById(R.id.sypi_digital_card_verification_fingerprint_button);
        zipInput = findViewById(R.id.sypi_digital_card_verification_zip_input);
        ssnInput = findViewById(R.id.sypi_digital_card_verification_ssn_input);
        cvvInput = findViewById(R.id.sypi_digital_card_verification_cvv_input);
        dobInput = findViewById(R.id.sypi_digital_card_verification_dob_input);
        cancelButton = findViewById(R.id.sypi_digital_card_verification_cancel);
        submitButton = findViewById(R.id.sypi_digital_card_verification_submit);
        fingerprintLayout = findViewById(R.id.sypi_digital_card_verification_fp_layout);
        fingerprintSwitch = findViewById(R.id.sypi_digital_card_verification_fingerprint_switch);

        // keyListener is a field initializer, so it has already run when the constructor calls
        // initViews and is non-null here. Only the date-of-birth and SSN fields submit on Enter.
        dobInput.getEditText().setOnKeyListener(keyListener);
        ssnInput.getEditText().setOnKeyListener(keyListener);

        // Starts disabled, and only setSubmitButtonEnabled turns it back on, so the presenter
        // decides when the form may be sent.
        submitButton.setEnabled(false);

        // Add listeners for monitoring fields
        cvvInput.getEditText().addTextChangedListener(textWatcher);
        dobInput.getEditText().addTextChangedListener(textWatcher);

        zipInput.getEditText().addTextChangedListener(textWatcher);
        ssnInput.getEditText().addTextChangedListener(textWatcher);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancelClicked();
            }
        });

        // Reads the fingerprint switch at tap time, so toggling it after filling the fields still
        // counts.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.submitVerification(fingerprintSwitch.isChecked());
            }
        });

        fingerprintButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUseFingerprint();
            }
        });
    }

    /**
     * Applies config text and styling and picks the visible inputs. isCheckingCvv true shows CVV
     * and date of birth, hides ZIP and SSN, and selects the CVV instructions; false does the
     * reverse. fingerprint controls the whole fingerprint section, and fingerprintButtonVisible
     * controls only its button.
     */
    public void populate(PlugInConfig config, boolean isCheckingCvv, boolean fingerprint, boolean fingerprintButtonVisible) {
        String label = isCheckingCvv ?
                config.getString("digital_card_verify_cvv_label_text") : // CVV Verification
                config.getString("digital_card_verify_ssn_label_text");  // SSN Verification

        instructionsLabel.setText(label);
        fingerprintTitle.setText(config.getString("digital_card_verify_enable_fingerprint_title"));
        fingerprintLabel.setText(config.getString("digital_card_verify_enable_fingerprint_label_text"));
        fingerprintSwitchLabel.setText(config.getString("digital_card_verify_enable_fingerprint_switch_label"));

        cancelButton.setText(config.getString("digital_card_verify_cancel_button_text"));
        submitButton.setText(config.getString("digital_card_verify_continue_button_text"));
        fingerprintButton.setText(config.getString("digital_card_verify_use_fingerprint_button_text"));

        cvvInput.getEditText().setHint(config.getString("digital_card_verify_cvv_input_text"));
        dobInput.getEditText().setHint(config.getString("digital_card_verify_dob_input_text"));
        zipInput.getEditText().setHint(config.getString("digital_card_verify_zip_code_input_text"));
        ssnInput.getEditText().setHint(config.getString("digital_card_verify_ssn_input_text"));

        // If we are checking CVV, show the CVV and DOB inputs, otherwise show the ZIP and SSN inputs
        zipInput.setVisibility(isCheckingCvv ? GONE : VISIBLE);
        ssnInput.setVisibility(isCheckingCvv ? GONE : VISIBLE);

        cvvInput.setVisibility(isCheckingCvv ? VISIBLE : GONE);
        dobInput.setVisibility(isCheckingCvv ? VISIBLE : GONE);

        // Apply our style
        ColorStyles.applyFontColor(instructionsLabel);
        ColorStyles.applyFontColor(fingerprintTitle);
        ColorStyles.applyFontColor(fingerprintLabel);
        ColorStyles.applyFontColor(fingerprintSwitchLabel);
        ColorStyles.applyFontColor(fingerprintButton, "digital_card_verify_use_biometrics_button_text_color");
        ColorStyles.applySwitchTint(fingerprintSwitch, "digital_card_verify_enable_biometrics_switch_color");
        ColorStyles.applyButtonColors(cancelButton, "digital_card_verify_cancel_button_color", "digital_card_verify_cancel_button_text_color");
        ColorStyles.applyButtonColors(submitButton, "digital_card_verify_continue_button_color", "digital_card_verify_continue_button_text_color");

        // Set filters
        int maxLength = config.getInt("digital_card_verify_cvv_input_text_validation_max_chars", 3);
        cvvInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        maxLength = config.getInt("digital_card_verify_zip_code_input_text_max_chars", 10);
        zipInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        maxLength = config.getInt("digital_card_verify_ssn_input_text_max_chars", 4);
        ssnInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        // With the default of 8 the limit becomes 8 + 2 = 10 characters, room for eight digits and
        // two slash characters.
        maxLength = config.getInt("digital_card_verify_dob_input_text_validation_max_chars", 8) + 2; // Account for the slashes that will be added
        dobInput.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // InputChangeWatcher runs DateInputFormatter's afterTextChanged on each date edit before
        // it notifies the presenter.
        dobInput.getEditText().addTextChangedListener(new InputChangeWatcher());

        // GONE rather than INVISIBLE, so a hidden fingerprint section or button takes no space in
        // the layout.
        fingerprintLayout.setVisibility(fingerprint ? View.VISIBLE : View.GONE);
        fingerprintButton.setVisibility(fingerprintButtonVisible ? View.VISIBLE : View.GONE);
    }

    // Submits on the enter key
    private final OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

            // Matching only ACTION_DOWN means one Enter press submits once, not again on the
            // ACTION_UP that follows. Returning true consumes the event, so the field does not
            // also handle Enter itself.
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                listener.onSubmitClicked(fingerprintSwitch.isChecked());
                return true;
            }
            return false;
        }
    };

    /**
     * Returns the date of birth with every slash removed, so a ten-character entry holding two
     * slashes comes back as its eight digits.
     */
    public String getDob() {
        EditText editText = dobInput.getEditText();
        if (this.dobInput.getEditText() == null) {
            return "";
        }
        return editText.getText().toString().replace("/", "");
    }

    /**
     * The input getters expose the layouts themselves rather than their text, so the presenter can
     * work with the whole input.
     */
    public WorkaroundTextInputLayout getCvvInput() {
        return cvvInput;
    }

    public WorkaroundTextInputLayout getDobInput() {
        return dobInput;
    }

    public WorkaroundTextInputLayout getZipInput() {
        return zipInput;
    }

    public WorkaroundTextInputLayout getSsnInput() {
        return ssnInput;
    }

    public void setSubmitButtonEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    /**
     * Calls the formatter first, so the text already holds its changes when the presenter is
     * notified. The null check covers a presenter passed as null to the constructor.
     */
    class InputChangeWatcher extends DateInputFormatter {

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);

            // On change check if we are in a valid state
            if (listener != null) {
                listener.onSubmit();
            }
        }
    }
}
