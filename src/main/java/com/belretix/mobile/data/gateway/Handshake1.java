/*
 * First handshake packet, carrying only the base transaction id, time stamp and HANDSHAKE1 type.
 */
package com.belretix.mobile.data.gateway;

public class Handshake1 extends Packet {
    public Handshake1(String transactionId) {
        super(transactionId);
        setType(PacketType.HANDSHAKE1);

    }
}
