/*
 * Holds a lift id with an optional serial and RFID value, and converts it to and from JSON. The
 * setters store empty strings as null, and the getters hand null back as an empty string, so
 * callers never see null. Equality and hashing both rely on the getter values. toRouteStopItemJson
 * writes a separate flat layout with blank charge and size fields.
 */
package com.belretix.values.mobile.response;

import org.json.JSONObject;

public class RouteDetail {
    public static final String JSON_LIFT_ID = "liftId";
    public static final String JSON_SERIAL = "serial";
    public static final String JSON_RFID = "rfid";

    private int liftId;
    private String serial;
    private String rfid;

    /**
     * Leaves rfid unset, so getRFID returns an empty string. serial must not be null, because
     * setSerial calls isEmpty on it.
     */
    public RouteDetail(int liftId, String serial) {
        setLiftId(liftId);
        setSerial(serial);
    }

    /**
     * liftId is required: getInt throws if it is missing or not numeric, and sneakyThrow passes
     * that on unchanged. optString gives an empty string for an absent serial or rfid, which the
     * setters store as null.
     */
    public RouteDetail(JSONObject jsonObj) {
        try {
            setLiftId(jsonObj.getInt(JSON_LIFT_ID));
            setSerial(jsonObj.optString(JSON_SERIAL));
            setRFID(jsonObj.optString(JSON_RFID));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public int getLiftId() {
        return liftId;
    }

    public String getSerial() {
        return (serial == null) ? "" : serial;
    }

    public String getRFID() {
        return (rfid == null) ? "" : rfid;
    }

    public void setLiftId(int liftId) {
        this.liftId = liftId;
    }

    /**
     * Precondition: serial must be non-null. An empty string is stored as null, so "" and no value
     * end in the same state.
     */
    public void setSerial(String serial) {
        this.serial = null;

        if (!serial.isEmpty()) {
            this.serial = serial;
        }
    }

    public void setRFID(String rfid) {
        this.rfid = null;

        if (!rfid.isEmpty()) {
            this.rfid = rfid;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if (o instanceof RouteDetail) {
            RouteDetail rd = (RouteDetail)o;

            // Since the getters turn null into "", a detail with no serial set equals one whose
            // serial was set to "".
            isEqual = (this.getLiftId() == rd.getLiftId()) &&
                    ((this.getSerial() != null) ? this.getSerial().equals(rd.getSerial()) : (rd.getSerial() == null)) &&
                    ((this.getRFID() != null) ? this.getRFID().equals(rd.getRFID()) : (rd.getRFID() == null));
        }

        return isEqual;
    }

    public JSONObject toJSONObject() {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put(JSON_LIFT_ID,this.getLiftId());
            // putOpt skips only null values, and the getters never return null, so both keys are
            // always written, possibly as "". Reading the JSON back stores them as null again.
            json.putOpt(JSON_SERIAL,this.getSerial());
            json.putOpt(JSON_RFID,this.getRFID());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

        return json;
    }

    /**
     * In this layout serial becomes serialNo, xref goes into groupXref, and isCancel is always
     * false.
     */
    public String toRouteStopItemJson(String xref) {
        String jsonString = null;

        try {
            JSONObject json = new JSONObject();
            json.put("charge","");
            json.put("serialNo",this.getSerial());
            json.put("groupXref",xref);
            json.put("size","");
            json.put("lift",this.getLiftId());
            json.put("isCancel",false);
            json.put("rfid",this.getRFID());

            jsonString = json.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

        return jsonString;
    }

    @Override
    public String toString() {
        return this.toJSONObject().toString();
    }

    /**
     * The hash comes from the JSON of the same three values that equals compares.
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    /**
     * Rethrows the given throwable unchanged, even if it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
