/* Stand-in for the company's servers: the one small server the tests and the start talk to, on 127.0.0.1:8080 and :8082. */
package com.belretix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The company's servers, played on this machine for the app's tests and the start. The app's
 * host names (update.example, server.example, geocode.example, routing.example) reach 127.0.0.1
 * through the hosts file stubs/hosts (-Djdk.net.hosts.file). Port 8080 serves:
 * <ul>
 *   <li>the update server: activate/{key}, flags/{key}, update/{key}?build=, download/... (the
 *       APK) and report (ACRA's crash reports, kept);</li>
 *   <li>the Mobile-Pak server under the customer's context, e.g. mobile/auth, mobile/master,
 *       mobile/receive/logon (see {@link MobilePakEndpoints});</li>
 *   <li>the geocoder: maps/api/geocode/json (see {@link GeoEndpoints}).</li>
 * </ul>
 * Port 8082 serves the routing server's route. What arrives is kept per endpoint: see
 * {@link #received(String)}.
 *
 * <p>Tests run in Robolectric's sandboxes, each with its own class loader, so this class may be
 * loaded more than once in a JVM. The sockets are bound once per JVM (the first start()); the
 * latest started instance answers (its handler is kept in a JVM-wide slot that only uses JDK
 * types).
 */
public final class StandInServer {

    /** The JVM-wide slot (a system property object) holding the handler that answers. */
    private static final String HANDLER_SLOT = "com.belretix.stubs.server.handler";
    private static final int MAIN_PORT = 8080;
    private static final int ROUTING_PORT = 8082;
    /** The bytes served as an APK download: any bytes do, the app only stores them. */
    private static final byte[] APK = "PK\u0003\u0004 stand-in Mobile-Pak package".getBytes(StandardCharsets.ISO_8859_1);

    private static StandInServer instance;

    private volatile StandInData data = StandInData.load();
    private final MobilePakEndpoints mobilePak = new MobilePakEndpoints(this);
    private final GeoEndpoints geo = new GeoEndpoints(this);
    private final Map<String, List<JsonElement>> received = new HashMap<>();
    /** An update offered by a test (offerUpdate), over the data file's; null when none. */
    private JsonObject offeredUpdate;
    /** While set, the update server answers 503, as when it is down. */
    private volatile boolean updateServerDown;

    private StandInServer() {
    }

    /**
     * Starts the stand-in, once: binds 127.0.0.1:8080 and :8082 (on the first call in the JVM) with
     * a pool of daemon threads, and returns the instance. Later calls return the same instance.
     */
    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer server = new StandInServer();
            server.takeOver();
            instance = server;
        }
        return instance;
    }

    // ---------------------------------------------------------------- for tests

    /**
     * What arrived at an endpoint, oldest first. The path is the endpoint's path without its
     * server and variable part: "activate", "flags", "update", "download", "report",
     * "maps/api/geocode/json", "route", and on the Mobile-Pak server "auth", "refresh", "master",
     * "fetch_settings", "validate_route", "receive/serialNumbers", "receive/logon",
     * "receive/confirmation"... A POST gives its body (a packet is a JSON object); a GET gives its
     * query as a JSON object ("json" parameters parsed; activate/flags/update also "customerKey").
     */
    public synchronized List<JsonElement> received(String path) {
        String key = path.startsWith("/") ? path.substring(1) : path;
        return new ArrayList<>(received.getOrDefault(key, List.of()));
    }

    /** Forgets what arrived and restores the data file's data (queued stops, messages, switches). */
    public synchronized void reset() {
        received.clear();
        data = StandInData.load();
        offeredUpdate = null;
        updateServerDown = false;
        mobilePak.reset();
    }

    /**
     * The server adds a stop to a route: the route's next "laterStops" stop of the data file goes
     * out (ADD) in the reply to the next packet of that route's session, as a dispatcher adding
     * work does. Returns the stop's service name.
     */
    public String addStop(String route) {
        return mobilePak.queueLaterStop(route, false);
    }

    /**
     * As {@link #addStop(String)}, but through the more-data round trip: the next packet of the
     * route's session is answered 0004 (more data), the app sends MOR, and the reply to MOR
     * carries the stop.
     */
    public String addStopWithMoreData(String route) {
        return mobilePak.queueLaterStop(route, true);
    }

    /** The dispatcher's message (MDN) that goes out in the reply to the next packet (or log-on). */
    public void queueMessage(String text) {
        mobilePak.queueMessage(text);
    }

    /** While on, every packet (receive/...) is answered 4444, the server's maintenance code. */
    public void maintenance(boolean on) {
        mobilePak.maintenance(on);
    }

    /**
     * The next packet of this type (e.g. "CON") is answered with a reply cut short, which is not
     * JSON, as when the connection drops in the middle of the answer.
     */
    public void cutNextReply(String type) {
        mobilePak.cutNextReply(type);
    }

    /** While on, the update server (activate, flags, update) is down: it answers 503. */
    public void updateServerDown(boolean down) {
        updateServerDown = down;
    }

    /** The update server offers this build (file MobilePak_v{major.minor.patch}-release.apk). */
    public synchronized void offerUpdate(int build, boolean required) {
        JsonObject update = new JsonObject();
        update.addProperty("build", build);
        update.addProperty("filename", String.format("MobilePak_v%d.%d.%02d-release.apk", build / 1000, build / 100 % 10, build % 100));
        update.addProperty("required", required);
        offeredUpdate = update;
    }

    // ---------------------------------------------------------------- serving

    StandInData data() {
        return data;
    }

    /** Binds the ports if no sandbox did yet, then makes this instance the one that answers. */
    @SuppressWarnings("unchecked")
    private void takeOver() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            AtomicReference<HttpHandler> slot = (AtomicReference<HttpHandler>) properties.get(HANDLER_SLOT);
            if (slot == null) {
                slot = new AtomicReference<>();
                bind(slot);
                properties.put(HANDLER_SLOT, slot);
            }
            slot.set(this::handle);
        }
    }

    /**
     * Binds both ports. The servers are started from a daemon thread so that their dispatcher
     * threads are daemons too and never keep the JVM alive.
     */
    private static void bind(AtomicReference<HttpHandler> slot) {
        ExecutorService pool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        List<HttpServer> servers = new ArrayList<>();
        try {
            for (int port : new int[] {MAIN_PORT, ROUTING_PORT}) {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
                server.createContext("/", exchange -> slot.get().handle(exchange));
                server.setExecutor(pool);
                servers.add(server);
            }
        } catch (IOException e) {
            servers.forEach(server -> server.stop(0));
            throw new IllegalStateException("The stand-in server cannot bind 127.0.0.1:" + MAIN_PORT + "/" + ROUTING_PORT, e);
        }
        Thread starter = new Thread(() -> servers.forEach(HttpServer::start), "stand-in-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Answers one exchange; a fault in the stand-in answers 500 with its stack trace. */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            Http http = Http.read(exchange);
            if (exchange.getLocalAddress().getPort() == ROUTING_PORT) {
                serveRouting(http);
            } else {
                serveMain(http);
            }
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            try {
                byte[] bytes = trace.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, bytes.length);
                exchange.getResponseBody().write(bytes);
            } catch (IOException | RuntimeException alreadyAnswered) {
                // The reply had started; the client sees a cut reply.
            }
        } finally {
            exchange.close();
        }
    }

    private void serveRouting(Http http) throws IOException {
        if (http.path.equals("route") && http.method.equals("GET")) {
            record("route", http.queryJson());
            geo.route(http);
        } else {
            http.json(404, "{\"message\":\"Not found\"}");
        }
    }

    private void serveMain(Http http) throws IOException {
        String[] parts = http.path.split("/", 2);
        String first = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        switch (first) {
            case "activate":
            case "flags":
            case "update":
                if (!http.method.equals("GET")) {
                    http.json(405, "{}");
                    return;
                }
                if (updateServerDown) {
                    http.json(503, "{}");
                    return;
                }
                JsonObject query = http.queryJson();
                query.addProperty("customerKey", rest);
                record(first, query);
                serveUpdateServer(http, first, rest);
                return;
            case "download":
                record("download", http.queryJson());
                http.send(200, "application/vnd.android.package-archive", APK);
                return;
            case "report":
                JsonElement report = http.json();
                record("report", report == null ? new JsonObject() : report);
                http.send(200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            case "maps":
                if (http.path.equals("maps/api/geocode/json")) {
                    record(http.path, http.queryJson());
                    geo.geocode(http);
                    return;
                }
                break;
            default:
                JsonObject customer = data.customerByContext(first);
                if (customer != null && !rest.isEmpty()) {
                    JsonElement body = http.method.equals("GET") ? http.queryJson() : http.json();
                    record(rest, body == null ? new JsonObject() : body);
                    mobilePak.serve(http, rest, customer);
                    return;
                }
        }
        http.json(404, "{\"Error\":\"No such path: /" + http.path + "\"}");
    }

    /**
     * activate/{key}: {"cust", "server", "context"} for a known key, an empty reply for another.
     * flags/{key}: the customer's feature flags ([] for an unknown key). update/{key}?build=: the
     * update ({"version", "filename", "required"}) when a newer build than the one asked is
     * offered, else an empty reply.
     */
    private void serveUpdateServer(Http http, String what, String key) throws IOException {
        JsonObject customer = data.customer(key);
        switch (what) {
            case "activate":
                if (customer == null) {
                    http.empty();
                } else {
                    JsonObject info = new JsonObject();
                    info.addProperty("cust", customer.get("cust").getAsString());
                    info.addProperty("server", customer.get("server").getAsString());
                    info.addProperty("context", customer.get("context").getAsString());
                    http.json(200, info);
                }
                return;
            case "flags":
                http.json(200, customer == null ? new JsonArray() : customer.getAsJsonArray("flags"));
                return;
            default:
                JsonObject update;
                synchronized (this) {
                    update = offeredUpdate != null ? offeredUpdate : customer == null ? null : customer.getAsJsonObject("update");
                }
                int asked;
                try {
                    asked = Integer.parseInt(http.param("build") == null ? "0" : http.param("build").trim());
                } catch (NumberFormatException e) {
                    asked = 0;
                }
                if (customer == null || update == null || update.get("build").getAsInt() <= asked) {
                    http.empty();
                } else {
                    JsonObject info = new JsonObject();
                    info.addProperty("version", update.get("build").getAsInt());
                    info.addProperty("filename", update.get("filename").getAsString());
                    info.addProperty("required", update.get("required").getAsBoolean());
                    http.json(200, info);
                }
        }
    }

    private synchronized void record(String path, JsonElement what) {
        received.computeIfAbsent(path, key -> new ArrayList<>()).add(what);
    }
}
