/*
 * Adds an extra service to a stop through the add-service dialog, using plus, minus and the number
 * picker to set the quantity. It then checks the single receive/extra_service request. The first
 * test also checks that the stop's button turns into a view of its services, and the second checks
 * that minus does not take a fractional quantity down.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretix.mobile.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class AddServiceDialogFragmentTest extends AppTest {

    @Test
    public void anExtraServiceIsAddedToAStopSentAndThenShown() {
        signIn("AC", "101", "T20", "COM1");
        host.tap("button_add_service");
        assertShows("[title] Add Service");
        host.tap("toggle_code1");
        host.tap("button_plus");
        host.tap("button_plus");
        assertShows("[button_quantity] (button) 2.0");

        // The number picker starts at the quantity, and a smaller one may be entered there.
        host.tap("button_quantity");
        assertShows("[edit_number] (field) 2.0");
        // Three deletes clear the three characters of "2.0", so typing 1 leaves a quantity of 1.
        host.tap("button_delete");
        host.tap("button_delete");
        host.tap("button_delete");
        host.tap("button_1");
        // OK stays enabled for a value below the quantity the picker opened with.
        assertTrue(host.find("button_ok").isEnabled());
        host.tap("button_ok");
        assertShows("[button_quantity] (button) 1.0");
        host.tap("button_add");

        JsonObject service = received("receive/extra_service", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        // Toggling code1 picks the service sent with size 04 and charge EX.
        assertEquals("04", service.get("size").getAsString());
        assertEquals("EX", service.get("charge").getAsString());
        assertEquals(1, service.get("quantity").getAsDouble(), 0);
        // Once the stop has a service, the same button reads View Services and opens the list
        // instead of the add dialog.
        assertShows("[button_add_service] (button) View Services");
        host.tap("button_add_service");
        assertShows("[title] Services");
        assertShows("[text_description] Extra lift 4 yd\n  [text_quantity] 1.0");
    }

    @Test
    public void minusKeepsAQuantityBelowOneAboveZero() {
        signIn("AC", "101", "T20", "COM1");
        host.tap("button_add_service");
        host.tap("toggle_code1");
        host.tap("button_quantity");
        host.tap("button_delete");
        host.tap("button_delete");
        host.tap("button_delete");
        host.tap("button_0");
        // The keys build 0.5 one character at a time, 0 then the decimal point then 5.
        host.tap("button_decimal");
        host.tap("button_5");
        host.tap("button_ok");
        // Minus on 0.5 leaves it at 0.5 rather than dropping to zero or below.
        host.tap("button_minus");
        assertShows("[button_quantity] (button) 0.5");
        host.tap("button_add");

        JsonObject service = received("receive/extra_service", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals(0.5, service.get("quantity").getAsDouble(), 0);
    }
}
