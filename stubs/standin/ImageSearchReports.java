// Stand-in for what the image-search API is sent about the SDK's use, behind ImageSearchApi's account
// checks: the analytics batches that the SDK uploads to the endpoint its config names
// (POST /accounts/{account}/spaces/{space}/analytics/), ratings of search results
// (POST /accounts/{account}/spaces/{space}/services/provide-feedback), and the wish of a user to be
// forgotten (DELETE /accounts/{account}/fingerprint/{fingerprint}/), which deletes the analytics sent
// under that fingerprint. It keeps what it is sent, per account, for tests to read back.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;

public class ImageSearchReports
{
    private static final String[] FEEDBACK_KEYS = {"image_id", "dataset_id", "job_id", "operation", "position", "rating", "source"};

    private final Map<String, List<JsonObject>> analytics = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> feedback = new ConcurrentHashMap<>();
    private final Map<String, List<String>> forgotten = new ConcurrentHashMap<>();

    /** The analytics batches that the account's users have sent and not had deleted, oldest first. */
    public List<JsonObject> analytics(String account)
    {
        return analytics.computeIfAbsent(account, key -> new CopyOnWriteArrayList<>());
    }

    /** The ratings sent for the account's search results, oldest first. */
    public List<JsonObject> feedback(String account)
    {
        return feedback.computeIfAbsent(account, key -> new CopyOnWriteArrayList<>());
    }

    /** The fingerprints of the account's users who asked to be forgotten, in order. */
    public List<String> forgotten(String account)
    {
        return forgotten.computeIfAbsent(account, key -> new CopyOnWriteArrayList<>());
    }

    /** Keeps a batch of events; a batch with no event queue is refused. */
    MockResponse receiveAnalytics(String account, String body)
    {
        JsonObject batch = JsonParser.parseString(body).getAsJsonObject();
        JsonElement events = batch.get("eventQueue");
        if (events == null || !events.isJsonArray())
        {
            return ImageSearchApi.error(400, "An analytics batch needs an eventQueue");
        }
        analytics(account).add(batch);
        JsonObject status = new JsonObject();
        status.addProperty("events", events.getAsJsonArray().size());
        return answer(status);
    }

    /** Keeps a rating of a result; one that lacks a field, or rates outside the five stars (0 to 4), is refused. */
    MockResponse receiveFeedback(String account, String body)
    {
        JsonObject rating = JsonParser.parseString(body).getAsJsonObject();
        for (String key : FEEDBACK_KEYS)
        {
            if (!rating.has(key) || rating.get(key).isJsonNull())
            {
                return ImageSearchApi.error(400, "Feedback needs " + key);
            }
        }
        int stars = rating.get("rating").getAsInt();
        if (stars < 0 || stars > 4)
        {
            return ImageSearchApi.error(400, "No such rating: " + stars);
        }
        feedback(account).add(rating);
        JsonObject status = new JsonObject();
        status.addProperty("rating", stars);
        return answer(status);
    }

    /** Forgets a user: deletes the analytics sent under the fingerprint and notes the request. */
    MockResponse forget(String account, String fingerprint)
    {
        int before = analytics(account).size();
        analytics(account).removeIf(batch -> batch.has("sessionData")
            && fingerprint.equals(ImageSearchApi.string(batch.getAsJsonObject("sessionData"), "user_id")));
        forgotten(account).add(fingerprint);
        JsonObject status = new JsonObject();
        status.addProperty("fingerprint", fingerprint);
        status.addProperty("analytics_batches_deleted", before - analytics(account).size());
        return answer(status);
    }

    private static MockResponse answer(JsonObject status)
    {
        JsonObject body = new JsonObject();
        body.addProperty("id", UUID.randomUUID().toString());
        body.addProperty("created_at", Instant.now().toString());
        body.add("process_status", status);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
