// Base of the stand-in servers of stubs/: an HTTPS server on a free port of 127.0.0.1 with a
// self-signed certificate made by the JDK's keytool (one for all stand-ins of the JVM), kept in a PKCS12 trust store (password "stubpass")
// that tests hand to the JDK's TLS through javax.net.ssl.trustStore (trustedByTheJdk()). Subclasses answer in handle().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class LocalHttps {
    public static final String PASSWORD = "stubpass";

    private HttpsServer server;
    private File trustStore;
    protected SSLContext sslContext;
    protected X509TrustManager trustManager;

    /** Answers one request. */
    protected abstract void handle(HttpExchange exchange) throws IOException;

    /**
     * Starts serving with the stand-ins' certificate and returns "127.0.0.1:port", the host value. All stand-ins of a
     * JVM share one certificate: the app's HTTP clients live for the whole process and keep the trust they were built
     * with, so a client that trusted one stand-in must trust the next.
     */
    public String start() throws Exception {
        trustStore = sharedTrustStore();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The certificate's store, made by keytool once per JVM (a system property names it: each sandbox loads this class anew).
     * The certificate names a push host too: the push SDK takes a server reached by its IP only if its certificate does.
     */
    private static synchronized File sharedTrustStore() throws Exception {
        String made = System.getProperty("stubs.trustStore");
        if (made != null && new File(made).isFile()) {
            return new File(made);
        }
        File store = File.createTempFile("stub-server", ".p12");
        store.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:test-push.example", "-storetype", "PKCS12",
                "-keystore", store.getAbsolutePath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        System.setProperty("stubs.trustStore", store.getAbsolutePath());
        return store;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Has the JDK's TLS, and so the app's HTTP clients, trust the stand-ins: javax.net.ssl.trustStore names their store. */
    public void trustedByTheJdk() {
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Sends body as the whole answer with the given status. */
    protected static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Reads "a=1&b=2" (a form body or a raw query; null is empty) into a map, both sides URL-decoded. */
    protected static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        if (body == null) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
