// Stand-in for the push server and the Umeng push channel's server behind it, on 127.0.0.1 over plain HTTP
// (stubs.LocalHttp): a device registers (/register) and gets a device token, which the server records; send() queues a
// custom message for a token, as the push server hands it to the channel; the device pulls its messages (/pull).
// The Umeng channel stand-in (com.yy.pushsvc.RegisterUpush) finds it by the system property stubs.umeng.server.
// Its report face (startReports(), HTTPS as the push SDK calls it, the host for PushHostCreator.setReportHost) takes
// the SDK's token binds (/push/ReportThirdToken): it records each channel's token and answers the types it bound.
package stubs.push;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.LocalHttp;
import stubs.LocalHttps;

public class PushServer extends LocalHttp {
    private final Map<String, List<JSONObject>> devices = new LinkedHashMap<>();
    private final Map<Integer, String> bound = new LinkedHashMap<>();
    private long nextMsgId = 1;
    private final LocalHttps reports = new LocalHttps() {
        @Override
        protected void handle(HttpExchange exchange) throws IOException {
            PushServer.this.handle(exchange);
        }
    };

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String answer;
        synchronized (devices) {
            if (path.equals("/register")) {
                answer = UUID.randomUUID().toString();
                devices.put(answer, new ArrayList<>());
                devices.notifyAll();
            } else if (path.equals("/pull") && query != null && devices.containsKey(query.replace("token=", ""))) {
                List<JSONObject> queued = devices.get(query.replace("token=", ""));
                answer = new JSONArray(queued).toString();
                queued.clear();
            } else if (path.equals("/push/ReportThirdToken")) {
                try {
                    answer = bind(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                devices.notifyAll();
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The token of the first device to register, waiting up to timeoutMs for one; null if none did. */
    public String awaitDevice(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (devices) {
            while (devices.isEmpty() && System.currentTimeMillis() < end) {
                devices.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return devices.isEmpty() ? null : devices.keySet().iterator().next();
        }
    }

    /** Records the report's tokens by type; the answer names the types bound and the device's push token id. */
    private String bind(JSONObject report) throws JSONException {
        JSONArray tokens = report.optJSONArray("thirdToken");
        JSONArray types = new JSONArray();
        for (int i = 0; tokens != null && i < tokens.length(); i++) {
            JSONObject token = tokens.getJSONObject(i);
            bound.put(token.getInt("type"), token.getString("token"));
            types.put(new JSONObject().put("type", token.getInt("type")));
        }
        String tokenId = report.optString("tokenID");
        return new JSONObject().put("resCode", 200).put("thirdToken", types)
                .put("tokenID", tokenId.isEmpty() ? UUID.randomUUID().toString() : tokenId).toString();
    }

    /** Starts the report face; returns its host value, "127.0.0.1:port". */
    public String startReports() throws Exception {
        return reports.start();
    }

    /** Has the JDK's TLS, and so the push SDK's HTTP clients, trust the report face. */
    public void trustedByTheJdk() {
        reports.trustedByTheJdk();
    }

    /** The token bound for a channel type (the push SDK's code: 1 Xiaomi, 2 Huawei, 64 vivo, 89 Honor, ...), waiting up to timeoutMs for one. */
    public String awaitBound(int type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (devices) {
            while (!bound.containsKey(type) && System.currentTimeMillis() < end) {
                devices.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return bound.get(type);
        }
    }

    /** Queues a custom message with this payload for the device of token; returns its message id. */
    public long send(String token, String payload) throws Exception {
        synchronized (devices) {
            long msgId = nextMsgId++;
            JSONObject custom = new JSONObject().put("msgid", msgId).put("pushid", msgId).put("payload", payload);
            devices.get(token).add(new JSONObject().put("display_type", "custom").put("body", new JSONObject().put("custom", custom)));
            return msgId;
        }
    }
}
