/*
 * A text search selects the first match, and the down and up buttons step through the matches,
 * shown as position over count. After the switch button, a serial finds a single stop.
 */
package com.belretix.mobile.features.core.main;

import com.belretix.mobile.AppTest;

import org.junit.Test;

public class RouteListSearchTest extends AppTest {

    @Test
    public void searchingByAddressOrSerialSelectsTheStopsFoundOneByOne() {
        signIn();
        host.menu("menu_search");
        host.type("search_src_text", "Maple");
        host.tap("search_go_btn");
        // 1/2 means the first of two matches is selected.
        assertShows("[text_search] 1/2");
        assertShows("(field Service) Maple Residence");

        host.tap("button_search_down");
        assertShows("[text_search] 2/2");
        assertShows("(field Service) Harper Residence");
        host.tap("button_search_up");
        assertShows("[text_search] 1/2");
        assertShows("(field Service) Maple Residence");

        host.tap("button_search_switch");
        host.type("search_src_text", "C96-02");
        host.tap("search_go_btn");
        assertShows("[text_search] 1/1");
        assertShows("(field Service) Patel Residence");
    }
}
