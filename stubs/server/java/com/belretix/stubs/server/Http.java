/* Stand-in for the company's servers: the small HTTP helpers the stand-in's endpoints share (query, body, replies). */
package com.belretix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the endpoints see it: method, path, query parameters and body, and the ways to
 * answer it. Replies are always complete (fixed length), so the app's OkHttp reads them at once.
 */
final class Http {

    final HttpExchange exchange;
    final String method;
    /** The path without the leading "/", e.g. "mobile/receive/logon". */
    final String path;
    /** The query parameters in order; a name given twice (routing's "point") keeps both values. */
    final Map<String, List<String>> query;
    final byte[] body;

    private Http(HttpExchange exchange, byte[] body) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        String raw = exchange.getRequestURI().getPath();
        this.path = raw.startsWith("/") ? raw.substring(1) : raw;
        this.query = parseQuery(exchange.getRequestURI().getRawQuery());
        this.body = body;
    }

    /** Reads the whole request (the body is small: a packet or a crash report). */
    static Http read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new Http(exchange, in.readAllBytes());
        }
    }

    /** The first value of a query parameter, or null. */
    String param(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The body as text (UTF-8). */
    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON: an object for a packet, a string when it is not JSON, null when empty. */
    JsonElement json() {
        String text = text().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException notJson) {
            return new JsonPrimitive(text);
        }
    }

    /**
     * The query as a JSON object, one member per parameter (an array for a repeated one). A value
     * that is itself JSON (the "json" parameter of master and validate_route) is kept parsed.
     */
    JsonObject queryJson() {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, List<String>> entry : query.entrySet()) {
            if (entry.getValue().size() == 1) {
                out.add(entry.getKey(), valueJson(entry.getValue().get(0)));
            } else {
                JsonArray values = new JsonArray();
                entry.getValue().forEach(value -> values.add(valueJson(value)));
                out.add(entry.getKey(), values);
            }
        }
        return out;
    }

    /** A request header, or null. */
    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Answers with JSON text and the given status. */
    void json(int status, String json) throws IOException {
        send(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with a JSON element and the given status. */
    void json(int status, JsonElement json) throws IOException {
        json(status, json.toString());
    }

    /** Answers 200 with no body at all (the update server's "nothing for you"). */
    void empty() throws IOException {
        exchange.sendResponseHeaders(200, -1);
    }

    /** Answers with bytes of the given type. */
    void send(int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (bytes.length == 0) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonElement valueJson(String value) {
        String trimmed = value.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                return JsonParser.parseString(trimmed);
            } catch (RuntimeException notJson) {
                // kept as text below
            }
        }
        return new JsonPrimitive(value);
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        }
        return out;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
