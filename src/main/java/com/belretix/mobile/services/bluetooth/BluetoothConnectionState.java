package com.belretix.mobile.services.bluetooth;

/**
 * Where a BluetoothClient's link to its device stands.
 */
public enum BluetoothConnectionState {
    /** No link and none being made: the client has been stopped, or its attempt failed. */
    NONE,
    /** A socket is being connected. */
    CONNECTING,
    /** The socket is connected and its connection thread is reading it. */
    CONNECTED
}
