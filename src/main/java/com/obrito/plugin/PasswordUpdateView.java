/*
 * Shows the new-password step of a password reset: a step progress bar, a header, password and
 * re-enter fields with message lines, and Cancel and Continue buttons. The constructor inflates
 * the layout and calls populate, which styles everything from the config, attaches the watchers
 * and leaves Continue disabled. Each edit to either field asks the PasswordResetUpdatePresenter to
 * updateContinueState; it can read the values through getPassword and getReenterPassword and
 * toggle the button with setContinueButtonEnabled. Continue calls submitNewPassword and Cancel
 * calls onCancel.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Color;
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

import com.obrito.plugin.widget.StepProgressView;

import java.util.List;

/**
 * Password Reset update password view
 */

public class PasswordUpdateView extends LinearLayout {

    private StepProgressView stepProgress;
    private View progressGroup;
    private TextView header;
    private TextView headerLabel;
    private EditText passwordInput;
    private TextView passwordMessage;
    private EditText reenterPasswordInput;
    private TextView reenterPasswordMessage;
    private AppCompatButton cancelButton;
    private AppCompatButton continueButton;

    /**
     * Null until setListener. populate runs in the constructor, so watchers and click listeners
     * exist before a presenter does and drop events until then.
     */
    private PasswordResetUpdatePresenter listener;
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
                listener.submitNewPassword();
            }
        }
    };

    public PasswordUpdateView(Context context) {
        super(context);

        initViews();
    }

    /**
     * Vertical orientation is set before inflating so the inflated children stack top to bottom.
     */
    private void initViews () {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_password_reset, this, true);

        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = findViewById(R.id.stepProgressView);

        header = (TextView)findViewById(R.id.header);
        headerLabel = (TextView)findViewById(R.id.headerLabel);
        passwordInput = (EditText)findViewById(R.id.passwordInput);
        passwordMessage = findViewById(R.id.passwordMessage);
        reenterPasswordInput = (EditText)findViewById(R.id.reenterPasswordInput);
        reenterPasswordMessage = findViewById(R.id.reenterPasswordMessage);

        cancelButton = (AppCompatButton)findViewById(R.id.cancelButton);
        continueButton = (AppCompatButton)findViewById(R.id.continueButton);

        populate();
    }

    public void populate() {
        PlugInConfig appConfig = PlugInConfig.getInstance();

        StepProgressView.applyPasswordResetStyle(stepProgress, progressGroup);

        header.setText(appConfig.getString("password_reset_update_password_header_text"));
        ColorStyles.applyFontColor(header);
        headerLabel.setText(appConfig.getString("password_reset_update_password_label_text"));
        ColorStyles.applyFontColor(headerLabel);

        styleInput(appConfig, passwordInput, "password_reset_update_password_input_text", "Enter New Password");
        // Both fields share this limit, 20 by default, so the re-entered value can never be longer
        // than the password; the LengthFilter cuts typed or pasted text at maxChars.
        int maxChars = appConfig.getInt("password_reset_update_password_input_max_chars", 20);
        passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
        passwordInput.addTextChangedListener(passwordTextWatcher);

        styleInput(appConfig, reenterPasswordInput, "password_reset_confirm_password_input_text", "Re-Enter New Password");
        reenterPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
        reenterPasswordInput.addTextChangedListener(reenterPasswordTextWatcher);
        reenterPasswordInput.setOnKeyListener(keyListener);

        cancelButton.setText(appConfig.getString("password_reset_cancel_button_text"));
        ColorStyles.applyButtonColors(cancelButton, "password_reset_cancel_button_color", "password_reset_cancel_button_text_color");
        cancelButton.setOnClickListener(cancelClickListener);

        continueButton.setText(appConfig.getString("password_reset_update_password_save_button_text"));
        ColorStyles.applyButtonColors(continueButton, "password_reset_update_password_save_button_color", "password_reset_update_password_save_button_text_color");
        continueButton.setOnClickListener(continueClickListener);

        // Starts disabled; only a later call, such as one from the presenter, enables it.
        setContinueButtonEnabled(false);
    }

    /**
     * The hint comes from the config key, with defaultText passed to getString as the fallback.
     */
    private void styleInput(PlugInConfig appConfig, EditText field, String textName, String defaultText) {
        ColorStyles.applyProgressBarTint(field, getContext());
        field.setTextColor(ColorStyles.getFontColor());
        field.setHint(appConfig.getString(textName, defaultText));
    }

    public void setListener(PasswordResetUpdatePresenter listener) {
        this.listener = listener;
    }

    /**
     * Passes 2 as the current step, where SsnVerificationView passes 1.
     */
    public void setSteps(List<String> steps) {
        stepProgress.setStepNames(steps);
        stepProgress.setCurrentStep(2);
    }

    /**
     * Posting queues the change on the button's UI thread instead of applying it at once; a call
     * made during construction, before the view is attached, waits until the queue runs it, and
     * calls take effect in the order posted.
     */
    public void setContinueButtonEnabled(final boolean enabled) {
        continueButton.post(new Runnable() {
            @Override
            public void run() {
                continueButton.setEnabled(enabled);
            }
        });
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public String getReenterPassword() {
        return reenterPasswordInput.getText().toString();
    }

    /**
     * Sets the text and always colors it red.
     */
    public void setPasswordMessage(String message) {
        passwordMessage.setText(message);
        passwordMessage.setTextColor(Color.RED);
    }

    public void setReenterPasswordMessage(String message) {
        reenterPasswordMessage.setText(message);
        reenterPasswordMessage.setTextColor(Color.RED);
    }

    private TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // afterTextChanged fires once the edit is applied, so the presenter reads the final text
        // when it checks the fields.
        @Override
        public void afterTextChanged(Editable editable) {
            if (listener != null) {
                listener.updateContinueState();
            }
        }
    };

    private TextWatcher reenterPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (listener != null) {
                listener.updateContinueState();
            }
        }
    };

    /**
     * Attached only to the re-enter field; the presenter decides both what each key does and
     * whether it is consumed.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent rawEvent) {

            if (listener != null) {
                return listener.onEnterKey(v, keyCode, rawEvent);
            }
            return false;
        }
    };
}
