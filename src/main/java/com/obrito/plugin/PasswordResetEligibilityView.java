/*
 * Builds the eligibility step of a password reset: a user ID field plus either a ZIP code field
 * (US address) or a date-of-birth field (international address), with cancel and continue buttons.
 * Texts, hints, helper texts, length limits and colours are read from PlugInConfig by
 * applyStrings, which first runs during construction. Edits, key presses and clicks are forwarded
 * to the ResetEligibilityPresenter given to setListener, which validates input, toggles the
 * address type and enables continue. Because there is no listener during construction, the ZIP/DOB
 * mode is set only when applyStrings runs again later or the presenter calls showUsAddress or
 * showInternationalAddress.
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

public class PasswordResetEligibilityView extends LinearLayout {

    /**
     * Locale.US keeps parsing and formatting independent of the device locale. The compact form
     * turns 12/25/1975 into 19751225.
     */
    final private SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    final private SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    private StepProgressView stepProgressView;
    private View stepProgressGroup;
    private TextInputLayout userIdLayout;
    private EditText userIdInput;
    private TextView addressTitle;
    private TextView addressLabel;
    private TextView accountLink;
    private TextInputLayout zipcodeLayout;
    private EditText zipcodeInput;
    private TextInputLayout dobLayout;
    private EditText dobInput;
    private AppCompatButton cancelButton;
    private AppCompatButton continueButton;
    private ResetEligibilityPresenter listener;
    /**
     * Set from config in applyStrings. It decides whether the account link is shown in either
     * address mode.
     */
    private boolean foreignAddressLinkEnabled = false;

    public PasswordResetEligibilityView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        // Attaching to this layout puts the inflated children directly inside it, which is why the
        // findViewById calls below resolve.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_password_reset_eligibility, this, true);

        stepProgressGroup = findViewById(R.id.stepProgressGroup);
        stepProgressView = (StepProgressView)findViewById(R.id.stepProgressView);

        userIdLayout = (TextInputLayout)findViewById(R.id.useridInputLayout);
        userIdInput = (EditText)findViewById(R.id.userIdInput);
        zipcodeLayout = (TextInputLayout)findViewById(R.id.zipcodeInputLayout);
        zipcodeInput = (EditText)findViewById(R.id.zipcodeInput);
        dobLayout = (TextInputLayout)findViewById(R.id.dobInputLayout);
        dobInput = (EditText)findViewById(R.id.dobInput);
        addressTitle = (TextView)findViewById(R.id.addressTitle);
        addressLabel = (TextView)findViewById(R.id.addressLabel);
        accountLink = (TextView)findViewById(R.id.accountLink);
        cancelButton = (AppCompatButton)findViewById(R.id.cancelButton);
        continueButton = (AppCompatButton)findViewById(R.id.continueButton);

        // No listener exists yet at this point, so updateAddressMode inside applyStrings returns
        // without choosing a mode.
        applyStrings();
    }

    public void applyStrings() {
        PlugInConfig appConfig = PlugInConfig.getInstance();

        // US address, or International
        foreignAddressLinkEnabled = appConfig.getBoolean("password_reset_eligibility_foreign_address_link_enabled");

        StepProgressView.applyPasswordResetStyle(stepProgressView, stepProgressGroup);

        // The config key supplies the hint, and the second argument is the fallback text.
        setupField(appConfig, userIdInput, "password_reset_eligibility_enter_userid_input_text",
                "Enter User ID");
        ColorStyles.applyFontColor(userIdInput);

        // Each call to applyStrings registers this watcher again, so validateInputs runs once per
        // registration on every edit.
        userIdInput.addTextChangedListener(fieldTextWatcher);
        // 50 is passed as the fallback limit for the user ID length.
        int maxChars = PlugInConfig.getInstance().getInt("password_reset_eligibility_enter_userid_input_text_max_chars", 50);
        // setFilters replaces any filters already on the field, including any set by the layout.
        userIdInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxChars)});

        userIdLayout.setHelperText(appConfig.getString("password_reset_eligibility_enter_userid_input_help_text"));

        setupField(appConfig, zipcodeInput, "password_reset_eligibility_zip_code_input_text",
                "Zip code");
        ColorStyles.applyFontColor(zipcodeInput);

        zipcodeInput.addTextChangedListener(fieldTextWatcher);
        // Only the ZIP and date-of-birth fields forward key events to the presenter; the user ID
        // field does not.
        zipcodeInput.setOnKeyListener(keyListener);
        // The ZIP limit falls back to 5 characters.
        maxChars = PlugInConfig.getInstance().getInt("password_reset_eligibility_zip_code_input_text_max_chars", 5);
        zipcodeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxChars)});

        zipcodeLayout
                .setHelperText(appConfig.getString("password_reset_eligibility_zip_code_input_help_text"));

        setupField(appConfig, dobInput, "password_reset_eligibility_dob_input_text",
                "Date of Birth");
        ColorStyles.applyFontColor(dobInput);

        // InputFilter max chars is a single "chunk" of input, so we need 8 + 2 to allow for separators (12/25/1975)
        maxChars = PlugInConfig.getInstance().getInt("password_reset_eligibility_dob_input_text_max_chars", 8);
        // The configured value counts digits only, so with the fallback of 8 the field accepts 10
        // characters.
        dobInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxChars + 2)});
        
        // The date-of-birth field uses its own watcher, so that DateInputFormatter handles the
        // edit before the presenter validates.
        dobInput.addTextChangedListener(new DobTextWatcher());
        dobInput.setOnKeyListener(keyListener);

        dobLayout.setHelperText(appConfig.getString("password_reset_eligibility_dob_input_help_text"));

        // When applyStrings runs from the constructor, this does nothing because the listener is
        // still null.
        updateAddressMode();

        cancelButton.setText(appConfig.getString("password_reset_cancel_button_text"));
        ColorStyles.applyButtonColors(cancelButton,
                "password_reset_cancel_button_color", "password_reset_cancel_button_text_color");
        cancelButton.setOnClickListener(cancelClickListener);

        continueButton.setText(appConfig.getString("password_reset_continue_button_text"));
        ColorStyles.applyButtonColors(continueButton,
                "password_reset_continue_button_color", "password_reset_continue_button_text_color");
        continueButton.setOnClickListener(continueClickListener);

        // Continue starts disabled until the presenter enables it. Because the change is posted,
        // it takes effect after the current UI message.
        setContinueButtonEnable(false);
    }

    /**
     * The mode depends on the presenter's isInternational answer. Without a listener, both the ZIP
     * and date-of-birth fields keep their inflated visibility.
     */
    private void updateAddressMode() {
        if(listener == null) {
            return;
        }

        if(listener.isInternational()) {
            showInternationalAddress();
        } else {
            showUsAddress();
        }
    }

    // region ForeignAddress View
    public void showInternationalAddress() {
        // In international mode the date of birth replaces the ZIP code as the second identifying
        // field.
        PlugInConfig appConfig = PlugInConfig.getInstance();

        addressTitle.setText(appConfig.getString("password_reset_eligibility_international_address_title_text"));
        ColorStyles.applyFontColor(addressTitle);

        addressLabel.setText(appConfig.getString("password_reset_eligibility_international_address_label_text"));
        ColorStyles.applyFontColor(addressLabel);

        // The same link view serves both modes with different text, and a click on it always calls
        // toggleAccountType.
        if(foreignAddressLinkEnabled) {
            accountLink.setVisibility(View.VISIBLE);
            accountLink.setText(appConfig.getString("password_reset_eligibility_international_address_link_text"));
            ColorStyles.applyLinkColor(accountLink,
                    "password_reset_eligibility_international_address_link_text_color");
            accountLink.setOnClickListener(addressLinkClickListener);
        } else {
            accountLink.setVisibility(View.GONE);
        }

        dobLayout.setVisibility(View.VISIBLE);
        dobInput.setVisibility(View.VISIBLE);

        dobLayout.setHelperText(appConfig.getString("password_reset_eligibility_dob_input_help_text"));

        // Hiding the field does not clear it, so getZipcode still returns any text typed before
        // the switch.
        zipcodeLayout.setVisibility(View.GONE);
        zipcodeInput.setVisibility(View.GONE);
    }

    //endregion

    //region US Address View

    public void showUsAddress() {
        // The US mode mirrors the international one, showing ZIP code instead of date of birth.
        PlugInConfig appConfig = PlugInConfig.getInstance();

        addressTitle.setText(appConfig.getString("password_reset_eligibility_title_text"));
        ColorStyles.applyFontColor(addressTitle);

        addressLabel.setText(appConfig.getString("password_reset_eligibility_label_text"));
        ColorStyles.applyFontColor(addressLabel);

        if(foreignAddressLinkEnabled) {
            accountLink.setVisibility(View.VISIBLE);
            accountLink.setText(appConfig.getString("password_reset_eligibility_us_address_link_text"));
            ColorStyles.applyLinkColor(accountLink,
                    "password_reset_eligibility_us_address_link_text_color");
            accountLink.setOnClickListener(addressLinkClickListener);
        } else {
            accountLink.setVisibility(View.GONE);
        }

        zipcodeLayout.setVisibility(View.VISIBLE);
        zipcodeInput.setVisibility(View.VISIBLE);

        zipcodeLayout
                .setHelperText(appConfig.getString("password_reset_eligibility_zip_code_input_help_text"));

        // The date of birth is hidden but not cleared, so getDob and getFormattedDob still see its
        // earlier text.
        dobLayout.setVisibility(View.GONE);
        dobInput.setVisibility(View.GONE);
    }

    //endregion

    public void setListener(ResetEligibilityPresenter listener) {
        // Setting the listener does not reapply the address mode; the caller has to trigger that.
        this.listener = listener;
    }

    public void setStepNames(List<String> stepNames) {
        stepProgressView.setStepNames(stepNames);
        // This screen is step 0; the lockout and OTP views mark step 1.
        stepProgressView.setCurrentStep(0);
    }

    private void setupField(PlugInConfig appConfig, EditText edit, String name, String defValue) {
        // Applies the tint, text colour and hint, in that order, to one input field.
        ColorStyles.applyProgressBarTint(edit, getContext());
        edit.setTextColor(ColorStyles.getFontColor());
        String hint = appConfig.getString(name, defValue);
        edit.setHint(hint);
    }

    public String getUserId() {
        return userIdInput.getText().toString();
    }

    public String getZipcode() {
        return zipcodeInput.getText().toString();
    }

    /**
     * Strictly parses MM/dd/yyyy and reformats the date compactly, so "12/25/1975" returns
     * "19751225". Input that cannot be parsed prints a stack trace and returns "".
     */
    public String getFormattedDob() {
        String dob = dobInput.getText().toString();
        String result = "";
        try {
            // Non-lenient parsing makes dates that don't exist, such as 02/30/2001, throw instead
            // of rolling over into March.
            displayDateFormat.setLenient(false);
            Date date = displayDateFormat.parse(dob);
            result = compactDateFormat.format(date);
        } catch(ParseException pe) {
            pe.printStackTrace();
        }

        return result;
    }

    public String getDob() {
        // Only the slashes are removed, so "12/25/1975" becomes "12251975". This is month-first
        // order, unlike the year-first result of getFormattedDob.
        return dobInput.getText().toString().replace("/", "");
    }

    /**
     * The click only asks the presenter to toggle; the view changes mode when the presenter calls
     * one of the show methods.
     */
    private View.OnClickListener addressLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.toggleAccountType();
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(listener != null) {
                listener.cancel();
            }
        }
    };

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(listener != null) {
                listener.submit();
            }
        }
    };

    /**
     * Shared by the user ID and ZIP fields. Only afterTextChanged does any work, triggering
     * validation once the edit is complete.
     */
    private TextWatcher fieldTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (listener != null) {
                listener.validateInputs();
            }
        }
    };

    /**
     * An inner class, so that it can reach the listener after the base formatter has processed the
     * edit.
     */
    class DobTextWatcher extends DateInputFormatter {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            if (listener != null) {
                listener.validateInputs();
            }
        }
    }

    /**
     * Returns false when no listener is set, so the key event keeps its default handling.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            boolean consumed = false;
            if (listener != null) {
                consumed = listener.onKey(view, keyCode, keyEvent);
            }
            return consumed;
        }
    };

    //region Input Field Getters

    public TextInputLayout getUserIdInputLayout() {
        return userIdLayout;
    }

    public TextInputLayout getDobInputLayout() {
        return dobLayout;
    }

    public TextInputLayout getZipcodeInputLayout() {
        return zipcodeLayout;
    }

    //endregion

    public void setContinueButtonEnable(final boolean enabled){
        // Posting to the button's queue applies the change on the UI thread, so the method can be
        // called from any thread. Successive calls take effect in call order.
        continueButton.post(new Runnable() {
            @Override
            public void run() {
                continueButton.setEnabled(enabled);
            }
        });

    }
}
