/*
 * Answers a heartbeat from the peer. The packet that starts it is queued, and its transaction id
 * replaces the generated one, then the state sends an acknowledgement and completes.
 */
package com.belretix.mobile.features.gateway.state;

import com.belretix.mobile.data.gateway.Packet;
import com.belretix.mobile.data.gateway.PacketType;

public class HeartbeatState extends State {

    public HeartbeatState
    (
        Packet packet,
        int timeout
    ) {
        this.setType(StateType.HEARTBEAT);
        this.setTransactionId(packet.getTransactionId());

        // add packet to the queue
        this.addIncomingPacket(packet);

        // state steps
        this.addTransaction(new Transaction(TransactionAction.INIT));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.HEARTBEAT, timeout));
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.ACKNOWLEDGEMENT, timeout));
        this.addTransaction(new Transaction(TransactionAction.COMPLETE));

    }

}
