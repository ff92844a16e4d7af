/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.v5.navigation;

import androidx.annotation.NonNull;

/**
 * A running navigation session. NavigationView creates one in startNavigation and drops it in
 * stopNavigation; without a location engine it only holds its options.
 */
public class MapboxNavigation {

    private final MapboxNavigationOptions options;

    public MapboxNavigation(@NonNull MapboxNavigationOptions options) {
        this.options = options;
    }

    @NonNull
    public MapboxNavigationOptions options() {
        return options;
    }
}
