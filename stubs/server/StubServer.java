package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's web backend (the e-commerce API, the store, the downloads and the web
 * pages): a small JDK HTTP server that keeps accounts in memory and serves the catalogue of
 * stubs/server/data. Run it with {@code StubServer.start(port)} or {@code main [port]}; test code
 * drives its state through the /stub/ admin requests (see {@link Accounts#admin}).
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String API = "/epaper/e-commerce/api_v3/";
    static final String STORE = "/epaper/mobimax/";
    static final String DOWNLOAD = STORE + "download/";

    private final Catalogue catalogue;
    private final Accounts accounts;

    private StubServer(File dataDir) throws IOException {
        catalogue = new Catalogue(dataDir);
        accounts = new Accounts(catalogue, dataDir);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start("127.0.0.1", port);
        System.out.println("Stand-in backend on http://127.0.0.1:" + port + "/");
        Thread.sleep(Long.MAX_VALUE);
    }

    /**
     * Starts the server on host:port once per JVM, on a daemon thread (it does not keep the JVM
     * alive). A port that is already bound (by an earlier call, possibly from another class
     * loader) is taken to be this server.
     */
    public static void start(String host, int port) throws IOException {
        String key = "stubserver." + host + ":" + port;
        synchronized (System.getProperties()) {
            if (System.getProperty(key) != null) return;
            StubServer server = new StubServer(new File(System.getProperty("stubserver.data", "stubs/server/data")));
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 50);
                http.createContext("/", server::handle);
                // the dispatcher thread takes the daemon flag of the thread that starts it
                Thread starter = new Thread(http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (BindException e) {
                // already served
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            System.setProperty(key, "started");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Req req = new Req(exchange);
            accounts.sessionHeaders(req);
            if (!accounts.handle(req) && !catalogue.handle(req, accounts)) req.status(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    /** One request: its path (doubled slashes folded), its query and form parameters, and the replies. */
    static final class Req {

        final HttpExchange exchange;
        final String path;
        final Map<String, String> params = new HashMap<>();

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
            parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }

        private void parse(String query) throws IOException {
            if (query == null) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** The parameter, "" when absent. */
        String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** This server's own address, as the client reached it, ending with "/". */
        String base() {
            return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        }

        void json(Object body) throws IOException {
            status(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        void html(String title, String body) throws IOException {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + body + "</body></html>";
            status(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        void redirect(String url) throws IOException {
            exchange.getResponseHeaders().set("Location", url);
            exchange.sendResponseHeaders(302, -1);
        }

        void status(int code, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
