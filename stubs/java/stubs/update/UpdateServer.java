// Stand-in for the update server (*.update-host.example) and its CDN, on 127.0.0.1 over HTTPS with a
// self-signed certificate made by the JDK's keytool. UpdateManager.setHost points the app at it, and
// UpdateManager.setHttpClient hands in a client that trusts the certificate (see client()).
//   GET  /api/check/<appId>/check4update?timestamp&sourceVersion&n&...  -> code 0 and the newer version, 1 none, 3 bad sign
//   GET  /api/check/<appId>/forcedUpdateCheck                           -> code 0, data: whether the version is forced
//   GET  /cfg/<version>.xml                                              -> <update version><apk url hash="{md5}..."/></update>
//   GET  /apk/<name>                                                     -> the package, with Range (206) support
//   POST /api/result/<appId>/report                                     -> recorded in reports()
package stubs.update;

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
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class UpdateServer {
    private static final char[] PASSWORD = "stubpass".toCharArray();

    private final String appId;
    private final String appKey;
    private final String version;
    private final byte[] apk;
    private final boolean force;
    private final List<String> reports = new ArrayList<>();
    private HttpsServer server;
    private SSLContext sslContext;
    private X509TrustManager trustManager;

    public UpdateServer(String appId, String appKey, String version, byte[] apk, boolean force) {
        this.appId = appId;
        this.appKey = appKey;
        this.version = version;
        this.apk = apk;
        this.force = force;
    }

    /** Starts on a free port of 127.0.0.1 and returns "127.0.0.1:port", the value for UpdateManager.setHost. */
    public String start() throws Exception {
        KeyStore keyStore = makeKeyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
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
        return host();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A client that trusts this server's certificate. */
    public OkHttpClient client() {
        return new OkHttpClient.Builder().sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
    }

    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private KeyStore makeKeyStore() throws Exception {
        File dir = Files.createTempDirectory("updatestub").toFile();
        File file = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASSWORD);
        }
        return ks;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            if (path.equals("/api/check/" + appId + "/check4update")) {
                String sign = md5(("appid=" + appId + "&timestamp=" + q.get("timestamp") + "&k=" + appKey).getBytes(StandardCharsets.UTF_8));
                if (!sign.equals(q.get("n"))) {
                    send(ex, 200, "{\"code\":3,\"msg\":\"bad sign\"}");
                } else if (compare(q.getOrDefault("sourceVersion", ""), version) >= 0) {
                    send(ex, 200, "{\"code\":1,\"msg\":\"no update\"}");
                } else {
                    send(ex, 200, "{\"code\":0,\"data\":{\"ruleId\":7,\"targetVersion\":\"" + version + "\",\"isForce\":" + force
                            + ",\"description\":\"new version " + version + "\",\"urlMode\":0,\"cdnList\":[\"" + host()
                            + "\"],\"configPath\":\"/cfg/" + version + ".xml\"}}");
                }
            } else if (path.equals("/api/check/" + appId + "/forcedUpdateCheck")) {
                send(ex, 200, "{\"code\":0,\"data\":" + force + "}");
            } else if (path.equals("/cfg/" + version + ".xml")) {
                send(ex, 200, "<update version=\"" + version + "\"><apk url=\"/apk/app-" + version + ".apk\" hash=\"{md5}"
                        + md5(apk) + "\"/></update>");
            } else if (path.equals("/apk/app-" + version + ".apk")) {
                sendApk(ex);
            } else if (path.equals("/api/result/" + appId + "/report")) {
                synchronized (this) {
                    reports.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                }
                send(ex, 200, "{\"code\":0}");
            } else {
                send(ex, 404, "{\"code\":404}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"code\":500}");
        }
    }

    private void sendApk(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0]);
        }
        if (from >= apk.length) {
            ex.sendResponseHeaders(416, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(apk, from, apk.length - from);
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Compares dotted versions by their numbers: "3.10.0" is after "3.9.1". */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? num(x[i]) : 0;
            int n = i < y.length ? num(y[i]) : 0;
            if (m != n) {
                return Integer.compare(m, n);
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
