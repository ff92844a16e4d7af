/*
 * Keep-alive phases of a State, which always starts in DISABLED.
 */
package com.belretix.mobile.features.gateway;

public enum KeepAliveStatus {

    DISABLED,
    ENABLED,
    COMPLETED,
    CANCELLED

}
