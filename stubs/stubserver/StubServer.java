/*
 * Stand-in for the app's remote servers (the more-apps list and the idea images), which are not
 * reachable here. It serves the files of a data folder (stubs/server-data) over HTTP on this
 * machine, for GET and POST alike; the app's settings point its URLs at it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class StubServer implements HttpHandler {

    private final File root;
    private final HttpServer server;

    private StubServer(File root, HttpServer server) {
        this.root = root;
        this.server = server;
    }

    /** Starts serving dataDir on a free loopback port. */
    public static StubServer start(File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StubServer stub = new StubServer(dataDir.getCanonicalFile(), server);
        server.createContext("/", stub);
        server.start();
        return stub;
    }

    /** The server's address, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream body = exchange.getRequestBody();
        while (body.read() != -1) {
            // The request body (a POST's form) is read and ignored.
        }
        String path = URI.create(exchange.getRequestURI().getRawPath()).getPath();
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = contentType(file.getName());
        if (type.equals("application/json")) {
            // Links inside the lists are written against "{base}", this server's own address.
            data = new String(data, "UTF-8").replace("{base}", baseUrl()).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        return "application/json";
    }
}
