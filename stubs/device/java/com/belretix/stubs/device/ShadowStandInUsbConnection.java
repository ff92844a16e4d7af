/* Stand-in for the USB host's link to the stand-in gateway: Robolectric's UsbDeviceConnection shadow, with the connection and its control requests handed to the GatewayStandIn. */
package com.belretix.stubs.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's shadow carries bulk transfers over pipes but leaves a control request's buffer
 * as it was. A connection to a {@link GatewayStandIn}'s device is handed to the gateway when the
 * app claims its interface, and the gateway answers the control requests; other devices keep
 * Robolectric's behaviour.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbConnection extends ShadowUsbDeviceConnection {

    @RealObject
    private UsbDeviceConnection connection;

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        boolean claimed = super.claimInterface(usbInterface, force);
        GatewayStandIn gateway = GatewayStandIn.of(device());
        if (claimed && gateway != null) {
            gateway.connected(this);
        }
        return claimed;
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        GatewayStandIn gateway = GatewayStandIn.of(device());
        if (gateway == null) {
            return super.controlTransfer(requestType, request, value, index, buffer, length, timeout);
        }
        return gateway.control(requestType, request, buffer, length);
    }

    private UsbDevice device() {
        return ReflectionHelpers.getField(connection, "mDevice");
    }
}
