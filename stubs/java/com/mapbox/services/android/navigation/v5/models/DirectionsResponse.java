/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.v5.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Top level of a directions (OSRM / Mapbox style) response:
 * {"code", "message", "routes": [...], "waypoints": [...], "uuid"}.
 */
public class DirectionsResponse {

    private String code;
    private String message;
    private List<DirectionsRoute> routes;
    private List<DirectionsWaypoint> waypoints;
    private String uuid;

    private DirectionsResponse() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Parses directions JSON. Returns null for empty input; throws com.google.gson.JsonParseException
     * for malformed JSON.
     */
    @Nullable
    public static DirectionsResponse fromJson(String json) {
        return ModelsJson.GSON.fromJson(json, DirectionsResponse.class);
    }

    /**
     * Never null: an absent "routes" array gives an empty list.
     */
    @NonNull
    public List<DirectionsRoute> routes() {
        return routes != null ? routes : Collections.<DirectionsRoute>emptyList();
    }

    public String toJson() {
        return ModelsJson.GSON.toJson(this);
    }

    public static final class Builder {
        private String code;
        private String message;
        private List<DirectionsRoute> routes;
        private List<DirectionsWaypoint> waypoints;
        private String uuid;

        private Builder() {
        }

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder routes(List<DirectionsRoute> routes) {
            this.routes = routes;
            return this;
        }

        public Builder waypoints(List<DirectionsWaypoint> waypoints) {
            this.waypoints = waypoints;
            return this;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public DirectionsResponse build() {
            DirectionsResponse response = new DirectionsResponse();
            response.code = code;
            response.message = message;
            response.routes = routes != null ? new ArrayList<>(routes) : null;
            response.waypoints = waypoints != null ? new ArrayList<>(waypoints) : null;
            response.uuid = uuid;
            return response;
        }
    }
}
