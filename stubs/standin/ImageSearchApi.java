// Stand-in for the image-search API server. It serves an account's space its SDK config
// (GET /accounts/{account}/spaces/{space}/sdk/config/), checked against the dralefen-account-id and
// dralefen-api-key headers and the accounts of data/imagesearch.json, with URLs that point back at this
// server; and it runs the search workflows, WebSockets at /accounts/{account}/spaces/{space}/workflows/{id}/
// that each take one execute-workflow request. A workflow searches the catalog of
// data/imagesearch_catalog.json by what the request carries: the barcodes of its workflow options ("1D"),
// the average colour of its image bytes, or its image URL. It answers image-uploaded (for an image),
// tag-found (for a match) and workflow-executed with the matching items, all under the request's job id;
// a request it cannot run gets a workflow-executed with errors. The SDK's analytics batches, result ratings
// and requests to forget a user are checked here like the config call and kept by ImageSearchReports.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class ImageSearchApi extends Dispatcher
{
    private final JsonObject accounts;
    private final JsonObject workflowInputs;
    private final String configTemplate;
    private final JsonObject catalog;
    /** What the SDK has sent about its use: analytics, ratings, users to forget. */
    public final ImageSearchReports reports = new ImageSearchReports();
    /** Sends the results of slow lookups when they are ready. */
    private final ScheduledExecutorService lookups = Executors.newSingleThreadScheduledExecutor(work -> {
        Thread thread = new Thread(work, "image-search lookups");
        thread.setDaemon(true);
        return thread;
    });

    public ImageSearchApi(Path dataDir) throws IOException
    {
        JsonObject data = read(dataDir.resolve("imagesearch.json"));
        accounts = data.getAsJsonObject("accounts");
        workflowInputs = data.getAsJsonObject("workflow_inputs");
        configTemplate = data.getAsJsonObject("config").toString();
        catalog = read(dataDir.resolve("imagesearch_catalog.json"));
    }

    private static JsonObject read(Path file) throws IOException
    {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request)
    {
        List<String> path = request.getRequestUrl().pathSegments();
        if (path.size() == 5 && path.get(0).equals("accounts") && path.get(2).equals("fingerprint") && "DELETE".equals(request.getMethod()))
        {
            MockResponse refused = refusal(request, path.get(1));
            return refused != null ? refused : reports.forget(path.get(1), path.get(3));
        }
        if (path.size() < 6 || !path.get(0).equals("accounts") || !path.get(2).equals("spaces"))
        {
            return error(404, "No such resource: " + request.getPath());
        }
        String account = path.get(1);
        String space = path.get(3);
        JsonObject accountData = accounts.getAsJsonObject(account);
        if (accountData == null || !accountData.getAsJsonArray("spaces").contains(new JsonPrimitive(space)))
        {
            return error(404, "No space " + space + " in account " + account);
        }
        String resource = String.join("/", path.subList(4, path.size()));
        if (resource.equals("sdk/config/") && "GET".equals(request.getMethod()))
        {
            if (request.getHeader("dralefen-sdk-version") == null)
            {
                return error(400, "The SDK version header is missing");
            }
            MockResponse refused = refusal(request, account);
            if (refused != null)
            {
                return refused;
            }
            String config = configTemplate.replace("{server}", request.getHeader("Host"))
                .replace("{account}", account).replace("{space}", space);
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(config);
        }
        if ("POST".equals(request.getMethod()) && (resource.equals("analytics/") || resource.equals("services/provide-feedback")))
        {
            MockResponse refused = refusal(request, account);
            String body = request.getBody().readUtf8();
            return refused != null ? refused
                : resource.equals("analytics/") ? reports.receiveAnalytics(account, body) : reports.receiveFeedback(account, body);
        }
        if (path.size() == 7 && path.get(4).equals("workflows") && workflowInputs.has(path.get(5)))
        {
            return new MockResponse().withWebSocketUpgrade(new WorkflowRun(path.get(5)));
        }
        return error(404, "No such resource: " + request.getPath());
    }

    /** The refusal of a call that does not carry the account's id and API key, or null when it does. */
    private MockResponse refusal(RecordedRequest request, String account)
    {
        JsonObject accountData = accounts.getAsJsonObject(account);
        if (accountData == null)
        {
            return error(404, "No account " + account);
        }
        if (!account.equals(request.getHeader("dralefen-account-id"))
            || !accountData.get("api_key").getAsString().equals(request.getHeader("dralefen-api-key")))
        {
            return error(401, "Bad credentials");
        }
        return null;
    }

    static MockResponse error(int status, String message)
    {
        JsonObject body = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        body.add("errors", errors);
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** One workflow socket: runs the execute-workflow request it is sent. */
    private final class WorkflowRun extends WebSocketListener
    {
        private final String workflowId;
        private volatile Future<?> pendingResults;

        WorkflowRun(String workflowId)
        {
            this.workflowId = workflowId;
        }

        @Override
        public void onMessage(WebSocket socket, String text)
        {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            String jobId = request.has("job_id") ? request.get("job_id").getAsString() : UUID.randomUUID().toString();
            if (!"execute-workflow".equals(string(request, "msg_type")))
            {
                send(socket, "workflow-executed", jobId, new JsonObject(), "Unknown message type " + string(request, "msg_type"));
                return;
            }
            JsonArray inputs = workflowInputs.getAsJsonArray(workflowId);
            JsonObject options = request.has("workflow_options") ? request.getAsJsonObject("workflow_options") : new JsonObject();
            String imageBytes = string(request, "image_bytes");
            String imageUrl = string(request, "image_url");
            List<JsonObject> matches;
            String imageId = null;
            if (inputs.contains(new JsonPrimitive("1D")) && options.has("1D"))
            {
                matches = entriesWith("barcodes", options.getAsJsonArray("1D"));
            }
            else if (inputs.contains(new JsonPrimitive("image_bytes")) && imageBytes != null)
            {
                byte[] image = Base64.getMimeDecoder().decode(imageBytes);
                int[] colour = averageColour(image);
                if (colour == null)
                {
                    send(socket, "workflow-executed", jobId, new JsonObject(), "The image could not be read");
                    return;
                }
                matches = entriesOfColour(colour);
                imageId = sha1(image);
            }
            else if (inputs.contains(new JsonPrimitive("image_url")) && imageUrl != null)
            {
                JsonArray urls = new JsonArray();
                urls.add(imageUrl);
                matches = entriesWith("image_urls", urls);
                imageId = sha1(imageUrl.getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                send(socket, "workflow-executed", jobId, new JsonObject(), "The request has nothing that workflow " + workflowId + " searches by: " + inputs);
                return;
            }
            String datasetId = catalog.get("dataset_id").getAsString();
            if (imageId != null)
            {
                JsonObject uploaded = new JsonObject();
                uploaded.addProperty("dataset_id", datasetId);
                uploaded.addProperty("image_id", imageId);
                send(socket, "image-uploaded", jobId, uploaded, null);
            }
            if (!matches.isEmpty())
            {
                JsonObject tag = new JsonObject();
                tag.addProperty("dataset_id", datasetId);
                tag.addProperty("tag", matches.get(0).get("tag").getAsString());
                send(socket, "tag-found", jobId, tag, null);
            }
            JsonArray items = new JsonArray();
            long lookupSeconds = 0;
            for (JsonObject entry : matches)
            {
                items.add(entry.get("item"));
                lookupSeconds = Math.max(lookupSeconds, entry.has("lookup_seconds") ? entry.get("lookup_seconds").getAsLong() : 0);
            }
            JsonObject resultData = new JsonObject();
            resultData.addProperty("cursor", "");
            resultData.addProperty("dataset_id", datasetId);
            resultData.add("items", items);
            JsonObject result = new JsonObject();
            result.addProperty("type", datasetId);
            result.add("data", resultData);
            JsonArray results = new JsonArray();
            results.add(result);
            JsonObject executed = new JsonObject();
            executed.addProperty("dataset_id", datasetId);
            executed.add("results", results);
            pendingResults = lookups.schedule(() -> send(socket, "workflow-executed", jobId, executed, null), lookupSeconds, TimeUnit.SECONDS);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason)
        {
            stopLookup();
            socket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable cause, Response response)
        {
            stopLookup();
        }

        private void stopLookup()
        {
            if (pendingResults != null)
            {
                pendingResults.cancel(false);
            }
        }
    }

    private static void send(WebSocket socket, String type, String jobId, JsonObject data, String error)
    {
        JsonObject message = new JsonObject();
        message.addProperty("msg_type", type);
        message.addProperty("job_id", jobId);
        message.add("data", data);
        if (error != null)
        {
            JsonArray errors = new JsonArray();
            errors.add(error);
            message.add("errors", errors);
        }
        socket.send(message.toString());
    }

    /** The catalog entries whose list under key holds one of the values. */
    private List<JsonObject> entriesWith(String key, JsonArray values)
    {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement entry : catalog.getAsJsonArray("entries"))
        {
            for (JsonElement value : values)
            {
                if (entry.getAsJsonObject().getAsJsonArray(key).contains(value) && !matches.contains(entry.getAsJsonObject()))
                {
                    matches.add(entry.getAsJsonObject());
                }
            }
        }
        return matches;
    }

    /** The catalog entries within colour_distance of the colour, nearest first. */
    private List<JsonObject> entriesOfColour(int[] colour)
    {
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement entry : catalog.getAsJsonArray("entries"))
        {
            if (distance(colour, entry.getAsJsonObject()) <= catalog.get("colour_distance").getAsDouble())
            {
                matches.add(entry.getAsJsonObject());
            }
        }
        matches.sort(Comparator.comparingDouble(entry -> distance(colour, entry)));
        return matches;
    }

    private static double distance(int[] colour, JsonObject entry)
    {
        int rgb = Integer.parseInt(entry.get("colour").getAsString().substring(1), 16);
        int red = (rgb >> 16) - colour[0];
        int green = (rgb >> 8 & 0xff) - colour[1];
        int blue = (rgb & 0xff) - colour[2];
        return Math.sqrt(red * red + green * green + blue * blue);
    }

    /** The average red, green and blue of an image file's pixels, or null when it is no image. */
    private static int[] averageColour(byte[] imageFile)
    {
        BufferedImage image;
        try
        {
            image = ImageIO.read(new ByteArrayInputStream(imageFile));
        }
        catch (IOException e)
        {
            return null;
        }
        if (image == null)
        {
            return null;
        }
        long[] sums = new long[3];
        for (int y = 0; y < image.getHeight(); y++)
        {
            for (int x = 0; x < image.getWidth(); x++)
            {
                int rgb = image.getRGB(x, y);
                sums[0] += rgb >> 16 & 0xff;
                sums[1] += rgb >> 8 & 0xff;
                sums[2] += rgb & 0xff;
            }
        }
        long pixels = (long) image.getWidth() * image.getHeight();
        return new int[] {(int) (sums[0] / pixels), (int) (sums[1] / pixels), (int) (sums[2] / pixels)};
    }

    private static String sha1(byte[] bytes)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    static String string(JsonObject object, String key)
    {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
