/*
 * Sends disposal records from a dialog that takes the facility first and then the load. The first
 * test builds the weight and a material breakdown in a sub-dialog. The second types the quantity
 * straight in and is held back until a ticket is entered. Each test checks the fields of the
 * single receive/disposal request.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;

import com.belretix.mobile.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class DisposalDialogFragmentTest extends AppTest {

    @Test
    public void aDisposalIsSentWithItsMaterialBreakdown() {
        signIn();
        host.menu("menu_disposal");
        host.pick("spinner_facility", "LF1-County Landfill");
        host.tap("button_action");
        host.pick("spinner_material", "REC-Single-stream recycling");
        // The quantity button opens the sub-dialog that holds the weight and the breakdown by
        // material.
        host.tap("button_quantity");
        host.type("edit_weight", "12.5");
        host.pick("spinner_material", "REC-Single-stream recycling");
        // Twenty clicks of plus bring the breakdown quantity sent for REC to 100.
        for (int i = 0; i < 20; i++) {
            host.find("button_plus").performClick();
        }
        host.tap("button_ok");
        assertShows("[button_quantity] (button) 12.5");
        host.type("edit_ticket", "778");
        host.tap("button_action");

        JsonObject disposal = received("receive/disposal", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("LF1", disposal.get("facility").getAsString());
        assertEquals("REC", disposal.get("material").getAsString());
        assertEquals(12.5, disposal.get("weight").getAsDouble(), 0);
        assertEquals("778", disposal.get("ticket").getAsString());
        // The breakdown is compared as its JSON text, so key order and number form matter.
        assertEquals("[{\"quantity\":100,\"material\":\"REC\"}]", disposal.get("breakdown").toString());
    }

    @Test
    public void aSharedMaterialIsWeighedAndTheTicketIsRequired() {
        signIn();
        host.menu("menu_disposal");
        host.pick("spinner_facility", "MRF-Regional MRF");
        host.tap("button_action");
        host.pick("spinner_material", "CD-Construction debris");
        // For this material the typed quantity is sent as the weight, 3.2, with no breakdown.
        host.type("edit_quantity", "3.2");
        host.tap("button_action");
        assertShows("(toast) Ticket is required.");
        // The missing ticket raises a toast and also leaves the field empty with its hint marked
        // required.
        assertShows("[edit_ticket] (field Enter Ticket (required)) \n");

        host.type("edit_ticket", "779");
        host.tap("button_action");
        JsonObject disposal = received("receive/disposal", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("CD", disposal.get("material").getAsString());
        assertEquals(3.2, disposal.get("weight").getAsDouble(), 0);
        assertEquals("779", disposal.get("ticket").getAsString());
    }
}
