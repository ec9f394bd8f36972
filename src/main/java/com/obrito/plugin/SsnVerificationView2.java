/*
 * Collects an SSN entry for the user-id lookup flow, with a hint that defaults to "Last 4 SSN",
 * and offers Cancel and Continue buttons. The constructor inflates the layout, finds the views and
 * calls applyConfiguration. That method sets config texts and colors, limits the input length,
 * attaches a text watcher and a key listener, and disables Continue. Each edit calls validateSsn
 * on the SsnVerificationScreen2 from setListener. That listener can read getSsn, mark errors on
 * getSsnInputLayout and turn Continue on through setContinueButtonEnabled.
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

public class SsnVerificationView2 extends LinearLayout {

    /**
     * Typed as the screen class rather than a presenter. It receives cancel, submitSsn,
     * validateSsn and key events, and all of them are skipped while it is null.
     */
    private SsnVerificationScreen2 listener;

    private View progressGroup;
    private StepProgressView stepProgress;

    private TextView headerText;
    private TextView headerLabel;
    private TextInputLayout ssnInputLayout;
    private EditText ssnInput;

    private AppCompatButton cancelButton;
    private AppCompatButton continueButton;

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    };

    /**
     * Continue calls submitSsn directly, so the listener decides whether the current text is
     * acceptable. Only the disabled state of the button keeps early taps from reaching it.
     */
    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.submitSsn();
            }
        }
    };

    /**
     * Only afterTextChanged acts, so validateSsn runs once per edit against the final text,
     * including text the length filter has truncated.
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
            if (listener != null) {
                listener.validateSsn();
            }
        }
    };

    /**
     * Forwards to onSsnKeyDown and returns its result to mark the key as consumed. With no
     * listener it returns false, and the field handles the key normally.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (listener != null) {
                return listener.onSsnKeyDown(v, keyCode, event);
            }
            return false;
        }
    };

    public SsnVerificationView2(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_lookup_userid_ssn_verification, this, true);

        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = findViewById(R.id.stepProgressView);

        headerText = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        ssnInputLayout = findViewById(R.id.ssnInputLayout);
        ssnInput = findViewById(R.id.ssnInput);

        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);

        applyConfiguration();
    }

    public void applyConfiguration() {
        PlugInConfig config = PlugInConfig.getInstance();

        StepProgressView.applyLookupUseridStyle(stepProgress, progressGroup);

        headerText.setText(config.getString("lookup_userid_verify_header_text"));
        ColorStyles.applyFontColor(headerText);

        headerLabel.setText(config.getString("lookup_userid_verify_ssn_label_text"));
        ColorStyles.applyFontColor(headerLabel);

        styleInput(
            config,
            ssnInput,
            "lookup_userid_verify_ssn_input_text",
            "Last 4 SSN");

        // 4 is the fallback when config has no value. setFilters replaces any existing filters on
        // the field, including a maxLength from the layout.
        int ssnMaxLength = config.getInt("lookup_userid_verify_ssn_input_max_chars", 4);
        ssnInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(ssnMaxLength) });
        // Repeated calls of the public applyConfiguration add this watcher again, and validateSsn
        // then runs once per registration on every edit.
        ssnInput.addTextChangedListener(textWatcher);
        ssnInput.setOnKeyListener(keyListener);

        cancelButton.setText(config.getString("lookup_userid_cancel_button_text"));
        ColorStyles.applyButtonColors(
            cancelButton,
            "lookup_userid_cancel_button_color",
            "lookup_userid_cancel_button_text_color");
        cancelButton.setOnClickListener(cancelClickListener);

        continueButton.setText(config.getString("lookup_userid_continue_button_text"));
        ColorStyles.applyButtonColors(
            continueButton,
            "lookup_userid_continue_button_color",
            "lookup_userid_continue_button_text_color");
        continueButton.setOnClickListener(continueClickListener);

        // Continue stays off until a later setContinueButtonEnabled(true).
        setContinueButtonEnabled(false);
    }

    public void setListener(SsnVerificationScreen2 listener) {
        this.listener = listener;
    }

    public void setProgressSteps(List<String> progressSteps) {
        stepProgress.setStepNames(progressSteps);
        stepProgress.setCurrentStep(1);
    }

    public String getSsn() {
        return ssnInput.getText().toString();
    }

    public TextInputLayout getSsnInputLayout() {
        return ssnInputLayout;
    }

    /**
     * Tints the field, applies the config font color and sets the config hint, falling back to the
     * given default text.
     */
    private void styleInput(
            PlugInConfig config,
            EditText input,
            String placeholderId,
            String defaultPlaceholder)
    {
        ColorStyles.applyProgressBarTint(input, this.getContext());
        input.setTextColor(ColorStyles.getFontColor());
        input.setHint(config.getString(placeholderId, defaultPlaceholder));
    }

    /**
     * The change is posted to the button's queue, so it takes effect later on the UI thread rather
     * than during this call.
     */
    public void setContinueButtonEnabled(final boolean enabled) {
        continueButton.post(new Runnable() {
            @Override
            public void run() {
                continueButton.setEnabled(enabled);
            }
        });
    }
}
