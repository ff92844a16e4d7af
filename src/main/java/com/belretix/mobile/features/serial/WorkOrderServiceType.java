/*
 * Maps work order service codes to constants. The Gson @SerializedName codes must stay equal to
 * the toString values.
 */
package com.belretix.mobile.features.serial;

import com.google.gson.annotations.SerializedName;

public enum WorkOrderServiceType {
    @SerializedName("DELV") DELIVERY,
    @SerializedName("EXCHG") EXCHANGE,
    @SerializedName("REMOV") REMOVAL,
    @SerializedName("ERTN") EMPTY_AND_RETURN,
    @SerializedName("RELOC") RELOCATE,
    @SerializedName("") UNKNOWN;

    @Override
    public String toString() {
        // The codes are chosen by ordinal, so reordering or inserting constants changes which code
        // each constant returns.
        int index = ordinal();
        switch (index) {
            case 0:
                return "DELV";
            case 1:
                return "EXCHG";
            case 2:
                return "REMOV";
            case 3:
                return "ERTN";
            case 4:
                return "RELOC";
            default:
                return "";
        }
    }

    public static WorkOrderServiceType from(String serviceType) {
        if (serviceType == null) return WorkOrderServiceType.UNKNOWN;
        // Input is upper-cased, so "delv" gives DELIVERY. A null or unknown code gives UNKNOWN.
        serviceType = serviceType.toUpperCase();

        switch (serviceType) {
            case "DELV" -> {return WorkOrderServiceType.DELIVERY;}
            case "EXCHG" -> {return WorkOrderServiceType.EXCHANGE;}
            case "REMOV" -> {return WorkOrderServiceType.REMOVAL;}
            case "ERTN" -> {return WorkOrderServiceType.EMPTY_AND_RETURN;}
            case "RELOC" -> {return WorkOrderServiceType.RELOCATE;}
            default -> { return WorkOrderServiceType.UNKNOWN; }
        }
    }
}
