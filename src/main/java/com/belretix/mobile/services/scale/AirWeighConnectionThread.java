/*
 * Reads fixed 21-byte frames from a scale over Bluetooth while the client reports CONNECTED.
 * Whenever a frame differs from the previous one, it forwards the lift weight as text. Frames are
 * compared only by lift number and weight, so a repeated reading is sent once. Any IOException
 * restarts the client and ends the thread.
 */
package com.belretix.mobile.services.scale;

import android.bluetooth.BluetoothSocket;

import com.belretix.mobile.services.bluetooth.BluetoothClient;
import com.belretix.mobile.services.bluetooth.BluetoothConnectionState;
import com.belretix.mobile.services.bluetooth.BluetoothConnectionThread;

import java.io.IOException;

import timber.log.Timber;

public class AirWeighConnectionThread extends BluetoothConnectionThread {

    private AirWeighData previousData;

    public AirWeighConnectionThread(BluetoothClient bluetoothClient, BluetoothSocket bluetoothSocket, String socketType) {
        super(bluetoothClient, bluetoothSocket, socketType);
    }

    private AirWeighData readAirWeighSocket() throws IOException {
        byte[] bBuffer = new byte[21];
        // Drops bytes already buffered so that the 21 bytes read next come from a fresh
        // transmission, not a stale backlog.
        getInputStream().skip(getInputStream().available());
        for (int iBuffer = 0; iBuffer < bBuffer.length; iBuffer++) {
            bBuffer[iBuffer] = (byte) getInputStream().read();
        }
        return new AirWeighData(bBuffer);
    }

    @Override
    public void run() {
        while (getBluetoothClient().getState() == BluetoothConnectionState.CONNECTED) {
            try {
                AirWeighData data = readAirWeighSocket();
                if (!data.equals(previousData)) {
                    previousData = data;
                    getBluetoothClient().onMessageReceived(String.valueOf(data.getLiftWeight()));
                }
            } catch (IOException e) {
                Timber.e(e, "disconnected");
                getBluetoothClient().restart();
                break;
            }
        }
    }
}
