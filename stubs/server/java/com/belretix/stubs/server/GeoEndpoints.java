/* Stand-in for the company's servers: the geocoder (geocode.example) and the routing server (routing.example:8082). */
package com.belretix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Geocoding in the shape of Google's geocoding JSON (what the app's GeocodeReceiver reads:
 * "status" and results[0].geometry.location.lat/lng), and routing in the shape of a directions
 * response (what NavigationServiceResponse and the navigation models read: routes with legs,
 * steps, geometry, distance, duration and routeOptions, and waypoints). A route is the straight
 * line between the two points, its length by the haversine formula, driven at a fixed speed.
 */
final class GeoEndpoints {

    /** The speed routes are driven at: 40 km/h, in metres a second. */
    static final double SPEED_MPS = 40_000d / 3600d;
    private static final double EARTH_RADIUS_M = 6_371_000d;

    private final StandInServer server;

    GeoEndpoints(StandInServer server) {
        this.server = server;
    }

    /** GET maps/api/geocode/json?address=...&key=...: OK with the location, or ZERO_RESULTS. */
    void geocode(Http http) throws IOException {
        String address = http.param("address");
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        // A missing address gives ZERO_RESULTS in this stub, unlike Google's geocoder, which
        // answers INVALID_REQUEST when the query is missing. The key parameter is never read here,
        // while Google refuses requests without a valid key with REQUEST_DENIED.
        double[] found = address == null ? null : server.data().geocode(address);
        if (found == null) {
            reply.addProperty("status", "ZERO_RESULTS");
        } else {
            JsonObject location = new JsonObject();
            location.addProperty("lat", found[0]);
            location.addProperty("lng", found[1]);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            // location_type is always ROOFTOP in this stub. Google's geocoding format reports
            // ROOFTOP, RANGE_INTERPOLATED, GEOMETRIC_CENTER or APPROXIMATE, depending on how
            // precise the match is.
            geometry.addProperty("location_type", "ROOFTOP");
            JsonObject result = new JsonObject();
            // The stub echoes the query back unchanged as formatted_address. Google's geocoder
            // returns its own formatted form of the matched address.
            result.addProperty("formatted_address", address);
            result.add("geometry", geometry);
            result.addProperty("place_id", "standin-" + Integer.toHexString(address.hashCode()));
            results.add(result);
            reply.addProperty("status", "OK");
        }
        reply.add("results", results);
        http.json(200, reply);
    }

    /**
     * GET route?point=lat,lng&point=lat,lng&bearing=&vehicle=&voice_units=&locale=&...: one route
     * from the first point to the second.
     */
    void route(Http http) throws IOException {
        List<String> points = http.query.get("point");
        double[] from = points == null || points.size() < 2 ? null : latLng(points.get(0));
        double[] to = points == null || points.size() < 2 ? null : latLng(points.get(1));
        if (from == null || to == null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "InvalidInput");
            error.addProperty("message", "Two points are needed: point=lat,lng&point=lat,lng");
            http.json(400, error);
            return;
        }
        double distance = haversine(from, to);
        double duration = distance / SPEED_MPS;
        String uuid = UUID.randomUUID().toString();

        JsonArray steps = new JsonArray();
        steps.add(step(distance, duration, "depart", "straight", String.format(Locale.ROOT,
                "Drive %.1f km to your destination", distance / 1000d)));
        steps.add(step(0, 0, "arrive", "straight", "You have arrived at your destination"));
        JsonObject leg = new JsonObject();
        leg.addProperty("distance", distance);
        leg.addProperty("duration", duration);
        leg.addProperty("summary", "Straight line");
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject route = new JsonObject();
        route.addProperty("distance", distance);
        route.addProperty("duration", duration);
        route.addProperty("duration_typical", duration);
        route.addProperty("geometry", polyline6(from, to));
        route.addProperty("weight", duration);
        route.addProperty("weight_name", orDefault(http.param("weighting"), "fastest"));
        route.add("legs", legs);
        route.add("routeOptions", routeOptions(http, from, to, uuid));
        route.addProperty("voiceLocale", orDefault(http.param("locale"), "en"));
        JsonArray routes = new JsonArray();
        routes.add(route);

        JsonArray waypoints = new JsonArray();
        waypoints.add(waypoint("Start", from));
        waypoints.add(waypoint("Destination", to));

        JsonObject reply = new JsonObject();
        reply.addProperty("code", "Ok");
        reply.addProperty("uuid", uuid);
        reply.add("routes", routes);
        reply.add("waypoints", waypoints);
        http.json(200, reply);
    }

    /** The request's options as the navigation models keep them; coordinates are [lng, lat]. */
    private static JsonObject routeOptions(Http http, double[] from, double[] to, String uuid) {
        JsonArray coordinates = new JsonArray();
        coordinates.add(lngLat(from));
        coordinates.add(lngLat(to));
        JsonObject options = new JsonObject();
        options.addProperty("baseUrl", "http://routing.example:8082");
        options.addProperty("user", "standin");
        options.addProperty("profile", "car".equals(http.param("vehicle")) ? "driving" : orDefault(http.param("vehicle"), "driving"));
        options.add("coordinates", coordinates);
        options.addProperty("language", orDefault(http.param("locale"), "en"));
        options.addProperty("bearings", orDefault(http.param("bearing"), "0") + ",45;");
        options.addProperty("continueStraight", true);
        options.addProperty("roundaboutExits", false);
        options.addProperty("geometries", "polyline6");
        options.addProperty("overview", "full");
        options.addProperty("steps", true);
        options.addProperty("annotations", "");
        options.addProperty("voiceInstructions", true);
        options.addProperty("bannerInstructions", true);
        options.addProperty("voiceUnits", orDefault(http.param("voice_units"), "imperial"));
        options.addProperty("requestUuid", uuid);
        return options;
    }

    private static JsonObject step(double distance, double duration, String type, String modifier, String instruction) {
        JsonObject maneuver = new JsonObject();
        maneuver.addProperty("type", type);
        maneuver.addProperty("modifier", modifier);
        maneuver.addProperty("instruction", instruction);
        JsonObject step = new JsonObject();
        step.addProperty("distance", distance);
        step.addProperty("duration", duration);
        step.addProperty("name", "");
        step.add("maneuver", maneuver);
        return step;
    }

    private static JsonObject waypoint(String name, double[] latLng) {
        JsonObject waypoint = new JsonObject();
        waypoint.addProperty("name", name);
        waypoint.add("location", lngLat(latLng));
        return waypoint;
    }

    private static JsonArray lngLat(double[] latLng) {
        JsonArray point = new JsonArray();
        point.add(latLng[1]);
        point.add(latLng[0]);
        return point;
    }

    /** "lat,lng" as the app writes a point, or null. */
    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The great-circle distance in metres. */
    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1d, Math.sqrt(h)));
    }

    /** The two points as an encoded polyline with precision 6 (the directions "polyline6" form). */
    static String polyline6(double[] from, double[] to) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : new double[][] {from, to}) {
            long lat = Math.round(point[0] * 1e6);
            long lng = Math.round(point[1] * 1e6);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }
}
