/*
 * Groups the app's runtime permissions and requests them through ActivityCompat. The location,
 * camera and Bluetooth request methods first show an AlertDialogFragment and request only when OK
 * is tapped, while requestPermissions and requestBasicPermissions request directly. Each request
 * uses its own request code, from 1 to 4, so the activity's permission-result callback can tell
 * which set was answered. The checks skip the Bluetooth permissions below Android 12, where they
 * are not runtime permissions.
 */
package com.belretix.mobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.belretix.mobile.R;
import com.belretix.mobile.features.dialog.AlertDialogFragment;

public class PermissionsHelper {

    /**
     * The full set checked by hasPermissions; its two Bluetooth entries apply only from Android 12
     * onward.
     */
    public final static String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
    };

    public final static String[] REQUIRED_BASIC_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
    };

    public final static String[] REQUIRED_LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    public final static String[] REQUIRED_CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
    };

    public final static String[] REQUIRED_BLUETOOTH_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
    };

    public static void requestPermissions(Activity context) {
        // Requests are skipped entirely once every applicable permission is granted.
        if (!hasPermissions(context)) {
            ActivityCompat.requestPermissions(context, REQUIRED_PERMISSIONS, 1);
        }
    }

    public static void requestBasicPermissions(Activity context) {
        // This is gated on the full-set check, so it asks for camera and phone state whenever
        // anything in the full set is missing, even if these two are already granted.
        if (!hasPermissions(context)) {
            ActivityCompat.requestPermissions(context, REQUIRED_BASIC_PERMISSIONS, 1);
        }
    }

    public static void requestLocationPermissions(Activity context, FragmentManager fm) {
        String title = context.getString(R.string.locationPermissionRequired);
        String message = "Please allow the location permission.\nThis is necessary for Mobile-Pak to work properly.";
        // From Android 12 the user can grant only approximate location, so the dialog text asks
        // specifically for precise location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            title = context.getString(R.string.preciseLocationPermissionRequired);
            message = "Please allow precise location.\nThis is necessary for Mobile-Pak to work properly.";
        }
        // The system request is made only from the positive-button callback, after the user has
        // seen the explanation.
        new AlertDialogFragment.AlertBuilder(fm)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", selectedItem -> ActivityCompat.requestPermissions(context, REQUIRED_LOCATION_PERMISSIONS, 2))
                .build()
                .show();
    }

    public static void requestCameraPermission(Activity context, FragmentManager fm) {
        String title = context.getString(R.string.cameraPermissionRequired);
        String message = "Please allow the camera permission.\nThis is necessary to take photos.";
        new AlertDialogFragment.AlertBuilder(fm)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", selectedItem -> ActivityCompat.requestPermissions(context, REQUIRED_CAMERA_PERMISSIONS, 3))
                .build()
                .show();
    }

    public static void requestBluetoothPermissions(Activity context, FragmentManager fm) {
        String title = context.getString(R.string.bluetoothPermissionRequired);
        String message = "Please allow the Nearby Devices permission.\nThis is necessary to connect to other devices using Bluetooth.";
        new AlertDialogFragment.AlertBuilder(fm)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", selectedItem -> ActivityCompat.requestPermissions(context, REQUIRED_BLUETOOTH_PERMISSIONS, 4))
                .build()
                .show();
    }

    /**
     * True only when every permission in REQUIRED_PERMISSIONS that applies to this Android version
     * is granted; the check stops at the first missing one.
     */
    public static boolean hasPermissions(Activity context) {
        boolean result = true;
        for (String permission : REQUIRED_PERMISSIONS) {
            // BLUETOOTH_CONNECT and BLUETOOTH_SCAN became runtime permissions in Android 12 (API
            // 31); on older versions they are skipped rather than counted as denied.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    && (Manifest.permission.BLUETOOTH_CONNECT.equals(permission)
                    || Manifest.permission.BLUETOOTH_SCAN.equals(permission))) {
                continue;
            }
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Requires both fine and coarse location to be granted; the first one missing returns false.
     */
    public static boolean hasLocationPermissions(Activity context) {
        boolean result = true;
        for (String permission : REQUIRED_LOCATION_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean hasBluetoothPermissions(Activity context) {
        // Treated as granted below Android 12, matching the skip in hasPermissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        boolean result = true;
        for (String permission : REQUIRED_BLUETOOTH_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

}
