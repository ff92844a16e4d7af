/*
 * Base type for each supported scale model. A subclass supplies the display name, the parsing of
 * one incoming line into a weight or error string, and an optional command that asks the scale for
 * a reading. ScaleBluetoothClient holds one Scale and calls these methods. Identity depends only
 * on getScaleName, so two instances of the same model are equal and hash alike.
 */
package com.belretix.mobile.services.scale;

import android.bluetooth.BluetoothSocket;

import com.belretix.mobile.services.bluetooth.BluetoothClient;
import com.belretix.mobile.services.bluetooth.BluetoothConnectionThread;

public abstract class Scale {

    /**
     * Returns the plain connection thread; a subclass can override this to use its own thread type
     * for its link.
     */
    public BluetoothConnectionThread getConnectionThread(BluetoothClient client, BluetoothSocket socket, String socketType) {
        return new BluetoothConnectionThread(client, socket, socketType);
    }

    public abstract String getRequestMessage();

    public abstract boolean hasRequestMessage();

    public abstract String parseMessage(String message);

    public abstract String getScaleName();

    @Override
    public String toString() {
        return getScaleName();
    }

    @Override
    public int hashCode() {
        // Derived from the same name that equals compares, which keeps equal scales in the same
        // hash bucket.
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Scale) {
            Scale sc = (Scale) obj;
            return getScaleName().equals(sc.getScaleName());
        }
        return false;
    }
}
