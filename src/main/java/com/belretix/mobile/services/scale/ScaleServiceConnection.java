package com.belretix.mobile.services.scale;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * getService returns null until the service binds and again after it disconnects, so callers must
 * check it on each use.
 */
public class ScaleServiceConnection implements ServiceConnection {

    private IScaleService scaleService;

    public IScaleService getService() {
        return this.scaleService;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.
        this.scaleService = IScaleService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
        this.scaleService = null;
    }
}
