/*
 * Carries a route validation request made of the shared header alone, tagged VALIDATE_ROUTE.
 * Parsing, serialisation and equality all go to the superclass. equals adds only the requirement
 * that the other object also be a RouteListRequest.
 */
package com.belretix.values.mobile.request;

import org.json.JSONObject;

public class RouteListRequest extends AbstractRequestData {

    public RouteListRequest(JSONObject obj) {
        super(obj);
    }

    public RouteListRequest(int routeDate, String company, String driver, String vehicle, String route) {
        super(PacketType.VALIDATE_ROUTE, routeDate, company, driver, vehicle, route);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof RouteListRequest) {
            return super.equals(object);
        }
        return false;
    }

    @Override
    public JSONObject toJSONObject() {
        return super.toJSONObject();
    }
}
