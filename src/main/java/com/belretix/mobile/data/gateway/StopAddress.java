package com.belretix.mobile.data.gateway;

import com.belretix.mobile.data.RouteStop;

/**
 * A stop's address as sent inside gateway packets: the stop's three address lines, named like the
 * route stop's address columns. The street is in address1; city/state/zip is in address2 when the
 * address has no second street line and in address3 when it has one.
 */
public class StopAddress {
    private final String address1;
    private final String address2;
    private final String address3;

    /**
     * The route stop's getters give "" for a missing line, so every line is written, possibly empty.
     */
    public StopAddress(RouteStop routeStop) {
        this.address1 = routeStop.getAddress();
        this.address2 = routeStop.getAddress2();
        this.address3 = routeStop.getAddress3();
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }
}
