/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.v5.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * A snapped input coordinate: {"name", "location": [longitude, latitude]}.
 */
public class DirectionsWaypoint {

    private String name;
    @SerializedName("location")
    private double[] rawLocation;

    private DirectionsWaypoint() {
    }

    /**
     * Parses one waypoint object. Throws com.google.gson.JsonParseException for malformed JSON.
     */
    @Nullable
    public static DirectionsWaypoint fromJson(String json) {
        return ModelsJson.GSON.fromJson(json, DirectionsWaypoint.class);
    }
}
