// Starts and stops the stand-in servers on this machine (tests and the start use it): the plug-in API
// (PlugInApi over a Store) and the image-search API (ImageSearchApi), each over HTTPS on a free port of
// localhost, and, when asked, a server on port
// 443 for the hosts that the code names with no port (stubs/standin/data/hosts): the static host of
// the encrypter's certificate (/tipf.cer). That server takes port 443 of a loopback address of its
// own, so that runs side by side don't meet, and the JVM's hosts file (-Djdk.net.hosts.file) is
// written to map those hosts to it. Their certificate is made at start and signed by a made root,
// which becomes the JVM's default trust.
package standin;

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
    private static final char[] TRUST_PASSWORD = "standin".toCharArray();

    private static Standins running;

    public final Store store;
    public final PlugInApi api;
    public final ImageSearchApi imageSearch;
    private final MockWebServer apiServer = new MockWebServer();
    private final MockWebServer imageSearchServer = new MockWebServer();
    private MockWebServer fixedPortServer;

    private Standins(boolean fixedHostsOnPort443) throws Exception
    {
        Path data = Paths.get(System.getProperty("standin.data", "stubs/standin/data"));
        HeldCertificate encrypter = new HeldCertificate.Builder().rsa2048().commonName("encrypter").build();
        store = new Store(data);
        api = new PlugInApi(store, encrypter);
        imageSearch = new ImageSearchApi(data);

        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).commonName("standin root").build();
        HeldCertificate server = new HeldCertificate.Builder().signedBy(root).commonName("localhost")
            .addSubjectAlternativeName("localhost").addSubjectAlternativeName(CERTIFICATE_HOST).build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
            .heldCertificate(server, root.certificate()).build();
        trust(root);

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
                        return request.getPath().equals("/tipf.cer") ? api.encrypterCertificate() : new MockResponse().setResponseCode(404);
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

    /** Starts the fixed-port server on a free loopback address and maps the fixed hosts to it. */
    private void startOnPort443(Path hostNames) throws IOException
    {
        Random random = new Random();
        while (true)
        {
            InetAddress address = InetAddress.getByAddress(new byte[] {127, (byte) (1 + random.nextInt(254)),
                (byte) random.nextInt(256), (byte) (1 + random.nextInt(254))});
            try
            {
                fixedPortServer.start(address, 443);
            }
            catch (BindException e)
            {
                continue;
            }
            StringBuilder hosts = new StringBuilder();
            for (String line : Files.readAllLines(hostNames))
            {
                if (!line.isEmpty() && !line.startsWith("#"))
                {
                    hosts.append(address.getHostAddress()).append(' ').append(line.trim()).append('\n');
                }
            }
            writeHostsFile(hosts.toString());
            return;
        }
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
