/*
 * One step of a State, made of an action, the packet type it sends or expects, a status code, a
 * timeout in milliseconds and a count of retry attempts.
 */
package com.belretix.mobile.features.gateway.state;

import com.belretix.mobile.data.gateway.PacketStatusCode;
import com.belretix.mobile.data.gateway.PacketType;

public class Transaction {

    private final TransactionAction type;
    private final PacketType packetType;
    private PacketStatusCode statusCode;
    private final boolean keepAlive;
    /**
     * -1 means no timeout; only the one-argument constructor keeps it.
     */
    private int timeout = -1;
    private int attempts;

    public Transaction
    (
        TransactionAction action
    ) {
        this.type = action;
        // INIT and COMPLETE steps carry no packet type.
        this.packetType = null;
        this.statusCode = PacketStatusCode.OK;
        this.keepAlive = false;
    }

    public Transaction
    (
        TransactionAction action,
        PacketType packetType,
        int timeout
    ) {
        this.type = action;
        this.packetType = packetType;
        this.statusCode = PacketStatusCode.OK;
        // Seconds become milliseconds, so 3 becomes 3000.
        this.timeout = timeout * 1000;
        this.keepAlive = false;
    }

    public Transaction
    (
        TransactionAction action,
        PacketType packetType,
        int timeout,
        boolean keepAlive
    ) {
        this.type = action;
        this.packetType = packetType;
        this.statusCode = PacketStatusCode.OK;
        this.timeout = timeout * 1000;
        this.keepAlive = keepAlive;
    }



    public TransactionAction getType() {
        return type;
    }

    public PacketType getPacketType() {
        return packetType;
    }

    public PacketStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(PacketStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Used by State.abort to put the step back to OK with no attempts.
     */
    public void reset() {

        this.statusCode = PacketStatusCode.OK;
        this.attempts = 0;

    }

    public void retry() {
        this.attempts ++;
    }

    public boolean isRetryAllowed() {
        // Two retries are allowed: this passes at 0 and 1 attempts and fails from 2.
        return this.attempts < 2;
    }

}
