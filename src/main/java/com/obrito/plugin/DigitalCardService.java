/*
 * Wraps the digital card backend calls and the local preferences they use. Each request method
 * builds a SypiRequest with an operation name and elements, stores it in the single request field,
 * attaches the caller's callback and executes it, so only the latest request can be cancelled.
 * Responses are mapped to model objects with Gson by the two converters. Saved verification values
 * and the help overlay flag live in the shared preferences from SharedPrefsHelper.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.digitalcard.models.OtpPhoneAndDeliveryMethods;

public class DigitalCardService {
    /**
     * Holds only the most recently started request; starting another replaces it, so cancelRequest
     * reaches just that one.
     */
    private SypiRequest request;

    /**
     * Maps the whole response object onto DigitalCard by field name, with a new Gson per call.
     */
    public DigitalCard toDigitalCard(JsonObject result) {
        return new Gson().fromJson(result, DigitalCard.class);
    }

    public OtpPhoneAndDeliveryMethods toOtpMethods(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject, OtpPhoneAndDeliveryMethods.class);
    }

    /**
     * The caller's callback is detached from the request before it is cancelled; with no request
     * started yet this does nothing.
     */
    public void cancelRequest() {
        if (request != null) {
            request.setCallback(null);
            request.cancel();
        }
    }

    //
    // OTP Request & Verification
    //

    public void requestOtp(String deliveryOption, String choice, ResponseCallback callback) {
        // The chosen phone is sent as phone_number alongside the delivery mode and the profile id.
        request = new SypiRequest("digital_card_otp_request");
        request.addProfileId();
        request.addElement("delivery_mode", deliveryOption);
        request.addElement("phone_number", choice);

        request.setCallback(callback);
        request.execute();
    }

    public void submitOtp(String otpInput, ResponseCallback callback) {
        request = new SypiRequest("digital_card_otp_submit");
        request.addElement("code", otpInput);
        request.addProfileId();
        request.setCallback(callback);
        request.execute();
    }

    //
    // Digital Card Eligibility/Verification
    //

    public void checkEligibility(ResponseCallback callback) {
        request = new SypiRequest("digital_card_eligibility");
        request.attachFingerprint();

        request.setCallback(callback);
        request.execute();
    }

    public void verifySsn(String ssn, String zip, ResponseCallback callback) {
        // SSN and CVV checks share this operation name and differ only in the element names they
        // send.
        request = new SypiRequest("digital_card_verification");
        request.addProfileId();
        request.addElement("ssn", ssn);
        request.addElement("zip_code", zip);

        request.setCallback(callback);
        request.execute();
    }

    public void verifyCvv(String cvv, String dob, ResponseCallback callback) {
        request = new SypiRequest("digital_card_verification");
        request.addProfileId();
        request.addElement("cvv", cvv);
        request.addElement("dob", dob);

        request.setCallback(callback);
        request.execute();
    }

    /**
     * Returns without starting a request or calling the callback when either saved value is
     * missing, so callers check hasSavedSsnCredentials to know whether anything was sent.
     */
    public void verifySavedSsn(ResponseCallback callback) {
        if (!hasSavedSsnCredentials()) {
            return;
        }

        verifySsn(savedSsn(), savedZip(), callback);
    }

    public void verifySavedCvv(ResponseCallback callback) {
        if (!hasSavedCvvCredentials()) {
            return;
        }

        verifyCvv(savedCvv(), savedDob(), callback);
    }

    /**
     * Both values must be non-empty; a missing key reads as the empty default, so one saved value
     * alone counts as no credentials.
     */
    public boolean hasSavedSsnCredentials() {
        return !(TextUtils.isEmpty(savedSsn()) || TextUtils.isEmpty(savedZip()));
    }

    public boolean hasSavedCvvCredentials() {
        return !(TextUtils.isEmpty(savedCvv()) || TextUtils.isEmpty(savedDob()));
    }

    //
    // Saved Credentials
    //

    public static void registerCallback(SynchronyPlugIn.DigitalCardCallback callback) {
    }

    private String savedSsn() {
        return preferences().getString("sypi.dc.fp.s", "");
    }

    private String savedCvv() {
        return preferences().getString("sypi.dc.fp.c", "");
    }

    private String savedDob() {
        return preferences().getString("sypi.dc.fp.d", "");
    }

    private String savedZip() {
        return preferences().getString("sypi.dc.fp.z", "");
    }

    private SharedPreferences preferences() {
        return SharedPrefsHelper.getPrefs();
    }

    /**
     * Each pair is written in one editor and applied together, so the two keys checked by the
     * has-methods are set at the same time.
     */
    public void saveSsnCredentials(String ssn, String zip) {
        SharedPreferences.Editor editor = SharedPrefsHelper.editor();
        editor.putString("sypi.dc.fp.s", ssn);
        editor.putString("sypi.dc.fp.z", zip);
        editor.apply();
    }

    public void saveCvvCredentials(String cvv, String dob) {
        SharedPreferences.Editor editor = SharedPrefsHelper.editor();
        editor.putString("sypi.dc.fp.c", cvv);
        editor.putString("sypi.dc.fp.d", dob);
        editor.apply();
    }

    public void clearCvvCredentials() {
        SharedPreferences.Editor editor = SharedPrefsHelper.editor();
        editor.remove("sypi.dc.fp.c");
        editor.remove("sypi.dc.fp.d");
        editor.apply();
    }

    public void clearSsnCredentials() {
        SharedPreferences.Editor editor = SharedPrefsHelper.editor();
        editor.remove("sypi.dc.fp.s");
        editor.remove("sypi.dc.fp.z");
        editor.apply();
    }

    /**
     * Static, so the controller reads and sets it with no service instance; false until
     * markHelpOverlayShown has run.
     */
    public static boolean isHelpOverlayShown() {
        return SharedPrefsHelper.getPrefs().getBoolean("sypi.helpOverlay", false);
    }

    public static void markHelpOverlayShown() {
        SharedPreferences.Editor editor = SharedPrefsHelper.getPrefs().edit();
        editor.putBoolean("sypi.helpOverlay", true);
        editor.apply();
    }
}
