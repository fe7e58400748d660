// Stand-in for the push server and the Umeng push channel's server behind it, on 127.0.0.1 over plain HTTP
// (stubs.LocalHttp): a device registers (/register) and gets a device token, which the server records; send() queues a
// custom message for a token, as the push server hands it to the channel; the device pulls its messages (/pull).
// The Umeng channel stand-in (com.yy.pushsvc.RegisterUpush) finds it by the system property stubs.umeng.server.
package stubs.push;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.LocalHttp;

public class PushServer extends LocalHttp {
    private final Map<String, List<JSONObject>> devices = new LinkedHashMap<>();
    private long nextMsgId = 1;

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
