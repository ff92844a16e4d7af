/*
 * Carries a report of an RFID problem: an issue type and an optional tag value alongside the
 * shared header. Parsing maps the "rfidType" code through RfidIssueType.fromString and reads
 * "rfid" leniently. setRfid turns an empty tag into null, and toJSONObject uses putOpt so a null
 * tag leaves the key out. As a result, an empty tag and a missing tag serialise the same way.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class RfidIssueRequest extends AbstractRequestData {

    public static final String JSON_RFID_TYPE = "rfidType";
    public static final String JSON_RFID = "rfid"; // Can be EMPTY

    private RfidIssueType rfidType;

    private String rfid;

    @SneakyThrows
    public RfidIssueRequest(JSONObject obj) {
        super(obj);
        setRfidIssueType(RfidIssueType.fromString(obj.getString(JSON_RFID_TYPE)));
        // optString returns an empty string when the key is absent, which setRfid then stores as
        // null.
        setRfid(obj.optString(JSON_RFID));
    }

    public RfidIssueRequest(int routeDate, String company, String driver, String vehicle, String route) {
        super(PacketType.RFID_ISSUE, routeDate, company, driver, vehicle, route);
    }

    /**
     * @return the rfidIssueType
     */
    public RfidIssueType getRfidIssueType() {
        return rfidType;
    }

    /**
     * @return the rfid
     */
    public String getRfid() {
        return rfid;
    }

    /**
     * @param rfidIssueType the rfidIssueType to set
     */
    public void setRfidIssueType(RfidIssueType rfidIssueType) {
        this.rfidType = rfidIssueType;
    }

    /**
     * @param rfid the rfid to set
     */
    public void setRfid(String rfid) {
        // Clearing first means a null or empty argument replaces any previous tag instead of
        // leaving it in place.
        this.rfid = null;
        if ((rfid != null) && (!rfid.isEmpty())) {
            this.rfid = rfid;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof RfidIssueRequest) {
            RfidIssueRequest that = (RfidIssueRequest) object;
            // Tags are compared with nulls in mind: two null tags match, while a null and a
            // non-null tag do not.
            return (super.equals(that) && that.getRfidIssueType().equals(this.getRfidIssueType())
                    && ((this.getRfid() != null) ? this.getRfid().equals(that.getRfid()) : that.getRfid() == null));
        }
        return false;
    }

    @Override
    @SneakyThrows
    public JSONObject toJSONObject() {
        final JSONObject obj = super.toJSONObject();
        // The type is written as its code, "1" or "2", which is the same form fromString accepts.
        obj.put(JSON_RFID_TYPE, getRfidIssueType().toString());
        obj.putOpt(JSON_RFID, getRfid());
        return obj;
    }

    public enum RfidIssueType {
        RFID_NOT_ON_ROUTE("1", "RFID not on Rout"),
        RFID_NOT_ON_CAN("2", "RFID not on Container");
        /**
         * value is the wire code that toString returns; description is readable text exposed
         * through getDescription.
         */
        private String value;
        private String description;

        /**
         * Matches the input case-insensitively against each constant's code; null or unmatched
         * input, for example "3", falls back to RFID_NOT_ON_ROUTE.
         */
        public static RfidIssueType fromString(String str) {
            if (str != null) {
                for (RfidIssueType entry : RfidIssueType.values()) {
                    if (str.equalsIgnoreCase(entry.toString())) {
                        return entry;
                    }
                }
            }
            return RFID_NOT_ON_ROUTE; // default
        }

        private RfidIssueType(String value, String description) {
            this.value = value;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return value;
        }
    }

}
