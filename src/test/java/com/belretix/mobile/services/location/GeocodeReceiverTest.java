/*
 * Checks that after sign-in, each stop lacking coordinates gets a geocode result. That result is
 * posted to receive/geocode/update, and it is also stored on the stop in the route stops content
 * provider.
 */
package com.belretix.mobile.services.location;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.MobilePak;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GeocodeReceiverTest extends AppTest {

    @Test
    public void stopsWithoutCoordinatesAreGeocodedAndTheirLocationGoesToTheServer() {
        signIn();

        // 455 Elm Ave is known to the geocoder; 77 Quarry Rd is not, and is marked -1, -1.
        List<String> sent = new ArrayList<>();
        for (JsonElement packet : received("receive/geocode/update", 2)) {
            JsonObject data = packet.getAsJsonObject().getAsJsonObject("data");
            sent.add(data.get("latitude").getAsDouble() + "," + data.get("longitude").getAsDouble());
        }
        // The two updates may come in either order, so they are sorted as strings before
        // comparing. "-1.0,-1.0" sorts first because '-' comes before '3'.
        sent.sort(null);
        assertEquals(List.of("-1.0,-1.0", "39.7968,-89.6619"), sent);
        RouteStop elm = stop("Oak Terrace Apartments");
        assertEquals(39.7968, elm.getLatitude(), 1e-9);
        assertEquals(-89.6619, elm.getLongitude(), 1e-9);
        RouteStop quarry = stop("Lindqvist Residence");
        assertEquals(-1, quarry.getLatitude(), 0);
        assertEquals(-1, quarry.getLongitude(), 0);
    }

    /**
     * Scans every row of the route stops provider and returns the first row whose service name
     * matches. If nothing matches, the test fails with an AssertionError rather than getting null.
     */
    private RouteStop stop(String name) {
        try (Cursor cursor = activity.getContentResolver().query(MobilePak.RouteStops.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                RouteStop stop = new RouteStop(cursor);
                if (stop.getServiceName().equals(name)) {
                    return stop;
                }
            }
        }
        throw new AssertionError("no stop " + name);
    }
}
