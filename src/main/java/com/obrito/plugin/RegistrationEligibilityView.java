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

import com.obrito.plugin.widget.StepProgressView;
import com.obrito.plugin.widget.WorkaroundTextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registration form for card number, zip code and date of birth. Clicks, keys and edits are
 * forwarded to the CardNumberStep listener. With no listener set, they do nothing.
 */
public class RegistrationEligibilityView extends LinearLayout {

    /**
     * inputDateFormat is the yyyyMMdd form that getFormattedDob returns. displayDateFormat is the
     * MM/dd/yyyy form the user types.
     */
    private final SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    private EditText cardNumberInput;
    private EditText zipcodeInput;
    private EditText dobInput;

    private WorkaroundTextInputLayout cardNumberInputLayout;
    private WorkaroundTextInputLayout zipcodeInputLayout;
    private WorkaroundTextInputLayout dobInputLayout;

    private TextView titleView;
    private TextView labelView;
    private TextView accountLinkView;
    private AppCompatButton cancelButton;
    private AppCompatButton continueButton;
    private View progressGroup;
    private StepProgressView stepProgressView;

    /**
     * Set in showCardNumberStep and read by showDobStep and showZipStep. The card step must be
     * shown first, or the account link stays hidden.
     */
    private boolean internationalAddressLinkEnabled = false;
    
    private CardNumberStep listener;

    public RegistrationEligibilityView(Context context) {
        super(context);
        bindViews();
    }

    private void bindViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_registration_eiligibility, this, true);
        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgressView = findViewById(R.id.stepProgressView);
        cardNumberInputLayout = findViewById(R.id.cardNumberInputLayout);
        cardNumberInput = findViewById(R.id.cardNumberInput);
        
        zipcodeInputLayout = findViewById(R.id.zipcodeInputLayout);
        zipcodeInput = findViewById(R.id.zipcodeInput);

        dobInputLayout = findViewById(R.id.dobInputLayout);
        dobInput = findViewById(R.id.dobInput);

        titleView = findViewById(R.id.eligibilityTitle);

        labelView = findViewById(R.id.eligibilityLabel);
        accountLinkView = findViewById(R.id.accountLink);
        
        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);
        
        bindListeners();
    }

    private void bindListeners() {
        // Every edit re-runs form validation, so the listener can update errors and the continue
        // button.
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dispatchValidateForm();
            }
        });

        zipcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dispatchValidateForm();
                
            }
        });

        // Used by the zip and DOB fields only. Returning false lets the key event go on to the
        // field's default handling.
        View.OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(listener != null){
                    return listener.onKeyEnter(v, keyCode, event);
                }

                return false;
            }
        };

        zipcodeInput.setOnKeyListener(keyListener);
        dobInput.setOnKeyListener(keyListener);

        // The formatter's own handling runs first, so validation sees the field after the
        // formatter has processed the edit.
        dobInput.addTextChangedListener(new DateInputFormatter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                dispatchValidateForm();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });

        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.submit();
                }
            }
        });
        
        accountLinkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.toggleAccountType();
                }
            }
        });
    }

    public void showCardNumberStep(ScriptManager plugInCore) {
        PlugInConfig config = plugInCore.getConfig();

        internationalAddressLinkEnabled = config.getBoolean("user_registration_eligibility_international_address_link_enabled");

        StepProgressView.applyUserRegistrationStyle(config, stepProgressView, progressGroup);

        // Falls back to 16 characters when the config has no value.
        int maxLengthOfcardNumber = config.getInt("user_registration_eligibility_enter_cardnumber_input_text_max_chars", 16);
        cardNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthOfcardNumber)});

        setupEditText(config, cardNumberInput, "user_registration_eligibility_enter_cardnumber_input_text", "Enter Card Number");
        cardNumberInputLayout.setHelperText(config.getString("user_registration_eligibility_enter_cardnumber_input_help_text"));
        
        setupEditText(config, zipcodeInput, "user_registration_eligibility_zip_code_input_text", "Zip Code");
        // Falls back to 5 characters when the config has no value.
        int maxMaxLengthOfZse = config.getInt("user_registration_eligibility_zip_code_input_text_max_chars", 5);
        zipcodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxMaxLengthOfZse)});
        zipcodeInputLayout.setHelperText(config.getString("user_registration_eligibility_zip_code_input_help_text"));

        // Two extra characters for the "/" separators of MM/dd/yyyy
        int maxLengthOfDob = config.getInt("user_registration_eligibility_dob_input_text_max_chars", 8) + 2;
        // With the default of 8 digits this allows 10 characters, the length of "03/15/1990".
        dobInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthOfDob)});        
        setupEditText(config, dobInput, "user_registration_eligibility_dob_input_text", "Date of Birth");
        dobInputLayout.setHelperText(config.getString("user_registration_eligibility_dob_input_help_text"));

        cancelButton.setText(config.getString("user_registration_cancel_button_text"));
        ColorStyles.applySecondaryButtonColors(cancelButton, "user_registration_cancel_button_color", "user_registration_cancel_button_text_color");
        
        continueButton.setText(config.getString("user_registration_continue_button_text"));
        ColorStyles.applyButtonColors(continueButton, "user_registration_continue_button_color", "user_registration_continue_button_text_color");
        
        // Continue stays disabled until the listener enables it through setContinueButtonEnable.
        continueButton.setEnabled(false);
    }

    /**
     * Shows the DOB field and hides the zip field. The label and the optional link take the
     * international-address texts.
     */
    public void showDobStep(ScriptManager plugInCore){
        PlugInConfig config = plugInCore.getConfig();

        titleView.setText(config.getString("user_registration_eligibility_header_text"));

        ColorStyles.applyFontColor(titleView);

        labelView.setText(config.getString("user_registration_eligibility_international_address_label_text"));

        ColorStyles.applyFontColor(labelView);

        dobInputLayout.setHelperText(config.getString("user_registration_eligibility_dob_input_help_text"));

        if (internationalAddressLinkEnabled) {
            accountLinkView.setVisibility(VISIBLE);
            accountLinkView.setText(config.getString("user_registration_eligibility_international_address_link_text"));
            ColorStyles.applyLinkColor(accountLinkView, "user_registration_eligibility_international_address_link_text_color");
        } else {
            accountLinkView.setVisibility(GONE);
        }

        dobInputLayout.setVisibility(VISIBLE);
        dobInput.setVisibility(VISIBLE);
        dobInputLayout.setHelperText(config.getString("user_registration_eligibility_dob_input_help_text"));
        
        zipcodeInputLayout.setVisibility(GONE);
        zipcodeInput.setVisibility(GONE);
    }

    /**
     * Reverse of showDobStep: shows the zip field and hides the DOB field. The label takes the
     * general eligibility text and the optional link takes the US-address text.
     */
    public void showZipStep(ScriptManager plugInCore) {
        PlugInConfig config = plugInCore.getConfig();
        
        titleView.setText(config.getString("user_registration_eligibility_header_text"));
        ColorStyles.applyFontColor(titleView);

        labelView.setText(config.getString("user_registration_eligibility_label_text"));
        ColorStyles.applyFontColor(labelView);
        
        zipcodeInputLayout.setHelperText(config.getString("user_registration_eligibility_zip_code_input_help_text"));
        
        if (internationalAddressLinkEnabled) {
            accountLinkView.setVisibility(VISIBLE);
            accountLinkView.setText(config.getString("user_registration_eligibility_us_address_link_text"));
            ColorStyles.applyLinkColor(accountLinkView, "user_registration_eligibility_us_address_link_text_color");
        } else {
            accountLinkView.setVisibility(GONE);
        }

        zipcodeInputLayout.setVisibility(VISIBLE);
        zipcodeInput.setVisibility(VISIBLE);
        zipcodeInputLayout.setHelperText(config.getString("user_registration_eligibility_zip_code_input_help_text"));

        dobInput.setVisibility(GONE);
        dobInputLayout.setVisibility(GONE);
    }

    public void setListener(CardNumberStep listener) {
        this.listener = listener;
    }

    /**
     * The eligibility form is marked as the first step, index 0.
     */
    public void setSteps(List<String> steps) {
        stepProgressView.setStepNames(steps);
        stepProgressView.setCurrentStep(0);
    }

    /**
     * The hint falls back to defValue when the config lacks the key.
     */
    private void setupEditText(PlugInConfig config, EditText editText, String key, String defValue) {
        ColorStyles.applyProgressBarTint(editText, getContext());
        editText.setTextColor(ColorStyles.getFontColor());

        editText.setHint(config.getString(key, defValue));
    }
    
    private void dispatchValidateForm() {
        if (listener != null) {
            listener.validateForm();
        }
    }
    
    public String getCardNumber() {
        return cardNumberInput.getText().toString();
    }
    
    public String getZipcode(){
        return zipcodeInput.getText().toString();
    }

    /**
     * Converts the typed MM/dd/yyyy date to yyyyMMdd, so "03/15/1990" becomes "19900315".
     * Non-lenient parsing rejects dates such as "13/40/1990" instead of rolling them over. Any
     * parse failure, including empty text, returns "".
     */
    public String getFormattedDob(){
        String dob = dobInput.getText().toString();
        String dobFormatted = "";

        try{
            displayDateFormat.setLenient(false);
            Date date = displayDateFormat.parse(dob);
            dobFormatted = inputDateFormat.format(date);
        }catch(ParseException ex){
            ex.printStackTrace();
        }

        return dobFormatted;
    }

    /**
     * Only strips the separators and keeps the typed order, so "03/15/1990" becomes "03151990",
     * unlike getFormattedDob. The date is not checked.
     */
    public String getDob(){
        String dob = dobInput.getText().toString();
        return dob.replace("/", "");
    }

    public WorkaroundTextInputLayout getCardNumberInputLayout() {
        return cardNumberInputLayout;
    }

    public WorkaroundTextInputLayout getZipcodeInputLayout(){
        return zipcodeInputLayout;
    }

    public WorkaroundTextInputLayout getDobInputLayout(){
        return dobInputLayout;
    }
    
    public void setContinueButtonEnable(boolean isEnable){
        continueButton.setEnabled(isEnable);
    }

}
