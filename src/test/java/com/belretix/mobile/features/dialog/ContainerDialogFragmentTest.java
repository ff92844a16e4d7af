/*
 * Sends container records from the container dialog. A drop and a pickup are each sent as a single
 * receive/container request. The second test checks that OK is held back, first by an empty serial
 * and then by a missing yard, until both are given.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;

import com.belretix.mobile.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class ContainerDialogFragmentTest extends AppTest {

    @Test
    public void aContainerDropIsSent() {
        signIn();
        host.menu("container_item");
        host.type("edit_serial", "RO20-0012");
        host.pick("spinner_yard", "East Yard");
        // The drop choice is sent as record type DRP, and pickup below as PCK. The yard goes out
        // as its id, so East Yard becomes Y2.
        host.tap("radio_drop_container");
        host.tap("button_ok");

        JsonObject container = received("receive/container", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("DRP", container.get("recordType").getAsString());
        assertEquals("RO20-0012", container.get("serial").getAsString());
        assertEquals("Y2", container.get("yardId").getAsString());
    }

    @Test
    public void theSerialAndTheYardAreRequired() {
        signIn();
        host.menu("container_item");
        host.tap("radio_pickup_container");
        host.tap("button_ok");
        // With no serial, OK leaves the serial field empty and shows its hint marked required.
        assertShows("[edit_serial] (field Enter Serial Number (required)) \n");
        host.type("edit_serial", "RO30-0045");
        host.tap("button_ok");
        // A serial alone is not enough, because the yard check comes next and raises its own
        // toast.
        assertShows("(toast) Yard is required.");

        host.pick("spinner_yard", "Main Yard");
        host.tap("button_ok");
        JsonObject container = received("receive/container", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("PCK", container.get("recordType").getAsString());
        assertEquals("RO30-0045", container.get("serial").getAsString());
    }
}
