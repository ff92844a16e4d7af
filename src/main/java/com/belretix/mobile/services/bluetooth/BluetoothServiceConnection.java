/*
 * Keeps the BluetoothService handed over through its LocalBinder once a bind connects and drops it
 * on disconnect. getService returns null before a connection and after the service goes away.
 */
package com.belretix.mobile.services.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BluetoothServiceConnection implements ServiceConnection {
    private BluetoothService bluetoothService;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to BluetoothService: cast the IBinder and get the service instance
        BluetoothService.LocalBinder binder = (BluetoothService.LocalBinder) service;
        this.bluetoothService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.bluetoothService = null;
    }

    public BluetoothService getService() {
        return bluetoothService;
    }
}
