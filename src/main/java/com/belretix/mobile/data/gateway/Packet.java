/*
 * Base of the gateway packets: it stamps the creation time and transaction id, and lets subclasses
 * set the type and a status code whose description is mirrored into the status text.
 */
package com.belretix.mobile.data.gateway;

import com.google.gson.annotations.SerializedName;

public class Packet {

    /**
     * Seconds since the epoch, taken once at construction and serialized as epochTime.
     */
    @SerializedName("epochTime")
    private final int timestamp;

    @SerializedName("transId")
    private final String transactionId;

    private PacketType type;
    private PacketStatusCode statusCode;
    protected String status;

    public Packet(String transactionId) {
        this.timestamp = (int)(System.currentTimeMillis() / 1000L);
        this.transactionId = transactionId;
    }

    public PacketType getType() {
        return type;
    }

    protected void setType(PacketType type) {
        this.type = type;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public PacketStatusCode getStatusCode() {
        return statusCode;
    }

    /**
     * Keeps status and statusCode in step; a null code throws NullPointerException at
     * getDescription.
     */
    protected void setStatusCode(PacketStatusCode statusCode) {
        this.statusCode = statusCode;
        this.status = statusCode.getDescription();
    }

    /**
     * false does nothing and leaves any status code already set; true overwrites it with
     * KEEP_ALIVE.
     */
    public void setKeepAlive(boolean keepAlive) {
        if (keepAlive) {
            setStatusCode(PacketStatusCode.KEEP_ALIVE);
        }
    }

    public String getStatus() {
        return status;
    }


}
