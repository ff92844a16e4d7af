/*
 * Holds two enums: the link mode to the gateway and the outcome of a connection attempt.
 */
package com.belretix.mobile.features.gateway;

public class GatewayConnection
{
    public enum Mode
    {
        NONE,
        DEVICE,
        ACCESSORY
    }

    public enum Status
    {
        CONNECTED,
        REQUESTING_PERMISSION,
        UNKNOWN_DEVICE,
        NO_DEVICE,
        NO_PARCEL
    }
}
