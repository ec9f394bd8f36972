package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The pre-approved quick screen that the host's prefill data opens, the apply it leads to,
 * and the "not me" and decline answers the host is told of.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickScreenTest {

    /** The host starts the plug-in; while the user is away it sets a pre-approved offer. */
    private static void offerWhileAway() throws Exception {
        PlugInRun.start();
        ApplyTest.told.clear();
        SynchronyPlugIn.addApprovalCallback(ApplyTest.hostCallback);
        ApplyPreFillData offer = new ApplyPreFillData();
        offer.setFirstName("Maria");
        offer.setLastName("Rivera");
        offer.setAddress1("48 Peach St");
        offer.setCity("Atlanta");
        offer.setState("GA");
        offer.setZipCode("30301");
        offer.setPrimaryPhone("4045550178");
        offer.setFinderFileNo("FF4471902");
        offer.setPreApprovedCreditLine("$3,000");
        offer.setIsPreApproved(true);
        PlugInRun.leaveAndReturn(() -> SynchronyPlugIn.setPreFillData(offer));
    }

    private static AlertDialog shownDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPreApprovedApplicantAcceptsTheOffer() throws Exception {
        offerWhileAway();
        assertEquals("Maria Rivera\n48 Peach St\nAtlanta, GA 30301", PlugInRun.text(R.id.offerAddress));
        assertTrue(PlugInRun.text(R.id.offerDetails).contains("$3,000"));

        PlugInRun.tap(PlugInRun.view(R.id.btnContinue));
        assertEquals("Rivera", PlugInRun.text(R.id.etLastName));
        assertFalse(PlugInRun.view(R.id.etLastName).isEnabled());
        ApplyTest.type(R.id.etSsn, "987654321");
        ApplyTest.type(R.id.etDob, "02/03/1979");
        ApplyTest.type(R.id.etIncome, "65000");
        // the server finds the offer by the finder file number of the host's data
        PlugInRun.tap(PlugInRun.view(R.id.ctaButton));
        ApplyTest.toTheTerms();
        ApplyTest.accept();
        // a new passcode asked for on the code step goes to the phone chosen before
        PlugInRun.servers.store.codesSent.remove("4045550178");
        PlugInRun.tap(PlugInRun.view(R.id.otpResendLink));
        String passcode = PlugInRun.servers.store.codesSent.get("4045550178");
        ApplyTest.type(R.id.otpInput, passcode.equals("000000") ? "111111" : "000000");
        PlugInRun.tap(PlugInRun.view(R.id.btnVerify));
        assertEquals("That passcode is not right. Check it and try again.",
                ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(PlugInRun.view(R.id.btnVerify).isEnabled());
        ApplyTest.verify("4045550178");
        assertEquals("Credit Line: $ 3000", PlugInRun.text(R.id.tvCreditLine));
        PlugInRun.tapLink(R.id.lnkClose);
        assertEquals(Arrays.asList("QUICK_SCREEN_SUCCESS 3000 4100000001", "close QUICK_SCREEN_SUCCESS"), ApplyTest.told);
    }

    @Test
    public void theHostIsToldOfADeclineAndOfNotMe() throws Exception {
        offerWhileAway();
        PlugInRun.tap(PlugInRun.view(R.id.btnCancel));
        assertEquals(Arrays.asList("close QUICK_SCREEN_DECLINE"), ApplyTest.told);

        PlugInRun.tapLink(R.id.notMeLabel);
        assertEquals(Arrays.asList("close QUICK_SCREEN_DECLINE", "close QUICK_SCREEN_NOT_ME"), ApplyTest.told);
        // the one the offer is not for applies on their own
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.settle();
        assertTrue(PlugInRun.view(R.id.loginLink).isShown());
    }
}
