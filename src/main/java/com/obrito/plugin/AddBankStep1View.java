/*
 * Shows the first step of adding a bank account: an account-type radio pair, routing, account,
 * confirm-account and nickname fields, and Cancel and Next buttons. The constructor inflates the
 * layout and wires every listener. populate then styles the widgets, loads a banner, fills texts
 * from the config and selects checking. Each field edit or type change reports the current
 * account, confirm and routing strings to the presenter set by setListener, which can answer
 * through setEnableNextButton and the error setters. buildAccount reads the fields back into a
 * BankAccount2.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.TintableCompoundButton;

/**
 * Add Bank step 1 view widget
 */

public final class AddBankStep1View extends RelativeLayout {

    private ImageView image;
    private TextView stepText;

    private RadioGroup typeGroup;
    private AppCompatRadioButton checkingRadio;
    private AppCompatRadioButton savingsRadio;
    private EditText routingInput;
    private EditText accountInput;
    private EditText accountConfirmInput;
    private EditText nicknameInput;
    private AppCompatButton cancelButton;
    private AppCompatButton nextButton;

    /**
     * Presenter that receives input changes, submit and cancel. It stays null until setListener,
     * and every callback checks for that, so events before then are dropped.
     */
    private BankAccountInputPresenter listener;

    public AddBankStep1View(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflating with attachToRoot true makes this view the parent, so the findViewById calls below
     * search the inflated children; they must come after the inflate.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_payment_addbank_step1, this, true);

        image = findViewById(R.id.sypi_payment_addbank_step1_image);
        stepText = findViewById(R.id.sypi_payment_addbank_step1_text_step1);

        typeGroup = (RadioGroup)findViewById(R.id.sypi_payment_addbank_step1_group_type);
        checkingRadio = (AppCompatRadioButton)findViewById(R.id.sypi_payment_addbank_step1_radio_checking);
        savingsRadio = (AppCompatRadioButton)findViewById(R.id.sypi_payment_addbank_step1_radio_savings);
        routingInput = (EditText)findViewById(R.id.sypi_payment_addbank_step1_edittext_routing);
        accountInput = (EditText)findViewById(R.id.sypi_payment_addbank_step1_edittext_account);
        accountConfirmInput = (EditText)findViewById(R.id.sypi_payment_addbank_step1_edittext_account_confirm);
        nicknameInput = (EditText)findViewById(R.id.sypi_payment_addbank_step1_edittext_nickname);

        cancelButton = (AppCompatButton)findViewById(R.id.sypi_payment_addbank_step1_button_cancel);
        nextButton = (AppCompatButton)findViewById(R.id.sypi_payment_addbank_step1_button_next);

        // Listeners are attached before populate or setAccount run, so the values those methods
        // write also pass through them once a presenter is set.
        typeGroup.setOnCheckedChangeListener(typeChangeListener);
        nicknameInput.setOnKeyListener(enterKeyListener);

        routingInput.addTextChangedListener(routingTextWatcher);
        accountInput.addTextChangedListener(accountTextWatcher);
        accountConfirmInput.addTextChangedListener(accountConfirmTextWatcher);

        cancelButton.setOnClickListener(cancelClickListener);
        nextButton.setOnClickListener(nextClickListener);
    }

    public void setListener(BankAccountInputPresenter listener) {
        this.listener = listener;
    }

    /**
     * Besides styling, this resets the type to checking, so calling it after setAccount would
     * replace a savings selection with checking.
     */
    public void populate(ScriptManager scriptManager) {
        PlugInConfig appConfig = scriptManager.getConfig();

        ColorStyles.applyProgressBarTint(routingInput, getContext());
        ColorStyles.applyProgressBarTint(accountInput, getContext());
        ColorStyles.applyProgressBarTint(accountConfirmInput, getContext());
        ColorStyles.applyProgressBarTint(nicknameInput, getContext());

        scriptManager.getBannerManager().loadRandomBanner(image,"addbank_page_check", "addbank_page_check");

        ColorStyles.applyButtonTint((TintableCompoundButton) checkingRadio);
        ColorStyles.applyButtonTint((TintableCompoundButton) savingsRadio);

        // Checking is the default type. With a presenter already set, this check change can reach
        // typeChangeListener and so call onInputChanged.
        checkingRadio.setChecked(true);
        savingsRadio.setChecked(false);

        ColorStyles.applyBackgroundColor((View) stepText, "background_color_subnav");
        ColorStyles.applyFontColor(stepText, "font_color_subnav");
        ColorStyles.applyFontColor(checkingRadio, "font_color");
        ColorStyles.applyFontColor(savingsRadio, "font_color");

        ColorStyles.applySecondaryButtonColors(cancelButton, "addbank_cancel_button_color", "addbank_cancel_button_text_color");
        ColorStyles.applyButtonColors(nextButton, "addbank_next_button_color", "addbank_next_button_text_color");

        ColorStyles.applyFontColor(routingInput, "font_color");
        ColorStyles.applyFontColor(accountInput, "font_color");
        ColorStyles.applyFontColor(accountConfirmInput, "font_color");
        ColorStyles.applyFontColor(nicknameInput, "font_color");

        stepText.setText(appConfig.getString("addbank_sourcestep1_label_text"));
        routingInput.setHint(appConfig.getString("addbank_routingnum_label_text"));
        accountInput.setHint(appConfig.getString("addbank_actnum_label_text"));
        accountConfirmInput.setHint(appConfig.getString("addbank_actnumconf_label_text"));
        nicknameInput.setHint(appConfig.getString("addbank_actnickname_label_text"));
        cancelButton.setText(appConfig.getStringRes("addbank_cancel_button_text", R.string.sypi_cancel));
        nextButton.setText(appConfig.getStringRes("addbank_next_button_text", R.string.sypi_next));

        // For a retail card the type choice is hidden but the checking default stays selected, so
        // getAccountType(false) still yields CHECKING unless setAccount chose savings.
        if (scriptManager.isRetailCard()) {
            typeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the form from an existing account; a null model leaves the form untouched.
     */
    public void setAccount(BankAccount2 model) {
        if (model == null) {
            return;
        }

        // Only 'C' and 'S' change the radios; any other type character keeps the current
        // selection.
        if (model.getAccountType() == 'C') {
            checkingRadio.setChecked(true);
            savingsRadio.setChecked(false);
        }
        else if (model.getAccountType() == 'S') {
            checkingRadio.setChecked(false);
            savingsRadio.setChecked(true);
        }

        // The routing field is filled from getName and the nickname from getHolderName. Each
        // setText fires that field's TextWatcher, so a presenter sees intermediate states: after
        // the account field is set but before the confirm field, onInputChanged gets the new
        // account number with the old confirm text.
        routingInput.setText(model.getName());
        accountInput.setText(model.getNumber());
        accountConfirmInput.setText(model.getNumber());
        nicknameInput.setText(model.getHolderName());
    }

    /**
     * Arguments go to create in the order account text, routing text, nickname text, type; the raw
     * field text is passed with no trimming here.
     */
    public BankAccount2 buildAccount(boolean forceChecking) {
        return BankAccount2.create(
                accountInput.getText().toString(),
                routingInput.getText().toString(),
                nicknameInput.getText().toString(),
                getAccountType(forceChecking));
    }

    /**
     * forceChecking wins over the radios. Otherwise the checked id picks the type; with no radio
     * checked, getCheckedRadioButtonId returns -1, which matches neither id and gives NONE.
     */
    public BankAccount2.AccountType getAccountType(boolean forceChecking) {
        if (forceChecking) {
            return BankAccount2.AccountType.CHECKING;
        }
        int selectedId = typeGroup.getCheckedRadioButtonId();
        if (selectedId == R.id.sypi_payment_addbank_step1_radio_checking) {
            return BankAccount2.AccountType.CHECKING;
        }
        else if (selectedId == R.id.sypi_payment_addbank_step1_radio_savings) {
            return BankAccount2.AccountType.SAVINGS;
        }
        return BankAccount2.AccountType.NONE;
    }

    public void setEnableNextButton(boolean enable) {
        nextButton.setEnabled(enable);
    }

    public boolean isNextEnabled() {
        return nextButton.isEnabled();
    }

    public void setErrorRoutingField(CharSequence error) {
        routingInput.setError(error);
    }

    public void setErrorAccountField(CharSequence error) {
        accountInput.setError(error);
    }

    public void setErrorAccountConfirm(CharSequence error) {
        accountConfirmInput.setError(error);
    }

    /**
     * Clears the three fields that have error setters; the nickname field never gets an error
     * here.
     */
    public void clearErrors() {
        routingInput.setError(null);
        accountInput.setError(null);
        accountConfirmInput.setError(null);
    }

    /**
     * Sends the text fields even though only the type changed, with the same three-argument call
     * as the text watchers, so the presenter re-checks input; the checked id itself is not passed.
     */
    private final RadioGroup.OnCheckedChangeListener typeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
            if (listener != null) {
                listener.onInputChanged(
                        accountInput.getText().toString(),
                        accountConfirmInput.getText().toString(),
                        routingInput.getText().toString());
            }
        }
    };

    /**
     * Set on the nickname field only. Enter is consumed on both key down and key up so the field
     * does not act on it, but submit runs only on ACTION_UP, so one press submits once. Without a
     * presenter the key is not consumed.
     */
    private final View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && listener != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    listener.submit();
                }
                return true;
            }
            return false;
        }
    };

    private final TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // onTextChanged already carries the new text in s, so s is passed for this field while the
        // other fields are read from their views; the argument order is account, confirm, routing.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) {
                listener.onInputChanged(
                        s.toString(),
                        accountConfirmInput.getText().toString(),
                        routingInput.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final TextWatcher accountConfirmTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Same call as the account watcher, with s in the confirm position.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) {
                listener.onInputChanged(
                        accountInput.getText().toString(),
                        s.toString(),
                        routingInput.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final TextWatcher routingTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Same call, with s in the third, routing position.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) {
                listener.onInputChanged(
                        accountInput.getText().toString(),
                        accountConfirmInput.getText().toString(),
                        s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.cancel();
            }
        }
    };

    /**
     * Next and the Enter key both end in submit; the view itself checks nothing before calling it.
     */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.submit();
            }
        }
    };
}
