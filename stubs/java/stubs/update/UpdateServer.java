// Stand-in for the update server (*.update-host.example) and its CDN, on 127.0.0.1 over HTTPS (stubs.LocalHttps) with a
// self-signed certificate made by the JDK's keytool. UpdateManager.setHost points the app at it; the app's own client
// trusts the certificate through the JVM's trust store (stubs.LocalHttps).
//   GET  /api/check/<appId>/check4update?timestamp&sourceVersion&n&...  -> code 0 and the newer version, 1 none, 3 bad sign
//   GET  /api/check/<appId>/forcedUpdateCheck                           -> code 0, data: whether the version is forced
//   GET  /cfg/<version>.xml                                              -> <update version><apk url hash="{md5}..."/></update>
//   GET  /apk/<name>                                                     -> the package, with Range (206) support
//   POST /api/result/<appId>/report                                     -> recorded in reports()
package stubs.update;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.LocalHttps;

public class UpdateServer extends LocalHttps {
    private final String appId;
    private final String appKey;
    private final String version;
    private final byte[] apk;
    private final boolean force;
    private final List<String> reports = new ArrayList<>();
    private String host;

    public UpdateServer(String appId, String appKey, String version, byte[] apk, boolean force) {
        this.appId = appId;
        this.appKey = appKey;
        this.version = version;
        this.apk = apk;
        this.force = force;
    }

    /** Starts on a free port of 127.0.0.1 and returns "127.0.0.1:port", the value for UpdateManager.setHost. */
    @Override
    public String start() throws Exception {
        host = super.start();
        return host;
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

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        try {
            if (path.equals("/api/check/" + appId + "/check4update")) {
                String sign = md5(("appid=" + appId + "&timestamp=" + q.get("timestamp") + "&k=" + appKey).getBytes(StandardCharsets.UTF_8));
                if (!sign.equals(q.get("n"))) {
                    send(ex, 200, "{\"code\":3,\"msg\":\"bad sign\"}");
                } else if (compare(q.getOrDefault("sourceVersion", ""), version) >= 0) {
                    send(ex, 200, "{\"code\":1,\"msg\":\"no update\"}");
                } else {
                    send(ex, 200, "{\"code\":0,\"data\":{\"ruleId\":7,\"targetVersion\":\"" + version + "\",\"isForce\":" + force
                            + ",\"description\":\"new version " + version + "\",\"urlMode\":0,\"cdnList\":[\"" + host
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
        reply(ex, code, null, body);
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
