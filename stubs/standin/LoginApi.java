// Stand-in for the plug-in API's login requests: login (the user id and password that the SDK's
// encrypter encrypted, checked against data/users.json), login_persistent and fetch_snapshot (for a
// device that its user has logged in on), login_otp_request and login_otp_submit (a one-time code
// "sent" to one of the user's phones: kept in Store.codesSent under the phone's label, and printed),
// multiacct_select and multiacct_cvv_check (the card chosen among the user's cards, with its security
// code asked once on each device). Each answer is made from the stored user and what the call carries.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginApi
{
    /** A login under way on a session: its user, the code sent for it and the card chosen. */
    private static final class Pending
    {
        final Store.Session session;
        final String userName;
        final JsonObject user;
        String code;
        JsonObject card;

        Pending(Store.Session session, String userName, JsonObject user)
        {
            this.session = session;
            this.userName = userName;
            this.user = user;
        }
    }

    private final PlugInApi api;
    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** By session id. */
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    /** By device id: the user who last logged in on it. */
    private final Map<String, String> deviceUsers = new ConcurrentHashMap<>();
    /** Device id + "/" + account id of each card whose security code was given on that device. */
    private final Set<String> verifiedCards = ConcurrentHashMap.newKeySet();

    private LoginApi(PlugInApi api, Store store)
    {
        this.api = api;
        this.store = store;
    }

    public static void register(PlugInApi api, Store store)
    {
        LoginApi login = new LoginApi(api, store);
        api.register("login", login::login);
        api.register("login_persistent", login::loginPersistent);
        api.register("fetch_snapshot", login::fetchSnapshot);
        api.register("login_otp_request", login::otpRequest);
        api.register("login_otp_submit", login::otpSubmit);
        api.register("multiacct_select", login::select);
        api.register("multiacct_cvv_check", login::cvvCheck);
    }

    /**
     * The right user id and password log in, unless the user is marked locked or to reset the
     * password; a user marked for it is first sent a one-time code.
     */
    private JsonObject login(PlugInApi.Call call)
    {
        String userName = decrypt(api, call, "user");
        JsonObject user = store.user(userName);
        if (user == null || !user.get("password").getAsString().equals(decrypt(api, call, "password")))
        {
            return error("invalid_credentials", "The user id or password is not right.");
        }
        String status = PlugInApi.string(user, "status");
        if ("locked".equals(status))
        {
            return error(status, "Your account is locked. Please call us to unlock it.");
        }
        if ("password_reset".equals(status))
        {
            return error(status, "Your password has to be reset before you sign in.");
        }
        Pending login = begin(call, userName, user);
        if (user.has("otp") && user.get("otp").getAsBoolean())
        {
            return otpStep("otp_request", user);
        }
        return logIn(call, login);
    }

    /** The user id that the device keeps logs in again on the device where that user last logged in. */
    private JsonObject loginPersistent(PlugInApi.Call call)
    {
        String userName = decrypt(api, call, "user");
        JsonObject user = store.user(userName);
        if (user == null || !userName.equals(deviceUsers.get(call.device.id)))
        {
            return error("persistent_login_unavailable", "Please sign in with your user id and password.");
        }
        return logIn(call, begin(call, userName, user));
    }

    /** The accounts of the user whose profile id the call names, to the device where that user last logged in. */
    private JsonObject fetchSnapshot(PlugInApi.Call call)
    {
        String userName = deviceUsers.get(call.device.id);
        JsonObject user = store.user(userName);
        if (user == null || !user.get("profile_id").getAsString().equals(PlugInApi.string(call.request, "gps_syf_profileid")))
        {
            return error("snapshot_unavailable", "Please sign in to see your accounts.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("available_cards", cards(call, user));
        return answer;
    }

    /** Makes a new code, not the last one, and "sends" it to the chosen phone of the user who is logging in. */
    private JsonObject otpRequest(PlugInApi.Call call)
    {
        Pending login = pending(call);
        if (login == null)
        {
            return error("session_timeout", "Please sign in again.");
        }
        String code = sendCode(store, random, login.user, PlugInApi.string(call.request, "phone_id"),
            PlugInApi.string(call.request, "delivery_method_id"), login.code);
        if (code == null)
        {
            return error("otp_invalid_request", "Please choose a phone number and how to get the code.");
        }
        login.code = code;
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /**
     * "Sends" a new four-digit code, not the last one, to the user's phone of this id by text or
     * call; null when the user has no such phone or the method is neither.
     */
    static String sendCode(Store store, SecureRandom random, JsonObject user, String phoneId, String method, String last)
    {
        String phone = null;
        for (JsonElement option : user.getAsJsonArray("phones"))
        {
            if (option.getAsJsonObject().get("method_id").getAsString().equals(phoneId))
            {
                phone = option.getAsJsonObject().get("label").getAsString();
            }
        }
        if (phone == null || !"sms".equals(method) && !"voice".equals(method))
        {
            return null;
        }
        String code;
        do
        {
            code = String.format("%04d", random.nextInt(10000));
        }
        while (code.equals(last));
        store.codesSent.put(phone, code);
        System.out.println("stand-in: one-time code " + code + " sent to " + phone + " by " + method);
        return code;
    }

    /** The last code sent logs the user in; any other is refused. */
    private JsonObject otpSubmit(PlugInApi.Call call)
    {
        Pending login = pending(call);
        if (login == null || login.code == null)
        {
            return error("session_timeout", "Please sign in again.");
        }
        if (!login.code.equals(PlugInApi.string(call.request, "otp")))
        {
            return error("otp_invalid", "The code is not right. Please check it and try again.");
        }
        login.code = null;
        return logIn(call, login);
    }

    /** The chosen card; one whose security code this device has not given yet asks for it. */
    private JsonObject select(PlugInApi.Call call)
    {
        Pending login = pending(call);
        if (login == null)
        {
            return error("session_timeout", "Please sign in again.");
        }
        login.card = null;
        for (JsonElement card : login.user.getAsJsonArray("accounts"))
        {
            if (card.getAsJsonObject().get("accountID").getAsString().equals(PlugInApi.string(call.request, "selected_account")))
            {
                login.card = card.getAsJsonObject();
            }
        }
        if (login.card == null)
        {
            return error("invalid_account", "That account can not be chosen.");
        }
        if (!verifiedCards.contains(call.device.id + "/" + login.card.get("accountID").getAsString()))
        {
            return cvvDetour("For security purposes, please enter the three-digit security code of the card ending "
                + login.card.get("account_ending").getAsString() + ".");
        }
        return chosen(login);
    }

    private JsonObject cvvCheck(PlugInApi.Call call)
    {
        Pending login = pending(call);
        if (login == null || login.card == null)
        {
            return error("session_timeout", "Please sign in again.");
        }
        if (!login.card.get("cvv").getAsString().equals(PlugInApi.string(call.request, "cvv")))
        {
            return cvvDetour("The security code is not right. Please enter the three digits on the back of your card.");
        }
        verifiedCards.add(call.device.id + "/" + login.card.get("accountID").getAsString());
        return chosen(login);
    }

    /**
     * The session becomes the user's, and the device the user's last: the answer carries the
     * profile id, the auth object and the account, or the cards to choose from.
     */
    private JsonObject logIn(PlugInApi.Call call, Pending login)
    {
        Store.Session session = login.session;
        session.userId = login.user.get("user_id").getAsLong();
        session.csrfToken = UUID.randomUUID().toString();
        deviceUsers.put(call.device.id, login.userName);
        JsonArray accounts = login.user.getAsJsonArray("accounts");
        JsonObject answer = accounts.size() == 1 ? account(accounts.get(0).getAsJsonObject()) : new JsonObject();
        if (accounts.size() > 1)
        {
            answer.add("available_cards", cards(call, login.user));
        }
        JsonObject auth = new JsonObject();
        auth.addProperty("user_id", session.userId);
        auth.addProperty("session", session.id);
        answer.addProperty("success", true);
        answer.addProperty("_csrf", session.csrfToken);
        answer.addProperty("gps_syf_profileid", login.user.get("profile_id").getAsString());
        answer.add("fs_auth", auth);
        return answer;
    }

    /** The user's cards as the plug-in lists them to choose from (and in a snapshot). */
    private static JsonArray cards(PlugInApi.Call call, JsonObject user)
    {
        JsonArray cards = new JsonArray();
        for (JsonElement element : user.getAsJsonArray("accounts"))
        {
            JsonObject card = account(element.getAsJsonObject());
            card.addProperty("selected_account", card.get("accountID").getAsString());
            card.addProperty("selected_clientId", String.valueOf(call.clientId));
            card.addProperty("last4", card.get("account_ending").getAsString());
            card.addProperty("balance", card.getAsJsonObject("account_amounts").get("current_balance").getAsString());
            cards.add(card);
        }
        return cards;
    }

    /** A card's account, its security code left out, with the label of its card art. */
    static JsonObject account(JsonObject card)
    {
        JsonObject account = card.deepCopy();
        account.remove("cvv");
        account.add("card_art_label", card.get("card_thumbnail"));
        return account;
    }

    /** The chosen card becomes the session's account. */
    private static JsonObject chosen(Pending login)
    {
        login.session.accountId = login.card.get("accountID").getAsString();
        JsonObject answer = account(login.card);
        answer.addProperty("success", true);
        return answer;
    }

    /** The user's login begins on the call's session, or on a new one. */
    private Pending begin(PlugInApi.Call call, String userName, JsonObject user)
    {
        Store.Session session = call.session != null ? call.session : store.newSession(call.device);
        call.setSessionCookie(session);
        Pending login = new Pending(session, userName, user);
        pending.put(session.id, login);
        return login;
    }

    /** The login under way on the call's session, or null. */
    private Pending pending(PlugInApi.Call call)
    {
        return call.session == null ? null : pending.get(call.session.id);
    }

    /** The call's field that the SDK's encrypter encrypted, decrypted, or null. */
    static String decrypt(PlugInApi api, PlugInApi.Call call, String key)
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

    /** Asks for the chosen card's security code; the plug-in shows the first of the errors. */
    private static JsonObject cvvDetour(String message)
    {
        JsonObject answer = error("detour_multiacct_cvv_check", message);
        JsonArray errors = new JsonArray();
        errors.add(message);
        answer.add("errors", errors);
        return answer;
    }

    static JsonObject error(String status, String message)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error_status", status);
        answer.addProperty("errors", message);
        return answer;
    }

    /** A successful answer whose next step asks for a one-time code: the user's phones and how to send it. */
    static JsonObject otpStep(String step, JsonObject user)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("next_step", step);
        answer.add("phone_options", user.get("phones"));
        JsonArray methods = new JsonArray();
        methods.add(option("sms", "Text message"));
        methods.add(option("voice", "Voice call"));
        answer.add("delivery_methods", methods);
        return answer;
    }

    private static JsonObject option(String id, String label)
    {
        JsonObject option = new JsonObject();
        option.addProperty("method_id", id);
        option.addProperty("label", label);
        return option;
    }
}
