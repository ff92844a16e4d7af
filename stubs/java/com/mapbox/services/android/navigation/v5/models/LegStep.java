/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.v5.models;

import androidx.annotation.Nullable;

/**
 * One step of a leg, kept so the stand-in NavigationView can list the instructions:
 * {"distance", "duration", "name", "maneuver": {...}}. Other step fields are dropped.
 */
public class LegStep {

    private Double distance;
    private Double duration;
    private String name;
    private StepManeuver maneuver;

    private LegStep() {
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
    public String name() {
        return name;
    }

    @Nullable
    public StepManeuver maneuver() {
        return maneuver;
    }
}
