/*
 * Checks the container tracking around a roll-off route. Passing the pre-trip opens the container
 * step, where a container is picked up at a yard. Logging out offers to drop that same container
 * at another yard, before the post-trip inspection begins. A pickup without a yard is refused.
 */
package com.belretix.mobile.features.serial;

import static org.junit.Assert.assertEquals;

import com.belretix.mobile.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class ContainerActivityTest extends AppTest {

    /** Signs in with the roll-off truck (container tracking on) and passes its pre-trip inspection. */
    private void signInToTheRollOffRoute() {
        signIn("AC", "101", "T30", "ROL1");
        // All three inspection items pass, so no reason dialog opens and the container step
        // follows.
        host.tap("radio_positive", 1);
        host.tap("radio_positive", 2);
        host.tap("radio_positive", 3);
        host.tap("button_ok");
        assertShows("== ContainerActivity");
    }

    @Test
    public void theContainerPickedUpBeforeTheRouteIsDroppedAfterIt() {
        signInToTheRollOffRoute();
        assertShows("[radio_pickup_container] (on) Pick up container");
        host.type("edit_serial", "RO20-0011");
        // The yard is picked by its name, but the record carries its id: Main Yard is sent as Y1.
        host.pick("spinner_yard", "Main Yard");
        host.tap("button_ok");
        JsonObject pickup = received("receive/container", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("PCK", pickup.get("recordType").getAsString());
        assertEquals("RO20-0011", pickup.get("serial").getAsString());
        assertEquals("Y1", pickup.get("yardId").getAsString());
        assertShows("== MainActivity");

        host.back();
        // After the confirmed logout the app offers to drop the active container before the
        // post-trip.
        host.tap("button_logout");
        host.tap("button_positive");
        assertShows("[radio_drop_container] (on) Drop container");
        assertShows("[text_active_serial_number] RO20-0011");
        // No serial is typed here: the drop is sent with the active serial shown above.
        host.tap("button_apply");
        host.pick("spinner_yard", "East Yard");
        host.tap("button_ok");
        JsonObject drop = received("receive/container", 2).get(1).getAsJsonObject().getAsJsonObject("data");
        assertEquals("DRP", drop.get("recordType").getAsString());
        assertEquals("RO20-0011", drop.get("serial").getAsString());
        assertEquals("Y2", drop.get("yardId").getAsString());
        // The post-trip inspection comes only after the drop has been sent.
        assertShows("[text_title] Post-Trip Inspection");
    }

    @Test
    public void aYardMustBeChosen() {
        signInToTheRollOffRoute();
        host.type("edit_serial", "RO20-0011");
        // A serial without a yard is refused, and the container step stays open.
        host.tap("button_ok");
        assertShows("(toast) Yard is required.");
        assertShows("== ContainerActivity");
    }
}
