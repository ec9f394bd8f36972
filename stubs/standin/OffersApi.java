// Stand-in for the plug-in API server's offers and rewards: search (the offers of the query's perk
// catalog offered at stores within max_dist miles of the position the info packet carries, nearest
// first, with the product and store fields asked for and each instance's distance in hundredths of a
// mile), fetch_perk_code (the code of an offer for the session's user: made once, then the same at
// each call) and get_rewards (the session's user's progress toward the next certificate, redeemable
// certificates and past rewards, by the program and the certificates of data/offers.json and today).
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OffersApi
{
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final JsonObject data;
    private final Map<Long, JsonObject> stores = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The perk code of each user id + "/" + offer id, made at its first fetch. */
    private final Map<String, String> perkCodes = new ConcurrentHashMap<>();

    private OffersApi(Path dataFile) throws IOException
    {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement store : data.getAsJsonArray("stores"))
        {
            stores.put(store.getAsJsonObject().get("store_id").getAsLong(), store.getAsJsonObject());
        }
    }

    /** Registers the request types of offers and rewards on the API, with the data file's offers and rewards. */
    public static void register(PlugInApi api, Path dataFile) throws IOException
    {
        OffersApi offers = new OffersApi(dataFile);
        api.register("search", offers::search);
        api.register("fetch_perk_code", offers::fetchPerkCode);
        api.register("get_rewards", offers::getRewards);
    }

    /**
     * Each offer keeps its instances at stores within max_dist of the position, nearest first and at
     * most max_instances of them; an offer with none is left out. The offers go nearest first, a page
     * of them from offset.
     */
    private JsonObject search(PlugInApi.Call call)
    {
        double latitude = call.infoPacket.get("latitude").getAsDouble();
        double longitude = call.infoPacket.get("longitude").getAsDouble();
        double maxDistance = call.request.get("max_dist").getAsDouble();
        int maxInstances = call.request.get("max_instances").getAsInt();
        JsonArray catalog = data.getAsJsonObject("catalogs").getAsJsonArray(PlugInApi.string(call.request, "query"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : catalog == null ? new JsonArray() : catalog)
        {
            JsonObject offer = element.getAsJsonObject();
            List<JsonObject> instances = new ArrayList<>();
            for (JsonElement pi : offer.getAsJsonArray("pis"))
            {
                JsonObject store = stores.get(pi.getAsJsonObject().get("store_id").getAsLong());
                double miles = miles(latitude, longitude, store.get("store_latitude").getAsDouble(), store.get("store_longitude").getAsDouble());
                if (miles <= maxDistance)
                {
                    JsonObject instance = pi.getAsJsonObject().deepCopy();
                    instance.addProperty("dist", Math.round(miles * 100));
                    instances.add(instance);
                }
            }
            instances.sort(Comparator.comparingLong(instance -> instance.get("dist").getAsLong()));
            if (!instances.isEmpty())
            {
                JsonObject product = fields(offer, call.request.getAsJsonArray("ri_fields"), "grpid");
                JsonArray pis = new JsonArray();
                instances.subList(0, Math.min(instances.size(), maxInstances)).forEach(pis::add);
                product.add("pis", pis);
                found.add(product);
            }
        }
        found.sort(Comparator.comparingLong(product -> product.getAsJsonArray("pis").get(0).getAsJsonObject().get("dist").getAsLong()));
        int offset = Math.min(call.request.get("offset").getAsInt(), found.size());
        int count = Math.min(call.request.get("items_per_page").getAsInt(), call.request.get("max_results").getAsInt());
        JsonArray products = new JsonArray();
        JsonArray storesAnswered = new JsonArray();
        List<Long> storeIds = new ArrayList<>();
        for (JsonObject product : found.subList(offset, Math.min(found.size(), offset + count)))
        {
            products.add(product);
            for (JsonElement pi : product.getAsJsonArray("pis"))
            {
                long storeId = pi.getAsJsonObject().get("store_id").getAsLong();
                if (!storeIds.contains(storeId))
                {
                    storeIds.add(storeId);
                    storesAnswered.add(fields(stores.get(storeId), call.request.getAsJsonArray("store_fields"), "store_id"));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("products", products);
        answer.add("stores", storesAnswered);
        return answer;
    }

    /** The offer's code for the session's user; the offer and its instance must match. */
    private JsonObject fetchPerkCode(PlugInApi.Call call)
    {
        if (call.session == null || call.session.userId == null)
        {
            return LoginApi.error("not_logged_in", "Please sign in to see the offer's code.");
        }
        String offerId = PlugInApi.string(call.request, "grpid");
        String instanceId = PlugInApi.string(call.request, "piid");
        for (Map.Entry<String, JsonElement> catalog : data.getAsJsonObject("catalogs").entrySet())
        {
            for (JsonElement offer : catalog.getValue().getAsJsonArray())
            {
                for (JsonElement pi : offer.getAsJsonObject().getAsJsonArray("pis"))
                {
                    if (offer.getAsJsonObject().get("grpid").getAsString().equals(offerId)
                        && pi.getAsJsonObject().get("piid").getAsString().equals(instanceId))
                    {
                        JsonObject answer = new JsonObject();
                        answer.addProperty("success", true);
                        answer.addProperty("code", perkCodes.computeIfAbsent(call.session.userId + "/" + offerId,
                            key -> String.format("%012d", Math.floorMod(random.nextLong(), 1_000_000_000_000L))));
                        return answer;
                    }
                }
            }
        }
        return LoginApi.error("offer_not_found", "This offer is no longer available.");
    }

    /**
     * The session's user's rewards: a certificate is redeemable until its expiration date unless it
     * was used; otherwise it is a past reward, redeemed or expired.
     */
    private JsonObject getRewards(PlugInApi.Call call)
    {
        JsonObject rewards = call.session == null || call.session.userId == null ? null
            : data.getAsJsonObject("rewards").getAsJsonObject(String.valueOf(call.session.userId));
        if (rewards == null)
        {
            return LoginApi.error("rewards_unavailable", "Rewards are not available for this account.");
        }
        int perCertificate = data.get("points_per_certificate").getAsInt();
        JsonArray redeemable = new JsonArray();
        JsonArray past = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonElement element : rewards.getAsJsonArray("certificates"))
        {
            JsonObject stored = element.getAsJsonObject();
            JsonObject certificate = new JsonObject();
            for (String key : new String[] {"certificate_code", "certificate_dollar_amount", "certificate_value"})
            {
                certificate.add(key, stored.get(key));
            }
            certificate.addProperty("issue_date", today.minusDays(stored.get("issued_days_ago").getAsLong()).format(DATE));
            certificate.addProperty("expiration_date", today.plusDays(stored.get("expires_in_days").getAsLong()).format(DATE));
            if (stored.has("used_days_ago"))
            {
                certificate.addProperty("used_date", today.minusDays(stored.get("used_days_ago").getAsLong()).format(DATE));
                certificate.addProperty("status", "Redeemed");
                past.add(certificate);
            }
            else if (stored.get("expires_in_days").getAsLong() < 0)
            {
                certificate.addProperty("status", "Expired");
                past.add(certificate);
            }
            else
            {
                certificate.addProperty("status", "Available");
                redeemable.add(certificate);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("maximum_points", perCertificate);
        answer.addProperty("points_to_next_certificate", perCertificate - rewards.get("points").getAsInt() % perCertificate);
        answer.add("redeemable_certificates", redeemable);
        answer.add("past_rewards", past);
        return answer;
    }

    /** The object's members that the list names, and its id. */
    private static JsonObject fields(JsonObject object, JsonArray names, String id)
    {
        JsonObject out = new JsonObject();
        out.add(id, object.get(id));
        for (JsonElement name : names)
        {
            if (object.has(name.getAsString()))
            {
                out.add(name.getAsString(), object.get(name.getAsString()));
            }
        }
        return out;
    }

    /** The great-circle distance between two positions. */
    private static double miles(double latitude1, double longitude1, double latitude2, double longitude2)
    {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLatitude / 2), 2)
            + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }
}
