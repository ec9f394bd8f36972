/*
 * Screen layout for notification preferences: a push switch, four alert checkboxes, a save button,
 * and a retry link shown when loading failed. The view only renders the controls and reports taps.
 * Each tap goes to a NotificationSettingsPresenter given through setListener, and state comes back
 * through showAlertSettings, setAllAlertsChecked, setPushOptionIsChecked and setBtnSaveEnabled.
 * initViews runs from the constructor before anything else, because the other methods use the
 * fields it finds. applyTheme then sets colors and text from the config. getAlertSettings reads
 * the controls into an AlertPreferences and forces every flag off when push is off.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

/**
 * This view presents the controls for the notification settings
 * screen
 */
public class NotificationSettingsView extends RelativeLayout {

    /**
     * Null until setListener is called; the click handlers drop taps while it is null.
     */
    private NotificationSettingsPresenter listener;

    private TextView headerText;
    private TextView noteText;
    private TextView selectText;
    private TextView enablePushText;
    private TextView noAlertText;

    /**
     * The whole row is clickable, and its handler toggles the switch in code.
     */
    private View pushSwitchLayout;
    private SwitchCompat pushSwitch;

    private AppCompatCheckBox paymentDueCheckBox;
    private AppCompatCheckBox accountPastDueCheckBox;
    private AppCompatCheckBox paymentReceivedCheckBox;
    private AppCompatCheckBox offersCheckBox;

    /**
     * showAlertSettings shows this group or noAlertGroupView, and hides the other.
     */
    private View alertGroupView;
    private View noAlertGroupView;

    private AppCompatButton saveButton;
    private TextView retryText;

    public NotificationSettingsView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        // Inflates the layout
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_notification_settings, this, true);

        // Finds the group and retry views
        {
            // The no-alert group holds the retry link, which the retry listener below reloads
            // from.
            alertGroupView = findViewById(R.id.alertGroup);
            noAlertGroupView = findViewById(R.id.noAlertGroup);
            retryText = findViewById(R.id.retry_text);
            noAlertText = findViewById(R.id.sypi_notification_no_alert_text);
        }

        // Gets the static text elements
        {
            headerText = findViewById(R.id.sypi_notification_settings_text_notifications);
            noteText = findViewById(R.id.sypi_notification_settings_text_note);
            pushSwitchLayout = findViewById(R.id.sypi_notification_settings_layout_switch_push);
            enablePushText = findViewById(R.id.sypi_notification_settings_text_enable_push);
            pushSwitch = findViewById(R.id.sypi_notification_settings_switch_push);
            selectText = findViewById(R.id.sypi_notification_settings_text_select);
        }

        // Gets the checkboxes
        {
            // The four checkboxes share one click listener in bindListeners.
            paymentDueCheckBox =
                    findViewById(R.id.sypi_notification_settings_checkbox_payment_due);
            accountPastDueCheckBox =
                    findViewById(R.id.sypi_notification_settings_checkbox_account_past_due);
            paymentReceivedCheckBox =
                    findViewById(R.id.sypi_notification_settings_checkbox_payment_received);
            offersCheckBox =
                    findViewById(R.id.sypi_notification_settings_checkbox_offers);
            // showAlertSettings shows or hides this button and disables it after each load.
            saveButton = findViewById(R.id.btnSave);
        }

        // Default settings
        pushSwitch.setChecked(true);
        // Listeners are attached after every field is found, because each handler refers to them.
        bindListeners();
    }


    private void bindListeners() {

        // Accepts all checkbox events
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves all four boxes, so the presenter learns that an option
                // changed but not which one.
                if (listener != null) {
                    listener.onAlertOptionClicked();
                }
            }
        };
        paymentDueCheckBox.setOnClickListener(clickListener);
        accountPastDueCheckBox.setOnClickListener(clickListener);
        paymentReceivedCheckBox.setOnClickListener(clickListener);
        offersCheckBox.setOnClickListener(clickListener);

        // Processes the save button
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reading the chosen values is left to the presenter, through
                    // getAlertSettings.
                    listener.onSaveClicked();
                }
            }
        });

        retryText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Retry asks the presenter to load the settings again.
                    listener.loadSettings();
                }
            }
        });

        pushSwitchLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The switch toggles only when a presenter is set. Toggling happens before the
                // read, so a switch going from on to off reports false.
                if (listener != null) {
                    pushSwitch.toggle();
                    listener.onPushOptionChanged(pushSwitch.isChecked());
                }
            }
        });
    }

    /**
     * core is used only to get the config that supplies the texts below.
     */
    void applyTheme(@NonNull ScriptManager core) {

        // Sets colors for various items
        {
            // Notification group
            ColorStyles.applyBackgroundColor(headerText, "background_color_subnav");
            // Header colors come from the subnav keys, while the body text uses the plain font
            // color.
            ColorStyles.applyFontColor(headerText, "font_color_subnav");
            ColorStyles.applyFontColor(noteText, "font_color");

            // No alert group
            ColorStyles.applyFontColor(noAlertText, "font_color");

            // 'Enable push'
            ColorStyles.applyFontColor(enablePushText, "font_color");

            // 'Select the notifications'
            ColorStyles.applyFontColor(selectText, "font_color");

            // Checkboxes
            ColorStyles.applyFontColor(paymentDueCheckBox, "font_color");
            ColorStyles.applyFontColor(accountPastDueCheckBox, "font_color");
            ColorStyles.applyFontColor(paymentReceivedCheckBox, "font_color");
            ColorStyles.applyFontColor(offersCheckBox, "font_color");

            // Retry
            ColorStyles.applyLinkColor(retryText);

            // Save button
            ColorStyles.applyButtonColors(saveButton,
                    "more_notificationsettingssave_button_color",
                    "more_notificationsettingssave_button_text_color");
        }

        // Configures displayed text for various items
        PlugInConfig config = core.getConfig();
        {
            // Each control's text comes from its own config key; the no-alert text uses the load
            // error message.
            headerText.setText(config.getString("more_notificationsettings_header_label_text"));
            noteText.setText(config.getString("more_notificationsettingsdisc_label_text"));
            enablePushText.setText(config.getString("more_notificationsettings_switch_label_text"));
            selectText.setText(config.getString("more_notificationsettingsselect_label_text"));
            paymentDueCheckBox.setText(config.getString("more_notificationsettingspd_label_text"));
            accountPastDueCheckBox.setText(
                    config.getString("more_notificationsettingsapd_label_text"));
            paymentReceivedCheckBox.setText(
                    config.getString("more_notificationsettingspr_label_text"));
            offersCheckBox.setText(
                    config.getString("more_notificationsettingsuop_label_text"));
            saveButton.setText(
                    config.getString("more_notificationsettingssave_button_text"));
            noAlertText.setText(
                    config.getString("more_notificationsettings_get_error_message"));
        }
    }

    void setListener(NotificationSettingsPresenter listener) {
        this.listener = listener;
    }

    void showAlertSettings(AlertPreferences alertSettings) {

        // Case: Failure to get alert data
        if (alertSettings == null) {
            // Null means loading failed: the alert controls and the save button are hidden, and
            // the no-alert group with the retry link is shown.
            alertGroupView.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            noAlertGroupView.setVisibility(View.VISIBLE);
        }

        // Case: Push not enabled
        else if (!alertSettings.isPushEnabled()) {

            // With push off, every box is cleared no matter what flags the settings hold.
            pushSwitch.setChecked(false);
            accountPastDueCheckBox.setChecked(false);
            paymentDueCheckBox.setChecked(false);
            paymentReceivedCheckBox.setChecked(false);
            offersCheckBox.setChecked(false);

            alertGroupView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            noAlertGroupView.setVisibility(View.GONE);
        }

        // Case: Push enabled
        else {
            // With push on, each box mirrors its stored flag.
            pushSwitch.setChecked(true);
            accountPastDueCheckBox.setChecked(alertSettings.getAccountPastDueFlag());
            paymentDueCheckBox.setChecked(alertSettings.getPaymentDueFlag());
            paymentReceivedCheckBox.setChecked(alertSettings.getPaymentReceivedFlag());
            offersCheckBox.setChecked(alertSettings.getOfferEnrollment());
            alertGroupView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            noAlertGroupView.setVisibility(View.GONE);
        }

        // Disables save button at first when page has been initialized
        setBtnSaveEnabled(false);
    }

    /**
     * Sets all four alert boxes at once without touching the push switch.
     */
    void setAllAlertsChecked(boolean isChecked) {
        paymentDueCheckBox.setChecked(isChecked);
        accountPastDueCheckBox.setChecked(isChecked);
        paymentReceivedCheckBox.setChecked(isChecked);
        offersCheckBox.setChecked(isChecked);
    }

    void setPushOptionIsChecked(boolean isChecked) {
        // Changing the switch in code does not call onPushOptionChanged, because only the row's
        // click handler does.
        this.pushSwitch.setChecked(isChecked);
    }

    void setBtnSaveEnabled(boolean isEnabled) {
        saveButton.setEnabled(isEnabled);
    }

    AlertPreferences getAlertSettings() {
        // A new object is built from the controls on each call.
        AlertPreferences alertSettings = new AlertPreferences();
        // With the switch off and all boxes checked, all four flags still come out false.
        if (!pushSwitch.isChecked()) {

            // If push notifications are disabled, all alerts flags need to be false
            alertSettings.setAccountPastDueFlag(false);
            alertSettings.setPaymentDueFlag(false);
            alertSettings.setPaymentReceivedFlag(false);
            alertSettings.setOfferEnrollment(false);
        }
        else {

            // We have to read the states off of the checkboxes
            alertSettings.setAccountPastDueFlag(accountPastDueCheckBox.isChecked());
            alertSettings.setPaymentDueFlag(paymentDueCheckBox.isChecked());
            alertSettings.setPaymentReceivedFlag(paymentReceivedCheckBox.isChecked());
            alertSettings.setOfferEnrollment(offersCheckBox.isChecked());
        }

        return alertSettings;
    }

    /**
     * Reads the boxes whatever the switch says: with push off and only payment due checked, the
     * payment due flag comes out true.
     */
    AlertPreferences getAlertSettingsIgnorePushNotificationSetting() {
        AlertPreferences alertSettings = new AlertPreferences();
        // We have to read the states off of the checkboxes
        alertSettings.setAccountPastDueFlag(accountPastDueCheckBox.isChecked());
        alertSettings.setPaymentDueFlag(paymentDueCheckBox.isChecked());
        alertSettings.setPaymentReceivedFlag(paymentReceivedCheckBox.isChecked());
        alertSettings.setOfferEnrollment(offersCheckBox.isChecked());
        return alertSettings;
    }
}
