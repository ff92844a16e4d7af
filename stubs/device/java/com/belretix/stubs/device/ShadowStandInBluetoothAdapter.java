/* Stand-in for the Bluetooth stack's discovery of the stand-in scales: Robolectric's BluetoothAdapter shadow, with discovery finding each ScaleStandIn in range. */
package com.belretix.stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Discovery finds the stand-in scales in range: each is announced (ACTION_FOUND with the device
 * and its name), then discovery finishes, as the stack does after its inquiry.
 */
@Implements(BluetoothAdapter.class)
public class ShadowStandInBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        super.startDiscovery();
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (ScaleStandIn scale : ScaleStandIn.inRange()) {
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, scale.getDevice())
                    .putExtra(BluetoothDevice.EXTRA_NAME, scale.getName()));
        }
        cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        return true;
    }
}
