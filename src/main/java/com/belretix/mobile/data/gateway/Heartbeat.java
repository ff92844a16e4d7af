/*
 * Heartbeat packet carrying the auth key alongside the transaction id and time stamp that Packet
 * sets.
 */
package com.belretix.mobile.data.gateway;

public class Heartbeat extends Packet {

    private final String authKey;

    public Heartbeat(String transactionId, String authKey) {
        super(transactionId);
        this.authKey = authKey;
        setType(PacketType.HEARTBEAT);
    }

    public String getAuthKey() {
        return authKey;
    }
}
