/*
 * Four-part handshake started from this side. After INIT it sends HANDSHAKE1, and every packet it
 * sends then waits for an acknowledgement, while every packet from the peer is acknowledged, until
 * COMPLETE. All steps share one timeout given in seconds, which Transaction turns into
 * milliseconds.
 */
package com.belretix.mobile.features.gateway.state;

import com.belretix.mobile.data.gateway.PacketType;

public class HandshakeState extends State {

    public HandshakeState
    (
        int timeout,
        int maxKeepAliveRetry
    ) {
        this.setType(StateType.HANDSHAKE);
        // Caps how many keep-alives are counted; the base State default is 5.
        this.setMaxKeepAliveRetry(maxKeepAliveRetry);

        this.addTransaction(new Transaction(TransactionAction.INIT));
        // No packet is queued at construction, so the RECEIVE steps that follow depend on packets
        // added later through addIncomingPacket.
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.HANDSHAKE1, timeout));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.ACKNOWLEDGEMENT, timeout));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.HANDSHAKE2, timeout));
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.ACKNOWLEDGEMENT, timeout));
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.HANDSHAKE3, timeout));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.ACKNOWLEDGEMENT, timeout));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.HANDSHAKE4, timeout));
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.ACKNOWLEDGEMENT, timeout));
        this.addTransaction(new Transaction(TransactionAction.COMPLETE));

    }

}
