/*
 * Logs out of a signed-in session while stops are still open. The open-stops warning is confirmed,
 * one logoff of type LOF reaches the server, the stored session is cleared, and navigation returns
 * to the login state with its button on screen.
 */
package com.belretix.mobile.features.core.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.features.core.Navigation.State;

import org.junit.Test;

public class LogoutFragmentTest extends AppTest {

    @Test
    public void loggingOutSendsTheLogoffAndClearsTheSession() {
        signIn();
        // Back leaves the route list for the screen that holds the odometer field and the logout
        // button.
        host.back();
        host.type("edit_odometer", "1234.5");
        host.tap("button_logout");
        assertShows("Some stops are still open");
        host.tap("button_positive");

        received("receive/logoff", 1);
        assertEquals("LOF", last("receive/logoff").getAsJsonObject("data").get("type").getAsString());
        assertNull(MobilePakDb.getInstance().getSession(activity));
        assertEquals(State.LOGIN, activity.getNavigation().getState());
        assertShows("[button_login]");
    }
}
