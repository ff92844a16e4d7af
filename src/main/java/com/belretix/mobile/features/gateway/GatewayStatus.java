/*
 * Connection states of the gateway link; no transitions are defined here.
 */
package com.belretix.mobile.features.gateway;

public enum GatewayStatus {

    DISCONNECTED,
    WAITING,
    CONNECTED,
    NO_COMMUNICATION,
    AUTHENTICATED,
    PAUSED

}
