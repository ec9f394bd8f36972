// Stand-in for the plug-in API's requests of the screens reached from the login screen without a
// login: user registration (user_registration_eligibility, _verification, _otp_request, _otp_submit,
// _create), password reset (password_reset_eligibility, cvv_verification, ssn_verification,
// password_reset_otp_request, otp_verification, password_reset_update) and the forgotten user id
// (lookup_userid_eligibility, _verification, _otp_request, _otp_submit). They work on the users that
// log in (data/users.json, through the Store) and on the card holders not registered yet
// (data/registration.json): a card and its ZIP code, or a user id and a date of birth, then the
// last four digits of the SSN (a ZIP code was given) or the card's security code (a date of birth
// was), or a one-time code for a user who gets one at each login ("sent" into Store.codesSent under
// the phone's label). Each wrong answer counts against the user or holder; too many lock it (status
// locked, which the login refuses too). A flow is kept per session from its eligibility step on.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class RegistrationApi
{
    /** A flow under way on a session: its kind, the user or holder it found, what it asked and what was answered. */
    private static final class Flow
    {
        final String kind;
        final String userName;
        final JsonObject record;
        /** "ssn", "cvv" or "otp": the check that eligibility asked for. */
        final String check;
        String code;
        /** The checks passed: registration needs two (the SSN or security code, then a code sent), the others one. */
        int passed;

        Flow(String kind, String userName, JsonObject record, String check)
        {
            this.kind = kind;
            this.userName = userName;
            this.record = record;
            this.check = check;
        }
    }

    private static final String REGISTRATION = "user_registration";
    private static final String RESET = "password_reset";
    private static final String LOOKUP = "lookup_userid";
    private static final String MISMATCH = "The details you entered do not match our records. Please check them, or call us.";

    private final PlugInApi api;
    private final Store store;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    /** By session id. */
    private final Map<String, Flow> flows = new HashMap<>();

    private RegistrationApi(PlugInApi api, Store store, Path dataFile) throws IOException
    {
        this.api = api;
        this.store = store;
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Registers the request types of the three flows on the API, with the card holders of the data file. */
    public static void register(PlugInApi api, Store store, Path dataFile) throws IOException
    {
        RegistrationApi flows = new RegistrationApi(api, store, dataFile);
        api.register("user_registration_eligibility", call -> flows.eligibility(call, REGISTRATION));
        api.register("user_registration_verification", call -> flows.verification(call, REGISTRATION));
        api.register("user_registration_otp_request", call -> flows.otpRequest(call, REGISTRATION));
        api.register("user_registration_otp_submit", call -> flows.otpSubmit(call, REGISTRATION));
        api.register("user_registration_create", flows::create);
        api.register("password_reset_eligibility", call -> flows.eligibility(call, RESET));
        api.register("cvv_verification", call -> flows.verification(call, RESET));
        api.register("ssn_verification", call -> flows.verification(call, RESET));
        api.register("password_reset_otp_request", call -> flows.otpRequest(call, RESET));
        api.register("otp_verification", call -> flows.otpSubmit(call, RESET));
        api.register("password_reset_update", flows::update);
        api.register("lookup_userid_eligibility", call -> flows.eligibility(call, LOOKUP));
        api.register("lookup_userid_verification", call -> flows.verification(call, LOOKUP));
        api.register("lookup_userid_otp_request", call -> flows.otpRequest(call, LOOKUP));
        api.register("lookup_userid_otp_submit", call -> flows.otpSubmit(call, LOOKUP));
    }

    /**
     * Finds the card (registration, lookup) or the user id (reset) and checks the ZIP code or date
     * of birth that comes with it; the answer names the check that follows.
     */
    private synchronized JsonObject eligibility(PlugInApi.Call call, String kind)
    {
        if (call.session == null)
        {
            return refusal(kind, "Your session has ended. Please start again.");
        }
        flows.remove(call.session.id);
        String userName = null;
        JsonObject record = null;
        if (kind.equals(RESET))
        {
            userName = decrypt(call, "user_id");
            record = store.user(userName);
        }
        else
        {
            String card = decrypt(call, "account_number");
            for (Map.Entry<String, JsonElement> user : store.users().entrySet())
            {
                if (hasCard(user.getValue().getAsJsonObject(), card))
                {
                    userName = user.getKey();
                    record = user.getValue().getAsJsonObject();
                }
            }
            if (kind.equals(REGISTRATION) && record != null)
            {
                return refusal(kind, "This card is registered already. Please sign in, or find your user id.");
            }
            for (JsonElement holder : kind.equals(REGISTRATION) ? data.getAsJsonArray("card_holders") : new JsonArray())
            {
                record = hasCard(holder.getAsJsonObject(), card) ? holder.getAsJsonObject() : record;
            }
        }
        if (record == null)
        {
            return refusal(kind, kind.equals(RESET) ? "We can not find that user id." : "We can not find that card number.");
        }
        if ("locked".equals(PlugInApi.string(record, "status")))
        {
            return locked(kind, true);
        }
        String zip = decrypt(call, "zip_code");
        String check = zip != null ? "ssn" : "cvv";
        // the plug-in sends the date of birth as yyyyMMdd; the user's is kept as MM/dd/yyyy
        String given = zip != null ? zip : decrypt(call, "dob");
        String stored = zip != null ? PlugInApi.string(record, "zip_code")
            : String.valueOf(PlugInApi.string(record, "dob")).replaceAll("(\\d\\d)/(\\d\\d)/(\\d{4})", "$3$1$2");
        if (given == null || !given.equals(stored))
        {
            return wrongAnswer(kind, record, true);
        }
        if (!kind.equals(REGISTRATION) && record.has("otp") && record.get("otp").getAsBoolean())
        {
            check = "otp";
        }
        Flow flow = new Flow(kind, userName, record, check);
        flows.put(call.session.id, flow);
        if (check.equals("otp"))
        {
            return LoginApi.otpStep(kind.equals(RESET) ? "pw_reset_otp_request" : "lookup_userid_otp_request", record);
        }
        return next(check + "_verification");
    }

    /** The last four digits of the SSN or the card's security code, whichever eligibility asked for. */
    private synchronized JsonObject verification(PlugInApi.Call call, String kind)
    {
        Flow flow = flow(call, kind);
        if (flow == null || flow.check.equals("otp") || flow.passed > 0
            || kind.equals(RESET) && !call.requestType.equals(flow.check + "_verification"))
        {
            return refusal(kind, "Please start again.");
        }
        if ("locked".equals(PlugInApi.string(flow.record, "status")))
        {
            return locked(kind, false);
        }
        String answer = decrypt(call, "validation_code");
        JsonArray cards = flow.record.getAsJsonArray("accounts");
        String expected = flow.check.equals("ssn") ? PlugInApi.string(flow.record, "ssn_last4")
            : cards.size() > 0 ? PlugInApi.string(cards.get(0).getAsJsonObject(), "cvv") : null;
        if (answer == null || !answer.equals(expected))
        {
            return wrongAnswer(kind, flow.record, false);
        }
        return passed(flow);
    }

    /** A new code, "sent" to the chosen phone of the user or holder by text or call. */
    private synchronized JsonObject otpRequest(PlugInApi.Call call, String kind)
    {
        Flow flow = flow(call, kind);
        if (flow == null || flow.passed != (flow.check.equals("otp") ? 0 : 1))
        {
            return refusal(kind, "Please start again.");
        }
        String code = LoginApi.sendCode(store, random, flow.record, PlugInApi.string(call.request, "phone_number"),
            PlugInApi.string(call.request, "delivery_mode"), flow.code);
        if (code == null)
        {
            return refusal(kind, "Please choose a phone number and how to get the code.");
        }
        flow.code = code;
        return next("otp_verification");
    }

    /** The last code sent ends the check. */
    private synchronized JsonObject otpSubmit(PlugInApi.Call call, String kind)
    {
        Flow flow = flow(call, kind);
        if (flow == null || flow.code == null)
        {
            return refusal(kind, "Please ask for a code first.");
        }
        if ("locked".equals(PlugInApi.string(flow.record, "status")))
        {
            return locked(kind, false);
        }
        if (!flow.code.equals(decrypt(call, "code")))
        {
            return wrongAnswer(kind, flow.record, false);
        }
        flow.code = null;
        return passed(flow);
    }

    /** A verified holder becomes a user of the user id and password chosen, if no one has that user id. */
    private synchronized JsonObject create(PlugInApi.Call call)
    {
        Flow flow = flow(call, REGISTRATION);
        if (flow == null || flow.passed != 2)
        {
            return refusal(REGISTRATION, "Please start again.");
        }
        String userName = decrypt(call, "user_id");
        String password = decrypt(call, "password");
        if (userName == null || password == null || store.user(userName) != null)
        {
            return refusal(REGISTRATION, "That user id is taken. Please choose another one.");
        }
        long number = 1000;
        for (Map.Entry<String, JsonElement> user : store.users().entrySet())
        {
            number = Math.max(number, user.getValue().getAsJsonObject().get("user_id").getAsLong());
        }
        JsonObject user = flow.record.deepCopy();
        user.addProperty("password", password);
        user.addProperty("user_id", number + 1);
        user.addProperty("profile_id", "PRF-" + (number + 1));
        user.addProperty("email", decrypt(call, "email"));
        user.add("offers", call.request.get("offers"));
        store.users().add(userName, user);
        data.getAsJsonArray("card_holders").remove(flow.record);
        flows.remove(call.session.id);
        JsonObject answer = next(null);
        answer.addProperty("user_message", "Your profile is created. Please sign in with your new user id and password.");
        return answer;
    }

    /** The new password of the user that this session has verified; a reset it was marked for is done. */
    private synchronized JsonObject update(PlugInApi.Call call)
    {
        Flow flow = flow(call, RESET);
        String password = decrypt(call, "password");
        if (flow == null || flow.passed != 1 || !flow.userName.equals(decrypt(call, "user_id")) || password == null)
        {
            return refusal(RESET, "Please start again.");
        }
        flow.record.addProperty("password", password);
        if ("password_reset".equals(PlugInApi.string(flow.record, "status")))
        {
            flow.record.remove("status");
        }
        flows.remove(call.session.id);
        JsonObject answer = next(null);
        answer.addProperty("user_message", "Your password is changed. Please sign in with your new password.");
        return answer;
    }

    /**
     * A passed check: registration asks for a code next, then for the profile; a reset asks for the
     * new password (telling first of a card that replaced the last one), a lookup gets the user id.
     */
    private JsonObject passed(Flow flow)
    {
        flow.passed++;
        flow.record.remove("wrong_answers");
        if (flow.kind.equals(REGISTRATION))
        {
            return flow.passed == 1 ? LoginApi.otpStep("otp_request", flow.record) : next("user_registration_create");
        }
        if (flow.kind.equals(LOOKUP))
        {
            JsonObject answer = next(null);
            answer.addProperty("user_id", flow.userName);
            return answer;
        }
        JsonArray cards = flow.record.getAsJsonArray("accounts");
        JsonObject card = cards.size() > 0 ? cards.get(0).getAsJsonObject() : new JsonObject();
        if (!flow.check.equals("otp") && card.has("previous_ending"))
        {
            JsonObject answer = next("account_transferred_successfully");
            answer.addProperty("prev_last_4_acct_no", PlugInApi.string(card, "previous_ending"));
            answer.addProperty("last_4_acct_no", PlugInApi.string(card, "account_ending"));
            return answer;
        }
        return next("password_reset_update");
    }

    /** Counts a wrong answer; the last one allowed locks the user or holder. */
    private JsonObject wrongAnswer(String kind, JsonObject record, boolean atEligibility)
    {
        int wrong = record.has("wrong_answers") ? record.get("wrong_answers").getAsInt() + 1 : 1;
        record.addProperty("wrong_answers", wrong);
        if (wrong >= data.get("wrong_answers_allowed").getAsInt())
        {
            record.addProperty("status", "locked");
            return locked(kind, atEligibility);
        }
        JsonObject answer = refusal(kind, MISMATCH);
        answer.addProperty("phone", data.get("service_phone").getAsString());
        return answer;
    }

    /** The lock status of the flow (for a reset, of its step), with the number to call. */
    private JsonObject locked(String kind, boolean atEligibility)
    {
        String message = "Too many answers were not right, so your account is locked. Please call us to unlock it.";
        JsonObject answer = refusal(kind, message);
        if (!kind.equals(REGISTRATION))
        {
            answer.addProperty("error_status", kind.equals(RESET) && !atEligibility ? "password_reset_locked" : kind + "_eligibility_account_locked");
        }
        answer.addProperty("phone", data.get("service_phone").getAsString());
        return answer;
    }

    /** A refusal; the registration screens show error_status itself, the others the errors. */
    private static JsonObject refusal(String kind, String message)
    {
        return LoginApi.error(kind.equals(REGISTRATION) ? message : kind + "_error", message);
    }

    private static JsonObject next(String step)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (step != null)
        {
            answer.addProperty("next_step", step);
        }
        return answer;
    }

    private static boolean hasCard(JsonObject record, String card)
    {
        for (JsonElement account : record.getAsJsonArray("accounts"))
        {
            if (account.getAsJsonObject().get("accountID").getAsString().replace("-", "").equals(card))
            {
                return true;
            }
        }
        return false;
    }

    private Flow flow(PlugInApi.Call call, String kind)
    {
        Flow flow = call.session == null ? null : flows.get(call.session.id);
        return flow != null && flow.kind.equals(kind) ? flow : null;
    }

    private String decrypt(PlugInApi.Call call, String key)
    {
        try
        {
            return api.decrypt(PlugInApi.string(call.request, key));
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
