package com.belretix.values.mobile.request;

import org.json.JSONObject;

/**
 * Carries only the base request fields under the VALIDATE_ROUTE packet type.
 */
public class RouteListRequest extends AbstractRequestData {

    public RouteListRequest(JSONObject obj) {
        super(obj);
    }

    public RouteListRequest(int clid, String container, String gpsTrackId, String grope, String username) {
        super(PacketType.VALIDATE_ROUTE, clid, container, gpsTrackId, grope, username);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof RouteListRequest) {
            // No fields of its own, so equality is entirely the base comparison.
            return super.equals((RouteListRequest) object);
        }
        return false;
    }

    @Override
    public JSONObject toJSONObject() {
        return super.toJSONObject();
    }
}
