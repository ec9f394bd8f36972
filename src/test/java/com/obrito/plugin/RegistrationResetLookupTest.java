package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The flows reached from the login screen without a login, on the stand-in's users and card
 * holders: registration (Register), password reset and forgotten user id (the help
 * sheet's rows); each answers one question wrong first. Then the lookup by a code sent to the phone
 * of a user who gets codes, and the lockout after too many wrong answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationResetLookupTest {

    @Test
    public void registersACardHolderWhoThenLogsIn() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        PlugInRun.tap(PlugInRun.view(R.id.registerButton));
        type(R.id.cardNumberInput, "6019101000008811");
        type(R.id.zipcodeInput, "30310");
        PlugInRun.tap(PlugInRun.view(R.id.continueButton));
        type(R.id.dataInput, "0000");
        PlugInRun.tap(PlugInRun.view(R.id.continueButton));
        assertTrue(PlugInRun.screen(host).contains("\"The details you entered do not match our records. Please check them, or call us.\""));
        ShadowDialog.getLatestDialog().dismiss();
        type(R.id.dataInput, "1010");
        PlugInRun.tap(PlugInRun.view(R.id.continueButton));
        PlugInRun.tap(PlugInRun.view(R.id.btnNext));
        type(R.id.otpInput, PlugInRun.servers.store.codesSent.get("(555) 010-1010"));
        PlugInRun.tap(PlugInRun.view(R.id.btnVerify));
        type(R.id.useridInput, "new.holder");
        type(R.id.passwordInput, "Holder-pass7");
        type(R.id.rePasswordInput, "Holder-pass7");
        type(R.id.emailInput, "holder@example.com");
        // the offers opt-in ticked, then taken back
        PlugInRun.tap(PlugInRun.view(R.id.offerOptInCheck));
        PlugInRun.tap(PlugInRun.view(R.id.offerOptInCheck));
        PlugInRun.tap(PlugInRun.view(R.id.registerButton));
        assertTrue(PlugInRun.screen(host).contains("\"Your profile is created. Please sign in with your new user id and password.\""));
        assertFalse(PlugInRun.servers.store.user("new.holder").get("offers").getAsBoolean());
        ShadowDialog.getLatestDialog().dismiss();

        PlugInRun.logIn("new.holder", "Holder-pass7");
        assertEquals("Ending in 8811", PlugInRun.text(R.id.sypi_account_text_ending));
    }

    @Test
    public void resetsThePasswordOfAReplacedCardThatTheNextLoginTakes() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        PlugInRun.tap(PlugInRun.view(R.id.loginHelp));
        LoginTest.tapSheetRow(2);
        type(R.id.userIdInput, "standin.moved");
        PlugInRun.tap(PlugInRun.view(R.id.accountLink));
        type(R.id.dobInput, "11/30/1985");
        tapUntilShown(R.id.continueButton, R.id.cvvInput);
        type(R.id.cvvInput, "999");
        AlertDialog callUs = tapUntilDialog(R.id.continueButton);
        assertTrue(PlugInRun.screen(host).contains("\"The details you entered do not match our records. Please check them, or call us.\""));
        assertEquals("Call", callUs.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        callUs.dismiss();
        type(R.id.cvvInput, "226");
        tapUntilShown(R.id.continueButton, R.id.newCardHeader);
        assertTrue(PlugInRun.screen(host).contains("#header \"Your card ending in 9917 was replaced.\""));
        tapUntilShown(R.id.continueButton, R.id.reenterPasswordInput);
        type(R.id.passwordInput, "Moved-pass8");
        type(R.id.reenterPasswordInput, "Moved-pass8");
        AlertDialog done = tapUntilDialog(R.id.continueButton);
        assertFalse(PlugInRun.view(R.id.sypi_fragment_progress).isShown());
        assertTrue(PlugInRun.screen(host).contains("\"Your password is changed. Please sign in with your new password.\""));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.settle();

        PlugInRun.logIn("standin.moved", "Moved-pass8");
        assertEquals("Ending in 2261", PlugInRun.text(R.id.sypi_account_text_ending));
    }

    @Test
    public void findsTheUserIdForTheLoginScreen() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        tapUntilDialog(lookUp("0000"));
        assertTrue(PlugInRun.screen(host).contains("\"The details you entered do not match our records. Please check them, or call us.\""));
        ShadowDialog.getLatestDialog().dismiss();
        PlugInRun.waitUntil(() -> PlugInRun.view(R.id.loginButton) != null);

        tapUntilShown(lookUp("1001"), R.id.loginButton);
        PlugInRun.settle();
        assertEquals("standin.user", PlugInRun.text(R.id.usernameField));
    }

    @Test
    public void aUserWhoGetsCodesFindsTheUserIdByACode() throws Exception {
        PlugInRun.start();
        PlugInRun.tap(PlugInRun.view(R.id.loginHelp));
        LoginTest.tapSheetRow(1);
        type(R.id.cardNumberInput, "6019100300006631");
        type(R.id.zipcodeInput, "30303");
        tapUntilShown(R.id.continueButton, R.id.btnNext);
        tapUntilShown(R.id.btnNext, R.id.otpInput);
        type(R.id.otpInput, PlugInRun.servers.store.codesSent.get("(555) 010-1031"));
        tapUntilShown(R.id.btnVerify, R.id.loginButton);
        PlugInRun.settle();
        assertEquals("standin.otp", PlugInRun.text(R.id.usernameField));
    }

    @Test
    public void theThirdWrongAnswerLocksTheAccountForResetAndLogin() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        PlugInRun.tap(PlugInRun.view(R.id.loginHelp));
        LoginTest.tapSheetRow(2);
        type(R.id.userIdInput, PlugInRun.USER);
        for (String zip : new String[] {"11111", "22222"}) {
            type(R.id.zipcodeInput, zip);
            tapUntilDialog(R.id.continueButton).dismiss();
        }
        type(R.id.zipcodeInput, "33333");
        tapUntilShown(R.id.continueButton, R.id.phoneNumber);
        assertTrue(PlugInRun.screen(host).contains("#header \"Your account is locked\""));
        assertTrue(PlugInRun.view(R.id.phoneNumber).isShown());
        PlugInRun.tap(PlugInRun.view(R.id.continueButton));

        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        assertTrue(PlugInRun.screen(host).contains("\"Your account is locked. Please call us to unlock it.\""));
    }

    /** The user id lookup from the help sheet with the base user's card and ZIP code and this SSN. */
    private static int lookUp(String ssn) throws Exception {
        PlugInRun.tap(PlugInRun.view(R.id.loginHelp));
        LoginTest.tapSheetRow(1);
        type(R.id.cardNumberInput, "6019100100004411");
        type(R.id.zipcodeInput, "10001");
        tapUntilShown(R.id.continueButton, R.id.ssnInput);
        type(R.id.ssnInput, ssn);
        return R.id.continueButton;
    }

    /**
     * Taps the view and waits for the view that the answer shows (these screens take their progress
     * down before they go on, so the screen may hold still in between).
     */
    private static void tapUntilShown(int id, int shownId) throws Exception {
        PlugInRun.tap(PlugInRun.view(id));
        PlugInRun.waitUntil(() -> PlugInRun.view(shownId) != null && PlugInRun.view(shownId).isShown());
    }

    /** Taps the view and waits for the dialog that the answer shows. */
    private static AlertDialog tapUntilDialog(int id) throws Exception {
        PlugInRun.view(id).performClick();
        PlugInRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(int id, String text) {
        ((TextView) PlugInRun.view(id)).setText(text);
    }
}
