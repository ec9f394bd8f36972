package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obrito.example.ExampleHostActivity;
import com.obrito.plugin.widget.SleevedLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The digital card in the sleeve over the tabs after a login: activated on a new device with a
 * one-time code, on a known one with the details its verification asks for (kept behind a
 * fingerprint when the user wants), shown with its barcode, number, expiration date and security
 * code, its help screen, and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalCardTest {

    @Test
    public void aCodeActivatesTheCardOnANewDeviceAndTheRightDetailsShowItOnAKnownOne() throws Exception {
        ExampleHostActivity host = launchWithTheDigitalCard();
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        View overlay = PlugInRun.view(R.id.helpOverlayGroup);
        assertTrue(overlay.isShown());
        touch(overlay, 10, 10);
        assertFalse(overlay.isShown());
        activateWithTheCodeSentTo("(555) 010-1001");
        assertEquals("6019100100004411", PlugInRun.text(R.id.cardNumber));
        assertEquals("Stan Standin", PlugInRun.text(R.id.cardAccountName));
        assertEquals("Expiration: 09/29", PlugInRun.text(R.id.expirationDate));
        assertEquals("CVV: 441", PlugInRun.text(R.id.cvvDetail));
        assertEquals("6019100100004411", barcode());

        PlugInRun.tap(PlugInRun.view(R.id.sypi_digital_card_info_button));
        assertTrue(PlugInRun.screen(host).contains("#sypi_sleeve_header \"About your digital card\""));
        PlugInRun.tap(PlugInRun.view(R.id.sypi_digital_card_help_confirmation_bn));
        host.onBackPressed();
        PlugInRun.settle();
        assertFalse(((SleevedLayout) PlugInRun.view(R.id.sleevedLayout)).isMaximized());
        assertTrue(PlugInRun.view(R.id.cvvDetail).isShown());

        host = PlugInRun.launch();
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        pullUpTheSleeve();
        enter(R.id.sypi_digital_card_verification_ssn_input, "1234");
        enter(R.id.sypi_digital_card_verification_zip_input, "10001");
        PlugInRun.tap(PlugInRun.view(R.id.sypi_digital_card_verification_submit));
        assertTrue(PlugInRun.screen(host).contains("\"The details you entered do not match our records.\""));
        enter(R.id.sypi_digital_card_verification_ssn_input, "1001");
        PlugInRun.tap(PlugInRun.view(R.id.sypi_digital_card_verification_submit));
        assertEquals("CVV: 441", PlugInRun.text(R.id.cvvDetail));
    }

    @Test
    public void detailsKeptBehindTheFingerprintShowTheCardAtTheNextTouchUntilTheyAreTypedInstead() throws Exception {
        ShadowFingerprintManager sensor = PlugInRun.fingerprintSensor();
        launchWithTheDigitalCard();
        PlugInRun.logIn("standin.digital", "Digital-pass6");
        activateWithTheCodeSentTo("(555) 010-1006");

        ExampleHostActivity host = PlugInRun.launch();
        PlugInRun.logIn("standin.digital", "Digital-pass6");
        pullUpTheSleeve();
        enter(R.id.sypi_digital_card_verification_cvv_input, "884");
        enter(R.id.sypi_digital_card_verification_dob_input, "11031979");
        assertEquals("11/03/1979", ((TextInputLayout) PlugInRun.view(R.id.sypi_digital_card_verification_dob_input)).getEditText().getText().toString());
        PlugInRun.tap(PlugInRun.view(R.id.sypi_digital_card_verification_fingerprint_switch));
        PlugInRun.tap(PlugInRun.view(R.id.sypi_digital_card_verification_submit));
        assertTrue(PlugInRun.screen(host).contains("#fingerprintStatus \"Touch the fingerprint sensor\""));
        sensor.authenticationSucceeds();
        PlugInRun.settle();
        assertEquals("CVV: 884", PlugInRun.text(R.id.cvvDetail));

        host = PlugInRun.launch();
        PlugInRun.logIn("standin.digital", "Digital-pass6");
        pullUpTheSleeve();
        assertTrue(PlugInRun.screen(host).contains("#fingerprintStatus \"Touch the fingerprint sensor\""));
        sensor.authenticationSucceeds();
        PlugInRun.settle();
        assertEquals("Dana Digital", PlugInRun.text(R.id.cardAccountName));
        assertEquals("6019100600008841", barcode());

        // typed in instead, the details are no longer kept
        host = PlugInRun.launch();
        PlugInRun.logIn("standin.digital", "Digital-pass6");
        pullUpTheSleeve();
        PlugInRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.secondaryButton));
        assertFalse(PlugInRun.view(R.id.sypi_digital_card_verification_fp_layout).isShown());
        enter(R.id.sypi_digital_card_verification_cvv_input, "884");
        enter(R.id.sypi_digital_card_verification_dob_input, "11031979");
        PlugInRun.tap(PlugInRun.view(R.id.sypi_digital_card_verification_submit));
        assertEquals("CVV: 884", PlugInRun.text(R.id.cvvDetail));
        PlugInRun.launch();
        PlugInRun.logIn("standin.digital", "Digital-pass6");
        pullUpTheSleeve();
        assertTrue(PlugInRun.view(R.id.sypi_digital_card_verification_fp_layout).isShown());
    }

    private static ExampleHostActivity launchWithTheDigitalCard() throws Exception {
        JsonObject on = new JsonObject();
        on.addProperty("digital_card_enabled", true);
        PlugInRun.servers().store.publishPlugInConfig(on);
        return PlugInRun.launch();
    }

    /** Pulls up the sleeve, then asks for the one-time code by text to the phone and enters it. */
    private static void activateWithTheCodeSentTo(String phone) throws Exception {
        pullUpTheSleeve();
        PlugInRun.tap(PlugInRun.view(R.id.btnNext));
        ((TextView) PlugInRun.view(R.id.otpInput)).setText(PlugInRun.servers.store.codesSent.get(phone));
        PlugInRun.tap(PlugInRun.view(R.id.btnVerify));
    }

    /** Taps the top of the sleeve at the foot of the screen, which pulls it up over the tabs. */
    private static void pullUpTheSleeve() throws Exception {
        SleevedLayout sleeve = PlugInRun.view(R.id.sleevedLayout);
        touch(sleeve, 10, sleeve.getFgMinimizedTop() + 10);
    }

    private static void touch(View view, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        PlugInRun.settle();
    }

    private static void enter(int inputLayout, String text) {
        ((TextInputLayout) PlugInRun.view(inputLayout)).getEditText().setText(text);
    }

    /** What the card's barcode, as drawn on the card view, reads. */
    private static String barcode() throws Exception {
        ViewGroup pager = PlugInRun.view(R.id.barcodePagerView);
        Bitmap bars = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
        int[] pixels = new int[bars.getWidth() * bars.getHeight()];
        bars.getPixels(pixels, 0, bars.getWidth(), 0, 0, bars.getWidth(), bars.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bars.getWidth(), bars.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
