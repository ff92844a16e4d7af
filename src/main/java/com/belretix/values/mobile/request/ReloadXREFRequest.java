/*
 * Carries a reload-xref request whose xref list travels in JSON as one comma-separated string but
 * is held in memory as an array. The JSON constructor reads the shared header through the
 * superclass and then splits the "xrefs" value. toJSONObject joins the array back with commas, so
 * a parsed list serialises to the same string it came from.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class ReloadXREFRequest extends AbstractRequestData {

    public static final String JSON_XREFS = "xrefs";
    
    private String[] xrefs;

    @SneakyThrows
    public ReloadXREFRequest(JSONObject obj) {
        super(obj);
        // obj.get throws when "xrefs" is absent, and SneakyThrows lets that escape unchecked; a
        // value such as "A,B" becomes the array ["A","B"].
        setXREFs(parseXREFs(obj.get(JSON_XREFS).toString()));
    }

    public ReloadXREFRequest(int routeDate, String company, String driver, String vehicle, String route) {
        super(PacketType.RELOAD_XREF, routeDate, company, driver, vehicle, route);
    }

    /**
     * @return the xrefs
     */
    public String[] getXREFs() {
        return xrefs;
    }

    /**
     * @param xrefs the xrefs to set
     */
    public void setXREFs(String[] xrefs) {
        this.xrefs = xrefs;
    }

    public void setXREFs(String xrefs) {
        this.xrefs = parseXREFs(xrefs);
    }

    // Splits a comma separated list of xrefs
    private String[] parseXREFs(String xrefs) {
        if (xrefs == null) {
            return null;
        }
        // String.split drops trailing empty strings, so "A,B," gives two entries, while an empty
        // string gives one empty entry.
        return xrefs.split(",");
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ReloadXREFRequest) {
            // Equality rests on the superclass comparison alone; the xrefs array takes no part in
            // it.
            return super.equals(object);
        }
        return false;
    }

    @Override
    @SneakyThrows
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        String[] xrefs = getXREFs();
        // The key is left out when no list has been set, as after the five-argument constructor.
        if (xrefs != null) {
            obj.put(JSON_XREFS, String.join(",", xrefs));
        }
        return obj;
    }
}
