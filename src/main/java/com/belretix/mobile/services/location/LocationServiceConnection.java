/*
 * Holds a LocationService reference for a binding client; onServiceConnected leaves the binder
 * unused, and disconnect sets the field to null, so getService returns the field as it stands.
 */
package com.belretix.mobile.services.location;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class LocationServiceConnection implements ServiceConnection {
    private LocationService locationService;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {}

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.locationService = null;
    }

    public LocationService getService() {
        return locationService;
    }
}
