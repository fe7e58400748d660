// Stand-in for the statistics collector (stats.example/c.gif): an HTTP server on 127.0.0.1 that records the
// fields of each report it is sent. HiidoSDK.Options (serverMode 0, testServer = url()) points the app at it.
package stubs.stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StatsCollector {
    private final HttpServer server;
    private final List<Map<String, String>> reports = new ArrayList<>();

    public StatsCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (reports) {
                reports.add(parse(query == null ? "" : query));
                reports.notifyAll();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/c.gif";
    }

    /** The reports received so far; waits up to timeoutMs for at least count of them. */
    public List<Map<String, String>> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        synchronized (reports) {
            while (reports.size() < count && System.nanoTime() < end) {
                reports.wait(Math.max(1, TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime())));
            }
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
