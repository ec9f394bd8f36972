package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * A user whom the stand-in asks for a one-time code picks a phone and a delivery method, and
 * enters the code sent; A user with several cards then chooses one, giving its security code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOtpTest {

    @Test
    public void theCodeSentToTheChosenPhoneLogsInAndResendingReplacesIt() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        Map<String, String> codesSent = PlugInRun.servers.store.codesSent;
        PlugInRun.logIn("standin.otp", "Otp-pass3");
        RadioGroup phones = PlugInRun.view(R.id.phoneNumberGroup);
        assertEquals("(555) 010-1032", ((TextView) phones.getChildAt(1)).getText().toString());
        PlugInRun.tap(phones.getChildAt(1));
        PlugInRun.tap(((RadioGroup) PlugInRun.view(R.id.deliveryGroup)).getChildAt(1));
        PlugInRun.tap(PlugInRun.view(R.id.btnNext));
        String firstCode = codesSent.get("(555) 010-1032");

        PlugInRun.tap(PlugInRun.view(R.id.otpResendLink));
        PlugInRun.tap(PlugInRun.view(R.id.btnNext));
        enterCode(firstCode);
        assertTrue(PlugInRun.screen(host).contains("\"The code is not right. Please check it and try again.\""));
        enterCode(codesSent.get("(555) 010-1031"));

        assertEquals("Ending in 6631", PlugInRun.text(R.id.sypi_account_text_ending));
        assertEquals("Plug-in ready, logged in", host.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void aUserWithSeveralCardsChoosesOneAndGivesItsSecurityCode() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        PlugInRun.logIn("standin.cards", "Cards-pass2");
        PlugInRun.tap(PlugInRun.view(R.id.btnNext));
        enterCode(PlugInRun.servers.store.codesSent.get("(555) 010-1002"));

        ListView cards = PlugInRun.view(R.id.cardList);
        assertEquals(2, cards.getCount());
        PlugInRun.tap(cards.getChildAt(1));
        enterSecurityCode("552");
        assertTrue(PlugInRun.screen(host).contains("\"The security code is not right. Please enter the three digits on the back of your card.\""));
        enterSecurityCode("773");

        assertEquals("Ending in 7733", PlugInRun.text(R.id.sypi_account_text_ending));
        assertEquals("Plug-in ready, logged in", host.getSupportActionBar().getSubtitle().toString());
    }

    static void enterCode(String code) throws Exception {
        ((TextView) PlugInRun.view(R.id.otpInput)).setText(code);
        PlugInRun.tap(PlugInRun.view(R.id.btnVerify));
    }

    /** Types into the security code prompt that shows last, and submits it. */
    static void enterSecurityCode(String code) throws Exception {
        AlertDialog prompt = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                prompt = (AlertDialog) dialog;
            }
        }
        FrameLayout custom = prompt.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(code);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.settle();
    }
}
