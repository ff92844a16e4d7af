/*
 * Fourth handshake packet, carrying only the auth key on top of the base packet fields.
 */
package com.belretix.mobile.data.gateway;

public class Handshake4 extends Packet {

    private final String authKey;

    public Handshake4(String transactionId, String authKey) {
        super(transactionId);
        this.authKey = authKey;
        setType(PacketType.HANDSHAKE4);
    }

    public String getAuthKey() {
        return authKey;
    }
}
