/*
 * Builds the profile-creation step of a registration flow as a vertical layout inflated from one
 * XML resource. It holds user ID, password, re-entered password and email fields, an offers opt-in
 * radio button, and cancel and register buttons. The constructor inflates the layout, finds the
 * child views and wires listeners that forward clicks and every edit to a CreateProfileListener,
 * sending a fresh CreateProfileData snapshot with each edit. bindStrings must be called afterwards
 * to apply texts, styling and length limits from PlugInConfig. It leaves the register button
 * disabled until the owner calls setRegisterButtonEnabled.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.StepProgressView;
import com.obrito.plugin.widget.WorkaroundTextInputLayout;

public class CreateProfileView extends LinearLayout {

    private View progressGroup;
    private StepProgressView stepProgress;
    private TextView header;
    private TextView headerLabel;
    private WorkaroundTextInputLayout userIdInputLayout;
    private WorkaroundTextInputLayout passwordInputLayout;
    private WorkaroundTextInputLayout rePasswordInputLayout;
    private WorkaroundTextInputLayout emailInputLayout;
    private EditText userIdInput;
    private EditText passwordInput;
    private EditText rePasswordInput;
    private EditText emailInput;
    private RadioButton offerOptInCheck;
    /**
     * Holds whether the opt-in was checked before the current tap, because by the time onClick
     * runs the radio button has already set itself checked.
     */
    private boolean offerOptInWasChecked;
    private TextView offerOptInMessage;
    private AppCompatButton cancelButton;
    private AppCompatButton registerButton;

    /**
     * May be null, for example before setListener is called; every callback checks for null, so
     * clicks and edits are then ignored.
     */
    private CreateProfileListener listener;

    public CreateProfileView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Passing this with attach set to true puts the layout's children directly under this
        // LinearLayout, so the findViewById calls below can only find them after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_registration_create_profile, this, true);
        progressGroup = findViewById(R.id.stepProgressGroup);
        stepProgress = findViewById(R.id.stepProgressView);
        header = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        userIdInputLayout = findViewById(R.id.useridInputLayout);
        userIdInput = findViewById(R.id.useridInput);
        passwordInputLayout = findViewById(R.id.passwordInputLayout);
        passwordInput = findViewById(R.id.passwordInput);
        rePasswordInputLayout = findViewById(R.id.rePasswordInputLayout);
        rePasswordInput = findViewById(R.id.rePasswordInput);
        emailInputLayout = findViewById(R.id.emailInputLayout);
        emailInput = findViewById(R.id.emailInput);
        offerOptInCheck = findViewById(R.id.offerOptInCheck);
        offerOptInMessage = findViewById(R.id.offerOptInMessage);
        cancelButton = findViewById(R.id.cancelButton);
        registerButton = findViewById(R.id.registerButton);

        bindListeners();
    }

    private void bindListeners() {

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRegister();
                }
            }
        });

        // One watcher is shared by all four text fields, so an edit in any field sends a snapshot
        // of the whole form rather than just the changed field.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onInputChanged(collectData());
                }
            }
        };

        userIdInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);
        rePasswordInput.addTextChangedListener(watcher);
        emailInput.addTextChangedListener(watcher);
        // A radio button only checks itself when tapped, so a tap on an already checked opt-in
        // unchecks it here.
        offerOptInWasChecked = offerOptInCheck.isChecked();
        offerOptInCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the opt-in is checked and the flag is true; a tap leaves it checked, so
                // it is unchecked here and the flag becomes false; the next tap checks it and the
                // flag becomes true again.
                if (offerOptInWasChecked) {
                    offerOptInCheck.setChecked(false);
                }
                offerOptInWasChecked = offerOptInCheck.isChecked();
            }
        });
        // Fires both for taps and for the setChecked(false) in the click handler, so a second tap
        // that unchecks the opt-in still reports the new form state.
        offerOptInCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null) {
                    listener.onInputChanged(collectData());
                }
            }
        });
    }

    /**
     * Applies config-driven texts, styles and length limits to every child view; each lookup pairs
     * a config key with a bundled resource or literal default.
     */
    public void bindStrings(PlugInConfig strings) {
        StepProgressView.applyUserRegistrationStyle(strings, stepProgress, progressGroup);

        header.setText(strings.getStringRes("user_registration_profile_create_header", R.string.sypi_registration_create_profile_header));
        StyleHelper.styleText(header);

        headerLabel.setText(strings.getStringRes("user_registration_profile_create_label_text", R.string.sypi_registration_create_profile_label));
        StyleHelper.styleText(headerLabel);

        int maxChars = strings.getInt("", 50);
        // setFilters replaces any filters already on the field, and LengthFilter drops typed or
        // pasted characters beyond maxChars; 50 is the fallback passed to getInt.
        userIdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});

        bindInput(strings, userIdInput,
                "user_registration_profile_create_enter_user_id_input_text", "User ID");
        userIdInputLayout.setHelperText(strings.getStringRes("user_registration_profile_create_enter_user_id_help_text",
                R.string.sypi_registration_user_id_help));

        bindInput(strings, passwordInput,
                "user_registration_profile_create_create_password_input_text", "Create Password");
        // maxChars is looked up again for each field, each time with the same fallback of 50.
        maxChars = strings.getInt("",50);
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        passwordInputLayout.setHelperText(strings.getStringRes("user_registration_profile_create_create_password_help_text",
                R.string.sypi_registration_create_password_help));

        bindInput(strings, rePasswordInput,
                "user_registration_profile_create_reenter_password_input_text", "Re-enter Password");
        maxChars = strings.getInt("",50);
        rePasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});

        bindInput(strings, emailInput, "user_registration_profile_create_enter_email_address_input_text", "Email Address");
        maxChars = strings.getInt("",50);
        emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        emailInputLayout.setHelperText(strings.getStringRes("user_registration_profile_create_enter_email_address_help_text",
                R.string.sypi_registration_email_help));

        offerOptInCheck.setText(strings.getStringRes("user_registration_profile_create_email_offers_optin_header",
                R.string.sypi_registration_offer_optin_label));
        StyleHelper.styleText(offerOptInCheck);
        // The agreement text defaults to an empty string when the config gives none.
        offerOptInMessage.setText(strings.getString("user_registration_profile_create_email_offers_optin_agreement_text", ""));
        StyleHelper.styleText(offerOptInMessage);

        cancelButton.setText(strings.getStringRes("user_registration_profile_create_cancel_button_text", R.string.sypi_cancel));
        StyleHelper.styleButton(cancelButton,
            "user_registration_profile_create_cancel_button_color",
            "user_registration_profile_create_cancel_button_text_color");

        // Unlike the other button label, this lookup passes no default value.
        registerButton.setText(strings.getString("user_registration_profile_create_register_button_text"));
        StyleHelper.styleButton(registerButton,
            "user_registration_profile_create_register_button_color",
            "user_registration_profile_create_register_button_text_color");
        // Every call to bindStrings disables registration again; only setRegisterButtonEnabled
        // turns it back on.
        registerButton.setEnabled(false);

    }

    public void setListener(CreateProfileListener listener) {
        this.listener = listener;
    }

    /**
     * Styles the field and sets its text color, then uses the config string at key as the hint, or
     * def when the config has none.
     */
    private void bindInput(PlugInConfig strings, EditText input, String key, String def) {
        StyleHelper.styleInput(input, getContext());
        input.setTextColor(StyleHelper.getInputTextColor());
        input.setHint(strings.getString(key, def));
    }

    public void setRegisterButtonEnabled(boolean enabled) {
        registerButton.setEnabled(enabled);
    }

    /**
     * Builds a new object on each call from the fields' current text, so a snapshot already sent
     * to the listener is not changed by later typing.
     */
    public CreateProfileData collectData() {
        CreateProfileData result = new CreateProfileData();
        result.userId = userIdInput.getText().toString();
        result.password = passwordInput.getText().toString();
        result.rePassword = rePasswordInput.getText().toString();
        result.email = emailInput.getText().toString();
        result.offerOptIn = offerOptInCheck.isChecked();
        return result;
    }

    /**
     * Plain mutable holder with both password entries as typed; this view does no comparison or
     * validation of them.
     */
    public static class CreateProfileData {
        public String userId;
        public String password;
        public String rePassword;
        public String email;
        public boolean offerOptIn;
    }

    /**
     * The input layouts are exposed so the owner can set helper or error state on a field
     * directly.
     */
    public WorkaroundTextInputLayout getUserIdInputLayout() {
        return userIdInputLayout;
    }

    public WorkaroundTextInputLayout getPasswordInputLayout() {
        return passwordInputLayout;
    }

    public WorkaroundTextInputLayout getRePasswordInputLayout() {
        return rePasswordInputLayout;
    }

    public WorkaroundTextInputLayout getEmailInputLayout() {
        return emailInputLayout;
    }

}
