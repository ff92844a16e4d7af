/*
 * Gateway packet of type ACKNOWLEDGEMENT that answers an earlier packet, carrying the auth key, a
 * status code, the id it responds to and an AcknowledgementAction.
 */
package com.belretix.mobile.data.gateway;

public class Acknowledgement extends Packet {

    private final String authKey;

    private final String inResponseOf;

    private final AcknowledgementAction action;


    public Acknowledgement(String transactionId, String authKey, PacketStatusCode status, String inResponseOf, AcknowledgementAction action) {
        super(transactionId);
        this.authKey = authKey;
        this.inResponseOf = inResponseOf;
        this.action = action;
        // setStatusCode also copies the code's description into the status text, so status must
        // not be null.
        setStatusCode(status);
        setType(PacketType.ACKNOWLEDGEMENT);
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getInResponseOf() {
        return inResponseOf;
    }

    public AcknowledgementAction getAction() {
        return action;
    }
}
