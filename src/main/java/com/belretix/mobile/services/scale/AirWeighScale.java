/*
 * Scale definition that supplies the 21-byte frame reader as its connection thread and declares
 * the fixed request message "ClearSavedObject". parseMessage passes incoming text through
 * unchanged.
 */
package com.belretix.mobile.services.scale;

import android.bluetooth.BluetoothSocket;

import com.belretix.mobile.services.bluetooth.BluetoothClient;
import com.belretix.mobile.services.bluetooth.BluetoothConnectionThread;

public class AirWeighScale extends Scale {
    @Override
    public BluetoothConnectionThread getConnectionThread(BluetoothClient bluetoothClient, BluetoothSocket bluetoothSocket, String socketType) {
        return new AirWeighConnectionThread(bluetoothClient, bluetoothSocket, socketType);
    }

    @Override
    public String getScaleName() {
        return "AirWeigh";
    }

    @Override
    public String getRequestMessage() {
        return "ClearSavedObject";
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
