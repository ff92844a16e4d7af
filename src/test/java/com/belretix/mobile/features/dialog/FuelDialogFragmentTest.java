/*
 * Enters fuel amounts on the session's fuel list and sends them with the final OK as receive/fuel
 * requests. The tests cover an entry listed after it has been sent, a device whose locale writes
 * decimals with a comma, and Cancel discarding entries that were not sent. Amounts are built key
 * by key on the number pad.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;

import com.belretix.mobile.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Locale;

public class FuelDialogFragmentTest extends AppTest {

    @Test
    public void fuelIsSentAndListedForTheSession() {
        signIn();
        host.menu("fuel_item");
        host.tap("button_add");
        // The keys 2, 5, decimal, 5 build the amount 25.5.
        host.tap("button_2");
        host.tap("button_5");
        host.tap("button_decimal");
        host.tap("button_5");
        host.tap("button_ok");
        // An entry not yet sent can still be edited from the list.
        assertShows("[text_fuel] Fuel #1\n  [text_amount] 25.5\n  [button_edit] (button) Edit");
        // The second OK, on the list, is what sends the fuel.
        host.tap("button_ok");
        JsonObject data = received("receive/fuel", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals(25.5, data.get("fuel").getAsDouble(), 0);

        // The session's entry is listed, no longer editable, and not sent again.
        host.menu("fuel_item");
        assertShows("[text_fuel] Fuel #1\n  [text_amount] 25.5\n  [button_add]");
        host.tap("button_add");
        host.tap("button_4");
        host.tap("button_ok");
        host.tap("button_ok");
        // The second request holds only 4.0.
        data = received("receive/fuel", 2).get(1).getAsJsonObject().getAsJsonObject("data");
        assertEquals(4.0, data.get("fuel").getAsDouble(), 0);
    }

    @Test
    public void aDeviceWithADecimalCommaSendsFuelAsWell() {
        Locale locale = Locale.getDefault();
        // The German default locale writes decimals with a comma, and the request must still carry
        // 2.5.
        Locale.setDefault(Locale.GERMANY);
        try {
            signIn();
            host.menu("fuel_item");
            host.tap("button_add");
            host.tap("button_2");
            host.tap("button_decimal");
            host.tap("button_5");
            host.tap("button_ok");
            host.tap("button_ok");
            JsonObject data = received("receive/fuel", 1).get(0).getAsJsonObject().getAsJsonObject("data");
            assertEquals(2.5, data.get("fuel").getAsDouble(), 0);
        } finally {
            // Restoring the locale in finally keeps it from leaking into later tests, even when an
            // assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void cancelDropsTheEntriesAdded() {
        signIn();
        host.menu("fuel_item");
        host.tap("button_add");
        host.tap("button_9");
        host.tap("button_ok");
        // Cancel drops the 9.0 entry, so the next entry is again numbered Fuel #1 and only 7.0 is
        // ever sent.
        host.tap("button_cancel");

        host.menu("fuel_item");
        host.tap("button_add");
        host.tap("button_7");
        host.tap("button_ok");
        assertShows("[text_fuel] Fuel #1\n  [text_amount] 7.0");
        host.tap("button_ok");
        JsonObject data = received("receive/fuel", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals(7.0, data.get("fuel").getAsDouble(), 0);
    }
}
