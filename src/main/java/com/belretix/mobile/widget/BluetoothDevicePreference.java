/*
 * A list preference that lets the user pick a bonded Bluetooth device and stores that device's
 * address as its value. A click first checks Bluetooth permissions on Android 12 and later. If
 * they are missing, it requests them and returns without showing anything. Otherwise setEntries
 * rebuilds the visible names and a parallel list of addresses, getValueIndex finds the saved
 * address in that list to preselect it, and a single-choice dialog shows the names. The dialog
 * also offers a button that opens a pairing dialog fragment.
 */
package com.belretix.mobile.widget;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.R;
import com.belretix.mobile.features.dialog.PairBluetoothDialogFragment;
import com.belretix.mobile.services.bluetooth.BluetoothDeviceType;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.utils.PermissionsHelper;

import java.util.ArrayList;
import java.util.Set;

import timber.log.Timber;

public class BluetoothDevicePreference extends ListPreference {
    /**
     * Value paired with the placeholder row when nothing is bonded; the click handler ignores it,
     * so it is never saved as the preference value.
     */
    public static final String NO_DEVICE_ADDRESS = "NO_DEVICE_ADDRESS";
    private ArrayList<String> entries;
    /**
     * Starts empty, so an index lookup made before any device list is built returns -1.
     */
    private ArrayList<String> entryValues = new ArrayList<>();

    public BluetoothDevicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Index i of entries and index i of entryValues describe the same device, in the iteration
     * order of the bonded set. While Bluetooth is off the method does nothing, and both the
     * preference's lists and the fields keep their previous contents.
     */
    private void setEntries() {
        if (MobilePakTools.isBluetoothEnabled()) {
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            entries = new ArrayList<>();
            entryValues = new ArrayList<>();
            if (!pairedDevices.isEmpty()) {
                for (BluetoothDevice device : pairedDevices) {
                    // A device without a name still gets a row with a fixed label, so the name and
                    // address lists stay the same length and stay aligned.
                    if (device.getName() != null) {
                        entries.add(device.getName());
                    } else {
                        entries.add("UNKNOWN NAME");
                    }
                    entryValues.add(device.getAddress());
                }
            } else {
                // With no bonded devices the dialog shows one placeholder row, matched to the
                // sentinel address.
                entries.add(getContext().getString(R.string.no_paired_devices));
                entryValues.add(NO_DEVICE_ADDRESS);
            }
            // Hands the lists to ListPreference, so getEntries in the dialog builder returns these
            // rows.
            super.setEntries(entries.toArray(new CharSequence[]{}));
            super.setEntryValues(entryValues.toArray(new CharSequence[]{}));
        }
    }

    /**
     * Returns the position of the address saved under "scale_device" in the current address list,
     * or -1 when it is absent. For example, a saved address that is second in the list gives 1.
     * With -1 the single-choice dialog opens with no row checked.
     */
    private int getValueIndex() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        String selectedAddress = preferences.getString("scale_device", "");
        return entryValues.indexOf(selectedAddress);
    }

    @Override
    protected void onClick() {
        // The permission gate applies only from API 31 on; older versions go straight to listing
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!PermissionsHelper.hasBluetoothPermissions((Activity) getContext())) {
                checkBluetoothPermissions();
                // Returning here means no dialog appears, so the user has to tap again after
                // granting the permissions.
                return;
            }
        }
        // This has to run before getEntries and getValueIndex below, so both read the freshly
        // built lists.
        this.setEntries();
        AlertDialog bluetoothDevicesDialog = new AlertDialog.Builder(getContext())
                .setTitle("Select Scale Device")
                .setSingleChoiceItems(this.getEntries(), this.getValueIndex(), (dialog, which) -> {
                    // Tapping the placeholder keeps the dialog open and leaves the value
                    // unchanged.
                    if (entryValues.get(which).equals(NO_DEVICE_ADDRESS)) {
                        return;
                    }
                    // The new value is stored only if the change listener accepts it, but the
                    // dialog closes either way.
                    if (callChangeListener(entryValues.get(which))) {
                        setValueIndex(which);
                    }
                    dialog.dismiss();
                }).setNegativeButton("Pair New Device", (dialog1, which) -> {
                    try {
                        // The context must be a FragmentActivity. Any exception here, including a
                        // failed cast, is logged and swallowed, so the pairing dialog simply does
                        // not appear.
                        FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
                        PairBluetoothDialogFragment pairBluetoothDialogFragment = PairBluetoothDialogFragment.newInstance(BluetoothDeviceType.SCALE);
                        pairBluetoothDialogFragment.show(fm, PairBluetoothDialogFragment.class.getCanonicalName());
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }).setPositiveButton("Cancel", (dialog1, which) -> dialog1.dismiss()).show();
    }

    /**
     * Requests the bluetooth permissions from the user when either the connect or the scan
     * permission is not granted.
     */
    private void checkBluetoothPermissions() {
        // Like the pairing button, this needs the preference's context to be a FragmentActivity.
        FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.requestBluetoothPermissions((Activity) getContext(), fm);
        }
    }
}
