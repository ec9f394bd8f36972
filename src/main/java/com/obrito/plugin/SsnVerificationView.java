/*
 * Shows the identity step of a password reset: a step progress bar, a header, one SSN input inside
 * a TextInputLayout (4 characters by default), and Cancel and Continue buttons. The constructor
 * inflates the layout, turns off autofill for the input and calls populate, which styles from the
 * config, attaches the watcher and key listener and leaves Continue disabled. Each edit calls
 * validateSsn on the SsnVerificationScreen set by setListener, which can read getSsn and use
 * setContinueButtonEnabled and getSsnInputLayout. Continue calls onContinue and Cancel calls
 * onCancel.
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
 * Password Reset ssn verification View
 */

public class SsnVerificationView extends LinearLayout {

    private StepProgressView stepProgress;
    private View progressGroup;
    private TextView header;
    private TextView headerLabel;
    private TextInputLayout ssnInputLayout;
    private EditText ssnInput;
    private AppCompatButton cancelButton;
    private AppCompatButton continueButton;

    /**
     * Null until setListener; events that arrive earlier are ignored.
     */
    private SsnVerificationScreen listener;
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    };

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onContinue();
            }
        }
    };

    public SsnVerificationView(Context context) {
        super(context);

        initViews();
    }

    /**
     * setNoAutofill reads ssnInput, so it must follow the findViewById calls; it also runs before
     * populate.
     */
    private void initViews () {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_password_reset_ssn_verification, this, true);

        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = findViewById(R.id.stepProgressView);

        header = (TextView)findViewById(R.id.header);
        headerLabel = (TextView)findViewById(R.id.headerLabel);

        ssnInputLayout = (TextInputLayout)findViewById(R.id.ssnInputLayout);
        ssnInput = (EditText)findViewById(R.id.ssnInput);

        cancelButton = (AppCompatButton)findViewById(R.id.cancelButton);
        continueButton = (AppCompatButton)findViewById(R.id.continueButton);

        setNoAutofill();
        populate();
    }

    public void populate() {
        PlugInConfig appConfig = PlugInConfig.getInstance();

        StepProgressView.applyPasswordResetStyle(stepProgress, progressGroup);

        header.setText(appConfig.getString("password_reset_verification_header_text"));
        ColorStyles.applyFontColor(header);
        headerLabel.setText(appConfig.getString("password_reset_verification_ssn_label_text"));
        ColorStyles.applyFontColor(headerLabel);

        styleInput(appConfig, ssnInput, "password_reset_verification_ssn_input_text", "Last 4 SSN");
        // The limit defaults to 4, matching the fallback hint text; the LengthFilter stops typing
        // or pasting beyond it.
        int maxChars = appConfig.getInt("password_reset_verification_ssn_input_max_chars", 4);
        ssnInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
        ssnInput.addTextChangedListener(ssnTextWatcher);
        ssnInput.setOnKeyListener(keyListener);

        cancelButton.setText(appConfig.getString("password_reset_cancel_button_text"));
        ColorStyles.applyButtonColors(cancelButton, "password_reset_cancel_button_color", "password_reset_cancel_button_text_color");
        cancelButton.setOnClickListener(cancelClickListener);

        continueButton.setText(appConfig.getString("password_reset_continue_button_text"));
        ColorStyles.applyButtonColors(continueButton, "password_reset_continue_button_color", "password_reset_continue_button_text_color");
        continueButton.setOnClickListener(continueClickListener);

        setContinueButtonEnabled(false);
    }

    /**
     * Passes 1 as the current step, where PasswordUpdateView passes 2.
     */
    public void setSteps(List<String> steps) {
        stepProgress.setStepNames(steps);
        stepProgress.setCurrentStep(1);
    }

    public String getSsn() {
        return ssnInput.getText().toString();
    }

    /**
     * Exposes the wrapping layout to callers; this view does not change it anywhere else.
     */
    public TextInputLayout getSsnInputLayout() {
        return ssnInputLayout;
    }

    private void styleInput(PlugInConfig appConfig, EditText field, String textName, String defaultText) {
        ColorStyles.applyProgressBarTint(field, getContext());
        field.setTextColor(ColorStyles.getFontColor());
        field.setHint(appConfig.getString(textName, defaultText));
    }

    public void setListener(SsnVerificationScreen listener) {
        this.listener = listener;
    }

    /**
     * As in PasswordUpdateView, posting delays the change until the button's queue runs it, which
     * also covers the disabling call made during construction before the view is attached.
     */
    public void setContinueButtonEnabled(final boolean enabled) {
        continueButton.post(new Runnable() {
            @Override
            public void run() {
                continueButton.setEnabled(enabled);
            }
        });
    }

    private TextWatcher ssnTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Runs validateSsn after every edit, deletions included, so the presenter sees each
        // intermediate value.
        @Override
        public void afterTextChanged(Editable editable) {
            if (listener != null) {
                listener.validateSsn();
            }
        }
    };

    /**
     * The presenter decides what each key does and whether it is consumed; without one, every key
     * passes through.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent rawEvent) {
            if (listener != null) {
                return listener.onKey(v, keyCode, rawEvent);
            }
            return false;
        }
    };

    /**
     * IMPORTANT_FOR_AUTOFILL_NO exists from API 26 (O), so older devices skip this and the field
     * keeps its default autofill behavior.
     */
    private void setNoAutofill() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            this.ssnInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
    }
}
