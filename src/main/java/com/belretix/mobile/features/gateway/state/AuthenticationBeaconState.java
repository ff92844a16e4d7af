/*
 * Handles an incoming authentication beacon. The packet that starts it is queued at once, so the
 * single RECEIVE step right after INIT can take it, and the state then completes without sending
 * any reply.
 */
package com.belretix.mobile.features.gateway.state;

import com.belretix.mobile.data.gateway.Packet;
import com.belretix.mobile.data.gateway.PacketType;

public class AuthenticationBeaconState extends State {

    public AuthenticationBeaconState
    (
        Packet packet,
        int timeout
    ) {
        this.setType(StateType.AUTHENTICATION_BEACON);

        // add packet to the queue
        this.addIncomingPacket(packet);

        // state steps
        this.addTransaction(new Transaction(TransactionAction.INIT));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.AUTHENTICATION_BEACON, timeout));
        this.addTransaction(new Transaction(TransactionAction.COMPLETE));

    }

}
