// Stand-in for the plug-in API server's storage: the registered clients, the app config and the
// plug-in's config they are served, the users who can log in and the asset files (all read from
// stubs/standin/data), and the devices and sessions the server has seen. The request handlers of
// PlugInApi read and change it; later request types keep their state here too.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class Store
{
    /** A device, known by the device_id of its info packets. */
    public static final class Device
    {
        public final String id;
        public final int clientId;
        public volatile String pushToken;
        /** The info packet of its last call. */
        public volatile JsonObject infoPacket;
        /** The tracking events it sent, in order. */
        public final JsonArray events = new JsonArray();
        /** The fraud SDK's profile (device_fingerprint) of its last call that carried one. */
        public volatile String fingerprint;
        /** The pushes sent to its push token, in order (where the push service would take them). */
        public final JsonArray pushesSent = new JsonArray();

        Device(String id, int clientId)
        {
            this.id = id;
            this.clientId = clientId;
        }
    }

    /** A session, known by its JSESSIONID cookie; a user session also has a user id. */
    public static final class Session
    {
        public final String id = UUID.randomUUID().toString();
        public final Device device;
        public volatile Long userId;
        public volatile String csrfToken;
        /** The account chosen at login among the user's cards, for the calls that name none. */
        public volatile String accountId;
        /** When a call last kept it alive (a session that is logged out is gone from the Store). */
        public volatile long lastActive = System.currentTimeMillis();

        Session(Device device)
        {
            this.device = device;
        }
    }

    private final JsonObject clients;
    private JsonObject appConfig;
    private JsonObject plugInConfig;
    private final JsonObject users;
    private final Path assets;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The one-time code last sent to each phone (by its number or label), where a real server's text or call would go. */
    public final Map<String, String> codesSent = new ConcurrentHashMap<>();
    /** The alert flags ("0" or "1" by name) that each user saved, by user id. */
    public final Map<Long, JsonObject> alerts = new ConcurrentHashMap<>();

    public Store(Path dataDir) throws IOException
    {
        clients = read(dataDir.resolve("clients.json"));
        appConfig = read(dataDir.resolve("app_config.json"));
        // the data file's note on what it stands for is not served
        appConfig.remove("_about");
        plugInConfig = read(dataDir.resolve("plugin_config.json"));
        plugInConfig.remove("_about");
        users = read(dataDir.resolve("users.json"));
        users.remove("_about");
        assets = dataDir.resolve("assets");
    }

    private static JsonObject read(Path file) throws IOException
    {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The registered client of this id ("key", "name"), or null. */
    public JsonObject client(int clientId)
    {
        return clients.has(String.valueOf(clientId)) ? clients.getAsJsonObject(String.valueOf(clientId)) : null;
    }

    public synchronized JsonObject appConfig()
    {
        return appConfig.deepCopy();
    }

    /**
     * Publishes a new app config: its members replace those of the current one, and lastUpdated
     * becomes this second unless the changes give one.
     */
    public synchronized void publishAppConfig(JsonObject changes)
    {
        JsonObject config = appConfig.deepCopy();
        config.addProperty("lastUpdated", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
        changes.entrySet().forEach(e -> config.add(e.getKey(), e.getValue()));
        appConfig = config;
    }

    public synchronized JsonObject plugInConfig()
    {
        return plugInConfig.deepCopy();
    }

    /** Publishes a new plug-in config: its members replace those of the current one, and a JSON null removes one. */
    public synchronized void publishPlugInConfig(JsonObject changes)
    {
        JsonObject config = plugInConfig.deepCopy();
        changes.entrySet().forEach(e -> {
            if (e.getValue().isJsonNull())
            {
                config.remove(e.getKey());
            }
            else
            {
                config.add(e.getKey(), e.getValue());
            }
        });
        plugInConfig = config;
    }

    /** The user of this user id ("password", "user_id", "profile_id", "accounts", "phones"...), or null. */
    public JsonObject user(String userId)
    {
        return userId != null && users.has(userId) ? users.getAsJsonObject(userId) : null;
    }

    /** The user of a user session (by its user id), or null. */
    public JsonObject user(Session session)
    {
        for (String userId : users.keySet())
        {
            if (session != null && session.userId != null && session.userId == user(userId).get("user_id").getAsLong())
            {
                return user(userId);
            }
        }
        return null;
    }

    /** All users by user id (the stored ones: a user registered is added to them). */
    public JsonObject users()
    {
        return users;
    }

    /** The asset file of this name (name.json or name.html), or null. */
    public Path asset(String name)
    {
        for (String type : new String[] {".json", ".html"})
        {
            Path file = assets.resolve(name + type);
            if (name.matches("\\w+") && Files.isRegularFile(file))
            {
                return file;
            }
        }
        return null;
    }

    public Device device(String deviceId, int clientId)
    {
        return devices.computeIfAbsent(deviceId, id -> new Device(id, clientId));
    }

    public Device findDevice(String deviceId)
    {
        return deviceId == null ? null : devices.get(deviceId);
    }

    public Session findSession(String sessionId)
    {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public Session newSession(Device device)
    {
        Session session = new Session(device);
        sessions.put(session.id, session);
        return session;
    }

    public void endSession(Session session)
    {
        sessions.remove(session.id);
    }
}
