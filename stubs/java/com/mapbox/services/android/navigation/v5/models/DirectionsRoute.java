/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.v5.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One route of a directions response. Distances are in meters, durations in seconds. The getters
 * are the ones the stand-in NavigationView shows.
 */
public class DirectionsRoute {

    private Double distance;
    private Double duration;
    @SerializedName("duration_typical")
    private Double durationTypical;
    private String geometry;
    private Double weight;
    @SerializedName("weight_name")
    private String weightName;
    private List<RouteLeg> legs;
    private RouteOptions routeOptions;
    @SerializedName("voiceLocale")
    private String voiceLanguage;

    private DirectionsRoute() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public Double distance() {
        return distance;
    }

    @Nullable
    public Double duration() {
        return duration;
    }

    /**
     * The request the route was made with; its coordinates are the route's waypoints.
     */
    @Nullable
    public RouteOptions routeOptions() {
        return routeOptions;
    }

    /**
     * Never null: absent legs give an empty list.
     */
    @NonNull
    public List<RouteLeg> legs() {
        // Absent legs give an empty list here, whereas the public DirectionsRoute returns null for
        // them.
        return legs != null ? legs : Collections.<RouteLeg>emptyList();
    }

    public static final class Builder {
        private Double distance;
        private Double duration;
        private Double durationTypical;
        private String geometry;
        private Double weight;
        private String weightName;
        private List<RouteLeg> legs;
        private RouteOptions routeOptions;
        private String voiceLanguage;

        private Builder() {
        }

        public Builder distance(Double distance) {
            this.distance = distance;
            return this;
        }

        public Builder duration(Double duration) {
            this.duration = duration;
            return this;
        }

        public Builder durationTypical(Double durationTypical) {
            this.durationTypical = durationTypical;
            return this;
        }

        public Builder geometry(String geometry) {
            this.geometry = geometry;
            return this;
        }

        public Builder weight(Double weight) {
            this.weight = weight;
            return this;
        }

        public Builder weightName(String weightName) {
            this.weightName = weightName;
            return this;
        }

        public Builder legs(List<RouteLeg> legs) {
            this.legs = legs;
            return this;
        }

        public Builder routeOptions(RouteOptions routeOptions) {
            this.routeOptions = routeOptions;
            return this;
        }

        public Builder voiceLanguage(String voiceLanguage) {
            this.voiceLanguage = voiceLanguage;
            return this;
        }

        /**
         * This stub checks nothing and builds a route even with distance and duration unset. The
         * public builder requires both and throws IllegalStateException when either is missing.
         * Its distance() and duration() are also non-null, unlike the nullable getters here.
         */
        public DirectionsRoute build() {
            DirectionsRoute route = new DirectionsRoute();
            route.distance = distance;
            route.duration = duration;
            route.durationTypical = durationTypical;
            route.geometry = geometry;
            route.weight = weight;
            route.weightName = weightName;
            route.legs = legs != null ? new ArrayList<>(legs) : null;
            route.routeOptions = routeOptions;
            route.voiceLanguage = voiceLanguage;
            return route;
        }
    }
}
