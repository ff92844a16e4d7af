/*
 * Scale definition that pairs the load-pad frame reader with the request message "R" and reports
 * that it has one. parseMessage returns incoming text unchanged.
 */
package com.belretix.mobile.services.scale;

import android.bluetooth.BluetoothSocket;

import com.belretix.mobile.services.bluetooth.BluetoothClient;
import com.belretix.mobile.services.bluetooth.BluetoothConnectionThread;

public class CleralLoadPadScale extends Scale {
    @Override
    public BluetoothConnectionThread getConnectionThread(BluetoothClient bluetoothClient, BluetoothSocket bluetoothSocket, String socketType) {
        return new CleralLoadPadConnectionThread(bluetoothClient, bluetoothSocket, socketType);
    }

    @Override
    public String getScaleName() {
        return "Cleral";
    }

    @Override
    public String getRequestMessage() {
        return "R";
    }

    @Override
    public boolean hasRequestMessage() {
        return true;
    }

    @Override
    public String parseMessage(String data) {
        return data;
    }
}
