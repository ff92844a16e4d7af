package com.belretix.mobile.services.bluetooth;

/**
 * Where a BluetoothClient's link to its device stands.
 */
public enum BluetoothConnectionState {
    /** No link and none being made: the client has been stopped. */
    NONE,
    /** A socket is being connected, or a failed attempt waits to be tried again. */
    CONNECTING,
    /** The socket is connected and its connection thread is reading it. */
    CONNECTED
}
