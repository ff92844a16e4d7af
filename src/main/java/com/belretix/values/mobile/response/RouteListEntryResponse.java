/*
 * Carries one route-list entry, the type ResponseDataFactory builds for the XRF code, and adds a
 * cross-reference to the fields AbstractResponseData handles. The JSON constructor lets the
 * superclass read its part first and then requires an xref string. toJSONObject mirrors this by
 * extending the superclass JSON with the xref text.
 */
package com.belretix.values.mobile.response;

import com.belretix.values.XREF;

import org.json.JSONObject;

/**
 * This class represents an entry on a Route 
 */
public class RouteListEntryResponse extends AbstractResponseData {

    public static final String JSON_XREF = "xref";

    private XREF xref;

    /**
     * Leaves xref null, so setXREF must be called before equals or toJSONObject, because both
     * dereference it.
     */
    public RouteListEntryResponse() {
        super(ResponseType.ROUTE_LIST_ENTRY);
    }

    public RouteListEntryResponse(JSONObject jsonObj) {
        super(jsonObj);

        try {
            // getString throws if xref is absent, so an entry without one fails the whole parse
            // instead of being skipped.
            setXREF(jsonObj.getString(JSON_XREF));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public XREF getXREF() {
        return xref;
    }

    public void setXREF(String xref) {
        setXREF(new XREF(xref));
    }

    public void setXREF(XREF xref) {
        this.xref = xref;
    }

    @Override
    public boolean equals(Object obj) {

        boolean matching = false;

        if (obj instanceof RouteListEntryResponse) {
            RouteListEntryResponse resp = (RouteListEntryResponse) obj;
            matching = super.equals(resp)
                    && this.getXREF().equals(resp.getXREF());
        }

        return matching;

    }

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject jsonObj = super.toJSONObject();
            jsonObj.put(JSON_XREF,getXREF().toString());
            return jsonObj;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows the given throwable unchanged, even if it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
