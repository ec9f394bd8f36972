package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obrito.example.ExampleHostActivity;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.widget.SheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Login on the LOGIN tab with a user and password of the stand-in's users, remember-me, the
 * errors the code handles, the buttons to other flows; fingerprint login as the device offers it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInShowsTheAccountAndRemembersTheUserId() throws Exception {
        PlugInRun.start();
        assertEquals("Stand-in Card accounts are issued by a stand-in bank.\nBy signing in you accept the Terms and the Privacy Policy.",
                PlugInRun.text(R.id.disclaimerText));
        ((CheckBox) PlugInRun.view(R.id.rememberCheckbox)).setChecked(true);
        String session = PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        assertEquals(Long.valueOf(1001), PlugInRun.servers.store.findSession(session).userId);
        assertEquals("Ending in 4411", PlugInRun.text(R.id.sypi_account_text_ending));

        ExampleHostActivity host = PlugInRun.launch();
        assertEquals("stan********", PlugInRun.text(R.id.usernameField));
        assertTrue(((CheckBox) PlugInRun.view(R.id.rememberCheckbox)).isChecked());
        ((TextView) PlugInRun.view(R.id.passwordField)).setText(PlugInRun.PASSWORD);
        PlugInRun.tap(PlugInRun.view(R.id.loginButton));
        assertTrue(PlugInRun.view(R.id.sypi_account_text_ending).isShown());
        assertEquals("Plug-in ready, logged in", host.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aUserWithSeveralCardsChoosesOneThatTheServerHoldsAndTheHostFetches() throws Exception {
        PlugInRun.start();
        String session = PlugInRun.logIn("standin.three", "Three-pass9");
        ListView cards = PlugInRun.view(R.id.cardList);
        assertEquals(3, cards.getCount());
        PlugInRun.tap(cards.getChildAt(1));
        LoginOtpTest.enterSecurityCode("332");
        assertEquals("Ending in 3322", PlugInRun.text(R.id.sypi_account_text_ending));
        assertEquals("6019-1009-0000-3322", PlugInRun.servers.store.findSession(session).accountId);

        Object[] fetched = new Object[1];
        SynchronyPlugIn.fetchAccount(new SynchronyPlugIn.AccountCallback() {
            public void onSuccess(Account account) { fetched[0] = account; }
            public void onFailure(Exception exception) { fetched[0] = exception; }
        }, false);
        PlugInRun.settle();
        assertEquals("3322", ((Account) fetched[0]).getEnding());
    }

    @Test
    public void emptyFieldsSendNothingAndTheServersErrorsAreShownOrActedOn() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        assertNull(PlugInRun.logIn(PlugInRun.USER, ""));
        assertFalse(PlugInRun.view(R.id.loginButton).isEnabled());
        assertFalse(PlugInRun.screen(host).contains("The user id or password"));

        assertNull(PlugInRun.logIn(PlugInRun.USER, "Not-the-pass"));
        assertTrue(PlugInRun.screen(host).contains("\"The user id or password is not right.\""));
        assertTrue(PlugInRun.view(R.id.loginButton).isShown());

        assertNull(PlugInRun.logIn("standin.locked", "Locked-pass4"));
        assertTrue(PlugInRun.screen(host).contains("\"Your account is locked. Please call us to unlock it.\""));
        assertEquals("", PlugInRun.text(R.id.usernameField));

        PlugInRun.logIn("standin.reset", "Reset-pass5");
        assertTrue(PlugInRun.view(R.id.userIdInput).isShown());
    }

    @Test
    public void helpRegisterAndApplyLeadToTheirFlows() throws Exception {
        JsonObject apply = new JsonObject();
        apply.addProperty("apply_enabled", true);
        PlugInRun.servers().store.publishPlugInConfig(apply);
        PlugInRun.launch();
        PlugInRun.tap(PlugInRun.view(R.id.loginLink));
        PlugInRun.tap(PlugInRun.view(R.id.applyButton));
        assertTrue(PlugInRun.view(R.id.ctaButton).isShown());

        PlugInRun.tap(PlugInRun.view(R.id.loginLink));
        PlugInRun.tap(PlugInRun.view(R.id.registerButton));
        assertTrue(PlugInRun.view(R.id.eligibilityTitle).isShown());

        PlugInRun.launch();
        PlugInRun.tap(PlugInRun.view(R.id.loginLink));
        PlugInRun.tap(PlugInRun.view(R.id.loginHelp));
        tapSheetRow(1);
        assertTrue(PlugInRun.view(R.id.headerText).isShown());

        PlugInRun.launch();
        PlugInRun.tap(PlugInRun.view(R.id.loginLink));
        PlugInRun.tap(PlugInRun.view(R.id.loginHelp));
        tapSheetRow(2);
        assertTrue(PlugInRun.view(R.id.userIdInput).isShown());
    }

    @Test
    public void fingerprintLoginEnrolsWithTheFirstLoginThenLogsInByTheSensor() throws Exception {
        ShadowFingerprintManager sensor = PlugInRun.fingerprintSensor();
        ExampleHostActivity host = PlugInRun.start();

        ((TextView) PlugInRun.view(R.id.usernameField)).setText(PlugInRun.USER);
        ((TextView) PlugInRun.view(R.id.passwordField)).setText(PlugInRun.PASSWORD);
        PlugInRun.tap(PlugInRun.view(R.id.fpCheckBox));
        assertTrue(((CheckBox) PlugInRun.view(R.id.rememberCheckbox)).isChecked());
        PlugInRun.tap(PlugInRun.view(R.id.loginButton));
        assertTrue(PlugInRun.screen(host).contains("#fingerprintStatus \"Touch the fingerprint sensor\""));
        sensor.authenticationSucceeds();
        PlugInRun.settle();
        assertTrue(PlugInRun.view(R.id.sypi_account_text_ending).isShown());

        host = PlugInRun.launch();
        assertTrue(PlugInRun.screen(host).contains("#fingerprintStatus \"Touch the fingerprint sensor\""));
        sensor.authenticationSucceeds();
        PlugInRun.settle();
        assertTrue(PlugInRun.view(R.id.sypi_account_text_ending).isShown());
        String session = ScriptManager.sharedInstance().getProfileJson().get("session").getAsString();
        assertEquals(Long.valueOf(1001), PlugInRun.servers.store.findSession(session).userId);
    }

    /** Taps a row of the help sheet (the title is row 0). */
    static void tapSheetRow(int row) throws Exception {
        Dialog sheetDialog = ShadowDialog.getLatestDialog();
        SheetView sheet = (SheetView) ((ViewGroup) sheetDialog.findViewById(android.R.id.content)).getChildAt(0);
        float y = sheet.getHeight() * (row + 0.5f) / 3;
        long now = SystemClock.uptimeMillis();
        sheet.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        PlugInRun.settle();
    }
}
