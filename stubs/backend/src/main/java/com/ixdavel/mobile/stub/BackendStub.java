// Stand-in for the backend REST API that can't be had: a JDK HTTP server over an in-memory store (see Api).
package com.ixdavel.mobile.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves HTTP on the loopback address through the JDK HttpServer, using a cached pool of daemon
 * threads, with the Api built from the bundled backend-data.json resource. Each request goes to
 * handle, which strips the BASE prefix (other paths get 404) and fills a Req with query fields,
 * lowercased headers, and either urlencoded form fields or a parsed JSON body. It then writes the
 * Res from Api.route as JSON, and any RuntimeException becomes a 400. Port 0 binds a free port,
 * which port() reports.
 */
public final class BackendStub {
    public static final String BASE = "/V2/public/";
    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final ExecutorService pool;
    private final Api api;

    private BackendStub(int port) throws IOException {
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend-data.json")) {
            api = new Api(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port) throws IOException { return new BackendStub(port); }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + BASE; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BackendStub listening on " + stub.baseUrl());
    }

    /** One request as the handlers see it: path below BASE, query and form fields, JSON body, headers. */
    static final class Req {
        String method, path, body;
        final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>(), headers = new LinkedHashMap<>();
        JsonElement json;
        String[] g = new String[0];

        String param(String k) { String v = query.get(k); return v != null && !v.isEmpty() ? v : form.getOrDefault(k, v); }

        String header(String k) { return headers.get(k.toLowerCase()); }
    }

    /** A reply: status, JSON body and response headers. */
    static final class Res {
        final int status; final Object body; final Map<String, String> headers = new LinkedHashMap<>();
        Res(int status, Object body) { this.status = status; this.body = body; }
        Res header(String k, String v) { headers.put(k, v); return this; }
    }

    private void handle(HttpExchange ex) throws IOException {
        String rawPath = ex.getRequestURI().getRawPath(), rawQuery = ex.getRequestURI().getRawQuery();
        System.out.println("STUB " + ex.getRequestMethod() + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery));
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
            r.path = path.startsWith(BASE) ? path.substring(BASE.length()) : path.equals(BASE.substring(0, BASE.length() - 1)) ? "" : null;
            parseForm(rawQuery, r.query);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                if (!h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(r.header("content-type"));
            if (type.contains("x-www-form-urlencoded")) parseForm(r.body, r.form);
            else if (!r.body.isBlank()) r.json = JsonParser.parseString(r.body);
            res = r.path == null ? Api.err(404, "Not found") : api.route(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Api.err(400, e.getMessage() == null ? "Bad request" : e.getMessage());
        }
        byte[] out = GSON.toJson(res.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(res.status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }
}
