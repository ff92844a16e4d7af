/*
 * Kinds of protocol state. from() maps each packet type to the state that owns it, which lets
 * State.isPacketValid match incoming packets to the running conversation.
 */
package com.belretix.mobile.features.gateway.state;

import com.belretix.mobile.data.gateway.PacketType;

public enum StateType {

    UNKNOWN,
    VERIFY_CONNECTION,
    HEARTBEAT,
    AUTHENTICATION_BEACON,
    HANDSHAKE,
    MEDIA_REQUEST,
    SERVICE_EXCEPTION,
    SERVICE_VERIFICATION;

    /**
     * Every packet of a multi-packet exchange maps to one state, so HANDSHAKE3 gives HANDSHAKE.
     * ACKNOWLEDGEMENT and other unlisted types give UNKNOWN, and a null argument throws
     * NullPointerException from the switch.
     */
    public static StateType from(PacketType packetType) {

        switch (packetType) {
            case VERIFY_CONNECTION:
                return StateType.VERIFY_CONNECTION;
            case HEARTBEAT:
                return StateType.HEARTBEAT;
            case AUTHENTICATION_BEACON:
                return StateType.AUTHENTICATION_BEACON;
            case HANDSHAKE1:
            case HANDSHAKE2:
            case HANDSHAKE3:
            case HANDSHAKE4:
                return StateType.HANDSHAKE;
            case SERVICE_EXCEPTION:
            case SERVICE_EXCEPTION_CONFIRM:
                return StateType.SERVICE_EXCEPTION;
            case MEDIA_REQUEST:
            case MEDIA_REQUEST_CONFIRM:
                return StateType.MEDIA_REQUEST;
            case SERVICE_VERIFICATION:
            case SERVICE_VERIFICATION_CONFIRM:
                return StateType.SERVICE_VERIFICATION;
            default:
                return StateType.UNKNOWN;
        }
    }

}
