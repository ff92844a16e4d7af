/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.ui.v5.map;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Wrapper of the navigation map: the stand-in MapboxMap (stubs/java/com/mapbox/mapboxsdk), which
 * keeps its style and zoom bounds and draws nothing.
 */
public class NavigationMapboxMap {

    private final MapboxMap mapboxMap;

    /** Made by NavigationView once its map is ready. */
    public NavigationMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    @NonNull
    public MapboxMap retrieveMap() {
        return mapboxMap;
    }

    /**
     * Nothing to clear: no markers are drawn.
     */
    public void clearMarkers() {
    }
}
