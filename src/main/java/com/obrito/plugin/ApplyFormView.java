/*
 * Builds and runs a credit application form. The constructor inflates the layout, binds every
 * input, attaches click handlers and then styles the form from PlugInConfig through populateForm.
 * Values come in through prefill or fillFromFormData, which handle FormData's extra fields on a
 * separate path. They go out through collectData, which reduces phone and SSN to digits and
 * converts the birth date. Field errors keyed by name come back through setErrors, and user
 * actions reach the single FormListener, which also gets a snapshot of the form when the view is
 * detached.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.widget.StepProgressView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Apply Form UI control
 */

public class ApplyFormView extends LinearLayout  {

    // region data

    private static final Pattern nonDigits = Pattern.compile("[^\\d]");

    /**
     * Compact birth-date form stored in FormData.dateOfBirth, e.g. 19900704; Locale.US keeps the
     * digits ASCII whatever the device locale is.
     */
    private final SimpleDateFormat inputDateFormat =
            new SimpleDateFormat("yyyyMMdd", Locale.US);

     /**
      * Form shown in the birth-date field, e.g. 07/04/1990; collectData parses it strictly and
      * setDateOfBirth writes it.
      */
     private final SimpleDateFormat displayDateFormat =
            new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    // endregion

    // region views

    private View progressGroup;

    private StepProgressView progressView;

    /**
     * Text inputs; setLabels gives each its hint, tint and font color through setFieldHint, except
     * customerIdField, which it does not style.
     */
    private EditText
        firstNameField, lastNameField,
        address1Field, address2Field, cityField, zipField,
        phoneField, emailField, confirmEmailField,
        ssnField,
        customerIdField,
        incomeField, associateIdField, rewardsField;

    /**
     * tileIcon acts as the close control and incomeIcon opens the income hint; applyVisibility
     * hides both unless their config flags are on.
     */
    private ImageView tileIcon, incomeIcon;

    /** visible labels */
    private TextView titleView, address1Note, address2Note, associateIdNote, dobField,
            dobNote, rewardsNote, incomeDesc, currencySymbol, privacyDisclaimer;

    private AppCompatCheckBox phoneCheckBox;

    private Spinner stateSpinner;

    /**
     * Holds the state names; getSelectedState and the continue check both treat index 0 as no
     * choice.
     */
    private StateSpinnerAdapter stateAdapter;

    private AppCompatButton continueButton;

    private View formTitleGroup;

    // endregion

    // region listeners

    private FormListener listener = null;

    // endregion

    // region lifecycle

    /**
     * Construct apply form view
     * @param context content context
     */
    public ApplyFormView(Context context) {
        super(context);
        // All lookups and styling run inside the constructor, so the form is fully configured once
        // construction returns.
        initViews();
    }

    /**
     * Order matters here: every view must be looked up before listeners are attached and before
     * configureAutofill and populateForm use it, and the adapter must be set on the spinner before
     * loadStates fills it.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_form, this, true);

        progressGroup = findViewById(R.id.stepProgressGroup);
        progressView = findViewById(R.id.stepProgressView);

        formTitleGroup = findViewById(R.id.formTitleGroup);
        stateSpinner = findViewById(R.id.spinnerState);
        stateAdapter = new StateSpinnerAdapter(getContext());
        stateSpinner.setAdapter(stateAdapter);

        tileIcon = findViewById(R.id.tileIcon);
        incomeIcon = findViewById(R.id.incomeIcon);
        titleView = findViewById(R.id.tvTitle);
        firstNameField = findViewById(R.id.etFirstName);
        lastNameField = findViewById(R.id.etLastName);
        address1Field = findViewById(R.id.etAddressLine1);
        address2Field = findViewById(R.id.etAddressLine2);
        cityField = findViewById(R.id.etCity);
        zipField = findViewById(R.id.etZip);
        phoneCheckBox = findViewById(R.id.mPhoneCheckBox);
        phoneField = findViewById(R.id.etPhoneNum);
        emailField = findViewById(R.id.etEmailAddr);
        confirmEmailField = findViewById(R.id.etConfirmEmail);
        ssnField = findViewById(R.id.etSsn);
        dobField = findViewById(R.id.etDob);
        incomeField = findViewById(R.id.etIncome);
        customerIdField = findViewById(R.id.etCustomerId);
        associateIdField = findViewById(R.id.etAssociateId);
        rewardsField = findViewById(R.id.etRewardsNum);
        continueButton = findViewById(R.id.ctaButton);

        address1Note = findViewById(R.id.tvAddress1Note);
        address2Note = findViewById(R.id.tvAddress2Note);
        associateIdNote = findViewById(R.id.tvAssociateIdNote);
        dobNote = findViewById(R.id.tvDobNote);
        rewardsNote = findViewById(R.id.tvRewardsNumNote);
        incomeDesc = findViewById(R.id.tvIncomeDesc);
        currencySymbol = findViewById(R.id.tvCurrencySym);
        privacyDisclaimer = findViewById(R.id.privacyDisclaimer);

        // dobField is a TextView; DateInputFormatter reacts to each text change in it.
        dobField.addTextChangedListener(new DateInputFormatter());

        continueButton.setOnClickListener(continueClickListener);
        tileIcon.setOnClickListener(closeClickListener);
        incomeIcon.setOnClickListener(incomeHintClickListener);

        configureAutofill();

        populateForm();
    }

    /**
     * Populate form element values.
     */
    public void populateForm() {
        // Public so labels, colors, visibility, the state list and the disclaimer can be reapplied
        // from the current PlugInConfig; setting hints leaves typed text in place.
        PlugInConfig config = PlugInConfig.getInstance();

        // Both hint icons share one tint read from a button-color key.
        int iconColor = ColorStyles.getButtonColor("apply_hint_icon_color");
        tileIcon.setColorFilter(iconColor);
        incomeIcon.setColorFilter(iconColor);
        titleView.setText(config.getString("apply_form_label_text",
                "Please read our terms and conditions before applying"));
        ColorStyles.applyFontColor(titleView);
        ColorStyles.applyFontColor(currencySymbol);
        setLabels(config);

        continueButton.setText(config.getString("apply_formcontinue_button_text", "Continue"));
        ColorStyles.applyButtonColors(continueButton, "apply_formcontinue_button_color",
                "apply_formcontinue_button_text_color");

        CompoundButtonCompat.setButtonTintList(phoneCheckBox,
                ColorStyles.getButtonTintList("apply_form_phone_checkbox_color"));
        phoneCheckBox.setText(config.getString("apply_form_phone_note", "This is a mobile phone number"));

        StepProgressView.applyNavStyle(progressView, progressGroup);
        applyVisibility(config);

        // Moves focus to the title group rather than leaving it on an input.
        formTitleGroup.requestFocus();

        // The hint color is loaded before loadStates gives the adapter its list.
        stateAdapter.loadHintColor(getContext());
        loadStates(config);
        setPrivacyDisclaimer(config);
    }

    /**
     * Each label falls back to its English default when its config key is absent; the notes for
     * the optional fields default to "Optional".
     */
    private void setLabels(PlugInConfig config){
        setFieldHint(config, firstNameField, "apply_firstname_label_text", "First Name");
        setFieldHint(config, lastNameField, "apply_lastname_label_text", "Last Name");

        setFieldHint(config, address1Field, "apply_address_1_label_text", "Address Line 1");
        address1Note.setText(config.getString("apply_form_address1_note",
                "PO Boxes are not allowed"));
        ColorStyles.applyFontColor(address1Note);

        setFieldHint(config, address2Field, "apply_address_2_label_text", "Address Line 2");
        address2Note.setText(config.getString("apply_form_address2_note", "Optional"));
        ColorStyles.applyFontColor(address2Note);

        dobNote.setText(config.getString("apply_form_dob_note", "MM/DD/YYYY"));
        ColorStyles.applyFontColor(dobNote);

        setFieldHint(config, cityField, "apply_city_label_text", "City");
        setFieldHint(config, zipField, "apply_zip_label_text", "Zip");
        setFieldHint(config, phoneField, "apply_phonenumber_label_text", "Phone Number");
        setFieldHint(config, emailField, "apply_email_label_text", "Email Address");
        setFieldHint(config, confirmEmailField, "apply_email_confirm_label_text", "Confirm Email Address");
        setFieldHint(config, ssnField, "apply_ssn_itin_label_text", "SSN/ITIN");
        // dobField is a TextView, so it gets its hint and colors here directly rather than through
        // setFieldHint.
        dobField.setHint(config.getString("apply_dob_label_text", "Date of Birth"));
        ColorStyles.applyFontColor(dobField);
        ColorStyles.applyProgressBarTint(dobField, getContext());

        setFieldHint(config, incomeField, "apply_annualincome_label_text",
                "Annual Net Income");


        // The fallback is a string resource rather than a literal.
        incomeDesc.setText(config.getStringRes("apply_annualincomedisc_label_text", R.string.sypi_income_desc));
        ColorStyles.applyFontColor(incomeDesc);
        setFieldHint(config, associateIdField, "apply_associateid_label_text",
                "Associate ID");
        associateIdNote.setText(config.getString("apply_form_associateid_note", "Optional"));
        ColorStyles.applyFontColor(associateIdNote);
        setFieldHint(config, rewardsField, "apply_rewardsnumber_label_text",
                "Rewards Number");
        rewardsNote.setText(config.getString("apply_form_rewardsnumber_note", "Optional"));
        ColorStyles.applyFontColor(rewardsNote);
    }

    /**
     * Each flag defaults to false, so everything here stays GONE unless config turns it on; a
     * field and its note always share one visibility.
     */
    private void applyVisibility(PlugInConfig config){
        int visibility = config.getBoolean("apply_form_title_hint_box_enabled", false) ? VISIBLE : GONE;
        tileIcon.setVisibility(visibility);
        visibility = config.getBoolean("apply_annualincome_hint_box_enabled", false) ? VISIBLE : GONE;
        incomeIcon.setVisibility(visibility);

        visibility = config.getBoolean("apply_form_associateid_enabled", false) ? VISIBLE : GONE;
        associateIdField.setVisibility(visibility);
        associateIdNote.setVisibility(visibility);

        visibility = config.getBoolean("apply_form_rewardsnumber_enabled", false) ? VISIBLE : GONE;
        rewardsField.setVisibility(visibility);
        rewardsNote.setVisibility(visibility);
    }

    /**
     * Splits a comma-separated list without trimming, so "A,B,C" gives three entries and "A, B"
     * keeps the space in " B"; an empty value leaves the adapter's current list as it is.
     */
    private void loadStates(PlugInConfig config){
        String stateList = config.getStringRes(
                "apply_state_list",
                R.string.sypi_apply_state_list
        );
        if(TextUtils.isEmpty(stateList)) return;

        String[] stateArray = stateList.split(",");
        stateAdapter.setStates(Arrays.asList(stateArray));
    }

    /**
     * Shown after every non-null prefill, unless the title or the message resolves to an empty
     * string, which lets config switch the dialog off.
     */
    private void showPrefillPrompt() {
        PlugInConfig config = PlugInConfig.getInstance();
        String promptTitle = config.getString(
                "apply_prefill_prompt_title",
                "Bank Information");
        String promptMessage = config.getStringRes(
                "apply_prefill_prompt_message",
                R.string.sypi_prefill_msg);
        if(TextUtils.isEmpty(promptTitle) || TextUtils.isEmpty(promptMessage)) return;
        ErrorDialogs.showDialog(promptMessage, promptTitle);
    }



    // endregion


    // region API


    /**
     * Apply list of step names
     * @param steps list of step names
     */
    public void setStepNames(List<String> steps) {
        // Each call resets the progress to the first step, index 0.
        progressView.setStepNames(steps);
        progressView.setCurrentStep(0);
    }


    /**
     * Tints the input, applies the font color and sets the hint from config, falling back to the
     * literal.
     */
    private void setFieldHint(PlugInConfig config, EditText view,
                              String key, String fallback) {
        ColorStyles.applyProgressBarTint(view, getContext());
        view.setTextColor(ColorStyles.getFontColor());
        view.setHint(config.getString(key, fallback));
    }

    private void setPrivacyDisclaimer(PlugInConfig config) {
        // With no label configured, the disclaimer is hidden before any link text is read.
        String label = config.getString("apply_form_privacy_disclaimer_label_text");
        if(TextUtils.isEmpty(label)){
            privacyDisclaimer.setVisibility(GONE);
            return;
        }
        String issuerLinkText = config.getString("apply_form_privacy_disclaimer_syf_link_text");
        String hostLinkText = config.getString("apply_form_privacy_disclaimer_host_link_text");
        // The label holds the link keys as placeholders for the link texts
        int issuerLinkStart = label.indexOf("apply_form_privacy_disclaimer_syf_link_text");
        // Ranges are measured with the replacement text, because that is what ends up in the final
        // label.
        int issuerLinkEnd = issuerLinkStart + issuerLinkText.length();
        label = label.replaceAll("apply_form_privacy_disclaimer_syf_link_text", issuerLinkText);
        // Searched after the issuer replacement, so this offset already matches the final text.
        int hostLinkStart = label.indexOf("apply_form_privacy_disclaimer_host_link_text");
        int hostLinkEnd = hostLinkStart + hostLinkText.length();
        // A host placeholder ahead of the issuer link moves the issuer range by the length change.
        if (hostLinkStart >= 0 && hostLinkStart < issuerLinkStart) {
            // Example: host text "Host" is 4 characters against the 44-character key, so the shift
            // is -40, and an issuer placeholder found at 60 starts at 20 in the final label.
            int shift = hostLinkText.length() - "apply_form_privacy_disclaimer_host_link_text".length();
            issuerLinkStart += shift;
            issuerLinkEnd += shift;
        }
        label = label.replaceAll("apply_form_privacy_disclaimer_host_link_text", hostLinkText);

        ColorStyles.applyFontColor(privacyDisclaimer, "font_color");
        privacyDisclaimer.setText(label);
        int linkColor = ColorStyles.getLinkColor();
        // Each range gets its own span, so the two links reach different listener callbacks.
        ColorStyles.applyClickableRange(privacyDisclaimer, issuerLinkStart, issuerLinkEnd, linkColor, issuerLinkSpan);
        ColorStyles.applyClickableRange(privacyDisclaimer, hostLinkStart, hostLinkEnd, linkColor, hostLinkSpan);
        privacyDisclaimer.setVisibility(VISIBLE);
    }






    /**
     * Reads every input into a new FormData; the state is null when the spinner has no valid pick.
     */
    public ApplyFormView.FormData collectData() {
        FormData data = new FormData();
        data.setFirstName(firstNameField.getText().toString());
        data.setLastName(lastNameField.getText().toString());
        data.setAddress1(address1Field.getText().toString());
        data.setAddress2(address2Field.getText().toString());
        data.setCity(cityField.getText().toString());
        data.setState(getSelectedState());
        data.setZipCode(zipField.getText().toString());
        data.setEmailAddress(emailField.getText().toString());
        data.confirmEmail = confirmEmailField.getText().toString();
        data.setIsMobilePhone(phoneCheckBox.isChecked());
        data.setCustomerId(customerIdField.getText().toString());
        data.setRewardsNumber(rewardsField.getText().toString());
        data.annualIncome = incomeField.getText().toString();
        data.associateId = associateIdField.getText().toString();

        // Phone and SSN are set before the date is parsed, so a birth date that fails to parse
        // leaves them set and dateOfBirth at its default empty string.
        try {
            data.setPrimaryPhone(nonDigits.matcher(phoneField.getText().toString()).replaceAll(""));
            data.ssn = nonDigits.matcher(ssnField.getText().toString()).replaceAll("");
            // Strict parsing rejects values such as 13/45/2000 instead of rolling them over; a
            // valid 07/04/1990 is stored as 19900704.
            displayDateFormat.setLenient(false);
            Date dob = displayDateFormat.parse(dobField.getText().toString());
            data.dateOfBirth = inputDateFormat.format(dob);
        } catch (Throwable ignored){}

        return data;
    }


    public void prefill(ApplyPreFillData data) {
        // A null argument returns at once, so no prompt is shown either.
        if(data == null) return;

        // FormData adds income, associate ID, SSN and birth date to the base prefill fields, so it
        // goes through the fuller path.
        if(data instanceof FormData) {
            fillFromFormData((FormData) data);
        } else {
            fillFields(data);
        }

        showPrefillPrompt();
    }

    /**
     * A non-empty email locks both email inputs together; an empty one unlocks both so the user
     * can type.
     */
    private void syncEmailFields(){
        if(TextUtils.isEmpty(emailField.getText().toString())) {
            unlockField(emailField);
            unlockField(confirmEmailField);
        }else{
            lockField(emailField);
            lockField(confirmEmailField);
        }
    }


    /**
     * Disables and dims the name and address inputs and the state spinner, using the same 0.5
     * alpha as lockField.
     */
    public void lockIdentityFields() {
        lockField(firstNameField);
        lockField(lastNameField);
        lockField(address1Field);
        lockField(address2Field);
        lockField(cityField);
        lockField(zipField);
        stateSpinner.setEnabled(false);
        stateSpinner.setAlpha(0.5f);
    }

    /**
     * Disables the input and halves its alpha; unlockField reverses both.
     */
    static void lockField(EditText field){
        field.setEnabled(false);
        field.setAlpha(0.5f);
    }

    static void unlockField(EditText field){
        field.setEnabled(true);
        field.setAlpha(1.0f);
    }

    /**
     * Copies the base prefill fields; the confirm-email input gets the same address, so the two
     * match.
     */
    private void fillFields(@NonNull ApplyPreFillData data){
        firstNameField.setText(data.getFirstName());
        lastNameField.setText(data.getLastName());
        address1Field.setText(data.getAddress1());
        address2Field.setText(data.getAddress2());
        cityField.setText(data.getCity());
        // A state name the adapter doesn't know leaves the current selection in place.
        setState(data.getState());
        zipField.setText(data.getZipCode());
        emailField.setText(data.getEmailAddress());
        confirmEmailField.setText(data.getEmailAddress());
        phoneCheckBox.setChecked(data.isMobilePhone());

        customerIdField.setText(data.getCustomerId());
        rewardsField.setText(data.getRewardsNumber());

        try {
            // An empty or null phone leaves whatever the field already held.
            if(!TextUtils.isEmpty(data.getPrimaryPhone()))
            phoneField.setText(nonDigits.matcher(data.getPrimaryPhone()).replaceAll(""));
        } catch (Throwable ignored) {}

        // Sync the email fields only when prefill data is present
        if(ScriptManager.getInstance().getPreFillData() != null) {
            syncEmailFields();
        }
    }

    /**
     * Fills the shared fields first, then FormData's own; SSN and birth date are written only when
     * non-empty.
     */
    public void fillFromFormData(FormData data) {
        if(data == null) return;

        fillFields(data);

        incomeField.setText(data.annualIncome);
        associateIdField.setText(data.associateId);

        try {
            if(!TextUtils.isEmpty(data.ssn))
                ssnField.setText(nonDigits.matcher(data.ssn).replaceAll(""));
            // dateOfBirth must be in yyyyMMdd form; if parsing throws, the birth-date field keeps
            // its previous text.
            if(!TextUtils.isEmpty(data.dateOfBirth))
                setDateOfBirth(inputDateFormat.parse(data.dateOfBirth));
        } catch (Throwable ignored) {}
    }

    public void setListener(FormListener listener) {
        this.listener = listener;
    }

    /**
     * Retrieve the full name of the state selected in the dropdown
     * @return Full name of state
     */
    public String getSelectedState() {
        // Position 0 and INVALID_POSITION (-1) both give null.
        int position = stateSpinner.getSelectedItemPosition();
        return position > 0 ? stateAdapter.getState(position) : null;
    }

    public void setState(String state) {
        // -1 means the name matched no entry.
        int position = stateAdapter.indexOfState(state);
        if(position == -1) return;
        stateSpinner.setSelection(position);
    }

    /**
     * A null date clears the field.
     */
    public void setDateOfBirth(Date dob) {
        String formatted = "";
        if(dob != null)
            formatted = displayDateFormat.format(dob);
        dobField.setText(formatted);
    }

    /**
     * Show field errors returned for the form
     * @param errors errors keyed by field name
     */
    public void setErrors(JsonObject errors) {
        // Each key's message is looked up with a null default and set on its input only when
        // non-empty, so errors already shown on other fields stay.
        String address1Error = JsonTool.getFirstStringFromArray(errors, "address1", null);
        if(!TextUtils.isEmpty(address1Error)) address1Field.setError(address1Error);

        String address2Error = JsonTool.getFirstStringFromArray(errors, "address2", null);
        if(!TextUtils.isEmpty(address2Error)) address2Field.setError(address2Error);

        String cityError = JsonTool.getFirstStringFromArray(errors, "city", null);
        if(!TextUtils.isEmpty(cityError)) cityField.setError(cityError);

        String phoneError = JsonTool.getFirstStringFromArray(errors, "phone", null);
        if(!TextUtils.isEmpty(phoneError)) phoneField.setError(phoneError);

        String dobError = JsonTool.getFirstStringFromArray(errors, "dob", null);
        if(!TextUtils.isEmpty(dobError)) dobField.setError(dobError);

        String firstNameError = JsonTool.getFirstStringFromArray(errors, "first_name", null);
        if(!TextUtils.isEmpty(firstNameError)) firstNameField.setError(firstNameError);

        String lastNameError = JsonTool.getFirstStringFromArray(errors, "last_name", null);
        if(!TextUtils.isEmpty(lastNameError)) lastNameField.setError(lastNameError);

        String ssnError = JsonTool.getFirstStringFromArray(errors, "ssn_itin", null);
        if(!TextUtils.isEmpty(ssnError)) ssnField.setError(ssnError);

        // The spinner has no error slot, so a state message is shown as a long toast.
        String stateError = JsonTool.getFirstStringFromArray(errors, "state", null);
        if(!TextUtils.isEmpty(stateError))
            Toast.makeText(getContext(), stateError, Toast.LENGTH_LONG).show();

        String zipError = JsonTool.getFirstStringFromArray(errors, "zip", null);
        if(!TextUtils.isEmpty(zipError)) zipField.setError(zipError);

        String emailError = JsonTool.getFirstStringFromArray(errors, "email", null);
        // One email message marks both email inputs.
        if(!TextUtils.isEmpty(emailError)) {
            emailField.setError(emailError);
            confirmEmailField.setError(emailError);
        }

        String incomeError = JsonTool.getFirstStringFromArray(errors, "annual_net_income", null);
        if(!TextUtils.isEmpty(incomeError)) incomeField.setError(incomeError);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each time the view leaves the window, the listener gets the current form through
        // onFormChanged.
        super.onDetachedFromWindow();
        if(listener != null)
            listener.onFormChanged(collectData());
    }

    // endregion


    // region internal classes / utilities

    public static class FormData extends ApplyPreFillData {
        /**
         * Extra fields default to empty strings, so a value that is never set reads as "" rather
         * than null.
         */
        public String annualIncome = "";
        public String associateId = "";
        public String confirmEmail = "";
        public String dateOfBirth = "";
        public String ssn = "";
    }

    // endregion


    // region event listeners

    private final OnClickListener continueClickListener = new OnClickListener() {
        public void onClick(View view) {
            // The state is checked before the birth date, and only the first failing check is
            // reported.
            if (stateSpinner.getSelectedItemPosition() <= 0) {
                Toast.makeText(getContext(), "Please pick a valid State", Toast.LENGTH_LONG).show();
                return;
            }

            // Only the length is checked: "MM/DD/YYYY" is 10 characters, so "7/4/1990" at 8 is
            // rejected.
            if (dobField.getText().length() < 10) {
                dobField.setError("Must be in MM/DD/YYYY format");
                return;
            }

            if(listener != null)
                listener.onContinueClick();
        }
    };


    /**
     * Forwards a tap on tileIcon to onBackClick.
     */
    private final OnClickListener closeClickListener = new OnClickListener() {
        public void onClick(View v) {
            if(listener != null) listener.onBackClick();
        }
    };


    /**
     * Forwards a tap on incomeIcon to onIncomeHintClick.
     */
    private final OnClickListener incomeHintClickListener = new OnClickListener() {
        public void onClick(View v) {
            if(listener != null) listener.onIncomeHintClick();
        }
    };

    /**
     * Overriding updateDrawState without calling super skips the span's default link styling; the
     * only change made here is turning off the underline.
     */
    private final ClickableSpan issuerLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if(listener != null) listener.onIssuerLinkClick();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };


    /**
     * Same drawing as issuerLinkSpan, but taps go to onHostLinkClick.
     */
    private final ClickableSpan hostLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if(listener != null) listener.onHostLinkClick();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };


    // endregion


    // region externalized interfaces

    /**
     * Listener for ApplyFormView interactions.
     */
    public interface FormListener extends ScreenFactory {
        /**
         * Gets the collectData snapshot when the view is detached.
         */
        void onFormChanged(FormData data);
        void onBackClick();
        void onIncomeHintClick();
        void onContinueClick();
        void onIssuerLinkClick();
        void onHostLinkClick();
    }

    // endregion


    // region autofill methods

    /**
     * Disables autofill on selected fields
     */
    private void configureAutofill(){
        // setImportantForAutofill exists only from API 26, so older devices return before these
        // calls.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        ssnField.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        dobField.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        incomeField.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        rewardsField.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        customerIdField.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        associateIdField.setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
    }

    // endregion

}
