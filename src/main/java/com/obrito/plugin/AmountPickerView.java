/*
 * Builds a picker that shows one radio button per payment amount option, plus a text field for
 * entering a custom amount. The option whose amount is empty is treated as the custom option.
 * Typing in the field checks that option's button and relabels it with the formatted amount.
 * AmountDialogBuilder wraps the picker in an AlertDialog. When the user confirms, it reads the
 * option stored on the checked button, puts the option and its amount (or the normalized custom
 * text) into a PaymentDetails, and sends it to DialogEventBus listeners as AMOUNT_SELECT.
 * setAmounts must run before typing has any effect, because the custom button only exists after
 * it.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.TintableCompoundButton;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lets the user pick a payment amount from a list of options or enter a custom one.
 */
public class AmountPickerView extends LinearLayout {

    /**
     * The pattern gives grouping separators, exactly two decimals and at least one integer digit,
     * using the default locale's symbols. For example, 1234.5 becomes "1,234.50" and 0.5 becomes
     * "0.50".
     */
    private final DecimalFormat amountFormat = new DecimalFormat("###,##0.00");
    private RadioGroup amountGroup;
    private List<AmountOption> amounts;
    /**
     * This is the button for the option with an empty amount. It stays null when no option in the
     * list has one.
     */
    private AppCompatRadioButton customButton;
    private EditText customEdit;
    /**
     * Despite its name, this holds the custom AmountOption, and its description labels the custom
     * button. setAmounts sets it and nothing else does.
     */
    private AmountOption selectedAmount;


    public AmountPickerView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sypi_payment_dialog_amounts, this, true);

        amountGroup = findViewById(R.id.sypi_payment_dialog_amounts_list);
        customEdit = findViewById(R.id.sypi_payment_dialog_amounts_edittext_custom);
        customEdit.setFilters(new InputFilter[]{
                new AmountInputFilter()
        });
        // The watcher is attached here, but it does nothing useful until setAmounts finds a custom
        // option and fills customButton.
        customEdit.addTextChangedListener(customWatcher);
    }

    /**
     * Generate amount options for user selection
     */
    public void setAmounts(List<AmountOption> amounts, int selectedIndex, String selectedAmount) {
        // A null or empty list leaves the view, its buttons and the previous options untouched.
        if (amounts == null || amounts.isEmpty()) {
            return;
        }

        this.amounts = amounts;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        this.selectedAmount = null;
        // The value -2 matches no loop index. Without a custom option, this.selectedAmount also
        // stays null, so the restore below is skipped.
        int customIndex = -2;

        // bind views for amounts
        int length = this.amounts.size();

        for (int i = 0; i < length; i++) {
            AppCompatRadioButton button = (AppCompatRadioButton) inflater.inflate(
                    R.layout.sypi_payment_dialog_amounts_amount, this, false);
            // Option i gets id i + 1000, so the third option gets 1002. The dialog's confirm
            // handler looks up the checked button by this id.
            button.setId(i + 1000);
            ColorStyles.applyButtonTint((TintableCompoundButton) button);

            AmountOption amount = this.amounts.get(i);
            String optionFloat = amount.getAmount();
            button.setText(formatOption(optionFloat, amount.getDescription()));
            // The option is stored on the button so the confirm handler can recover it from
            // whichever button is checked.
            button.setTag(amount);
            amountGroup.addView(button);
            // A selectedIndex outside 0 to size - 1 leaves every button unchecked.
            if (i == selectedIndex) {
                button.setChecked(true);
            }

            // If amount doesn't set an option float, we assume
            // it is the custom amount option.
            if (TextUtils.isEmpty(optionFloat)) {
                // If several options have empty amounts, the last one becomes the custom button
                // and customIndex.
                customButton = button;
                this.selectedAmount = amount;
                customIndex = i;
            }
        }

        // The passed amount is restored only when the preselected index is the custom option.
        // Otherwise it is cleared, so the field starts empty.
        if (selectedIndex != customIndex) {
            selectedAmount = "";
        }

        // restore custom entry
        if (!TextUtils.isEmpty(selectedAmount) && this.selectedAmount != null) {
            // This keeps only digits and dots, so "$1,234.50" becomes "1234.50". The setText call
            // fires the watcher, which checks the custom button and labels it with the normalized
            // value. The next line then overwrites that label with the passed string as given.
            String digitsOnly = selectedAmount.replaceAll("[^\\.\\d]", "");
            customEdit.setText(digitsOnly);
            customButton.setText(formatOption(selectedAmount, this.selectedAmount.getDescription()));
        }
    }

    /**
     * This builds a two-line label: "$" plus the amount in bold, then the description at the
     * sypi_text_s size. For "25.00" and "Minimum due", the bold span covers characters 0 to 6
     * ("$25.00"), and the size span runs from 7 to the end. An empty amount shows as "$0.00".
     */
    private SpannableString formatOption(String optionFloat, String desc) {
        String amount = TextUtils.isEmpty(optionFloat) ? "0.00" : optionFloat;
        String usdAmount = String.format("$%s", amount);
        SpannableString amountSpan = new SpannableString(usdAmount + "\n" + desc);
        amountSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, usdAmount.length(), 0);
        int textSizeId = R.dimen.sypi_text_s;
        amountSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(textSizeId)), usdAmount.length() + 1, amountSpan.length(), 0);
        return amountSpan;
    }

    /**
     * Formats an amount with grouping and two decimals; an empty amount or a lone "." counts as zero.
     * Input that cannot be parsed is returned unchanged.
     */
    String normalizeAmount(String amount) {
        if (TextUtils.isEmpty(amount) || ".".equalsIgnoreCase(amount)) {
            amount = "0.00";
        }
        try {
            // For example, "1234.5" parses and formats as "1,234.50". A grouped input such as
            // "1,234" throws in parseDouble and comes back as typed.
            Double amountDbl = Double.parseDouble(amount);
            amount = amountFormat.format(amountDbl);

        } catch (Throwable t) {
            return amount;
        }


        return amount;
    }

    /**
     * Selects the custom option and updates its label while the user types an amount.
     */
    private final TextWatcher customWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (customButton == null) {
                return;
            }

            // if they entered a payment we make this the selected option.
            int length = s.length();
            // Clearing the field never unchecks the custom button. Only non-empty text checks it.
            if (length > 0) {
                customButton.setChecked(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The label follows the typed value: "12.5" shows as "$12.50". Any failure here,
            // including the case with no custom option, is swallowed so typing never crashes.
            try {
                String amount = normalizeAmount(s.toString());
                customButton.setText(formatOption(amount, selectedAmount.getDescription()));
            } catch (Throwable t) {
            }
        }
    };

    /**
     * Holds the picker arguments, and create builds a fresh dialog and picker from them on each
     * call.
     */
    public static class AmountDialogBuilder implements DialogEventBus.DialogFactory {

        final String initialAmount;
        final List<AmountOption> amounts;
        final int selectedIndex;
        final String selectedAmount;

        public AmountDialogBuilder(String amount, List<AmountOption> amounts, int selectedIndex, String selectedAmount) {
            this.initialAmount = amount;
            this.amounts = amounts;
            this.selectedIndex = selectedIndex;
            this.selectedAmount = selectedAmount;
        }

        @NonNull
        @Override
        public Dialog create(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            PlugInConfig config = PlugInConfig.getInstance();
            builder.setTitle(config.getStringRes("pmt_scheduleamnt_header_label_text", R.string.sypi_payments_select_amount));

            final AmountPickerView picker = new AmountPickerView(context);
            // The options are bound before the view is set, so the dialog opens with the buttons
            // and any restored custom entry already in place.
            picker.setAmounts(amounts, selectedIndex, selectedAmount);
            builder.setView(picker);

            builder.setNegativeButton(R.string.sypi_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ViewUtils.hideKeyboard();
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.sypi_select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // Buttons set through AlertDialog.Builder close the dialog after this handler
                    // returns. Each early return therefore closes it without sending an event.
                    int selectedId = picker.amountGroup.getCheckedRadioButtonId();
                    if (selectedId == -1) {
                        // If the user hasn't selected something, just return
                        return;
                    }

                    RadioButton selected = picker.findViewById(selectedId);
                    if (selected == null) {
                        throw new IllegalStateException();
                    }
                    AmountOption amountChoice = (AmountOption) selected.getTag();
                    if (amountChoice == null) {
                        throw new IllegalStateException();
                    }

                    PaymentDetails resultData = new PaymentDetails();
                    resultData.setCardSource(amountChoice);
                    // The custom option has no amount of its own, so its amount comes from the
                    // field. Empty text normalizes to "0.00", so this branch never yields an empty
                    // amount.
                    if (selected == picker.customButton) {
                        resultData.setAmount(picker.normalizeAmount(picker.customEdit.getText().toString()));
                    } else {
                        resultData.setAmount(amountChoice.getAmount());
                    }

                    // Only a non-custom option with an empty amount reaches this return.
                    if (TextUtils.isEmpty(resultData.getAmount())) {
                        return;
                    }

                    // Listeners receive the chosen option and its amount before the dialog is
                    // dismissed.
                    DialogEventBus.notifyListeners(UiEvent.UiEventType.AMOUNT_SELECT, resultData);
                    dialog.dismiss();
                }
            });

            return builder.create();
        }
    }
}
