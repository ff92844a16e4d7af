/*
 * Names each gateway packet type and gives it a short wire code. Gson reads and writes the codes
 * given by the annotations, while toString and from convert the same codes by hand.
 * from(t.toString()) returns t for each constant. UNKNOWN maps to an empty string in toString, and
 * any unmatched input to from, including "" and "UNKNOWN", yields UNKNOWN. The annotation value,
 * the toString case and the from case for a constant must be kept in step, or Gson and the manual
 * paths will disagree.
 */
package com.belretix.mobile.data.gateway;

import com.google.gson.annotations.SerializedName;

public enum PacketType {
    /**
     * The annotation strings are what Gson writes and expects for these constants, independent of
     * toString.
     */
    @SerializedName("VC")
    VERIFY_CONNECTION,
    
    @SerializedName("ACK")
    ACKNOWLEDGEMENT,

    @SerializedName("HB1")
    HEARTBEAT,

    @SerializedName("AB1")
    AUTHENTICATION_BEACON,
    
    @SerializedName("HS1")
    HANDSHAKE1,

    @SerializedName("HS2")
    HANDSHAKE2,

    @SerializedName("HS3")
    HANDSHAKE3,
    
    @SerializedName("HS4")
    HANDSHAKE4,

    @SerializedName("SE1")
    SERVICE_EXCEPTION,

    @SerializedName("SE2")
    SERVICE_EXCEPTION_CONFIRM,
    
    @SerializedName("MR1")
    MEDIA_REQUEST,

    @SerializedName("MR2")
    MEDIA_REQUEST_CONFIRM,
    
    @SerializedName("SV1")
    SERVICE_VERIFICATION,

    @SerializedName("SV2")
    SERVICE_VERIFICATION_CONFIRM,

    /**
     * Gson writes this constant as "UNKNOWN", but toString gives "" for it.
     */
    @SerializedName("UNKNOWN")
    UNKNOWN;

    @Override
    public String toString() {
        // Only UNKNOWN reaches the default, which returns an empty string rather than its
        // annotation name.
        switch (this) {
            case VERIFY_CONNECTION:
                return "VC";
            case ACKNOWLEDGEMENT:
                return "ACK";
            case HEARTBEAT:
                return "HB1";
            case HANDSHAKE1:
                return "HS1";
            case HANDSHAKE2:
                return "HS2";
            case HANDSHAKE3:
                return "HS3";
            case HANDSHAKE4:
                return "HS4";
            case MEDIA_REQUEST:
                return "MR1";
            case MEDIA_REQUEST_CONFIRM:
                return "MR2";
            case SERVICE_EXCEPTION:
                return "SE1";
            case SERVICE_EXCEPTION_CONFIRM:
                return "SE2";
            case SERVICE_VERIFICATION:
                return "SV1";
            case AUTHENTICATION_BEACON:
                return "AB1";
            case SERVICE_VERIFICATION_CONFIRM:
                return "SV2";
            default:
                return "";
        }
    }

    /**
     * Upper-cases first so matching ignores case, for example "hs1" gives HANDSHAKE1. A null
     * argument throws NullPointerException at toUpperCase.
     */
    public static PacketType from(String value) {
        switch (value.toUpperCase()) {
            case "VC":
                return VERIFY_CONNECTION;
            case "ACK":
                return ACKNOWLEDGEMENT;
            case "HB1":
                return HEARTBEAT;
            case "HS1":
                return HANDSHAKE1;
            case "HS2":
                return HANDSHAKE2;
            case "HS3":
                return HANDSHAKE3;
            case "HS4":
                return HANDSHAKE4;
            case "MR1":
                return MEDIA_REQUEST;
            case "MR2":
                return MEDIA_REQUEST_CONFIRM;
            case "SV1":
                return SERVICE_VERIFICATION;
            case "AB1":
                return AUTHENTICATION_BEACON;
            case "SV2":
                return SERVICE_VERIFICATION_CONFIRM;
            case "SE1":
                return SERVICE_EXCEPTION;
            case "SE2":
                return SERVICE_EXCEPTION_CONFIRM;
            default:
                return UNKNOWN;
        }
    }
}
