/*
 * Outgoing media request. It sends MEDIA_REQUEST, waits for its acknowledgement and then for
 * MEDIA_REQUEST_CONFIRM, acknowledges that confirmation and completes.
 */
package com.belretix.mobile.features.gateway.state;

import com.belretix.mobile.data.gateway.PacketType;

public class MediaRequestState extends State {

    public MediaRequestState
    (
        int timeout,
        int maxKeepAliveRetry
    ) {
        this.setType(StateType.MEDIA_REQUEST);
        this.setMaxKeepAliveRetry(maxKeepAliveRetry);

        this.addTransaction(new Transaction(TransactionAction.INIT));
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.MEDIA_REQUEST, timeout));
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.ACKNOWLEDGEMENT, timeout));
        // This wait is fixed at 25 seconds (25000 ms) whatever timeout is passed in.
        this.addTransaction(new Transaction(TransactionAction.RECEIVE, PacketType.MEDIA_REQUEST_CONFIRM, 25));
        this.addTransaction(new Transaction(TransactionAction.SEND, PacketType.ACKNOWLEDGEMENT, timeout));
        this.addTransaction(new Transaction(TransactionAction.COMPLETE));

    }

}
