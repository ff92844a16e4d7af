/*
 * Skipping five stops with code 1 empties the route and shows the no-stops view. A stop the server
 * then adds, fetched by refresh, brings back a list after the new-stops alert.
 */
package com.belretix.mobile.features.core.main;

import com.belretix.mobile.AppTest;

import org.junit.Test;

public class MainFragmentTest extends AppTest {

    @Test
    public void theEmptyViewShowsOnceTheLastStopIsDoneAndAStopTheServerAddsBringsTheListBack() {
        signIn();
        for (int stop = 0; stop < 5; stop++) {
            host.tap("button_skip");
            host.tap("button_code1");
        }
        assertShows("(0 stops remaining)");
        assertShows("[text_no_stops_remaining] No stops remaining");

        server.addStop("RES1");
        host.menu("refresh_item");
        // Waits for the refresh request to reach the server, then idles so the app has handled the
        // reply before the alert is checked.
        received("receive/more", 1);
        host.idle();

        assertShows("New route stops have been received.");
        host.tap("button_ok");
        assertShows("(field Service) Nguyen Residence");
        assertShows("[button_progress] (button) Start");
    }
}
