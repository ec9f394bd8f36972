// Stand-in for the plug-in API server's alerts: get_alerts and set_alerts (the alert flags of the
// user logged in on the call's session, kept per user in Store.alerts; a user who has saved none has
// every alert on), and trigger_inside_geofence (the device counts as inside the fence of
// data/geofences.json that the call names, and is sent that fence's push: kept on the device in Store,
// where the push service would take it, and printed).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicLong;

public final class AlertsApi
{
    private static final String[] FLAGS = {"PaymentDueFlag", "AccountPastDueFlag", "PaymentReceivedFlag", "offer_enrollment", "PromoExpirationFlag"};

    private final Store store;
    private final JsonObject fences;
    private final AtomicLong pushIds = new AtomicLong();

    private AlertsApi(Store store, Path fencesFile) throws IOException
    {
        this.store = store;
        fences = JsonParser.parseString(new String(Files.readAllBytes(fencesFile), StandardCharsets.UTF_8)).getAsJsonObject();
        fences.remove("_about");
    }

    /** Registers the request types of alerts on the API, with the fences of the data file. */
    public static void register(PlugInApi api, Store store, Path fencesFile) throws IOException
    {
        AlertsApi alerts = new AlertsApi(store, fencesFile);
        api.register("get_alerts", alerts::getAlerts);
        api.register("set_alerts", alerts::setAlerts);
        api.register("trigger_inside_geofence", alerts::triggerInsideGeofence);
    }

    private JsonObject getAlerts(PlugInApi.Call call)
    {
        if (call.session == null || call.session.userId == null)
        {
            return LoginApi.error("session_timeout", "Please sign in again.");
        }
        JsonObject answer = flags(call.session.userId).deepCopy();
        answer.addProperty("success", true);
        return answer;
    }

    /** Each flag is "1" (on) or "0" (off); the user's flags change only when all five are given so. */
    private JsonObject setAlerts(PlugInApi.Call call)
    {
        if (call.session == null || call.session.userId == null)
        {
            return LoginApi.error("session_timeout", "Please sign in again.");
        }
        JsonObject saved = new JsonObject();
        for (String flag : FLAGS)
        {
            String value = PlugInApi.string(call.request, flag);
            if (!"0".equals(value) && !"1".equals(value))
            {
                return LoginApi.error("invalid_alerts", "The alert " + flag + " must be 0 or 1.");
            }
            saved.addProperty(flag, value);
        }
        store.alerts.put(call.session.userId, saved);
        JsonObject answer = saved.deepCopy();
        answer.addProperty("success", true);
        return answer;
    }

    private JsonObject flags(long userId)
    {
        return store.alerts.computeIfAbsent(userId, id -> {
            JsonObject all = new JsonObject();
            for (String flag : FLAGS)
            {
                all.addProperty(flag, "1");
            }
            return all;
        });
    }

    /** Sends the fence's push to the device's push token, as when the device enters the fence. */
    private JsonObject triggerInsideGeofence(PlugInApi.Call call)
    {
        String fenceId = PlugInApi.string(call.request, "fence_id");
        JsonObject fence = fenceId == null || !fences.has(fenceId) ? null : fences.getAsJsonObject(fenceId);
        if (fence == null)
        {
            return LoginApi.error("unknown_fence", "There is no geofence " + fenceId + ".");
        }
        if (call.device.pushToken == null)
        {
            return LoginApi.error("no_push_token", "This device has not registered for pushes.");
        }
        JsonObject extras = new JsonObject();
        extras.addProperty("id", String.valueOf(pushIds.incrementAndGet()));
        extras.addProperty("ctid", String.valueOf(call.clientId));
        extras.addProperty("st", fence.get("st").getAsString());
        extras.addProperty("sv", fence.get("sv").getAsString());
        extras.addProperty("title", fence.get("title").getAsString());
        JsonObject push = new JsonObject();
        push.addProperty("to", call.device.pushToken);
        push.addProperty("message", fence.get("message").getAsString());
        push.add("extras", extras);
        synchronized (call.device.pushesSent)
        {
            call.device.pushesSent.add(push);
        }
        System.out.println("stand-in: push of geofence " + fenceId + " sent to " + call.device.pushToken + ": " + push.get("message").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }
}
