// Starts and stops the stand-in servers on this machine (tests and the start use it): the plug-in API
// (PlugInApi over a Store) and the image-search API (ImageSearchApi), each over HTTPS on a free port of
// localhost, and, when asked, a server on port
// 443 for the hosts that the code names with no port (stubs/standin/data/hosts): the static host of
// the encrypter's certificate (/tipf.cer), the plug-in's asset host (/assets/{client}/{name}: the
// files of stubs/standin/data/assets) and the hosts of banner images (/img/md5/{id}: AccountApi).
// That server takes port 443 of a loopback address of its own, so that runs side by side don't meet,
// and the JVM's hosts file (-Djdk.net.hosts.file) is written to map those hosts to it. Their certificate is made at the first start and signed by a made root,
// which becomes the JVM's default trust.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class Standins
{
    /** The host of the SDK encrypter's certificate URL, served on port 443. */
    public static final String CERTIFICATE_HOST = "static.acme.example";
    /** The host of the plug-in's assets (terms, privacy policy, contact us), served on port 443. */
    public static final String ASSET_HOST = "assets.welsavel.com";
    private static final char[] TRUST_PASSWORD = "standin".toCharArray();

    private static Standins running;
    private static InetAddress fixedAddress;

    // Made once for this JVM, so that servers started again keep the keys and the trust that the SDK
    // has already taken (it keeps the encrypter's certificate once it has fetched it).
    private static final HeldCertificate ENCRYPTER = new HeldCertificate.Builder().rsa2048().commonName("encrypter").build();
    private static final HeldCertificate ROOT = new HeldCertificate.Builder().certificateAuthority(0).commonName("standin root").build();
    private static final HeldCertificate SERVER = new HeldCertificate.Builder().signedBy(ROOT).commonName("localhost")
        .addSubjectAlternativeName("localhost").addSubjectAlternativeName(CERTIFICATE_HOST).addSubjectAlternativeName(ASSET_HOST)
        .addSubjectAlternativeName(AccountApi.IMAGE_HOSTS[0]).addSubjectAlternativeName(AccountApi.IMAGE_HOSTS[1])
        .addSubjectAlternativeName(AccountApi.IMAGE_HOSTS[2]).build();

    public final Store store;
    public final PlugInApi api;
    public final ImageSearchApi imageSearch;
    private final AccountApi accounts;
    private final MockWebServer apiServer = new MockWebServer();
    private final MockWebServer imageSearchServer = new MockWebServer();
    private MockWebServer fixedPortServer;

    private Standins(boolean fixedHostsOnPort443) throws Exception
    {
        Path data = Paths.get(System.getProperty("standin.data", "stubs/standin/data"));
        store = new Store(data);
        api = new PlugInApi(store, ENCRYPTER);
        ApplyApi.register(api, store, data.resolve("apply.json"));
        DigitalCardApi.register(api, store);
        AlertsApi.register(api, store, data.resolve("geofences.json"));
        accounts = AccountApi.register(api, store, data);
        OffersApi.register(api, data.resolve("offers.json"));
        PaymentApi.register(api, store, data.resolve("payments.json"));
        RegistrationApi.register(api, store, data.resolve("registration.json"));
        imageSearch = new ImageSearchApi(data);

        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
            .heldCertificate(SERVER, ROOT.certificate()).build();
        trust(ROOT);

        InetAddress localhost = InetAddress.getLoopbackAddress();
        writeHostsFile("");
        apiServer.setDispatcher(api);
        apiServer.useHttps(serverCertificates.sslSocketFactory(), false);
        apiServer.start(localhost, 0);
        imageSearchServer.setDispatcher(imageSearch);
        imageSearchServer.useHttps(serverCertificates.sslSocketFactory(), false);
        imageSearchServer.start(localhost, 0);
        if (fixedHostsOnPort443)
        {
            fixedPortServer = new MockWebServer();
            fixedPortServer.setDispatcher(new Dispatcher()
            {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException
                {
                    try
                    {
                        // HTTP/2 names the host in its :authority pseudo-header
                        String authority = request.getHeader("Host") != null ? request.getHeader("Host") : request.getHeader(":authority");
                        String host = authority.replaceFirst(":.*", "");
                        if (host.equals(CERTIFICATE_HOST) && request.getPath().equals("/tipf.cer"))
                        {
                            return api.encrypterCertificate();
                        }
                        if (Arrays.asList(AccountApi.IMAGE_HOSTS).contains(host))
                        {
                            return accounts.image(request.getRequestUrl().pathSegments());
                        }
                        return host.equals(ASSET_HOST) ? asset(request.getRequestUrl().pathSegments()) : new MockResponse().setResponseCode(404);
                    }
                    catch (Exception e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
            });
            fixedPortServer.useHttps(serverCertificates.sslSocketFactory(), false);
            startOnPort443(data.resolve("hosts"));
        }
    }

    /**
     * Starts the fixed-port server on a loopback address free on port 443, the same for this JVM's
     * later starts (looked-up addresses are cached), and maps the fixed hosts to it.
     */
    private void startOnPort443(Path hostNames) throws IOException
    {
        Random random = new Random();
        while (true)
        {
            if (fixedAddress == null)
            {
                fixedAddress = InetAddress.getByAddress(new byte[] {127, (byte) (1 + random.nextInt(254)),
                    (byte) random.nextInt(256), (byte) (1 + random.nextInt(254))});
            }
            try
            {
                fixedPortServer.start(fixedAddress, 443);
                break;
            }
            catch (BindException e)
            {
                fixedAddress = null;
            }
        }
        StringBuilder hosts = new StringBuilder();
        for (String line : Files.readAllLines(hostNames))
        {
            if (!line.isEmpty() && !line.startsWith("#"))
            {
                hosts.append(fixedAddress.getHostAddress()).append(' ').append(line.trim()).append('\n');
            }
        }
        writeHostsFile(hosts.toString());
    }

    /** Writes the JVM's hosts file: localhost, and the given lines. */
    private static void writeHostsFile(String lines) throws IOException
    {
        String hosts = InetAddress.getLoopbackAddress().getHostAddress() + " localhost\n" + lines;
        Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), hosts.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The servers of this JVM, started on the first call. Port 443 (root only) is taken only when
     * fixedHostsOnPort443 is asked for; the JVM's hosts file is then written before any of those
     * hosts is looked up.
     */
    public static synchronized Standins start(boolean fixedHostsOnPort443) throws Exception
    {
        if (running == null)
        {
            running = new Standins(fixedHostsOnPort443);
        }
        return running;
    }

    public static synchronized void stop() throws IOException
    {
        if (running != null)
        {
            running.apiServer.shutdown();
            running.imageSearchServer.shutdown();
            if (running.fixedPortServer != null)
            {
                running.fixedPortServer.shutdown();
            }
            running = null;
        }
    }

    /** An asset of a registered client: /assets/{client id}/{name}. */
    private MockResponse asset(List<String> path) throws IOException
    {
        Path file = path.size() == 3 && path.get(0).equals("assets") && path.get(1).matches("\\d+")
            && store.client(Integer.parseInt(path.get(1))) != null ? store.asset(path.get(2)) : null;
        if (file == null)
        {
            return new MockResponse().setResponseCode(404);
        }
        String body = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        if (file.toString().endsWith(".json"))
        {
            // the data file's note on what it stands for is not served
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            json.remove("_about");
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString());
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }

    /** The host name for the SDK's Builder.hostName: https://localhost:port. */
    public String apiHostName()
    {
        return "https://localhost:" + apiServer.getPort();
    }

    /** The image-search API's host for DralefenServerConfig (protocol https): localhost:port. */
    public String imageSearchHost()
    {
        return "localhost:" + imageSearchServer.getPort();
    }

    /**
     * Makes the root the JVM's default trust: a trust store file named by javax.net.ssl.trustStore
     * (read by each new OkHttp client), and the default SSL context and HttpsURLConnection factory.
     */
    private static void trust(HeldCertificate root) throws Exception
    {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, TRUST_PASSWORD);
        trustStore.setCertificateEntry("standin-root", root.certificate());
        File file = File.createTempFile("standin-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file))
        {
            trustStore.store(out, TRUST_PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(TRUST_PASSWORD));
        HandshakeCertificates client = new HandshakeCertificates.Builder().addTrustedCertificate(root.certificate()).build();
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new javax.net.ssl.TrustManager[] {client.trustManager()}, null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
