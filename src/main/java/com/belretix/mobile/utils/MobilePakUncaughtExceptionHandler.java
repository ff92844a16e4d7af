/*
 * Logs a warning for each uncaught exception and then hands it to the default handler captured at
 * construction, so the normal crash behaviour still follows.
 */
package com.belretix.mobile.utils;

import android.content.Context;
import android.util.Log;

public class MobilePakUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String LOG_TAG = MobilePakUncaughtExceptionHandler.class.getSimpleName();
    private Thread.UncaughtExceptionHandler uehStandard;

    public MobilePakUncaughtExceptionHandler(Context context) {
        // The default is captured here, so create this object before installing it as the default
        // handler.
        uehStandard = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        Log.w(LOG_TAG, "Uncaught Excception has been handled.");
        uehStandard.uncaughtException(t, e);
    }
}
