package com.belretix.mobile.data;

/**
 * A Bluetooth device found by a scan, as listed for the user to pick. The MAC address is the key
 * the picked row is matched back to the scanned BluetoothDevice with; the name is only shown.
 */
public class Device {
    private final String name;
    private final String macAddress;

    public Device(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
