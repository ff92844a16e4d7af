/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.ui.v5.map;

import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Wrapper of the navigation map. The stand-in has no map renderer, so no instance is ever handed
 * out: NavigationView.retrieveNavigationMapboxMap() returns null, and a real MapboxMap cannot be
 * built without MapLibre's native renderer.
 */
public class NavigationMapboxMap {

    private NavigationMapboxMap() {
    }

    /**
     * Always null: there is no map.
     */
    @Nullable
    public MapboxMap retrieveMap() {
        return null;
    }

    /**
     * Nothing to clear: no markers are drawn.
     */
    public void clearMarkers() {
    }
}
