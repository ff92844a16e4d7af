/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.v5.models;

import com.google.gson.annotations.SerializedName;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * The request a route was made with. JSON keys are the camelCase ones NavigationServiceResponse
 * reads; the snake_case spellings are accepted when reading.
 */
public class RouteOptions {

    private String baseUrl;
    private String user;
    private String profile;
    private List<Point> coordinates;
    private String language;
    private String bearings;
    /**
     * The public RouteOptions writes this field and the other camelCase fields below under their
     * snake_case keys, with requestUuid written as "uuid". This stub writes the camelCase names
     * and only reads the snake_case ones.
     */
    @SerializedName(value = "continueStraight", alternate = {"continue_straight"})
    private Boolean continueStraight;
    @SerializedName(value = "roundaboutExits", alternate = {"roundabout_exits"})
    private Boolean roundaboutExits;
    private String geometries;
    private String overview;
    private Boolean steps;
    private String annotations;
    @SerializedName(value = "voiceInstructions", alternate = {"voice_instructions"})
    private Boolean voiceInstructions;
    @SerializedName(value = "bannerInstructions", alternate = {"banner_instructions"})
    private Boolean bannerInstructions;
    @SerializedName(value = "voiceUnits", alternate = {"voice_units"})
    private String voiceUnits;
    @SerializedName(value = "accessToken", alternate = {"access_token"})
    private String accessToken;
    @SerializedName(value = "requestUuid", alternate = {"uuid"})
    private String requestUuid;

    private RouteOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The points the route was asked for, origin first. */
    public List<Point> coordinates() {
        return coordinates;
    }

    public static final class Builder {
        private final RouteOptions values = new RouteOptions();

        private Builder() {
        }

        public Builder baseUrl(String baseUrl) {
            values.baseUrl = baseUrl;
            return this;
        }

        public Builder user(String user) {
            values.user = user;
            return this;
        }

        public Builder profile(String profile) {
            values.profile = profile;
            return this;
        }

        public Builder coordinates(List<Point> coordinates) {
            values.coordinates = coordinates;
            return this;
        }

        public Builder language(String language) {
            values.language = language;
            return this;
        }

        public Builder bearings(String bearings) {
            values.bearings = bearings;
            return this;
        }

        public Builder continueStraight(Boolean continueStraight) {
            values.continueStraight = continueStraight;
            return this;
        }

        public Builder roundaboutExits(Boolean roundaboutExits) {
            values.roundaboutExits = roundaboutExits;
            return this;
        }

        public Builder geometries(String geometries) {
            values.geometries = geometries;
            return this;
        }

        public Builder overview(String overview) {
            values.overview = overview;
            return this;
        }

        public Builder steps(Boolean steps) {
            values.steps = steps;
            return this;
        }

        public Builder annotations(String annotations) {
            values.annotations = annotations;
            return this;
        }

        public Builder voiceInstructions(Boolean voiceInstructions) {
            values.voiceInstructions = voiceInstructions;
            return this;
        }

        public Builder bannerInstructions(Boolean bannerInstructions) {
            values.bannerInstructions = bannerInstructions;
            return this;
        }

        public Builder voiceUnits(String voiceUnits) {
            values.voiceUnits = voiceUnits;
            return this;
        }

        public Builder accessToken(String accessToken) {
            values.accessToken = accessToken;
            return this;
        }

        public Builder requestUuid(String requestUuid) {
            values.requestUuid = requestUuid;
            return this;
        }

        /**
         * Returns a copy, so the builder can go on being used.
         */
        public RouteOptions build() {
            // This stub builds with any field unset. The public builder throws
            // IllegalStateException when baseUrl, user, profile or coordinates was never set.
            RouteOptions options = new RouteOptions();
            options.baseUrl = values.baseUrl;
            options.user = values.user;
            options.profile = values.profile;
            options.coordinates = values.coordinates != null ? new ArrayList<>(values.coordinates) : null;
            options.language = values.language;
            options.bearings = values.bearings;
            options.continueStraight = values.continueStraight;
            options.roundaboutExits = values.roundaboutExits;
            options.geometries = values.geometries;
            options.overview = values.overview;
            options.steps = values.steps;
            options.annotations = values.annotations;
            options.voiceInstructions = values.voiceInstructions;
            options.bannerInstructions = values.bannerInstructions;
            options.voiceUnits = values.voiceUnits;
            options.accessToken = values.accessToken;
            options.requestUuid = values.requestUuid;
            return options;
        }
    }
}
