/*
 * Opens the map once the two geocode updates have arrived. It checks which stops get markers and
 * where the truck's marker is. It then clicks a marker through the map itself and checks that the
 * selection and camera follow it. Last it switches traffic and map type, and the info view reopens
 * on the stop chosen from the map.
 */
package com.belretix.mobile.features.map;

import static org.junit.Assert.assertFalse;

import com.belretix.mobile.AppTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

public class MapViewFragmentTest extends AppTest {

    @Test
    public void theMapShowsTheStopsAndTheTruckSelectsAStopFromItsMarkerAndSwitchesTrafficAndType() {
        signIn();
        // The markers are placed from geocoded positions, so both updates are awaited before the
        // map opens.
        received("receive/geocode/update", 2);
        host.menu("menu_map");
        host.location(39.8000, -89.6500);
        assertShows("[selected] Maple Residence at 39.80120, -89.64370");
        assertShows("Oak Terrace Apartments at 39.79680, -89.66190");
        assertShows("marker Current Location at 39.80000, -89.65000");
        // Not every stop gets a marker; this one must have none.
        assertFalse(screen().contains("Lindqvist Residence at"));

        // A one-slot array lets the callback lambda hand the map out, because a captured local
        // must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) host.find("map_view")).getMapAsync(ready -> map[0] = ready);
        // Idling runs the asynchronous map callback, so map[0] is set before it is used.
        host.idle();
        for (Marker marker : map[0].getMarkers()) {
            if ("Harper Residence".equals(marker.getTitle())) {
                map[0].clickMarker(marker);
            }
        }
        host.idle();
        assertShows("[selected] Harper Residence at 39.80150, -89.64290");
        assertShows("marker Maple Residence");
        // The camera centers on the clicked marker's position at zoom 16.
        assertShows("Camera: 39.80150, -89.64290 zoom 16");

        host.tap("button_traffic");
        host.tap("button_map_switch");
        host.tap("button_map_switch");
        assertShows("Map: satellite (night), traffic on");

        // Toggling the menu item back shows the details of the stop selected from the map.
        host.menu("menu_map");
        assertShows("(field Service) Harper Residence");
    }
}
