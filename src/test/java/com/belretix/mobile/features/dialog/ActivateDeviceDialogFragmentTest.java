/*
 * Drives device activation from the customer key dialog. A known key fills the server and version
 * fields. An unknown key leaves the dialog open with the server field untouched. Repeated
 * configure failures while the server is down end in an offer to restart. The flags and auth
 * requests are checked after configure or after the restart.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.belretix.mobile.AppTest;

import org.junit.Test;

public class ActivateDeviceDialogFragmentTest extends AppTest {

    @Test
    public void aCustomerKeyGivesTheServerThenFlagsAndAuthFollowAtSignIn() {
        start();
        host.tap("button_customer_key");
        host.type("edit_customer_key", "acme-2024");
        host.tap("button_activate");

        assertShows("Device activated.");
        host.tap("button_positive");
        assertShows("[edit_server] (field Server) http://server.example:8080/");
        assertShows("[edit_version] (field Version) mobile");

        configure("AC", "101", "T10", "RES1");
        // The first flags request must carry CUSTOMER_KEY, and at least one auth request must
        // follow it.
        assertEquals(CUSTOMER_KEY, received("flags").get(0).getAsJsonObject().get("customerKey").getAsString());
        assertTrue(received("auth").size() > 0);
    }

    @Test
    public void anUnknownKeyShowsTheAlertAndTheDialogStays() {
        start();
        host.tap("button_customer_key");
        host.type("edit_customer_key", "NOBODY");
        host.tap("button_activate");

        assertShows("Customer key not found.");
        host.tap("button_positive");
        assertShows("[button_activate]");
        // The server field still holds only the scheme prefix, so the failed lookup stored
        // nothing.
        assertShows("[edit_server] (field Server) http://\n");
    }

    @Test
    public void fromTheSixthFailedActivationTheAppOffersARestart() {
        start();
        host.tap("button_customer_key");
        host.type("edit_customer_key", CUSTOMER_KEY);
        host.tap("button_activate");
        host.tap("button_positive");
        host.type("edit_company", "AC");
        host.type("edit_driver", "101");
        host.type("edit_vehicle", "T10");
        host.type("edit_route", "RES1");
        // The server goes down only after activation has succeeded, so it is the configure step
        // that fails.
        server.updateServerDown(true);
        host.tap("button_configure");

        // Each of the first five failures offers Check For Updates on the negative button, and the
        // positive button dismisses each one. After the fifth, the negative button reads Restart
        // instead.
        for (int failure = 1; failure <= 5; failure++) {
            assertShows("There was an error updating customer key information.");
            assertShows("[button_negative] (button) Check For Updates");
            host.tap("button_positive");
        }
        assertShows("[button_negative] (button) Restart");
        // The server comes back before the restart so the new process can activate and
        // authenticate.
        server.updateServerDown(false);
        host.tap("button_negative");

        // A new process's MainActivity activates and authenticates.
        assertShows("[button_login] (button) Sign In");
        // The top activity must be a new instance, not the one the test started with.
        assertNotSame(activity, host.top());
        assertTrue(received("auth").size() > 0);
    }
}
