package com.belretix.values.mobile.response;

/**
 * These denote the possible response types that can be marshalled.
 */
public enum ResponseType {
    /**
     * Each constant carries its wire code. The second argument marks master data and defaults to
     * false.
     */
    ADD("ADD"),
    CANCEL("CAN"),
    CAX("CAX"),
    MESSAGE("MDN"),
    CONFIGURATION("CFG"),
    CHARGE("CHG",true),
    COMPANY("COM",true),
    DELAY_CODE("DLY",true),
    DRIVER("DRV",true),
    FACILITY("DSP",true),
    MATERIAL("MAT",true),
    NOTE_CODE("NTE",true),
    ROUTE("RTE",true),
    ROUTE_LIST_ENTRY("XRF"),
    SERVICE_CODE("SVC",true),
    TERMS_CONDITIONS("TAC",true),
    VEHICLE("VEH",true),
    YARD("YRD",true),
    INVALID_TYPE("INVALID");

    private String value;
    private boolean isMaster;

    /**
     * Gets the correct response code from the string value that was passed in.
     * @param value to be matched with
     * @return the corresponding ResponseType
     */
    public static ResponseType fromString(String value) {
        // Convert value to the correct object
        if (value != null) {
            for (ResponseType type : ResponseType.values()) {
                // Matches the wire code from toString, not the constant name, ignoring case. "can"
                // gives CANCEL, but "cancel" gives INVALID_TYPE.
                if (value.equalsIgnoreCase(type.toString())) {
                    return type;
                }
            }
        }

        return INVALID_TYPE;
    }

    /**
     * Determines if the specified ResponseType is for Master data.
     * @param type that needs to be checked
     * @return true if this is Master data, otherwise false
     */
    public static boolean isMasterResponse(ResponseType type) {
        // type must not be null.
        return type.isMaster;
    }

    /**
     * Creates a ResponseType that is not for Master data.
     * @param value for the specific enum
     */
    private ResponseType(String value) {
        this(value,false);
    }

    private ResponseType(String value, boolean isMaster) {
        this.value = value;
        this.isMaster = isMaster;
    }
    
    /**
     * Gets the String value of the ResponseType
     * @return a String representing the ResponseType
     */
    @Override
    public String toString() {
        return this.value;
    }

}
