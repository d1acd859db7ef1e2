/*
 * Stand-in for the app's servers (its API hosts, the update service, the task pages and the ad
 * exchange), which can't be had here. A small HTTP server on 127.0.0.1 that the JVM's proxy
 * setting (http.proxyHost/http.proxyPort, honoured by okhttp and java.net) points every plain-HTTP
 * request at (the app's ApiClient sends its https requests as http while that setting points at
 * this machine); it answers by host and path from the routes each area registers: the app's API
 * (AppServer), the task pages (TaskPages) and the ad exchange (AdExchange). start() runs it
 * in-process; main(port) alone.
 */
package cn.draromex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** One request as the route sees it: host, path, query and form parameters, body. */
    public static class Call {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        public final Map<String, List<String>> headers;

        Call(String method, String host, String path, Map<String, String> params, byte[] body,
             Map<String, List<String>> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.body = body;
            this.headers = headers;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** What a route answers. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Reply answer(Call call) throws IOException;
    }

    private static StandInServer running;

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        AdExchange.register(this);
        AppServer.register(this);
        TaskPages.register(this);
        server.start();
    }

    /** Starts the stand-in alone on the given port (default 8080), e.g. for a device or emulator. */
    public static void main(String[] args) throws IOException {
        StandInServer alone = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in on 127.0.0.1:" + alone.port()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + alone.port());
    }

    /**
     * Starts the stand-in once per class loader and points the JVM's HTTP proxy setting at it, on
     * every call: tests in another Robolectric sandbox (another class loader, e.g. another
     * graphics mode) have their own instance and may have pointed the setting at theirs.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        System.setProperty("http.nonProxyHosts", "");
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Registers a route for a path on any host ("*") or on one host; a later one wins. A path
     * ending in "/*" takes every path under it that has no route of its own.
     */
    public synchronized void route(String host, String path, Route route) {
        routes.put(host + path, route);
    }

    /** The requests so far (a copy: the server's threads keep adding while a test looks). */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    public void clearCalls() {
        calls.clear();
    }

    /** The path's own route, else the route of the nearest folder above it ("/a/*" for "/a/b/c"). */
    private synchronized Route find(String host, String path) {
        String key = path;
        for (int slash = path.lastIndexOf('/'); key != null; slash = path.lastIndexOf('/', slash - 1)) {
            Route route = routes.containsKey(host + key) ? routes.get(host + key) : routes.get("*" + key);
            if (route != null) {
                return route;
            }
            key = slash < 0 ? null : path.substring(0, slash + 1) + "*";
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        byte[] body = read(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        parse(uri.getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        Call call = new Call(exchange.getRequestMethod(), host, uri.getPath(), params, body, exchange.getRequestHeaders());
        calls.add(call);
        Route route = find(host, uri.getPath());
        Reply reply = route != null ? route.answer(call)
                : new Reply(404, "text/plain", ("no stand-in for " + host + uri.getPath()).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
