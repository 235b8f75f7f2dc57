// Stands in for the app's backend (the server behind network.ApiUrls), which can't be had here.
//
// How it is started (by the start command or a test, in the same JVM as the app):
//
//     StandInServer server = StandInServer.start(new File("stubs/server-data.json"));
//     ApiUrls.hostUrls = new String[]{server.baseUrl()};
//     ApiUrls.apiUrl = server.baseUrl() + ApiUrls.apiPath;
//     ... run the app ...
//     server.stop();
//
// start() binds 127.0.0.1 at a free port and returns at once; baseUrl() is "http://127.0.0.1:PORT".
// The data file (see stubs/server-data.json) is read into memory once; write requests change that
// in-memory copy only, the file stays as it is.
package com.quavizo.btgame.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavizo.btgame.network.ApiUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small HTTP server that answers the app's requests from an in-memory store.
 * <ul>
 * <li>GET /ok.txt answers {"state":1}: the splash and node settings probe each host with it.</li>
 * <li>POST {@link ApiUrls#apiPath} + endpoint answers every endpoint in {@link ApiUrls}: the body
 * is a url-encoded form (UTF-8), or multipart for {@link ApiUrls#UPLOAD}. The answer is the app's
 * envelope {"state", "msg", "data"} (model.BaseBean) computed from the store and the request.</li>
 * <li>GET /files/NAME serves a picture uploaded through {@link ApiUrls#UPLOAD} (the new portrait's
 * address points there).</li>
 * </ul>
 * Requests are handled one at a time, so the handlers need no locking.
 */
public class StandInServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Answer of an endpoint that no handler knows. */
    static final String UNKNOWN_ENDPOINT = "unknown endpoint";

    private final HttpServer http;
    private final Store store;
    private final String apiPath;
    private final List<Handler> handlers;

    private StandInServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.apiPath = ApiUrls.apiPath;
        this.handlers = Arrays.asList(
                new AccountHandler(store),
                new HomeHandler(store),
                new GameListHandler(store),
                new GameDetailHandler(store),
                new PaymentHandler(store),
                new WelfareHandler(store),
                new UserCentreHandler(store),
                new ServiceHandler(store),
                new TaskHandler(store),
                new MoneyHandler(store),
                new ScreenHandler(store));
    }

    /** Starts a server on 127.0.0.1 at a free port with the store read from {@code dataJson}. */
    public static StandInServer start(File dataJson) throws IOException {
        InputStream in = new FileInputStream(dataJson);
        try {
            return start(in);
        } finally {
            in.close();
        }
    }

    /**
     * Starts a server on 127.0.0.1 at a free port with the store read from {@code dataJson}
     * (UTF-8 JSON; the stream is not closed).
     */
    public static StandInServer start(InputStream dataJson) throws IOException {
        JsonObject root = new JsonParser().parse(new InputStreamReader(dataJson, UTF_8))
                .getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Store store = new Store(root, "http://127.0.0.1:" + http.getAddress().getPort());
        final StandInServer server = new StandInServer(http, store);
        http.createContext("/", exchange -> server.serve(exchange));
        http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT", the host to put in ApiUrls. */
    public String baseUrl() {
        return store.baseUrl;
    }

    /**
     * The last verification code "sent" by SMS to {@code mobile} (null when none is pending). No
     * SMS leaves this server: the code is also printed on standard output when it is made.
     */
    public String sentCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    /** Stops the server at once. */
    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && "/ok.txt".equals(path)) {
                JsonObject ok = new JsonObject();
                ok.addProperty("state", 1);
                send(exchange, 200, "application/json; charset=utf-8", ok.toString().getBytes(UTF_8));
            } else if ("GET".equals(method) && path.startsWith("/files/")) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring("/files/".length()));
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
            } else if ("POST".equals(method) && path.startsWith(apiPath)) {
                String endpoint = path.substring(apiPath.length());
                JsonObject answer = answer(endpoint, exchange);
                send(exchange, 200, "application/json; charset=utf-8",
                        answer.toString().getBytes(UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Reads the request and hands it to the handler of its endpoint; returns the envelope. */
    private JsonObject answer(String endpoint, HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, params);
        }
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            Multipart.parse(body, contentType, params, files);
        } else {
            parseForm(new String(body, UTF_8), params);
        }

        synchronized (store) {
            Request request = new Request(endpoint, params, files, store.loggedIn(params));
            try {
                for (Handler handler : handlers) {
                    JsonElement data = handler.handle(endpoint, request);
                    if (data != Handler.NOT_MINE) {
                        return envelope("ok", "成功", data == null ? JsonNull.INSTANCE : data);
                    }
                }
                return envelope("err", UNKNOWN_ENDPOINT, JsonNull.INSTANCE);
            } catch (Refusal refusal) {
                return envelope(refusal.state, refusal.getMessage(), JsonNull.INSTANCE);
            }
        }
    }

    private static JsonObject envelope(String state, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    /** Adds the pairs of a url-encoded form ("a=1&b=%E4%B8%AD") to {@code params}. */
    private static void parseForm(String form, Map<String, String> params)
            throws UnsupportedEncodingException {
        if (form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
