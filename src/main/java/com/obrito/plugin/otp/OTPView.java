/*
 * A form that lets the user pick a phone number and a delivery method from two radio groups, shows
 * a disclaimer whose phone number can be tapped, and forwards Next, Cancel and link taps to a
 * Control. Options arrive through addItems but become radio buttons only when configureView calls
 * populateOptions, so addItems must come first. Phone buttons get ids counting up from 43 and
 * delivery buttons from 33, and getPhoneNumberId and getDeliveryMethodId subtract those bases to
 * index back into the stored arrays. The two arrays are also saved and restored with the view's
 * instance state. clearView posts the removal of every radio button to the view's message queue.
 */
package com.obrito.plugin.otp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.obrito.plugin.R;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.PlugInConfig;
import com.obrito.plugin.ColorStyles;

public class OTPView extends RelativeLayout {
    private RadioGroup phoneNumberGroup;
    private AppCompatButton nextButton;
    private AppCompatButton cancelButton;
    private TextView phoneNumberLabel;
    private TextView selectPhoneNumberLabel;
    private TextView phoneDisclaimerLabel;
    private TextView disclaimerLabel;
    private TextView deliveryMethodLabel;
    private RadioGroup deliveryGroup;
    /**
     * Kept parallel to the phone group: the option at index i is shown by the radio button with id
     * 43 + i.
     */
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneNumberOptions;
    /**
     * Kept parallel to the delivery group: the option at index i is shown by the radio button with
     * id 33 + i.
     */
    private OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions;
    /**
     * Filled by applyPhoneNumberDisclaimer; stays at its previous value when the disclaimer text
     * is empty, because that method returns before reading it.
     */
    private String phoneNumber = "";
    /**
     * Colour that phoneLinkSpan paints with in updateDrawState, which also turns off the
     * underline.
     */
    private int linkColor = Color.BLUE;

    private Control control = null;

    public interface Control {
        void onClickNextButton();
        void onClickCancelButton();
        void onClickPhoneNumberLink();
    }

    /**
     * removeAllViewsInLayout does not request a layout by itself. The runnable also leaves both
     * option arrays in place, so a later configureView rebuilds the same buttons.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            phoneNumberGroup.removeAllViewsInLayout();
            deliveryGroup.removeAllViewsInLayout();
        }
    };

    /**
     * A single instance is reused: each configureView attaches it to a freshly built
     * SpannableStringBuilder.
     */
    private final ClickableSpan phoneLinkSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (control != null) {
                control.onClickPhoneNumberLink();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(linkColor);
        }
    };

    private final OnClickListener nextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (control != null) {
                control.onClickNextButton();
            }
        }
    };

    private final OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (control != null) {
                control.onClickCancelButton();
            }
        }
    };

    public OTPView(Context context) {
        this(context, null);
    }

    public OTPView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OTPView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.sypi_one_time_passcode_view, this, true);
        phoneNumberGroup = root.findViewById(R.id.phoneNumberGroup);
        nextButton = root.findViewById(R.id.btnNext);
        cancelButton = root.findViewById(R.id.btnCancel);
        phoneNumberLabel = root.findViewById(R.id.phoneNumberLabel);
        selectPhoneNumberLabel = root.findViewById(R.id.selectPhoneNumberLabel);
        phoneDisclaimerLabel = root.findViewById(R.id.phoneDisclaimerLabel);
        deliveryMethodLabel = root.findViewById(R.id.deliveryMethodLabel);
        deliveryGroup = root.findViewById(R.id.deliveryGroup);
        disclaimerLabel = root.findViewById(R.id.disclaimerLabel);

        nextButton.setOnClickListener(nextClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putSerializable("current_delivery_num_item", deliveryOptions);
        bundle.putSerializable("current_phone_num_item", phoneNumberOptions);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            deliveryOptions = (OtpPhoneAndDeliveryMethods.MethodOrOption[]) bundle.getSerializable("current_delivery_num_item");
            phoneNumberOptions = (OtpPhoneAndDeliveryMethods.MethodOrOption[]) bundle.getSerializable("current_phone_num_item");
            super.onRestoreInstanceState((Parcelable) bundle.getParcelable("saved_instance"));
        }else {
            super.onRestoreInstanceState(state);
        }
    }

    public void setControl(Control control) {
        this.control = control;
    }

    /**
     * Maps the checked radio id back to an index, e.g. checked id 34 gives index 1 and so
     * deliveryOptions[1]. With no button checked the id is -1, the index is -34 and the result is
     * null, as it is when no options were added.
     */
    public String getDeliveryMethodId() {
        if (deliveryOptions == null) {
            return null;
        }
        int index = deliveryGroup.getCheckedRadioButtonId() - 33;
        if (index < 0 || index >= deliveryOptions.length) {
            return null;
        }
        return deliveryOptions[index].getMethodId();
    }

    /**
     * Same mapping with base 43, e.g. checked id 45 gives index 2; no selection or no options
     * returns null.
     */
    public String getPhoneNumberId() {
        if (phoneNumberOptions == null) {
            return null;
        }
        int index = phoneNumberGroup.getCheckedRadioButtonId() - 43;
        if (index < 0 || index >= phoneNumberOptions.length) {
            return null;
        }
        return phoneNumberOptions[index].getMethodId();
    }

    /**
     * Only stores the arrays; no radio buttons are created until configureView runs
     * populateOptions.
     */
    public void addItems(OtpPhoneAndDeliveryMethods.MethodOrOption[] phoneNumberOptions, OtpPhoneAndDeliveryMethods.MethodOrOption[] deliveryOptions) {
        this.phoneNumberOptions = phoneNumberOptions;
        this.deliveryOptions = deliveryOptions;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Uses the default config keys for the link colour, the phone number and the disclaimer.
     */
    public void configureView() {
        configureView(null, null, null);
    }

    /**
     * A null or empty spec falls back to its default key. Labels are applied first, then the
     * disclaimer, then the radio groups are rebuilt from the stored arrays.
     */
    public void configureView(String linkColorSpec, String phoneNumberSpec, String disclaimerSpec) {
        if (TextUtils.isEmpty(linkColorSpec)) {
            linkColorSpec = "card_otpcontact_pn_link_color";
        }
        if (TextUtils.isEmpty(phoneNumberSpec)) {
            phoneNumberSpec = "card_otpcontact_pn_text";
        }
        if (TextUtils.isEmpty(disclaimerSpec)) {
            disclaimerSpec = "card_otpphonenumberdisclaimer_label_text";
        }

        ColorStyles.applyBackgroundColor(this, "background_color");

        PlugInConfig config = PlugInConfig.getInstance();

        applyLabels(config);
        applyPhoneNumberDisclaimer(config, linkColorSpec, phoneNumberSpec, disclaimerSpec);
        populateOptions();
    }

    /**
     * Every text comes from the PlugInConfig singleton by key, with the named string resource as
     * fallback, and every label and button then gets its configured colour.
     */
    private void applyLabels(PlugInConfig config) {
        phoneNumberLabel.setText(config.getStringRes("card_otpphonenumber_label_text", R.string.sypi_phoneNumberLabel));
        ColorStyles.applyFontColor(phoneNumberLabel);

        selectPhoneNumberLabel.setText(config.getStringRes("card_otpselectphonenumber_label_text", R.string.sypi_phoneNumberGroupTitle));
        ColorStyles.applyFontColor(selectPhoneNumberLabel);

        disclaimerLabel.setText(config.getStringRes("card_otpdisclaimer_label_text", R.string.sypi_phoneNumberGroupTitle));
        ColorStyles.applyFontColor(disclaimerLabel);

        deliveryMethodLabel.setText(config.getStringRes("card_otpdeliverymethod_label_text", R.string.sypi_deliveryGroupTitle));
        ColorStyles.applyFontColor(deliveryMethodLabel);

        nextButton.setText(config.getStringRes("card_otpnext_button_text", R.string.sypi_next));
        ColorStyles.applyButtonColors(nextButton, "card_otpnext_button_color", "card_otpnext_button_text_color");

        cancelButton.setText(config.getStringRes("card_otpcancel_button_text", R.string.sypi_cancel));
        ColorStyles.applySecondaryButtonColors(cancelButton, "card_otpcancel_button_color", "card_otpcancel_button_text_color");
    }

    /**
     * Handles three cases: with no disclaimer text the label is left untouched; when the phone
     * number is empty or missing from the text, plain text is shown; otherwise only the first
     * occurrence of the number becomes a link. Example: disclaimer "Call 123 now" with phone "123"
     * gives linkStart 5 and linkEnd 8.
     */
    private void applyPhoneNumberDisclaimer(PlugInConfig config, String linkColorSpec, String phoneNumberSpec, String disclaimerSpec) {
        String disclaimerText = config.getString(disclaimerSpec);
        if (TextUtils.isEmpty(disclaimerText)) {
            return;
        }
        phoneNumber = config.getString(phoneNumberSpec);
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneDisclaimerLabel.setText(disclaimerText);
            return;
        }
        int linkStart = disclaimerText.indexOf(phoneNumber);
        if (linkStart < 0) {
            phoneDisclaimerLabel.setText(disclaimerText);
            return;
        }
        SpannableStringBuilder spb = new SpannableStringBuilder(disclaimerText);
        int length = spb.length();
        // The whole text gets the font colour first, and the phone range then gets the clickable
        // span and the link colour layered on top.
        spb.setSpan(new ForegroundColorSpan(ColorStyles.getFontColor()), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int phoneLinkColor = ColorStyles.getLinkColor(linkColorSpec);

        int linkEnd = linkStart + phoneNumber.length();
        spb.setSpan(phoneLinkSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(new ForegroundColorSpan(phoneLinkColor), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        phoneDisclaimerLabel.setMovementMethod(LinkMovementMethod.getInstance());
        phoneDisclaimerLabel.setText(spb, TextView.BufferType.SPANNABLE);
    }

    private void populateOptions() {
        // Both arrays are needed; if either is null, the groups keep whatever buttons they already
        // hold.
        if (phoneNumberOptions == null || deliveryOptions == null) {
            return;
        }

        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        int color = ColorStyles.getButtonColor("card_otpoption_color");
        // One colour fills both entries, so the radio tint looks the same whether a button is
        // enabled or not.
        ColorStateList colorStateList = new ColorStateList(ColorStyles.enabledStates, new int[]{color, color});

        // Clearing the checks before removing the buttons resets the groups' checked id to -1, so
        // a stale selection cannot carry over to the rebuilt buttons, which reuse the same ids.
        // The requestLayout calls are needed because removeAllViewsInLayout does not trigger a
        // layout pass.
        phoneNumberGroup.clearCheck();
        deliveryGroup.clearCheck();
        phoneNumberGroup.removeAllViewsInLayout();
        deliveryGroup.removeAllViewsInLayout();
        phoneNumberGroup.requestLayout();
        deliveryGroup.requestLayout();

        // Radio button ids start at a fixed base so the checked id maps back to an option index
        int itemId = 43;
        for (OtpPhoneAndDeliveryMethods.MethodOrOption item : phoneNumberOptions) {
            Context ctx = getContext();
            RadioButton rb = new AppCompatRadioButton(ctx);
            // Ids run 43, 44, 45 and so on in array order, matching the subtraction in
            // getPhoneNumberId.
            rb.setId(itemId++);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            rb.setText(item.getLabel());
            CompoundButtonCompat.setButtonTintList(rb, colorStateList);
            phoneNumberGroup.addView(rb, new RadioGroup.LayoutParams(lp));
        }
        // Preselects the first phone option; with an empty array no button has id 43 and nothing
        // gets checked.
        phoneNumberGroup.check(43);

        // Delivery ids restart at base 33, matching the subtraction in getDeliveryMethodId.
        itemId = 33;
        for (OtpPhoneAndDeliveryMethods.MethodOrOption item : deliveryOptions) {
            Context ctx = getContext();
            RadioButton rb = new AppCompatRadioButton(ctx);
            rb.setId(itemId++);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            rb.setText(item.getLabel());
            CompoundButtonCompat.setButtonTintList(rb, colorStateList);
            deliveryGroup.addView(rb, new RadioGroup.LayoutParams(lp));
        }
        deliveryGroup.check(33);
    }

    /**
     * Posting defers the removal until the view's message queue runs it, after the current UI work
     * has finished.
     */
    public void clearView() {
        post(clearRunnable);
    }
}
