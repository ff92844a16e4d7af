package com.belretix.mobile.services.location;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

public class LocationServiceTest extends AppTest {

    @Test
    public void fixesAreStoredMoveTheOdometerAndGoOutAsAPingEachGpsPingInterval() {
        signIn();
        host.location(39.8000, -89.6500);
        // Half a minute later, as a truck drives it (0.345 miles in 30 seconds are 41 mph).
        host.settle(30_000);
        host.location(39.8050, -89.6500);

        MobilePakDb db = MobilePakDb.getInstance();
        Location current = db.getCurrentLocation(activity.getContentResolver());
        assertEquals(39.805, current.getLatitude(), 1e-9);
        // 0.005 degrees of latitude are 0.345 miles; the first fix only sets the start.
        assertEquals(1200.345, db.getOdometer(activity.getContentResolver()), 0.001);

        // AC's template sets gps_ping to 60 seconds: one ping in that time, with the last fix.
        int before = received("receive/gps").size();
        for (int second = 0; second < 65 && received("receive/gps").size() == before; second++) {
            host.settle(1000);
        }
        host.settle(5000);
        assertEquals(before + 1, received("receive/gps").size());
        JsonObject ping = last("receive/gps").getAsJsonObject("data");
        assertEquals(39.805, ping.get("latitude").getAsDouble(), 1e-9);
        assertEquals(-89.65, ping.get("longitude").getAsDouble(), 1e-9);

        // A bad fix, 69 miles off about a minute later, leaves the odometer as it was.
        host.location(40.8050, -89.6500);
        assertEquals(1200.345, db.getOdometer(activity.getContentResolver()), 0.001);
    }

    @Test
    public void withLocationOffTheMainScreenAsksToSwitchItOn() {
        host.locationEnabled(false);
        signIn();
        assertShows(activity.getString(R.string.enableLocation));

        host.tap("button_positive");
        List<Intent> elsewhere = host.elsewhere();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, elsewhere.get(elsewhere.size() - 1).getAction());
    }
}
