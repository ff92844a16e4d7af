package com.belretix.mobile.features.navigation;

import com.belretix.mobile.AppTest;

import org.junit.Test;

public class NavigationViewFragmentTest extends AppTest {

    @Test
    public void theNavigationViewGetsDirectionsToTheSelectedStopAndShowsTheRoute() {
        signIn();
        host.location(39.8000, -89.6500);
        host.pick("recycler_route_list", "1");
        host.menu("menu_navigation");

        assertShows("From 39.80000, -89.65000 to 39.80150, -89.64290");
        assertShows("Drive 0.6 km to your destination");
    }
}
