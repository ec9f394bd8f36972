/*
 * Collects the user-id lookup eligibility details: card number plus either a ZIP code (US address)
 * or a date of birth (international address). The constructor inflates the layout, finds the views
 * and runs applyConfiguration. That method styles the inputs from PlugInConfig, sets length
 * limits, attaches watchers that call validateEligibility and disables Continue.
 * updateAddressFields then picks the field set from the presenter's isInternational. The link
 * toggles the mode through onToggleAccountType, and the presenter redraws with
 * showInternationalAddressFields or showUsAddressFields. The getters hand the raw or reformatted
 * text, and the input layouts for error display, back to the EligibilityPresenter.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserIdEligibilityView extends LinearLayout {

    /**
     * getFormattedDob parses the typed date with displayDateFormat (MM/dd/yyyy) and writes it out
     * with this yyyyMMdd pattern. Locale.US keeps the parsing and the output digits independent of
     * the device locale.
     */
    private final SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    /**
     * Set in applyConfiguration from config. It decides whether either show method displays the
     * mode-switch link or hides it.
     */
    private boolean internationalLinkEnabled = false;

    private EligibilityPresenter listener;

    private View progressGroup;
    private StepProgressView stepProgress;

    private TextInputLayout cardNumberInputLayout;
    private EditText cardNumberInput;
    private TextInputLayout zipcodeInputLayout;
    private EditText zipcodeInput;
    private TextInputLayout dobInputLayout;
    private EditText dobInput;

    private TextView headerText;
    private TextView labelText;
    private TextView accountLinkView;

    private AppCompatButton cancelButton;
    private AppCompatButton continueButton;

    /**
     * Attached only when the link is shown; asks the presenter to switch between US and
     * international address mode.
     */
    private View.OnClickListener accountLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onToggleAccountType();
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    };

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onContinue();
            }
        }
    };

    /**
     * Shared by the card number and ZIP fields, so an edit in either one calls
     * validateEligibility. The DOB field uses DobTextWatcher instead.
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
                listener.validateEligibility();
            }
        }
    };

    /**
     * Set on the ZIP and DOB fields only. The card number field has no key listener. With no
     * presenter it returns false, so the key is not consumed.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (listener != null) {
                return listener.onKey(v, keyCode, event);
            }
            return false;
        }
    };

    public UserIdEligibilityView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_lookup_user_id_eligibility, this, true);

        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = findViewById(R.id.stepProgressView);

        cardNumberInputLayout = findViewById(R.id.cardNumberInputLayout);
        cardNumberInput = findViewById(R.id.cardNumberInput);

        zipcodeInputLayout = findViewById(R.id.zipcodeInputLayout);
        zipcodeInput = findViewById(R.id.zipcodeInput);

        dobInputLayout = findViewById(R.id.dobInputLayout);
        dobInput = findViewById(R.id.dobInput);

        headerText = findViewById(R.id.headerText);
        labelText = findViewById(R.id.labelText);
        accountLinkView = findViewById(R.id.accountLink);

        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);

        applyConfiguration();
    }

    public void applyConfiguration() {
        PlugInConfig config = PlugInConfig.getInstance();

        internationalLinkEnabled = config.getBoolean("lookup_userid_eligibility_international_address_link_enabled");

        StepProgressView.applyLookupUseridStyle(stepProgress, progressGroup);

        // Each field gets the same three steps: styleInput, a font color, then a watcher, a length
        // filter and helper text. setFilters replaces any length limit from the layout.
        styleInput(
                config,
                cardNumberInput,
                "lookup_userid_eligibility_enter_cardnumber_input_text",
                "Enter Card Number");
        ColorStyles.applyFontColor(cardNumberInput);
        // addTextChangedListener appends, so each further applyConfiguration call registers this
        // watcher again and validateEligibility runs once per registration.
        cardNumberInput.addTextChangedListener(textWatcher);
        // 50 is the fallback when config has no value. The ZIP and DOB limits use 5 and 8 the same
        // way.
        int cardInputMaxLength = PlugInConfig.getInstance().getInt("lookup_userid_eligibility_enter_cardnumber_input_text_max_chars",50);
        cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(cardInputMaxLength) });
        cardNumberInputLayout.setHelperText(config.getString("lookup_userid_eligibility_enter_cardnumber_input_help_text"));

        styleInput(
                config,
                zipcodeInput,
                "lookup_userid_eligibility_zip_code_input_text",
                "Zip code");
        ColorStyles.applyFontColor(zipcodeInput);
        zipcodeInput.addTextChangedListener(textWatcher);
        zipcodeInput.setOnKeyListener(keyListener);
        int zipcodeInputMaxLength = PlugInConfig.getInstance().getInt("lookup_userid_eligibility_zip_code_input_text_max_chars",5);
        zipcodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(zipcodeInputMaxLength) });
        zipcodeInputLayout.setHelperText(config.getString("lookup_userid_eligibility_zip_code_input_help_text"));

        styleInput(
                config,
                dobInput,
                "lookup_userid_eligibility_dob_input_text",
                "Date of Birth");
        ColorStyles.applyFontColor(dobInput);
        // The config value counts digits only. With the fallback of 8, the limit becomes 10,
        // exactly the length of MM/dd/yyyy.
        int dobInputMaxLength = PlugInConfig.getInstance().getInt("lookup_userid_eligibility_dob_input_text_max_chars",8);
        // leave room for the two "/" separators
        dobInputMaxLength+=2;
        dobInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(dobInputMaxLength) });
        // A new DobTextWatcher is created on each call, so repeated applyConfiguration calls stack
        // DOB watchers as well.
        dobInput.addTextChangedListener(new DobTextWatcher());
        dobInput.setOnKeyListener(keyListener);
        dobInputLayout.setHelperText(config.getString("lookup_userid_eligibility_dob_input_help_text"));

        // During construction setListener has not run yet, so this returns at once. Header, label,
        // link and field visibility stay as the layout defines them until a show method is called
        // or applyConfiguration runs again after setListener.
        updateAddressFields();

        cancelButton.setText(config.getString("lookup_userid_cancel_button_text"));
        ColorStyles.applyButtonColors(
            cancelButton,
            "lookup_useridt_cancel_button_color",
            "lookup_userid_cancel_button_text_color");
        cancelButton.setOnClickListener(cancelClickListener);

        continueButton.setText(config.getString("lookup_userid_continue_button_text"));
        ColorStyles.applyButtonColors(
            continueButton,
            "lookup_userid_continue_button_color",
            "lookup_userid_continue_button_text_color");
        continueButton.setOnClickListener(continueClickListener);
        // Uses the name setContinueButtonEnable, not setContinueButtonEnabled as on the other
        // screens. Continue stays off until validation turns it on.
        setContinueButtonEnable(false);
    }

    /**
     * Does nothing without a presenter. Otherwise the presenter's isInternational choice decides
     * which field set is shown.
     */
    private void updateAddressFields() {
        if (listener == null) {
            return;
        }

        if (listener.isInternational()) {
            showInternationalAddressFields();
        }
        else {
            showUsAddressFields();
        }
    }

    /**
     * International mode shows DOB and hides ZIP. getZipcode still returns whatever text the
     * hidden field holds, because the text is not cleared.
     */
    public void showInternationalAddressFields() {
        PlugInConfig config = PlugInConfig.getInstance();

        headerText.setText(
                config.getString("lookup_userid_eligibility_international_address_header_text"));
        ColorStyles.applyFontColor(headerText);

        labelText.setText(
                config.getString("lookup_userid_eligibility_international_address_label_text"));
        ColorStyles.applyFontColor(labelText);

        // Both modes show the link only when the config flag is on. Each mode shows its own link
        // text, and tapping it calls onToggleAccountType.
        if (internationalLinkEnabled) {
            accountLinkView.setVisibility(VISIBLE);
            accountLinkView.setText(
                    config.getString("lookup_userid_eligibility_international_address_link_text"));
            ColorStyles.applyLinkColor(
                    accountLinkView,
                    "lookup_userid_eligibility_international_address_link_text_color");
            accountLinkView.setOnClickListener(accountLinkClickListener);
        }
        else {
            accountLinkView.setVisibility(GONE);
        }

        dobInputLayout.setVisibility(View.VISIBLE);
        dobInput.setVisibility(View.VISIBLE);
        dobInputLayout.setHelperText(
                config.getString("lookup_userid_eligibility_dob_input_help_text"));

        zipcodeInputLayout.setVisibility(View.GONE);
        zipcodeInput.setVisibility(View.GONE);
    }

    /**
     * US mode is the mirror of international mode: it shows ZIP and hides DOB, uses the US header
     * and label keys, and leaves any typed DOB text in place.
     */
    public void showUsAddressFields() {
        PlugInConfig config = PlugInConfig.getInstance();

        headerText.setText(config.getString("lookup_userid_eligibility_header_text"));
        ColorStyles.applyFontColor(headerText);

        labelText.setText(config.getString("lookup_userid_eligibility_label_text"));
        ColorStyles.applyFontColor(labelText);

        if (internationalLinkEnabled) {
            accountLinkView.setVisibility(VISIBLE);
            accountLinkView.setText(
                    config.getString("lookup_userid_eligibility_us_address_link_text"));
            ColorStyles.applyLinkColor(
                    accountLinkView,
                    "lookup_userid_eligibility_us_address_link_text_color");
            accountLinkView.setOnClickListener(accountLinkClickListener);
        }
        else {
            accountLinkView.setVisibility(GONE);
        }

        zipcodeInputLayout.setVisibility(View.VISIBLE);
        zipcodeInput.setVisibility(View.VISIBLE);
        zipcodeInputLayout.setHelperText(
                config.getString("lookup_userid_eligibility_zip_code_input_help_text"));

        dobInputLayout.setVisibility(View.GONE);
        dobInput.setVisibility(View.GONE);
    }

    public void setListener(EligibilityPresenter listener) {
        this.listener = listener;
    }

    public void setProgressSteps(List<String> progressSteps) {
        stepProgress.setStepNames(progressSteps);
        // Marks step 0, while the other lookup screens mark step 1.
        stepProgress.setCurrentStep(0);
    }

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

    public String getCardNumber() {
        return cardNumberInput.getText().toString();
    }

    public String getZipcode() {
        return zipcodeInput.getText().toString();
    }

    /**
     * Parses strictly, because lenient parsing would roll an out-of-range month or day into a
     * valid date instead of failing. It then reorders month/day/year into year, month, day. If
     * parsing fails, for example on empty or partial input, it prints the stack trace and returns
     * an empty string.
     */
    public String getFormattedDob() {
        String input = dobInput.getText().toString();
        String result = "";

        try {
            displayDateFormat.setLenient(false);
            Date date = displayDateFormat.parse(input);
            result = inputDateFormat.format(date);
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Only strips the slashes and keeps the typed order, so the result is MMddyyyy digits, not the
     * yyyyMMdd of getFormattedDob. Partial input passes through unchanged.
     */
    public String getDob() {
        String input = dobInput.getText().toString();
        return input.replace("/", "");
    }

    /**
     * The presenter uses these layouts to set or clear error messages under each field.
     */
    public TextInputLayout getCardNumberInputLayout() {
        return cardNumberInputLayout;
    }

    public TextInputLayout getZipcodeInputLayout() {
        return zipcodeInputLayout;
    }

    public TextInputLayout getDobInputLayout() {
        return dobInputLayout;
    }

    /**
     * The change is posted and applied later on the UI thread, so isEnabled read right after the
     * call can still return the old state.
     */
    public void setContinueButtonEnable(final boolean enabled) {
        continueButton.post(new Runnable() {
            @Override
            public void run() {
                continueButton.setEnabled(enabled);
            }
        });
    }

    /**
     * An inner class so it can reach listener. It calls super first, so DateInputFormatter
     * finishes its work on the text before validateEligibility reads the fields.
     */
    class DobTextWatcher extends DateInputFormatter
    {
        private DobTextWatcher() {}

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            if (listener != null) {
                listener.validateEligibility();
            }
        }
    }
}
