package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Apply for a card, from the apply section that apply_enabled opens (or the login screen's
 * apply button), through the form, e-bill, card art, terms and passcode, to the screen of the
 * server's decision; the host's approval callback is told the decision and the close.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    /** What the host's approval callback was told, in order. */
    static final List<String> told = new ArrayList<>();
    /** The host's callback (the plug-in holds it weakly, so the host keeps it). */
    static final SypiApprovalData.Callback hostCallback = new SypiApprovalData.Callback() {
        @Override
        public void onDecision(SypiApprovalData.ApplyDecision decision, SypiApprovalData data) {
            told.add(decision + (data == null ? "" : " " + data.getCreditLine() + " " + data.getReferenceNumber()));
        }

        @Override
        public void onCloseEvent(SypiApprovalData.ApplyDecision decision) {
            told.add("close " + decision);
        }
    };

    /** The host with apply turned on in the plug-in's config, its approval callback added. */
    static ExampleHostActivity startWithApply() throws Exception {
        PlugInRun.servers();
        JsonObject apply = new JsonObject();
        apply.addProperty("apply_enabled", true);
        PlugInRun.servers.store.publishPlugInConfig(apply);
        ExampleHostActivity host = PlugInRun.launch();
        told.clear();
        SynchronyPlugIn.addApprovalCallback(hostCallback);
        return host;
    }

    static void type(int id, String text) {
        ((TextView) PlugInRun.view(id)).setText(text);
    }

    /** From the interstitial: the whole form, then the steps after it, to the decision's screen. */
    static void apply(String income) throws Exception {
        PlugInRun.tap(PlugInRun.view(R.id.ctaButton));
        type(R.id.etFirstName, "Ana");
        type(R.id.etLastName, "Lopez");
        type(R.id.etAddressLine1, "12 Oak St");
        type(R.id.etCity, "Austin");
        Spinner states = PlugInRun.view(R.id.spinnerState);
        states.setSelection(((StateSpinnerAdapter) states.getAdapter()).indexOfState("TX"));
        type(R.id.etZip, "73301");
        type(R.id.etPhoneNum, "(512) 555-0142");
        type(R.id.etSsn, "123-45-6789");
        type(R.id.etDob, "04/12/1988");
        type(R.id.etIncome, income);
        PlugInRun.tap(PlugInRun.view(R.id.ctaButton));
        toTheTerms();
        accept();
        verify("5125550142");
    }

    /** Paper statements, then the second card art: the terms to review show. */
    static void toTheTerms() throws Exception {
        PlugInRun.tap(((ViewGroup) PlugInRun.view(R.id.optionList)).getChildAt(1));
        PlugInRun.tap(PlugInRun.view(R.id.btnNext));
        // the list scrolled to the second card art (each one fills the list's width)
        ListView cards = PlugInRun.view(R.id.cardList);
        cards.setSelection(1);
        PlugInRun.settle();
        PlugInRun.tap(cards.getChildAt(1 - cards.getFirstVisiblePosition()));
        PlugInRun.tap(PlugInRun.view(R.id.btnNext));
    }

    /** The terms accepted, then a passcode asked for by the first way offered. */
    static void accept() throws Exception {
        ViewGroup review = (ViewGroup) PlugInRun.view(R.id.botWebView).getParent();
        // "Accept Terms & Conditions", the last view of the review
        PlugInRun.tap(review.getChildAt(review.getChildCount() - 1));
        PlugInRun.tap(PlugInRun.view(R.id.btnNext));
    }

    /** The passcode sent to the phone entered: the decision's screen shows. */
    static void verify(String phone) throws Exception {
        type(R.id.otpInput, PlugInRun.servers.store.codesSent.get(phone));
        PlugInRun.tap(PlugInRun.view(R.id.btnVerify));
    }

    @Test
    public void anApplicantMendsTheFieldTheServerRejectsAndIsApproved() throws Exception {
        ExampleHostActivity host = startWithApply();
        // a second approval callback leaves the host's first one in place
        SynchronyPlugIn.addApprovalCallback(new SypiApprovalData.Callback() {
            public void onDecision(SypiApprovalData.ApplyDecision decision, SypiApprovalData data) { }
            public void onCloseEvent(SypiApprovalData.ApplyDecision decision) { }
        });
        ApplyPreFillData prefill = new ApplyPreFillData();
        prefill.setFirstName("Ana");
        prefill.setLastName("Lopez");
        prefill.setAddress1("PO Box 12");
        prefill.setCity("Austin");
        prefill.setState("TX");
        prefill.setZipCode("73301");
        prefill.setPrimaryPhone("512-555-0142");
        prefill.setIsMobilePhone(true);
        SynchronyPlugIn.setPreFillData(prefill);

        PlugInRun.tap(PlugInRun.view(R.id.ctaButton));
        assertEquals("Lopez", PlugInRun.text(R.id.etLastName));
        type(R.id.etSsn, "123-45-6789");
        type(R.id.etDob, "04/12/1988");
        type(R.id.etIncome, "70000");
        PlugInRun.tap(PlugInRun.view(R.id.ctaButton));
        assertEquals("PO Boxes are not allowed.", ((TextView) PlugInRun.view(R.id.etAddressLine1)).getError().toString());

        type(R.id.etAddressLine1, "12 Oak St");
        PlugInRun.tap(PlugInRun.view(R.id.ctaButton));
        toTheTerms();
        PlugInRun.tap(PlugInRun.view(R.id.btnViewTerms));
        String terms = shadowOf((WebView) PlugInRun.view(R.id.sypi_web_view)).getLastLoadedUrl();
        assertTrue(terms, terms.endsWith("/assets/7/apply_terms_and_conditions_no_applicant_signature"));
        host.onBackPressed();
        PlugInRun.settle();
        accept();
        verify("5125550142");

        // 8% of the income
        assertEquals("Credit Line: $ 5600", PlugInRun.text(R.id.tvCreditLine));
        assertEquals(Arrays.asList("APPROVAL_SUCCESS 5600 4100000001"), told);
        PlugInRun.tapLink(R.id.lnkClose);
        assertTrue(PlugInRun.view(R.id.loginButton).isShown());
        assertEquals(Arrays.asList("APPROVAL_SUCCESS 5600 4100000001", "close APPROVAL_SUCCESS"), told);
    }

    @Test
    public void eachDecisionLeadsToItsScreen() throws Exception {
        ExampleHostActivity host = startWithApply();
        PlugInRun.tap(PlugInRun.view(R.id.loginLink));
        PlugInRun.tap(PlugInRun.view(R.id.applyButton));
        apply("20000");
        assertEquals("Your application reference number is: 4100000001", PlugInRun.text(R.id.tvRefNum));
        PlugInRun.tapLink(R.id.tvCloseLink);

        PlugInRun.tap(PlugInRun.view(R.id.applyButton));
        apply("40000");
        // an approval with risk-based pricing: its notice is the bureau's template, filled in
        PlugInRun.tap(PlugInRun.view(R.id.btnDownloadRBP));
        String notice = new String(Base64.decode(shadowOf((WebView) PlugInRun.view(R.id.sypi_web_view)).getLastLoadData().data,
                Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(notice, notice.contains("your credit score was 640 on a scale of 300 to 850"));
        host.onBackPressed();
        PlugInRun.settle();
        PlugInRun.tapLink(R.id.lnkClose);

        PlugInRun.tap(PlugInRun.view(R.id.applyButton));
        apply("120000");
        // an approval with a temporary pass and a first-purchase barcode
        assertEquals("1000", PlugInRun.text(R.id.tempPassTempCreditLine));
        assertEquals("10000", PlugInRun.text(R.id.tempPassPermCreditLine));
        assertNotNull(((ImageView) PlugInRun.view(R.id.fpdBarcode)).getDrawable());
        assertEquals(Arrays.asList("APPROVAL_PENDING", "close APPROVAL_PENDING", "APPROVAL_SUCCESS 2000 4100000002",
                "close APPROVAL_SUCCESS", "APPROVAL_SUCCESS 1000 4100000003"), told);
    }
}
