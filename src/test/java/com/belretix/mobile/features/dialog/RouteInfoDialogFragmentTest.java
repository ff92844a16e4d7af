/*
 * Taps the title of the signed-in screen to open route info, checks that it shows the session's
 * company, route and vehicle with no gateway line, and checks that OK closes it.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertFalse;

import com.belretix.mobile.AppTest;

import org.junit.Test;

public class RouteInfoDialogFragmentTest extends AppTest {

    @Test
    public void theTitleShowsTheSessionAndNoGatewayWhenNoneIsConnected() {
        signIn();
        host.tap("text_title");
        assertShows("[title] Route Info");
        assertShows("[edit_company] (field) AC");
        assertShows("[edit_route] (field) RES1");
        assertShows("[edit_vehicle] (field) T10");
        assertFalse(screen().contains("[text_gateway]"));

        host.tap("button_ok");
        assertFalse(screen().contains("[title] Route Info"));
    }
}
