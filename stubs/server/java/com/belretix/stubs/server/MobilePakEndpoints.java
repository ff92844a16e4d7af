/* Stand-in for the company's servers: the Mobile-Pak server (auth, refresh, master, settings, route, packets). */
package com.belretix.stubs.server;

import com.belretix.stubs.server.StandInData.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Mobile-Pak server under a customer's context (http://server.example:8080/mobile/): the
 * paths of the app's MobilePakService. Replies are those the app's MobilePakServiceResponse reads:
 * {"result": "0000", "data": [records]} for master data and packets, {"status": "0", "data":
 * template} for settings, {"serialNumbers": [...]} for the serial search and {"token": ...} plus
 * the refreshToken cookie for auth and refresh. Every path but auth and refresh wants an access
 * token this server gave ("Authorization: Bearer ..."), else 401.
 */
final class MobilePakEndpoints {

    static final String OK = "0000";
    static final String NO_ROWS = "0002";
    static final String INVALID_VEHICLE = "0003";
    static final String MORE_DATA = "0004";
    static final String MAINTENANCE = "4444";

    /** How long the refresh token cookie lasts (30 days). */
    private static final long REFRESH_MAX_AGE_SECONDS = 30L * 24 * 3600;

    private final StandInServer server;

    /** Access tokens given out, to the customer key they belong to. Kept across reset(). */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** Refresh tokens (the refreshToken cookie's value), to the customer key. Kept across reset(). */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    /** Stops waiting to go out in the next packet reply of their route, by "company|route". */
    private final Map<String, Deque<JsonObject>> pendingStops = new HashMap<>();
    /** Stops waiting for the route's MOR (more data) round trip, by "company|route". */
    private final Map<String, Deque<JsonObject>> pendingMore = new HashMap<>();
    /** Stops added after log-on and already sent, by "company|route" (validate_route lists them). */
    private final Map<String, List<JsonObject>> sentLater = new HashMap<>();
    /** How many of each route's later stops were handed out by addStop, by "company|route". */
    private final Map<String, Integer> laterUsed = new HashMap<>();
    /** Messages waiting to go out in the next packet reply of any session. */
    private final Deque<String> pendingMessages = new ArrayDeque<>();
    private boolean maintenance;
    /** The packet type (e.g. "CON") whose next reply is to be cut short, or null. */
    private String cutNextReply;

    MobilePakEndpoints(StandInServer server) {
        this.server = server;
    }

    /** Forgets queued stops and messages and the maintenance switch; tokens stay valid. */
    synchronized void reset() {
        pendingStops.clear();
        pendingMore.clear();
        sentLater.clear();
        laterUsed.clear();
        pendingMessages.clear();
        maintenance = false;
        cutNextReply = null;
    }

    synchronized void maintenance(boolean on) {
        maintenance = on;
    }

    synchronized void cutNextReply(String type) {
        cutNextReply = type;
    }

    synchronized void queueMessage(String text) {
        pendingMessages.add(text);
    }

    /** Takes the route's next later stop and queues it, for the next reply or for the MOR trip. */
    synchronized String queueLaterStop(String route, boolean viaMore) {
        String company = server.data().companyOfRoute(route);
        if (company == null) {
            throw new IllegalArgumentException("No route " + route + " in data.json");
        }
        String key = company + "|" + route;
        List<JsonObject> later = server.data().laterStops(company, route);
        int used = laterUsed.getOrDefault(key, 0);
        if (used >= later.size()) {
            throw new IllegalStateException("Route " + route + " has no more laterStops in data.json");
        }
        laterUsed.put(key, used + 1);
        JsonObject stop = later.get(used);
        (viaMore ? pendingMore : pendingStops).computeIfAbsent(key, k -> new ArrayDeque<>()).add(stop);
        return StandInData.str(stop, "name");
    }

    /**
     * Serves a request under the context. {@code path} is the part after the context, e.g.
     * "receive/logon"; {@code customer} is the customer whose context it is.
     */
    void serve(Http http, String path, JsonObject customer) throws IOException {
        switch (path) {
            case "auth":
                auth(http, customer);
                return;
            case "refresh":
                refresh(http);
                return;
            default:
                break;
        }
        String customerKey = customerOfToken(http);
        if (customerKey == null) {
            http.json(401, "{\"Error\":\"Unauthorized\"}");
            return;
        }
        JsonObject owner = server.data().customer(customerKey);
        switch (path) {
            case "master":
                master(http, owner);
                break;
            case "fetch_settings":
                fetchSettings(http, owner);
                break;
            case "validate_route":
                validateRoute(http);
                break;
            case "receive/serialNumbers":
                serialNumbers(http, owner);
                break;
            default:
                if (path.startsWith("receive/") && http.method.equals("POST")) {
                    receive(http, path.substring("receive/".length()));
                } else {
                    http.json(404, "{\"Error\":\"No such path: " + path + "\"}");
                }
        }
    }

    // ---------------------------------------------------------------- auth

    /** POST auth {"customerKey": ...}: a token and the refreshToken cookie, or {"Error": ...}. */
    private void auth(Http http, JsonObject contextCustomer) throws IOException {
        JsonElement body = http.json();
        String key = body != null && body.isJsonObject() ? StandInData.str(body.getAsJsonObject(), "customerKey") : "";
        JsonObject customer = server.data().customer(key);
        if (customer == null || customer != contextCustomer) {
            http.json(200, "{\"Error\":\"Unknown customer key\"}");
            return;
        }
        String canonical = customer.get("key").getAsString();
        String refresh = "rt-" + UUID.randomUUID();
        refreshTokens.put(refresh, canonical);
        http.exchange.getResponseHeaders().add("Set-Cookie",
                "refreshToken=" + refresh + "; Max-Age=" + REFRESH_MAX_AGE_SECONDS + "; Path=/; HttpOnly");
        http.json(200, token(canonical));
    }

    /** POST refresh with the refreshToken cookie: a new token, or {"Error": ...}. */
    private void refresh(Http http) throws IOException {
        String cookies = http.header("Cookie");
        String customerKey = null;
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("refreshToken")) {
                    customerKey = refreshTokens.get(pair[1]);
                }
            }
        }
        if (customerKey == null) {
            http.json(200, "{\"Error\":\"Invalid refresh token\"}");
            return;
        }
        http.json(200, token(customerKey));
    }

    private JsonObject token(String customerKey) {
        String access = "at-" + UUID.randomUUID();
        accessTokens.put(access, customerKey);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", access);
        return reply;
    }

    /** The customer key of the request's access token ("Bearer <token>"), or null. */
    private String customerOfToken(Http http) {
        String authorization = http.header("Authorization");
        if (authorization == null) {
            return null;
        }
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
        return accessTokens.get(token);
    }

    // ---------------------------------------------------------------- master, settings, route

    /**
     * GET master?json={packet, device, version, data: {type, routeCompany, vehicle}}: MCO gives the
     * company master, MVE the vehicle master, MRE (reset) both.
     */
    private void master(Http http, JsonObject customer) throws IOException {
        JsonObject request = object(http.queryJson().get("json"));
        JsonObject data = request == null ? null : object(request.get("data"));
        if (data == null) {
            http.json(200, reply(NO_ROWS, null));
            return;
        }
        String type = StandInData.str(data, "type");
        String company = StandInData.str(data, "routeCompany");
        String vehicle = StandInData.str(data, "vehicle");
        if (server.data().company(company) == null || !StandInData.hasCompany(customer, company)) {
            http.json(200, reply(NO_ROWS, null));
            return;
        }
        JsonArray records = new JsonArray();
        if (type.equals("MCO") || type.equals("MRE")) {
            records.addAll(server.data().companyMaster(customer, company));
        }
        if (type.equals("MVE") || type.equals("MRE")) {
            if (server.data().vehicle(company, vehicle) == null) {
                http.json(200, reply(INVALID_VEHICLE, null));
                return;
            }
            records.addAll(server.data().vehicleMaster(company, vehicle));
        }
        http.json(200, reply(records.isEmpty() ? NO_ROWS : OK, records));
    }

    /** GET fetch_settings?company=&vehicle=: {"status": "0", "data": template}, or status 2. */
    private void fetchSettings(Http http, JsonObject customer) throws IOException {
        String company = http.param("company");
        JsonObject template = company != null && StandInData.hasCompany(customer, company)
                ? server.data().template(company, http.param("vehicle")) : null;
        JsonObject reply = new JsonObject();
        if (template == null) {
            reply.addProperty("status", "2");
        } else {
            reply.addProperty("status", "0");
            reply.add("data", template);
        }
        http.json(200, reply);
    }

    /** GET validate_route?json={... data: LST packet}: the route's stops as XRF entries. */
    private void validateRoute(Http http) throws IOException {
        JsonObject request = object(http.queryJson().get("json"));
        Session session = request == null ? null : Session.of(object(request.get("data")));
        if (session == null || server.data().route(session.company, session.route) == null) {
            http.json(200, reply(NO_ROWS, null));
            return;
        }
        char type = server.data().vehicleType(session.company, session.vehicle);
        JsonArray entries = new JsonArray();
        for (JsonObject stop : routeStops(session)) {
            entries.add(StandInData.routeListEntry(StandInData.xref(stop, session, type)));
        }
        http.json(200, reply(OK, entries));
    }

    /** GET receive/serialNumbers?dataset=&company=&equipmentCode=: {"serialNumbers": [...]}. */
    private void serialNumbers(Http http, JsonObject customer) throws IOException {
        String dataset = http.param("dataset");
        String company = http.param("company");
        JsonArray serials = new JsonArray();
        String key = customer.get("key").getAsString();
        boolean ownDataset = dataset != null && key.length() >= 2 && key.substring(0, 2).equalsIgnoreCase(dataset);
        if (ownDataset && company != null && StandInData.hasCompany(customer, company)) {
            server.data().serialNumbers(company, http.param("equipmentCode")).forEach(serials::add);
        }
        JsonObject reply = new JsonObject();
        reply.add("serialNumbers", serials);
        http.json(200, reply);
    }

    // ---------------------------------------------------------------- packets

    /**
     * POST receive/{name} with a packet {packet, device, session, customerKey, version, data}. The
     * log-on (LON) answers the route's stops; load_xref (XRF) the stops asked for; more (MOR) the
     * stops queued for it. Any packet's reply also carries what waits for its session: queued
     * stops (ADD) and messages (MDN). Maintenance answers 4444 to all.
     */
    private void receive(Http http, String name) throws IOException {
        JsonObject packet = object(http.json());
        JsonObject data = packet == null ? null : object(packet.get("data"));
        if (data == null) {
            http.json(200, reply("9997", null));
            return;
        }
        synchronized (this) {
            if (maintenance) {
                http.json(200, reply(MAINTENANCE, null));
                return;
            }
            if (StandInData.str(data, "type").equals(cutNextReply)) {
                cutNextReply = null;
                http.send(200, "application/json", "{\"result\": \"00".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        Session session = Session.of(data);
        String type = StandInData.str(data, "type");
        switch (type) {
            case "LON":
                logon(http, session);
                return;
            case "XRF":
                reloadXref(http, session, StandInData.str(data, "xrefs"));
                return;
            default:
                http.json(200, replyWithPending(session, type.equals("MOR")));
        }
    }

    /** The log-on: the route's stops, or 0002 for an unknown route, 0003 for an unknown vehicle. */
    private void logon(Http http, Session session) throws IOException {
        if (session == null || server.data().route(session.company, session.route) == null) {
            http.json(200, reply(NO_ROWS, null));
            return;
        }
        char type = server.data().vehicleType(session.company, session.vehicle);
        if (type == ' ') {
            http.json(200, reply(INVALID_VEHICLE, null));
            return;
        }
        synchronized (this) {
            // A new log-on starts the route afresh: stops added to an earlier session are dropped.
            sentLater.remove(key(session));
        }
        JsonArray records = new JsonArray();
        List<JsonObject> stops = server.data().stops(session.company, session.route);
        for (int i = 0; i < stops.size(); i++) {
            records.add(StandInData.add(stops.get(i), session, type, (i + 1) * 10));
        }
        synchronized (this) {
            addMessages(records);
        }
        http.json(200, reply(OK, records));
    }

    /** load_xref: the stops of the route whose xrefs were asked ("xrefs": "X1,X2,..."). */
    private void reloadXref(Http http, Session session, String xrefs) throws IOException {
        if (session == null) {
            http.json(200, reply(NO_ROWS, null));
            return;
        }
        char type = server.data().vehicleType(session.company, session.vehicle);
        List<String> wanted = List.of(xrefs.replace("[", "").replace("]", "").replace("\"", "").split(","));
        JsonArray records = new JsonArray();
        List<JsonObject> stops = routeStops(session);
        for (int i = 0; i < stops.size(); i++) {
            if (wanted.contains(StandInData.xref(stops.get(i), session, type))) {
                records.add(StandInData.add(stops.get(i), session, type, (i + 1) * 10));
            }
        }
        http.json(200, reply(records.isEmpty() ? NO_ROWS : OK, records));
    }

    /**
     * The reply to an ordinary packet: 0000 with the session's queued stops and the messages; 0004
     * (more data) when stops wait for the MOR trip; for MOR itself, those stops.
     */
    private synchronized JsonObject replyWithPending(Session session, boolean isMore) {
        JsonArray records = new JsonArray();
        String result = OK;
        if (session != null) {
            String key = key(session);
            Deque<JsonObject> stops = pendingStops.getOrDefault(key, new ArrayDeque<>());
            Deque<JsonObject> more = pendingMore.getOrDefault(key, new ArrayDeque<>());
            if (isMore) {
                stops.addAll(more);
                more.clear();
            } else if (!more.isEmpty()) {
                result = MORE_DATA;
            }
            char type = server.data().vehicleType(session.company, session.vehicle);
            int sequence = (server.data().stops(session.company, session.route).size()
                    + sentLater.getOrDefault(key, List.of()).size() + 1) * 10;
            while (!stops.isEmpty()) {
                JsonObject stop = stops.poll();
                records.add(StandInData.add(stop, session, type, sequence));
                sequence += 10;
                sentLater.computeIfAbsent(key, k -> new ArrayList<>()).add(stop);
            }
        }
        addMessages(records);
        return reply(result, records);
    }

    private void addMessages(JsonArray records) {
        while (!pendingMessages.isEmpty()) {
            records.add(StandInData.record("MDN", "message", pendingMessages.poll()));
        }
    }

    /** The route's stops for a session: those of the data file, then those added since log-on. */
    private synchronized List<JsonObject> routeStops(Session session) {
        List<JsonObject> stops = server.data().stops(session.company, session.route);
        stops.addAll(sentLater.getOrDefault(key(session), List.of()));
        return stops;
    }

    private static String key(Session session) {
        return session.company + "|" + session.route;
    }

    /** {"result": code, "data": records} (data left out when there are none). */
    static JsonObject reply(String result, JsonArray records) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        if (records != null && !records.isEmpty()) {
            reply.add("data", records);
        }
        return reply;
    }

    private static JsonObject object(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }
}
