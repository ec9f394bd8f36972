/*
 * Holds four on/off alert choices, parses them from a JSON response, and builds the get_alerts and
 * set_alerts requests for the signed-in profile. fromJson accepts only objects that pass
 * hasRequiredKeys and turns each value into a boolean through readFlag. buildSetAlertsRequest
 * writes the flags back as "1" or "0" through toFlagString, so a parsed object sent again keeps
 * its values. Both request builders need ScriptManager to have a profile JSON and a user id, and
 * they yield null without them.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AlertPreferences {

    /**
     * Every flag starts true; offerEnrollment keeps this default when the parsed JSON has no
     * offer_enrollment key.
     */
    private boolean paymentReceivedFlag = true;
    private boolean paymentDueFlag = true;
    private boolean accountPastDueFlag = true;
    private boolean offerEnrollment = true;

    public static AlertPreferences fromJson(JsonObject json) {
        // Null input, or input missing any of the three required keys, yields null rather than a
        // partly filled object.
        if (!hasRequiredKeys(json)) return null;

        AlertPreferences preferences = new AlertPreferences();

        preferences.paymentReceivedFlag = readFlag(json, "PaymentReceivedFlag");
        preferences.paymentDueFlag = readFlag(json, "PaymentDueFlag");
        // offer_enrollment is optional, and readFlag would return false for a missing key, so this
        // has check is what keeps the true default.
        if (json.has("offer_enrollment")) preferences.offerEnrollment = readFlag(json, "offer_enrollment");
        preferences.accountPastDueFlag = readFlag(json, "AccountPastDueFlag");

        return preferences;
    }

    public static boolean hasRequiredKeys(JsonObject json) {
        if (json == null) return false;

        return json.has("PaymentReceivedFlag") &&
               json.has("PaymentDueFlag") &&
               json.has("AccountPastDueFlag");
    }

    private static boolean readFlag(JsonObject json, String name) {
        // A missing key or a JSON null counts as off. Any other value is on unless its string form
        // is "0", so "1" and "true" both give true and only "0" gives false.
        if (!json.has(name)) return false;
        JsonElement element = json.get(name);
        if (element.isJsonNull()) return false;
        return !"0".equalsIgnoreCase(element.getAsString());
    }

    public static boolean sameFlags(AlertPreferences one, AlertPreferences two) {
        // Null on either side, including both, returns false; otherwise all four flags must be
        // equal.
        return one != null && two != null &&
               one.paymentReceivedFlag == two.paymentReceivedFlag &&
               one.paymentDueFlag == two.paymentDueFlag &&
               one.accountPastDueFlag == two.accountPastDueFlag &&
               one.offerEnrollment == two.offerEnrollment;
    }

    public static SypiRequest buildGetAlertsRequest() {
        // No request is built when notifications are disabled in PlugInConfig.
        if (!PlugInConfig.getInstance().areNotificationsEnabled()) {
            return null;
        }

        JsonObject fs_auth = ScriptManager.getInstance().getProfileJson();
        final String profileId = ScriptManager.getInstance().getUserId();

        if (TextUtils.isEmpty(profileId) || fs_auth == null) {
            return null;
        }

        SypiRequest request = new SypiRequest("get_alerts");
        request.addElement("fs_auth", fs_auth);
        request.addElement("gps_syf_profileid", profileId);
        return request;
    }

    public boolean getPaymentReceivedFlag() {
        return paymentReceivedFlag;
    }

    public void setPaymentReceivedFlag(boolean value) {
        paymentReceivedFlag = value;
    }

    public boolean getPaymentDueFlag() {
        return paymentDueFlag;
    }

    public void setPaymentDueFlag(boolean value) {
        paymentDueFlag = value;
    }

    public boolean getAccountPastDueFlag() {
        return accountPastDueFlag;
    }

    public void setAccountPastDueFlag(boolean value) {
        accountPastDueFlag = value;
    }

    public boolean getOfferEnrollment() {
        return offerEnrollment;
    }

    public void setOfferEnrollment(boolean value) {
        offerEnrollment = value;
    }

    public boolean isPushEnabled() {
        // True when at least one of the four flags is on.
        return paymentReceivedFlag || paymentDueFlag ||
               accountPastDueFlag || offerEnrollment;
    }

    public SypiRequest buildSetAlertsRequest() {
        JsonObject fs_auth = ScriptManager.getInstance().getProfileJson();
        final String profileId = ScriptManager.getInstance().getUserId();

        if (TextUtils.isEmpty(profileId) || fs_auth == null) {
            return null;
        }

        // Double-brace initialisation: an anonymous SypiRequest subclass whose initializer reads
        // this object's flags when the request is built. PromoExpirationFlag is always sent as
        // "0", whatever this object holds.
        return new SypiRequest("set_alerts") {{
            addElement("fs_auth", fs_auth);
            addElement("gps_syf_profileid", profileId);

            addElement("PaymentDueFlag", toFlagString(paymentDueFlag));
            addElement("AccountPastDueFlag", toFlagString(accountPastDueFlag));
            addElement("PromoExpirationFlag", "0");
            addElement("PaymentReceivedFlag", toFlagString(paymentReceivedFlag));
            addElement("offer_enrollment", toFlagString(offerEnrollment));
        }};
    }

    /**
     * Gives "1" for true and "0" for false, which readFlag maps back to the same booleans.
     */
    static String toFlagString(boolean value) {
        return value ? "1" : "0";
    }
}
