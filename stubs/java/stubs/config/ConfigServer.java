// Stand-in for the two remote config centers on 127.0.0.1 over plain HTTP: the unified config center (the host of
// DomainFactory's PUBLESS_SDK setting) and the business material config center (its MATERIAL setting). It serves
// what was put into it, as the centers' consoles would publish it.
//   GET /configs/mob?bssCode=..            -> {result: 0, bssCode, bssVersion, configs: {key: text}}; result 1 for an unknown bssCode
//   GET /queryAll/data/mycfg                -> {code: 0, data: {name: the JSON value published under name}}
package stubs.config;

import stubs.LocalHttp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServer extends LocalHttp {
    private final Map<String, JsonObject> configsByBss = new ConcurrentHashMap<>();
    private final JsonObject material = new JsonObject();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Publishes a key of the unified center under a business code. */
    public synchronized void publish(String bssCode, String key, String value) {
        configsByBss.computeIfAbsent(bssCode, b -> new JsonObject()).addProperty(key, value);
    }

    /** Publishes a material config entry (any JSON) under its name. */
    public synchronized void publishMaterial(String name, String json) {
        material.add(name, JsonParser.parseString(json));
    }

    /** The paths (with their business code, if any) asked for so far. */
    public List<String> requests() {
        return requests;
    }

    private static String queryParam(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        int status = 200;
        if (path.equals("/configs/mob")) {
            String bss = queryParam(exchange, "bssCode");
            if (bss == null) {
                bss = exchange.getRequestHeaders().getFirst("bssCode");
            }
            requests.add(path + " " + bss);
            JsonObject configs = bss == null ? null : configsByBss.get(bss);
            answer.addProperty("result", configs == null ? 1 : 0);
            answer.addProperty("bssCode", bss);
            answer.addProperty("bssVersion", configs == null ? 0 : configs.size());
            answer.add("configs", configs == null ? new JsonObject() : configs.deepCopy());
        } else if (path.equals("/queryAll/data/mycfg")) {
            requests.add(path);
            answer.addProperty("code", 0);
            answer.addProperty("message", "");
            answer.add("data", material.deepCopy());
        } else {
            status = 404;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
