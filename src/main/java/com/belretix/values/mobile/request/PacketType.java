/*
 * Lists each packet kind with the short code used for it on the wire. toString returns that code
 * and fromString maps a code back, so the two round-trip. Only MASTER_COMPANY, MASTER_VEHICLE and
 * MASTER_RESET are built with duplicates allowed; every other constant uses the one-argument
 * constructor, which passes false.
 */
package com.belretix.values.mobile.request;

public enum PacketType
{

    CONFIRMATION("CON"), DRIVER_ACTIVITY("DAC"), GPS("GPS"), CONTAINER("CNT"), DISPOSAL("DSP"), EXTRA_SERVICE("EXT"), HOLD_STOP("HLD"), LOGOFF(
            "LOF"), LOGON("LON"), MORE("MOR"), MESSAGE_UP("MUP"), PICTURE_INFO("PIC"), VALIDATE_ROUTE("LST"), RESEND("SND"), MASTER_COMPANY(
            "MCO", true), MASTER_VEHICLE("MVE", true), MASTER_RESET("MRE", true), LOG_DATA("LOG"), INVALID_TYPE("INVALID"), VERIFY_SERVER(
            "VFY"), RELOAD_XREF("XRF"), CUSTOM("CST"),
    INSPECTION_LIST("INS"), PAUSE("PAU"), PICTURE_DEL("PDL"), RFID_ISSUE("RID"),
    WIP("WIP"), LLU("LLU"), FUEL("FUL"), STATUS("STS"), DEVICE_USAGE("DVU");

    private String value;
    private boolean isDuplicateAllowed;

    /**
     * Does a case-insensitive linear scan over all constants, e.g. "lon" gives LOGON. Null or an
     * unknown code gives INVALID_TYPE, as does the code INVALID itself.
     */
    public static PacketType fromString(String strPackeType)
    {
        PacketType result = PacketType.INVALID_TYPE;
        if (strPackeType != null)
        {
            for (PacketType packetType : PacketType.values())
            {
                if (strPackeType.equalsIgnoreCase(packetType.value))
                {
                    result = packetType;
                    break;
                }
            }
        }
        return result;
    }

    PacketType(String value)
    {
        this(value, false);
    }

    PacketType(String value, boolean isDuplicateAllowed)
    {
        this.value = value;
        this.isDuplicateAllowed = isDuplicateAllowed;
    }

    public boolean areDuplicatesAllowed()
    {
        return isDuplicateAllowed;
    }

    public String toString()
    {
        return this.value;
    }
}
