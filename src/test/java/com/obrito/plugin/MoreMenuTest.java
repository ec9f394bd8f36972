package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/**
 * The more menu's notification settings, terms, privacy policy, contact us, and its test items
 * (the test geofence and the device id); its logout: LogoutTest; its login settings: PersistentLoginTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
    private static final int[] ALERT_BOXES = {R.id.sypi_notification_settings_checkbox_payment_due,
            R.id.sypi_notification_settings_checkbox_account_past_due,
            R.id.sypi_notification_settings_checkbox_payment_received, R.id.sypi_notification_settings_checkbox_offers};

    @Test
    public void notificationSettingsShowTheUsersAlertsAndSaveTheChangedOnes() throws Exception {
        PlugInRun.start();
        PlugInRun.servers.store.alerts.put(1001L, alerts("1", "0", "1", "1"));
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        openMore();
        PlugInRun.tap(PlugInRun.view(R.id.moreNotifications));
        assertEquals("[true, false, true, true]", boxes());
        View save = PlugInRun.view(R.id.btnSave);
        assertFalse(save.isEnabled());

        PlugInRun.tap(PlugInRun.view(R.id.sypi_notification_settings_checkbox_offers));
        assertTrue(save.isEnabled());
        PlugInRun.tap(save);
        PlugInRun.waitUntil(() -> !save.isEnabled());
        assertEquals(alerts("1", "0", "1", "0"), PlugInRun.servers.store.alerts.get(1001L));

        PlugInRun.tap(PlugInRun.view(R.id.sypi_notification_settings_layout_switch_push));
        assertEquals("[false, false, false, false]", boxes());
        PlugInRun.tap(save);
        PlugInRun.waitUntil(() -> !save.isEnabled());
        assertEquals(alerts("0", "0", "0", "0"), PlugInRun.servers.store.alerts.get(1001L));
    }

    @Test
    public void alertsThatDoNotLoadOfferARetry() throws Exception {
        PlugInRun.start();
        PlugInRun.servers.store.alerts.put(1001L, new JsonObject());
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        openMore();
        PlugInRun.tap(PlugInRun.view(R.id.moreNotifications));
        assertEquals("Your notification settings could not be loaded.",
                PlugInRun.text(R.id.sypi_notification_no_alert_text));
        assertFalse(PlugInRun.view(R.id.alertGroup).isShown());

        PlugInRun.servers.store.alerts.remove(1001L);
        PlugInRun.tap(PlugInRun.view(R.id.retry_text));
        assertTrue(PlugInRun.view(R.id.alertGroup).isShown());
        assertEquals("[true, true, true, true]", boxes());
    }

    @Test
    public void termsAndPrivacyPolicyOpenTheirAssetPages() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        openMore();
        PlugInRun.tap(PlugInRun.view(R.id.moreTermsAndCond));
        assertEquals("Terms and conditions", PlugInRun.text(R.id.sypi_web_text_title));
        assertEquals("https://assets.welsavel.com/assets/7/terms_and_conditions", shadowOf((WebView) PlugInRun.view(R.id.sypi_web_view)).getLastLoadedUrl());
        host.onBackPressed();
        PlugInRun.settle();
        PlugInRun.tap(PlugInRun.view(R.id.morePrivacyPolicy));
        assertEquals("Privacy policy", PlugInRun.text(R.id.sypi_web_text_title));
        assertEquals("https://assets.welsavel.com/assets/7/privacy_policy", shadowOf((WebView) PlugInRun.view(R.id.sypi_web_view)).getLastLoadedUrl());
    }

    @Test
    public void contactUsShowsTheAssetsPhoneAndEmailAndDialsOrWritesToThem() throws Exception {
        PlugInRun.start();
        openMore();
        PlugInRun.tap(PlugInRun.view(R.id.moreContactUs));
        TextView phone = PlugInRun.view(R.id.sypi_contact_block_text_phone);
        assertEquals("Phone: 1-800-555-0100", phone.getText().toString());
        assertEquals("Email: help@example.com", PlugInRun.text(R.id.sypi_contact_block_text_email));

        Application app = RuntimeEnvironment.getApplication();
        PlugInRun.tap(phone);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-800-555-0100", dial.getDataString());
        PlugInRun.tap(PlugInRun.view(R.id.sypi_contact_block_text_email));
        assertEquals("mailto:help@example.com", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theTestItemsTriggerTheTestGeofencesPushAndCopyTheDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject debug = new JsonObject();
        debug.addProperty("debug_pn_test_enabled", true);
        PlugInRun.servers().store.publishPlugInConfig(debug);
        PlugInRun.playServicesForPushes();
        PlugInRun.launch("1234567890");
        PlugInRun.waitUntil(() -> PlugInRun.device().pushToken != null);
        openMore();

        Store.Device device = PlugInRun.device();
        PlugInRun.tap(row("Test Push Notification"));
        PlugInRun.waitUntil(() -> device.pushesSent.size() == 1);
        JsonObject push = device.pushesSent.get(0).getAsJsonObject();
        assertEquals(device.pushToken, push.get("to").getAsString());
        assertEquals("You are near a Stand-in Store: see the offers of your card.", push.get("message").getAsString());

        PlugInRun.tap(row("Copy Device Identifier"));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals(device.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Device ID has been copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    private static void openMore() throws Exception {
        TabLayout tabs = PlugInRun.view(R.id.sypi_fragment_container_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        PlugInRun.settle();
    }

    /** The flags in the order the alert boxes show them: payment due, past due, payment received, offers. */
    private static JsonObject alerts(String due, String pastDue, String received, String offers) {
        JsonObject flags = new JsonObject();
        flags.addProperty("PaymentDueFlag", due);
        flags.addProperty("AccountPastDueFlag", pastDue);
        flags.addProperty("PaymentReceivedFlag", received);
        flags.addProperty("offer_enrollment", offers);
        flags.addProperty("PromoExpirationFlag", "0");
        return flags;
    }

    private static String boxes() {
        StringBuilder checked = new StringBuilder();
        for (int id : ALERT_BOXES) {
            checked.append(checked.length() == 0 ? "[" : ", ").append(((CompoundButton) PlugInRun.view(id)).isChecked());
        }
        return checked.append("]").toString();
    }

    /** The more menu's row that shows this text. */
    private static View row(String text) {
        ViewGroup menu = (ViewGroup) PlugInRun.view(R.id.moreTermsAndCond).getParent().getParent();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) ((ViewGroup) menu.getChildAt(i)).getChildAt(0);
            if (text.contentEquals(label.getText())) {
                return label;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
