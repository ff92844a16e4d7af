/*
 * Selects a stop with the truck at a set location, and checks that the navigation view asks for
 * directions between those points and shows the route. It also checks that the satellite button
 * loads a satellite map style.
 */
package com.belretix.mobile.features.navigation;

import static org.junit.Assert.assertTrue;

import com.belretix.mobile.AppTest;
import com.mapbox.services.android.navigation.ui.v5.NavigationView;

import org.junit.Test;

public class NavigationViewFragmentTest extends AppTest {

    @Test
    public void theNavigationViewGetsDirectionsToTheSelectedStopAndShowsTheRoute() {
        signIn();
        host.location(39.8000, -89.6500);
        host.pick("recycler_route_list", "1");
        host.menu("menu_navigation");

        assertShows("From 39.80000, -89.65000 to 39.80150, -89.64290");
        // The distance comes from the route answer for these two points.
        assertShows("Drive 0.6 km to your destination");

        host.tap("fab_satellite");
        NavigationView view = (NavigationView) host.find("navigation_view");
        assertTrue(view.retrieveNavigationMapboxMap().retrieveMap().getStyle().getJson().contains("\"Satellite\""));
    }
}
