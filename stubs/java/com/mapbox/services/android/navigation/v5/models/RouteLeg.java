/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.v5.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * The part of a route between two waypoints: {"distance", "duration", "summary", "steps": [...]}.
 */
public class RouteLeg {

    private Double distance;
    private Double duration;
    private String summary;
    private List<LegStep> steps;

    private RouteLeg() {
    }

    /**
     * Parses one leg object. Throws com.google.gson.JsonParseException for malformed JSON.
     */
    @Nullable
    public static RouteLeg fromJson(String json) {
        return ModelsJson.GSON.fromJson(json, RouteLeg.class);
    }

    @Nullable
    public Double distance() {
        return distance;
    }

    @Nullable
    public Double duration() {
        return duration;
    }

    @Nullable
    public String summary() {
        return summary;
    }

    /**
     * Never null: absent steps give an empty list.
     */
    @NonNull
    public List<LegStep> steps() {
        return steps != null ? steps : Collections.<LegStep>emptyList();
    }
}
