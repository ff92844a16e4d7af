/*
 * Receives system battery and USB broadcasts plus the app's own actions, and hands them to one
 * MessageEventListener as an action name and a Bundle. A battery update becomes a LOG message only
 * when the level is below a threshold and below the last level stored. The preference action is
 * cut down to its preferenceName extra, and every other listed action is forwarded with its extras
 * as they are. A shared UNREGISTER_BROADCAST action lets a newly registering instance push any
 * other registered instance off.
 */
package com.belretix.mobile.features.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belretix.mobile.R;
import com.belretix.mobile.features.core.utils.MessageEventListener;
import com.belretix.mobile.utils.Constants;

import timber.log.Timber;

public class MainBroadcastReceiver extends BroadcastReceiver {
    private final MessageEventListener listener;

    /**
     * Mirrors whether this instance is registered; both unregister() and a received
     * UNREGISTER_BROADCAST clear it, so a later register() goes through.
     */
    private boolean isRegistered;
    /**
     * Last level stored below the threshold; starting at 100 lets the first low reading be
     * reported.
     */
    private int reportedBatteryLevel;

    public MainBroadcastReceiver(MessageEventListener listener) {
        this.listener = listener;
        isRegistered = false;
        reportedBatteryLevel = 100;
    }

    public void register(AppCompatActivity activity) {
        // Keeps the same instance from being registered twice, and from receiving its own
        // unregister request.
        if (!isRegistered) {
            // Any other instance still registered unregisters itself when it receives this.
            activity.sendBroadcast(new Intent("com.belretix.mobile.UNREGISTER_BROADCAST"));

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction("com.belretix.mobile.CONFIGURATION_CHANGED");
            intentFilter.addAction("com.belretix.mobile.PREFERENCE_CHANGED");
            intentFilter.addAction("com.belretix.mobile.LAYOUT_CHANGED");
            intentFilter.addAction("com.belretix.mobile.DISPLAY_MESSAGE");
            intentFilter.addAction("com.belretix.mobile.SERVICE_REQUEST_SYNC");
            intentFilter.addAction("com.belretix.mobile.SERVICE_RESET_TOKENS");
            intentFilter.addAction("com.belretix.mobile.SERVICE_SET_LOGGED_IN");
            intentFilter.addAction("com.belretix.mobile.SERVICE_GET_RTOKEN");
            intentFilter.addAction("com.belretix.mobile.SERVICE_VALIDATE_ROUTE");
            intentFilter.addAction("com.belretix.mobile.SERVICE_CREATE_MORE");
            intentFilter.addAction("com.belretix.mobile.INITIAL_STOPS_LOADED");
            intentFilter.addAction("com.belretix.mobile.USB_PERMISSION");
            intentFilter.addAction("android.hardware.usb.action.USB_STATE");
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
            intentFilter.addAction("com.belretix.mobile.GATEWAY_RESTART");
            intentFilter.addAction("com.belretix.mobile.GATEWAY_CONNECTED");
            intentFilter.addAction("com.belretix.mobile.GATEWAY_DISCONNECTED");
            intentFilter.addAction("com.belretix.mobile.GATEWAY_UNAUTHORIZED");
            intentFilter.addAction("com.belretix.mobile.GATEWAY_AUTHORIZED");
            intentFilter.addAction("com.belretix.mobile.GATEWAY_AUTOCOMPLETE");
            intentFilter.addAction("com.belretix.mobile.GATEWAY_CHECK_STARTED");
            intentFilter.addAction("com.belretix.mobile.GATEWAY_CONFIRM_SERVICE_EXCEPTION");
            intentFilter.addAction("com.belretix.mobile.GATEWAY_ABORTED");
            intentFilter.addAction("com.belretix.mobile.UNREGISTER_BROADCAST");

            // Not exported, so other apps cannot deliver these actions here, while system
            // broadcasts such as battery changes still arrive.
            ContextCompat.registerReceiver(activity, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            isRegistered = true;
        }
    }

    public void unregister(AppCompatActivity activity) {
        // The failure is swallowed and the flag is cleared either way, so a second call, or a call
        // before register(), has no further effect.
        try {
            activity.unregisterReceiver(this);
        } catch (Exception e) {
            //it's not registered or was already destroyed, do nothing
        }
        isRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an action cannot match any case, and a switch on a null string would
        // throw.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case Intent.ACTION_BATTERY_CHANGED:
                // Percent from level and scale, divided as float and then truncated: level 7 of
                // scale 30 gives 700 / 30.0 = 23.33, stored as 23. With both extras missing, -100
                // / -1.0 gives 100.
                int level = (int) ((intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100)
                        / (float)intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
                if (level < Constants.BATTERY_REPORT_LEVEL) {
                    String batteryMessage = String.format(
                            context.getString(R.string.battery_level), level);

                    // Reports only a new low. Readings 12, 12, 11, 13, 12, all under the
                    // threshold, report 12, then 11, then 12 again, because 13 was stored.
                    // Readings at or above the threshold leave the stored value alone.
                    if (level < reportedBatteryLevel) {
                        Bundle message = new Bundle();
                        message.putString("message", batteryMessage);
                        listener.onMessageEvent("LOG", message);
                        Timber.e(batteryMessage);
                    }
                    reportedBatteryLevel = level;
                }
                break;
            case "com.belretix.mobile.UNREGISTER_BROADCAST":
                // Another instance calling register() sent this, so this one drops out and the
                // registering instance takes over.
                context.unregisterReceiver(this);
                isRegistered = false;
                break;
            case "com.belretix.mobile.CONFIGURATION_CHANGED":
            case "com.belretix.mobile.LAYOUT_CHANGED":
            case "com.belretix.mobile.USB_PERMISSION":
            case "com.belretix.mobile.DISPLAY_MESSAGE":
            case "com.belretix.mobile.SERVICE_REQUEST_SYNC":
            case "com.belretix.mobile.SERVICE_RESET_TOKENS":
            case "com.belretix.mobile.SERVICE_SET_LOGGED_IN":
            case "com.belretix.mobile.SERVICE_GET_RTOKEN":
            case "com.belretix.mobile.SERVICE_VALIDATE_ROUTE":
            case "com.belretix.mobile.SERVICE_CREATE_MORE":
            case "com.belretix.mobile.INITIAL_STOPS_LOADED":
            case "com.belretix.mobile.GATEWAY_ABORTED":
            case "com.belretix.mobile.GATEWAY_DISCONNECTED":
            case "com.belretix.mobile.GATEWAY_UNAUTHORIZED":
            case "com.belretix.mobile.GATEWAY_AUTHORIZED":
            case "com.belretix.mobile.GATEWAY_AUTOCOMPLETE":
            case "com.belretix.mobile.GATEWAY_CHECK_STARTED":
            case "com.belretix.mobile.GATEWAY_CONFIRM_SERVICE_EXCEPTION":
            case "com.belretix.mobile.GATEWAY_CONNECTED":
            case "com.belretix.mobile.GATEWAY_RESTART":
            case UsbManager.ACTION_USB_ACCESSORY_DETACHED:
            case "android.hardware.usb.action.USB_STATE":
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                // Extras pass through unchanged and may be null when the sender added none.
                listener.onMessageEvent(intent.getAction(), intent.getExtras());
                break;
            case "com.belretix.mobile.PREFERENCE_CHANGED":
                // Copies only preferenceName into a fresh Bundle, so the listener always gets a
                // non-null Bundle, which is empty if the name was absent.
                Bundle extras = new Bundle();
                if (intent.getExtras() != null && intent.getExtras().getString("preferenceName") != null) {
                    extras.putString("preferenceName", intent.getExtras().getString("preferenceName"));
                }
                listener.onMessageEvent(intent.getAction(), extras);
                break;
            default:
                break;
        }
    }
}
