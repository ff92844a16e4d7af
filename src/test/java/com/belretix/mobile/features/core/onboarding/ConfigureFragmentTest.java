/*
 * A four-letter company code is refused with an alert, and the state stays CONFIGURE until the
 * alert is dismissed and a two-letter code is entered, after which login shows that company.
 * Turning the device while the activation alert is up recreates the activity, and the configure
 * form can still be filled and sent.
 */
package com.belretix.mobile.features.core.onboarding;

import static org.junit.Assert.assertEquals;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.features.core.Navigation.State;

import org.junit.Test;

public class ConfigureFragmentTest extends AppTest {

    @Test
    public void aCompanyCodeLongerThanTwoIsRefusedWithTheCodesMessage() {
        configure("ACME", "101", "T10", "RES1");

        assertShows("The Company entered is not valid.");
        assertEquals(State.CONFIGURE, activity.getNavigation().getState());

        host.tap("button_positive");
        host.type("edit_company", "AC");
        host.tap("button_configure");
        assertEquals(State.LOGIN, activity.getNavigation().getState());
        assertShows("AC-Acme Disposal");
    }

    @Test
    public void turningTheDeviceWhileTheActivationAlertShowsKeepsTheAppRunning() {
        start();
        host.tap("button_customer_key");
        host.type("edit_customer_key", CUSTOMER_KEY);
        host.tap("button_activate");
        assertShows("Device activated.");

        // The turn comes before the alert is dismissed, so the activity is made anew while the
        // alert shows.
        host.turn();
        assertShows("[button_configure]");
        host.type("edit_company", "AC");
        host.type("edit_driver", "101");
        host.type("edit_vehicle", "T10");
        host.type("edit_route", "RES1");
        host.tap("button_configure");
        assertShows("AC-Acme Disposal");
    }
}
