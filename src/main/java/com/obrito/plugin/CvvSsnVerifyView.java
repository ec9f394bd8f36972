/*
 * Shows a single-field verification step that asks either for a card CVV or for SSN digits, with
 * cancel and continue buttons, in a layout inflated from one XML resource. The constructor wires
 * listeners that notify a CvvSsnVerifyListener on each edit, on an Enter key press and on cancel
 * and continue; the listener reads the value back through getDataInput. One of showCvv or showSsn
 * must then be called to apply texts, styling and the input length limit. Both go through
 * bindCommon, which disables continue until setContinueButtonEnabled turns it on.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.widget.StepProgressView;

import java.util.List;

public class CvvSsnVerifyView extends LinearLayout {

    private View progressGroup;
    private StepProgressView stepProgress;
    private TextView header;
    private TextView headerLabel;
    private TextInputLayout dataInputLayout;
    private EditText dataInput;
    private AppCompatButton cancelButton;
    private AppCompatButton continueButton;
    /**
     * Stays null until setListener is called; every callback checks for it first.
     */
    private CvvSsnVerifyListener listener = null;

    public CvvSsnVerifyView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_cvv_ssn_verify, this, true);
        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = findViewById(R.id.stepProgressView);
        header = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        dataInputLayout = findViewById(R.id.dataInputLayout);
        dataInput = findViewById(R.id.dataInput);
        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);

        bindListeners();

        // Disable autofill for the verification input
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dataInput.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    private void bindListeners() {
        // The watcher passes no data, so the listener must call getDataInput to read the current
        // value, and its boolean result is ignored.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) {
                    listener.onInputChanged();
                }
            }
        };

        dataInput.addTextChangedListener(textWatcher);

        dataInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of Enter is forwarded, so one press calls onEnterPressed
                // once rather than again on key up; its result tells the system whether the key
                // was consumed.
                if (listener != null && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return listener.onEnterPressed();
                }
                // Other keys, and Enter with no listener, are not consumed, so normal typing goes
                // on.
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });
    }

    public void setListener(CvvSsnVerifyListener listener) {
        this.listener = listener;
    }


    /**
     * Configures the shared field for CVV entry; calling showSsn afterwards overwrites the label,
     * hint and length limit.
     */
    public void showCvv(@NonNull ScriptManager plugIn) {
        PlugInConfig strings = plugIn.getConfig();

        bindCommon(strings);

        headerLabel.setText(strings.getString("user_registration_verify_cvv_label_text"));
        StyleHelper.styleText(headerLabel);

        StyleHelper.styleInput(dataInput, getContext());
        dataInput.setHint(strings.getString("user_registration_verify_cvv_input_text", "CVV"));

        dataInput.setTextColor(StyleHelper.getInputTextColor());

        int maxChars = strings.getInt("user_registration_verification_cvv_input_max_chars", 3);
        // With the default of 3, typing "1234" leaves "123" in the field; setFilters replaces any
        // filter set by an earlier show call.
        dataInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
    }

    public void showSsn(@NonNull ScriptManager plugIn) {
        PlugInConfig strings = plugIn.getConfig();

        bindCommon(strings);

        headerLabel.setText(strings.getString("user_registration_verify_ssn_label_text"));
        StyleHelper.styleText(headerLabel);

        StyleHelper.styleInput(dataInput, getContext());
        dataInput.setTextColor(StyleHelper.getInputTextColor());
        dataInput.setHint(strings.getString("user_registration_verify_ssn_input_text", "Last 4 SSN"));

        // The default limit here is 4, matching the four digits named in the default hint.
        int maxChars = strings.getInt("user_registration_verify_ssn_input_text_max_chars", 4);
        dataInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
    }

    /**
     * Sets the parts that are the same in both modes: step progress styling, header text and the
     * two buttons.
     */
    private void bindCommon(PlugInConfig strings) {
        StepProgressView.applyUserRegistrationStyle(strings, stepProgress, progressGroup);

        header.setText(strings.getString("user_registration_verify_header_text"));
        StyleHelper.styleText(header);

        cancelButton.setText(strings.getString("user_registration_cancel_button_text", "Cancel"));
        StyleHelper.styleSecondaryButton(cancelButton, "user_registration_cancel_button_color", "user_registration_cancel_button_text_color");

        continueButton.setText(strings.getString("user_registration_continue_button_text", "Continue"));
        StyleHelper.styleButton(continueButton, "user_registration_continue_button_color", "user_registration_continue_button_text_color");

        // Each show call disables continue again, so any earlier enabled state is reset.
        continueButton.setEnabled(false);
    }

    public TextInputLayout getDataInputlayout() {
        return dataInputLayout;
    }

    /**
     * Returns the current text as a new String; an empty field gives an empty string.
     */
    public String getDataInput() {
        return dataInput.getText().toString();
    }

    public void setContinueButtonEnabled(boolean enabled) {
        continueButton.setEnabled(enabled);
    }

    public void setSteps(List<String> steps) {
        stepProgress.setStepNames(steps);
        // Always marks step 1 as current, whatever the number of step names passed.
        stepProgress.setCurrentStep(1);
    }

    public interface CvvSsnVerifyListener {
        boolean onInputChanged();

        boolean onEnterPressed();

        void onCancel();

        void onContinue();
    }
}
