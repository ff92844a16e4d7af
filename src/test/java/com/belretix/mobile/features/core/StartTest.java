package com.belretix.mobile.features.core;

import static org.junit.Assert.assertEquals;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.features.core.Navigation.State;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void theStepsLeadFromConfigureThroughSignInToTheRouteAndToLogOut() {
        start();
        assertEquals(State.CONFIGURE, activity.getNavigation().getState());
        assertShows("[edit_server]");
        assertShows("[edit_company]");

        configure("AC", "101", "T10", "RES1");
        assertEquals(State.LOGIN, activity.getNavigation().getState());

        host.type("edit_odometer", "1200");
        host.tap("button_login");
        assertEquals(State.MAIN, activity.getNavigation().getState());
        assertShows("Maple Residence");

        host.back();
        assertEquals(State.LOGOUT, activity.getNavigation().getState());
        assertShows("[button_logout]");
        host.tap("button_cancel");
        assertEquals(State.MAIN, activity.getNavigation().getState());
    }
}
