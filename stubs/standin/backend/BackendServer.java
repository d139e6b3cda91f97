/*
 * Stand-in for the app's backend. It is not the real service: it is a small in-memory server for runs and tests
 * here, with the endpoints the app calls (see ../shared/BACKEND-API.md), seeded from seed.json beside it.
 *
 * All of the app's hosts are served by this one server. The app sends a request for https://HOST/PATH?QUERY to
 * {backend.url}/HOST/PATH?QUERY (RequestManager), so the first path segment names the original host.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side of the stand-in: it parses each request and hands it to {@link Backend}.
 */
public class BackendServer {

    private final HttpServer server;
    private final Backend backend;
    private final ExecutorService executor;

    /**
     * Starts the stand-in on 127.0.0.1; port 0 takes a free port.
     */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend = new Backend("http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    /**
     * The address to put in the backend.url system property, e.g. http://127.0.0.1:8080.
     */
    public String getUrl() {
        return backend.base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Starts the stand-in and prints its URL. An optional argument gives the port.
     */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + server.getUrl() + " (set -Dbackend.url=" + server.getUrl() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = parse(exchange);
            synchronized (backend) {
                reply = backend.handle(req);
            }
        } catch (Fail fail) {
            reply = new Reply(fail.status, fail.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "{\"error\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    /**
     * Splits the request: host segment, path with repeated '/' collapsed, query, form or multipart body.
     */
    static Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        String raw = exchange.getRequestURI().getRawPath();
        String path = raw.replaceAll("/+", "/").replaceAll("^/|/$", "");
        int slash = path.indexOf('/');
        String first = slash < 0 ? path : path.substring(0, slash);
        if (first.contains(".") && !first.endsWith(".php")) {
            req.host = first;
            path = slash < 0 ? "" : path.substring(slash + 1);
        } else {
            req.host = "";
        }
        req.path = path;
        req.rawQuery = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        readPairs(req.rawQuery, req.query);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replaceAll(";.*", "").replace("\"", ""), req);
        } else if (body.length > 0) {
            readPairs(new String(body, StandardCharsets.UTF_8), req.body);
        }
        return req;
    }

    static void readPairs(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!into.containsKey(key)) {
                into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    /**
     * Decodes once. Values the app sends unencoded (a '%' that starts no escape) stay as they are.
     */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void readMultipart(byte[] body, String boundary, Req req) {
        // ISO-8859-1 keeps every byte as one char, so file parts survive the string split.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String data = part.substring(end + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            String name = field(head, "name=\"");
            if (name == null) {
                continue;
            }
            if (field(head, "filename=\"") != null) {
                String type = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                req.files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
                req.fileTypes.put(name, type);
            } else {
                req.body.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String field(String head, String marker) {
        int at = head.indexOf(marker);
        return at < 0 ? null : head.substring(at + marker.length(), head.indexOf('"', at + marker.length()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * One request: the original host, the path without it, and the parameters.
     */
    static final class Req {
        String method, host, path, rawQuery;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> body = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileTypes = new LinkedHashMap<>();

        /**
         * Body first, then query: the body's app_id is the sub-app, the query's the resource app_id.
         */
        String p(String key) {
            String value = body.get(key);
            return value != null ? value : query.get(key);
        }

        /**
         * Query first, for the fields the app pre-encodes (description, screen name, tag): the query copy is decoded once.
         */
        String text(String key) {
            String value = query.get(key);
            return value != null ? value : body.get(key);
        }

        /**
         * True if the request is "METHOD a/b/*": '*' matches any one segment.
         */
        boolean is(String pattern) {
            String[] want = pattern.split(" ", 2);
            if (!want[0].equals(method)) {
                return false;
            }
            String[] a = want[1].split("/"), b = path.split("/");
            if (a.length != b.length) {
                return false;
            }
            for (int i = 0; i < a.length; i++) {
                if (!a[i].equals("*") && !a[i].equals(b[i])) {
                    return false;
                }
            }
            return true;
        }

        String seg(int i) {
            String[] s = path.split("/");
            return i < s.length ? s[i] : "";
        }
    }

    static final class Reply {
        final int status;
        final byte[] bytes;
        final String type;

        Reply(int status, String text) {
            this(status, text.getBytes(StandardCharsets.UTF_8),
                    text.startsWith("{") || text.startsWith("[") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        }

        Reply(int status, byte[] bytes, String type) {
            this.status = status;
            this.bytes = bytes;
            this.type = type;
        }
    }

    /**
     * A refused request: its status and the body with the text the app looks for.
     */
    static final class Fail extends RuntimeException {
        final int status;
        final String body;

        Fail(int status, String body) {
            super(body, null, false, false);
            this.status = status;
            this.body = body;
        }
    }
}
