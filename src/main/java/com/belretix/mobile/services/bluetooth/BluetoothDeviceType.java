package com.belretix.mobile.services.bluetooth;

/**
 * Kinds of Bluetooth device the app keeps a client for. BluetoothService holds at most one client
 * per type, and the pairing dialog stores the bonded address under the type's preference key.
 * The type travels as its ordinal (fragment arguments), so new types go after SCALE.
 */
public enum BluetoothDeviceType {
    SCALE
}
