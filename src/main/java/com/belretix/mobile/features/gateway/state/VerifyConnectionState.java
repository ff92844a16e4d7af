/*
 * Probe state that sends VERIFY_CONNECTION and completes without waiting for a reply. Its send
 * step has a fixed 3-second timeout.
 */
package com.belretix.mobile.features.gateway.state;

import com.belretix.mobile.data.gateway.PacketType;

public class VerifyConnectionState extends State {

    public VerifyConnectionState() {
        this.setType(StateType.VERIFY_CONNECTION);

        this.addTransaction(new Transaction(TransactionAction.INIT));
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.VERIFY_CONNECTION, 3));
        this.addTransaction(new Transaction(TransactionAction.COMPLETE));

    }

}
