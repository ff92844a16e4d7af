/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.v5.models;

import androidx.annotation.Nullable;

/**
 * The maneuver of a step: {"type", "modifier", "instruction"}. OSRM leaves out "instruction".
 */
public class StepManeuver {

    private String type;
    private String modifier;
    private String instruction;

    private StepManeuver() {
    }

    @Nullable
    public String type() {
        return type;
    }

    @Nullable
    public String modifier() {
        return modifier;
    }

    @Nullable
    public String instruction() {
        return instruction;
    }
}
