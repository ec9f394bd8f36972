// Stand-in for the plug-in API's digital card requests, for the user of the call's session and that
// user's card that has a card number in data/users.json: digital_card_eligibility (a device where the
// user has not given a one-time code yet is asked for one; any other for the card's verification, the
// SSN's last four digits and ZIP code or the card's security code and date of birth),
// digital_card_otp_request (a new four-digit code for one of the user's phones: kept in
// Store.codesSent under the phone's label, and printed), digital_card_otp_submit and
// digital_card_verification (the last code sent, or the right details, answer the card: its holder,
// number, expiration date and security code). The plug-in sends the code and the details encrypted
// with the SDK's encrypter.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DigitalCardApi
{
    private final PlugInApi api;
    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** By session id: the code last sent. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Device id + "/" + user id of each device where the user has given a code. */
    private final Set<String> trustedDevices = ConcurrentHashMap.newKeySet();

    private DigitalCardApi(PlugInApi api, Store store)
    {
        this.api = api;
        this.store = store;
    }

    public static void register(PlugInApi api, Store store)
    {
        DigitalCardApi cards = new DigitalCardApi(api, store);
        api.register("digital_card_eligibility", cards::eligibility);
        api.register("digital_card_otp_request", cards::otpRequest);
        api.register("digital_card_otp_submit", cards::otpSubmit);
        api.register("digital_card_verification", cards::verification);
    }

    /** The next step: a one-time code on a device that the user has not confirmed, else the card's verification. */
    private JsonObject eligibility(PlugInApi.Call call)
    {
        JsonObject user = store.user(call.session);
        JsonObject card = card(user);
        if (card == null)
        {
            return user == null ? LoginApi.error("session_timeout", "Please sign in again.")
                : LoginApi.error("digital_card_unavailable", "This account has no digital card.");
        }
        if (trustedDevices.contains(deviceOf(call, user)))
        {
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("next_step", PlugInApi.string(card, "digital_card_verification") + "_verification");
            return answer;
        }
        return LoginApi.otpStep("otp_request", user);
    }

    /** Makes a new code, not the last one, and "sends" it to the chosen phone of the session's user. */
    private JsonObject otpRequest(PlugInApi.Call call)
    {
        JsonObject user = store.user(call.session);
        if (user == null)
        {
            return LoginApi.error("session_timeout", "Please sign in again.");
        }
        String code = LoginApi.sendCode(store, random, user, PlugInApi.string(call.request, "phone_number"),
            PlugInApi.string(call.request, "delivery_mode"), codes.get(call.session.id));
        if (code == null)
        {
            return LoginApi.error("otp_invalid_request", "Please choose a phone number and how to get the code.");
        }
        codes.put(call.session.id, code);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** The last code sent confirms the device for the user and answers the card; any other is refused. */
    private JsonObject otpSubmit(PlugInApi.Call call)
    {
        JsonObject user = store.user(call.session);
        String code = user == null ? null : codes.get(call.session.id);
        if (code == null || card(user) == null)
        {
            return LoginApi.error("otp_not_requested", "Please ask for a code first.");
        }
        if (!code.equals(LoginApi.decrypt(api, call, "code")))
        {
            return LoginApi.error("otp_invalid", "The code is not right. Please check it and try again.");
        }
        codes.remove(call.session.id);
        trustedDevices.add(deviceOf(call, user));
        return cardAnswer(user);
    }

    /** The details that the card's verification asks for, right, answer the card on a confirmed device. */
    private JsonObject verification(PlugInApi.Call call)
    {
        JsonObject user = store.user(call.session);
        JsonObject card = card(user);
        if (card == null || !trustedDevices.contains(deviceOf(call, user)))
        {
            return LoginApi.error("digital_card_unavailable", "Please activate your digital card again.");
        }
        boolean right = "ssn".equals(PlugInApi.string(card, "digital_card_verification"))
            ? PlugInApi.string(user, "ssn_last4").equals(LoginApi.decrypt(api, call, "ssn"))
                && PlugInApi.string(user, "zip_code").equals(LoginApi.decrypt(api, call, "zip_code"))
            : PlugInApi.string(card, "cvv").equals(LoginApi.decrypt(api, call, "cvv"))
                && digits(PlugInApi.string(user, "dob")).equals(digits(LoginApi.decrypt(api, call, "dob")));
        return right ? cardAnswer(user) : LoginApi.error("verification_failed", "The details you entered do not match our records.");
    }

    /** The user's card that has a card number, or null. */
    private static JsonObject card(JsonObject user)
    {
        for (JsonElement account : user == null ? new JsonArray() : user.getAsJsonArray("accounts"))
        {
            if (account.getAsJsonObject().has("card_number"))
            {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject cardAnswer(JsonObject user)
    {
        JsonObject card = card(user);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("full_name", PlugInApi.string(card, "card_holder"));
        answer.addProperty("account_number", PlugInApi.string(card, "card_number"));
        answer.addProperty("expiration_date", PlugInApi.string(card, "expiration_date"));
        answer.addProperty("cvv", PlugInApi.string(card, "cvv"));
        return answer;
    }

    private static String deviceOf(PlugInApi.Call call, JsonObject user)
    {
        return call.device.id + "/" + user.get("user_id").getAsLong();
    }

    private static String digits(String value)
    {
        return value == null ? "" : value.replaceAll("\\D", "");
    }
}
