/*
 * A Handler that holds its target only through a weak reference, so a queued message does not keep
 * the target alive; messages that arrive after the target is collected are dropped.
 */
package com.belretix.mobile.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> wrRef;

    public WeakHandler(T classReference) {
        wrRef = new WeakReference<>(classReference);
    }

    public abstract void handleMessage(Message msg, T classReference);

    @Override
    public final void handleMessage(Message msg) {
        T localRef = wrRef.get();
        if (localRef != null) {
            handleMessage(msg, localRef);
        }
    }

}
