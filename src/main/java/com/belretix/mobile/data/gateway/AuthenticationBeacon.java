/*
 * Packet with an empty transaction id and a fixed status text; it sets no status code, so
 * getStatusCode returns null.
 */
package com.belretix.mobile.data.gateway;

public class AuthenticationBeacon extends Packet {

    @SuppressWarnings("unused")
    public AuthenticationBeacon() {
        super("");
        this.status = "Authentication Required";
        setType(PacketType.AUTHENTICATION_BEACON);
    }

}
