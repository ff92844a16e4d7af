/*
 * Starts and stops a driver activity from the activity dialog and checks each
 * receive/driver_activity record by mode and code. A running activity shows in the notice bar, and
 * tapping the bar reopens the dialog to stop it. A second test checks that Start does nothing
 * until an activity is chosen.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belretix.mobile.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class DriverActivityDialogFragmentTest extends AppTest {

    @Test
    public void anActivityStartsShowsInTheNoticeBarAndStops() {
        signIn();
        host.menu("menu_activity");
        host.pick("spinner_driver_activity", "LUN-Lunch");
        host.tap("button_action");
        host.tap("button_secondary");
        JsonObject start = received("receive/driver_activity", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("start", start.get("mode").getAsString());
        assertEquals("LUN", start.get("activityCode").getAsString());
        // Only the start of the notice is matched, because the time that follows changes from run
        // to run.
        assertShows("[text_notice] Lunch since ");

        host.tap("layout_notice_bar");
        // The reopened dialog already has the running activity selected, so the action button
        // stops it.
        assertShows("[spinner_driver_activity] (spinner) LUN-Lunch");
        host.tap("button_action");
        // The stop is the second driver_activity record, hence get(1).
        JsonObject stop = received("receive/driver_activity", 2).get(1).getAsJsonObject().getAsJsonObject("data");
        assertEquals("stop", stop.get("mode").getAsString());
        assertEquals("LUN", stop.get("activityCode").getAsString());
        assertFalse(screen().contains("[text_notice]"));
    }

    @Test
    public void noActivityChosenStartsNothing() {
        signIn();
        host.menu("menu_activity");
        host.tap("button_action");
        assertShows("(toast) Please choose an activity.");
        // The button still reads Start, so the empty attempt began nothing.
        assertShows("[button_action] (button) Start");

        host.pick("spinner_driver_activity", "BRK-Break");
        host.tap("button_action");
        JsonObject data = received("receive/driver_activity", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("BRK", data.get("activityCode").getAsString());
    }
}
