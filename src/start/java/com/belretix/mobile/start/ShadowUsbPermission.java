package com.belretix.mobile.start;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * The system's USB permission dialog, which the driver answers Allow: Robolectric's UsbManager
 * shadow, where a permission request for a device is granted a moment later and the app's
 * PendingIntent is sent with the device and the grant, as the system sends it.
 */
@Implements(UsbManager.class)
public class ShadowUsbPermission extends ShadowUsbManager {

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
        new Handler(Looper.getMainLooper()).post(() -> {
            grantPermission(device);
            Intent grant = new Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
            try {
                pendingIntent.send(RuntimeEnvironment.getApplication(), 0, grant);
            } catch (PendingIntent.CanceledException e) {
                // the app no longer waits for the answer
            }
        });
    }
}
