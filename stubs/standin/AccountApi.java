// Stand-in for the plug-in API server's account requests: account_fetch (the logged-in user's account
// that the call names, or the one chosen at login, with its amounts and the label of its card art),
// banners (all of data/banners.json, each image named by the MD5 of its file in data/images, which the
// port-443 server of Standins serves for the image hosts the plug-in names) and transaction_history
// (the account's transactions of the requested statement period, from data/transactions.json, with the
// periods there are to choose from).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public final class AccountApi
{
    /** The hosts of the banner and card-art image URLs (https://{host}/img/md5/{id}), served on port 443. */
    public static final String[] IMAGE_HOSTS = {"static.cdn.example", "static.example", "static.images.example"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final Store store;
    private final JsonObject banners = new JsonObject();
    private final JsonObject transactions;
    /** The image files by the MD5 of their bytes. */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private AccountApi(Store store, Path data) throws IOException, NoSuchAlgorithmException
    {
        this.store = store;
        transactions = read(data.resolve("transactions.json"));
        // the banners as the plug-in reads them: each banner, and at the same index its image record
        JsonArray list = new JsonArray();
        JsonArray imageRecs = new JsonArray();
        for (JsonElement element : read(data.resolve("banners.json")).getAsJsonArray("banners"))
        {
            JsonObject banner = element.getAsJsonObject().deepCopy();
            byte[] image = Files.readAllBytes(data.resolve("images").resolve(banner.remove("image").getAsString() + ".png"));
            String id = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)));
            images.put(id, image);
            JsonObject record = new JsonObject();
            record.add("object_id", banner.get("banner_id"));
            record.addProperty("image", id);
            list.add(banner);
            imageRecs.add(record);
        }
        banners.add("banners", list);
        banners.add("image_recs", imageRecs);
    }

    /** Registers the account request types on the API; Standins serves the images through the result. */
    public static AccountApi register(PlugInApi api, Store store, Path data) throws Exception
    {
        AccountApi accounts = new AccountApi(store, data);
        api.register("account_fetch", accounts::accountFetch);
        api.register("banners", call -> accounts.banners.deepCopy());
        api.register("transaction_history", accounts::transactionHistory);
        return accounts;
    }

    /** The image of a banner URL's path (/img/md5/{id}). */
    MockResponse image(List<String> path)
    {
        byte[] image = path.size() == 3 && path.get(0).equals("img") && path.get(1).equals("md5") ? images.get(path.get(2)) : null;
        return image == null ? new MockResponse().setResponseCode(404)
            : new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
    }

    /** The account with its amounts; an account the call does not name is the one chosen at login, or the user's only one. */
    private JsonObject accountFetch(PlugInApi.Call call)
    {
        JsonObject user = store.user(call.session);
        if (user == null)
        {
            return LoginApi.error("session_timeout", "Please sign in again.");
        }
        String accountId = PlugInApi.string(call.request, "accountID");
        JsonArray accounts = user.getAsJsonArray("accounts");
        if (accountId == null)
        {
            accountId = call.session.accountId != null ? call.session.accountId
                : accounts.size() == 1 ? PlugInApi.string(accounts.get(0).getAsJsonObject(), "accountID") : null;
        }
        JsonObject account = account(user, accountId);
        if (account == null)
        {
            return failure("We could not find that account.");
        }
        JsonObject answer = LoginApi.account(account);
        answer.addProperty("success", true);
        return answer;
    }

    /**
     * The transactions of the period, newest first: -1 is the activity since the last statement, n the
     * statement n back; the filters are all the periods of the account.
     */
    private JsonObject transactionHistory(PlugInApi.Call call)
    {
        JsonObject user = store.user(call.session);
        if (user == null)
        {
            return LoginApi.error("session_timeout", "Please sign in again.");
        }
        String accountId = PlugInApi.string(call.request, "accountID");
        JsonObject history = account(user, accountId) == null ? null : transactions.getAsJsonObject(accountId);
        if (history == null)
        {
            return failure("We could not find the activity of that account.");
        }
        JsonArray closings = history.getAsJsonArray("statement_dates");
        String requested = PlugInApi.string(call.request, "transactions_period");
        int period = requested != null && requested.matches("-?\\d{1,3}") ? Integer.parseInt(requested) : -2;
        if (period < -1 || period >= closings.size())
        {
            return failure("That statement period is not available.");
        }
        LocalDate after = period + 1 < closings.size() ? date(closings.get(period + 1)) : LocalDate.MIN;
        LocalDate upTo = period == -1 ? LocalDate.MAX : date(closings.get(period));
        JsonArray list = new JsonArray();
        for (JsonElement transaction : history.getAsJsonArray("transactions"))
        {
            LocalDate date = date(transaction.getAsJsonObject().get("date"));
            if (date.isAfter(after) && !date.isAfter(upTo))
            {
                list.add(transaction.deepCopy());
            }
        }
        JsonArray filters = new JsonArray();
        filters.add(filter("Recent activity", -1));
        for (int i = 0; i < closings.size(); i++)
        {
            filters.add(filter("Statement closing " + closings.get(i).getAsString(), i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("requested_history", list);
        answer.add("filters", filters);
        if (list.size() == 0)
        {
            answer.addProperty("user_message", period == -1 ? "There is no activity since your last statement."
                : "There are no transactions on this statement.");
        }
        return answer;
    }

    /** The user's account of this id, or null. */
    private static JsonObject account(JsonObject user, String accountId)
    {
        for (JsonElement account : user.getAsJsonArray("accounts"))
        {
            if (account.getAsJsonObject().get("accountID").getAsString().equals(accountId))
            {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject filter(String label, int period)
    {
        JsonObject filter = new JsonObject();
        filter.addProperty("label", label);
        filter.addProperty("value", String.valueOf(period));
        return filter;
    }

    private static LocalDate date(JsonElement value)
    {
        return LocalDate.parse(value.getAsString(), DATE);
    }

    private static JsonObject failure(String message)
    {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("user_message", message);
        answer.addProperty("errors", message);
        return answer;
    }

    private static JsonObject read(Path file) throws IOException
    {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
