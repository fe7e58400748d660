// Base of the plain-HTTP stand-in servers of stubs/: an HTTP server on a free port of 127.0.0.1. Subclasses answer in
// handle().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public abstract class LocalHttp {
    private HttpServer server;

    /** Answers one request. */
    protected abstract void handle(HttpExchange exchange) throws IOException;

    /** Starts serving and returns the base URL, "http://127.0.0.1:port". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }
}
