// Stand-in for the plug-in/SDK API server (/mobile/{client}/{platform}/{release}/{request_type}),
// which also holds the key of the SDK encrypter's certificate (served by Standins). Each call is checked
// against the client's key (X-GPS-Signature), its body [infoPacket, requestPacket] is read, and the
// handler registered for its request type answers from the Store and from what the call carries.
// Later request types are added with register().
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.internal.http.HttpDate;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class PlugInApi extends Dispatcher
{
    /** Answers one request type; an answer with "apiError" is sent with the status it names. */
    public interface Handler
    {
        JsonObject answer(Call call);
    }

    /** One signed call to the API, as the handlers see it. */
    public static final class Call
    {
        public final int clientId;
        public final String requestType;
        public final JsonObject infoPacket;
        public final JsonObject request;
        /** The device of the info packet's device_id (or of the device_id query parameter). */
        public final Store.Device device;
        /** The session of the JSESSIONID cookie, when it is this device's. */
        public final Store.Session session;
        String sessionCookie;

        Call(int clientId, String requestType, JsonObject infoPacket, JsonObject request, Store.Device device, Store.Session session)
        {
            this.clientId = clientId;
            this.requestType = requestType;
            this.infoPacket = infoPacket;
            this.request = request;
            this.device = device;
            this.session = session;
        }

        /** Sends the session's id back as the JSESSIONID cookie. */
        public void setSessionCookie(Store.Session session)
        {
            sessionCookie = session.id;
        }
    }

    public static final String SIGNATURE_HEADER = "X-GPS-Signature";

    private final Store store;
    private final HeldCertificate encrypter;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    public PlugInApi(Store store, HeldCertificate encrypter)
    {
        this.store = store;
        this.encrypter = encrypter;
        register("app_config", call -> store.appConfig());
        register("device_session", this::deviceSession);
        register("logout", this::logout);
        register("tracking_events", this::trackingEvents);
        register("tracking_event", this::trackingEvent);
        register("device_profile_save", this::deviceProfileSave);
        register("fetch_config", call -> store.plugInConfig());
        register("stayin_alive", this::stayinAlive);
        LoginApi.register(this, store);
    }

    public void register(String requestType, Handler handler)
    {
        handlers.put(requestType, handler);
    }

    public static JsonObject apiError(int status, String code, String message)
    {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("apiError", error);
        return answer;
    }

    @Override
    public MockResponse dispatch(RecordedRequest recorded)
    {
        HttpUrl url = recorded.getRequestUrl();
        List<String> path = url.pathSegments();
        if (path.size() != 5 || !path.get(0).equals("mobile") || !path.get(1).matches("\\d+"))
        {
            return respond(apiError(404, "not_found", "No such API: " + url.encodedPath()), null);
        }
        int clientId = Integer.parseInt(path.get(1));
        String requestType = path.get(4);
        JsonObject client = store.client(clientId);
        if (client == null)
        {
            return respond(apiError(403, "unknown_client", "Client " + clientId + " is not registered"), null);
        }
        byte[] body = recorded.getBody().readByteArray();
        byte[] signed = "GET".equals(recorded.getMethod())
            ? (url.encodedPath() + (url.query() == null ? "" : "?" + url.query())).getBytes(StandardCharsets.UTF_8)
            : body;
        if (!signatureMatches(client.get("key").getAsString(), signed, recorded.getHeader(SIGNATURE_HEADER)))
        {
            return respond(apiError(401, "bad_signature", "The request signature does not match"), null);
        }
        JsonObject info = new JsonObject();
        JsonObject request = new JsonObject();
        if (body.length > 0)
        {
            JsonArray packets = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
            info = packets.get(0).getAsJsonObject();
            request = packets.get(1).getAsJsonObject();
        }
        String deviceId = info.has("device_id") ? info.get("device_id").getAsString() : url.queryParameter("device_id");
        if (deviceId == null && body.length > 0)
        {
            return respond(apiError(400, "no_device", "The info packet has no device_id"), null);
        }
        Store.Device device = deviceId == null ? null : store.device(deviceId, clientId);
        if (device != null && body.length > 0)
        {
            device.infoPacket = info;
        }
        Store.Session session = store.findSession(sessionCookie(recorded.getHeader("Cookie")));
        if (session != null && session.device != device)
        {
            session = null;
        }
        Handler handler = handlers.get(requestType);
        if (handler == null)
        {
            return respond(apiError(404, "unknown_request_type", "No request type " + requestType), null);
        }
        if (device != null && request.has("device_fingerprint"))
        {
            device.fingerprint = request.get("device_fingerprint").getAsString();
        }
        Call call = new Call(clientId, requestType, info, request, device, session);
        return respond(handler.answer(call), call.sessionCookie);
    }

    /** The encrypter's certificate, as the static host serves it (/tipf.cer). */
    MockResponse encrypterCertificate() throws Exception
    {
        return new MockResponse().setHeader("Content-Type", "application/pkix-cert").setBody(new Buffer().write(encrypter.certificate().getEncoded()));
    }

    /** Reads what the SDK's encrypter made (Base64 of RSA with the served certificate's key). */
    public String decrypt(String encrypted) throws Exception
    {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, encrypter.keyPair().getPrivate());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    private static boolean signatureMatches(String clientKey, byte[] signed, String signature)
    {
        if (signature == null)
        {
            return false;
        }
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((clientKey + "acme").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = Base64.getEncoder().encode(mac.doFinal(signed));
            return MessageDigest.isEqual(expected, signature.trim().getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String sessionCookie(String cookieHeader)
    {
        if (cookieHeader != null)
        {
            for (String cookie : cookieHeader.split(";"))
            {
                String[] nameValue = cookie.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals("JSESSIONID"))
                {
                    return nameValue[1];
                }
            }
        }
        return null;
    }

    private static MockResponse respond(JsonObject answer, String sessionCookie)
    {
        JsonElement error = answer.get("apiError");
        MockResponse response = new MockResponse()
            .setResponseCode(error == null ? 200 : error.getAsJsonObject().get("status").getAsInt())
            .setHeader("Content-Type", "application/json")
            .setHeader("Date", HttpDate.format(new Date()))
            .setBody(answer.toString());
        if (sessionCookie != null)
        {
            response.addHeader("Set-Cookie", "JSESSIONID=" + sessionCookie + "; Path=/mobile; Secure; HttpOnly");
        }
        return response;
    }

    /**
     * Starts a session, or refreshes this device's one; a user session request with a user id makes
     * it that user's. Each answer carries a new CSRF token.
     */
    private JsonObject deviceSession(Call call)
    {
        Store.Session session = call.session != null ? call.session : store.findSession(string(call.request, "session_id"));
        if (session == null || session.device != call.device)
        {
            session = store.newSession(call.device);
        }
        boolean userSession = call.request.has("user_session") && call.request.get("user_session").getAsBoolean();
        if (userSession && call.request.has("user_id"))
        {
            session.userId = call.request.get("user_id").getAsLong();
        }
        session.csrfToken = UUID.randomUUID().toString();
        call.setSessionCookie(session);
        JsonObject answer = new JsonObject();
        answer.addProperty("_csrf", session.csrfToken);
        answer.addProperty("session_type", session.userId == null ? "device" : "user");
        if (session.userId != null)
        {
            answer.addProperty("user_id", session.userId);
        }
        return answer;
    }

    private JsonObject logout(Call call)
    {
        if (call.session == null)
        {
            return apiError(401, "no_session", "There is no session to log out of");
        }
        store.endSession(call.session);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "logged_out");
        return answer;
    }

    /** Keeps a user's session alive; one that is gone or has no user has timed out. */
    private JsonObject stayinAlive(Call call)
    {
        JsonObject answer = new JsonObject();
        if (call.session == null || call.session.userId == null)
        {
            answer.addProperty("error_status", "session_timeout");
            return answer;
        }
        call.session.lastActive = System.currentTimeMillis();
        call.setSessionCookie(call.session);
        answer.addProperty("success", true);
        answer.addProperty("user_id", call.session.userId);
        return answer;
    }

    private JsonObject trackingEvents(Call call)
    {
        JsonArray events = call.request.has("events") ? call.request.getAsJsonArray("events") : new JsonArray();
        synchronized (call.device.events)
        {
            call.device.events.addAll(events);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("received", events.size());
        return answer;
    }

    /** The legacy form: one event of event_type, obj_type, obj_id and actorid; event_type is required. */
    private JsonObject trackingEvent(Call call)
    {
        JsonObject answer = new JsonObject();
        if (string(call.request, "event_type") == null)
        {
            answer.addProperty("error", "event_type is required");
            return answer;
        }
        JsonObject event = call.request.deepCopy();
        event.remove("request_type");
        synchronized (call.device.events)
        {
            call.device.events.add(event);
        }
        answer.addProperty("received", 1);
        return answer;
    }

    private JsonObject deviceProfileSave(Call call)
    {
        JsonObject supplemental = call.request.has("supplemental") ? call.request.getAsJsonObject("supplemental") : new JsonObject();
        String token = string(supplemental, "gcm_android_reg_id");
        if (token != null)
        {
            call.device.pushToken = token;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("device_id", call.device.id);
        answer.addProperty("gcm_android_reg_id", call.device.pushToken);
        return answer;
    }

    static String string(JsonObject object, String key)
    {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
