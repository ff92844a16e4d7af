/* Stand-in for the Bluetooth stack's link to the stand-in scales: Robolectric's BluetoothDevice shadow, with each RFCOMM socket and bond request to a ScaleStandIn carried to it. */
package com.belretix.stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Robolectric's shadow hands out one socket for every device and every call, which stays closed
 * once closed. For a device a {@link ScaleStandIn} plays, each call opens a new channel that the
 * scale serves, and connecting fails while the scale is out of range, as on a phone. A bond
 * request to a scale in range succeeds at once (the scales need no PIN), and the stack announces
 * it. Other devices keep Robolectric's behaviour.
 */
@Implements(BluetoothDevice.class)
public class ShadowStandInBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        ScaleStandIn scale = ScaleStandIn.at(device.getAddress());
        if (scale == null) {
            return super.createRfcommSocketToServiceRecord(uuid);
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        if (scale.isInRange()) {
            scale.serve(socket);
        } else {
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            shadow.setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
        }
        return socket;
    }

    @Implementation
    @Override
    protected boolean createBond() {
        ScaleStandIn scale = ScaleStandIn.at(device.getAddress());
        if (scale == null) {
            return super.createBond();
        }
        if (!scale.isInRange()) {
            return false;
        }
        setBondState(BluetoothDevice.BOND_BONDED);
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(device);
        adapter.setBondedDevices(bonded);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        return true;
    }
}
