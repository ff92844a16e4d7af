/*
 * Lets the user pick a nearby named Bluetooth device, bond with it and store its address as a
 * preference. onViewCreated reads the device type, builds the list and calls init, which registers
 * one receiver for found, discovery-finished and bond-state broadcasts and then starts a scan.
 * Found devices go through addDevice into both the list adapter and a map keyed by MAC address.
 * Tapping a row stops discovery and calls createBond on the mapped device. The receiver then saves
 * and dismisses when bonded, or rescans when bonding fails. onDismiss unregisters the receiver and
 * stops discovery.
 */
package com.belretix.mobile.features.dialog;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.R;
import com.belretix.mobile.data.Device;
import com.belretix.mobile.services.bluetooth.BluetoothDeviceType;

import java.util.HashMap;

import timber.log.Timber;

public class PairBluetoothDialogFragment extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Assigned in init. It stays null until onViewCreated has run.
     */
    private BluetoothAdapter bluetoothAdapter;
    private ListView devicesList;
    private Button scanButton;
    private DeviceArrayAdapter listAdapter;
    private BluetoothDeviceType deviceType;
    /**
     * Keyed by MAC address. It removes duplicates and maps a tapped Device row back to the
     * BluetoothDevice that createBond needs.
     */
    private HashMap<String, BluetoothDevice> foundDevices;
    /**
     * Set when a row is tapped and cleared by reset. It drives the scan button's state when
     * discovery ends and filters bond events.
     */
    private boolean isPairing;
    private String pairingAddress;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // ACTION_FOUND can repeat for the same device; addDevice drops repeats by address.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = device.getName();
                String macAddress = device.getAddress();
                Timber.d(deviceName);
                Timber.d(macAddress);

                // Devices without a name are never listed, so they cannot be chosen.
                if (deviceName != null) {
                    addDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Timber.d("Ended discovery");

                // cancelDiscovery in onItemSelected also ends in this broadcast. While pairing,
                // the button stays disabled and shows the pairing text instead of Scan.
                if (isPairing) {
                    scanButton.setEnabled(false);
                    scanButton.setText(R.string.pairing);
                } else {
                    scanButton.setEnabled(true);
                    scanButton.setText(R.string.scan);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                Timber.d("Bond changed");
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // The filter doesn't restrict by device, so only changes for the device being
                // paired are handled. Bonded saves and closes, NONE rescans, and BONDING is ignored.
                if (!isPairing || device == null || !device.getAddress().equals(pairingAddress)) {
                    return;
                }
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    Timber.d("Bonded");
                    Timber.d(device.getName());
                    save(device);
                    dismiss();
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    Timber.d("Not bonded");
                    scan();
                }
            }
        }
    };

    public static PairBluetoothDialogFragment newInstance(BluetoothDeviceType type) {
        final PairBluetoothDialogFragment fragment = new PairBluetoothDialogFragment();
        final Bundle args = new Bundle();
        // The type is stored as its ordinal, and onViewCreated indexes values() with it, so the
        // enum order must match between writing and reading.
        args.putInt("deviceType", type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pair_bluetooth, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.titlePairBluetooth));

        // With no arguments, deviceType stays null.
        if (getArguments() != null) {
            final int type = getArguments().getInt("deviceType");
            deviceType = BluetoothDeviceType.values()[type];
        }

        foundDevices = new HashMap<>();
        listAdapter = new DeviceArrayAdapter(requireContext(), R.layout.item_device);
        // Makes add and clear on the adapter refresh the list without a separate notify call.
        listAdapter.setNotifyOnChange(true);

        devicesList = view.findViewById(R.id.list_devices);
        scanButton = view.findViewById(R.id.button_scan);
        final Button cancelButton = view.findViewById(R.id.button_cancel);

        scanButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        devicesList.setAdapter(listAdapter);
        // The method reference adapts the item-click callback to onItemSelected, which has the
        // same parameters.
        devicesList.setOnItemClickListener(this::onItemSelected);

        init();
    }

    @SuppressLint("MissingPermission")
    private void init() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered on the activity; onDismiss unregisters it from the same activity.
        requireActivity().registerReceiver(receiver, filter);
        scan();
    }

    @SuppressLint("MissingPermission")
    private void scan() {
        // reset clears old results and the pairing flag. Cancelling first restarts discovery if
        // one is already running.
        reset();

        bluetoothAdapter.cancelDiscovery();
        bluetoothAdapter.startDiscovery();
        // The button stays disabled until the discovery-finished broadcast re-enables it.
        scanButton.setEnabled(false);
        scanButton.setText(R.string.scanning);
    }

    private void reset() {
        isPairing = false;
        listAdapter.clear();
        foundDevices.clear();
        // Re-enables the list that onItemSelected disables while a bond is in progress.
        devicesList.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_cancel) {
            dismiss();
        } else if (v.getId() == R.id.button_scan) {
            scan();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The flag is set before cancelDiscovery, so the discovery-finished broadcast that follows
        // shows "pairing" instead of re-enabling Scan.
        isPairing = true;
        bluetoothAdapter.cancelDiscovery();
        devicesList.setEnabled(false);

        Device scanned = (Device) parent.getAdapter().getItem(position);
        BluetoothDevice bluetoothDevice = foundDevices.get(scanned.getMacAddress());
        // If the address is not in the map, no bond starts and the list stays disabled until the
        // next scan.
        if (bluetoothDevice != null) {
            pairingAddress = bluetoothDevice.getAddress();
            bluetoothDevice.createBond();
        }
    }

    private void addDevice(BluetoothDevice device) {
        if (!foundDevices.containsKey(device.getAddress())) {
            listAdapter.add(new Device(device.getName(), device.getAddress()));
            foundDevices.put(device.getAddress(), device);
        }
    }

    private void save(BluetoothDevice device) {
        SharedPreferences ref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Only SCALE writes a value, under "scale_device"; every other type saves nothing.
        switch (deviceType) {
            case SCALE:
                ref.edit().putString("scale_device", device.getAddress()).apply();
                break;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        requireActivity().unregisterReceiver(receiver);
        // Stops any discovery still running after the dialog closes, such as one started by a
        // rescan.
        bluetoothAdapter.cancelDiscovery();
    }

    @Override
    public int getTheme() {
        return R.style.Theme_Dialog_Small;
    }

    private class DeviceArrayAdapter extends ArrayAdapter<Device> {
        public DeviceArrayAdapter(@NonNull Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row view when the list supplies one.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_device, parent, false);
            }

            final Device data = getItem(position);

            if (data == null) {
                return convertView;
            }

            final TextView nameText = convertView.findViewById(R.id.text_device);

            // String.valueOf prints a null name as "null", although addDevice lists only named
            // devices.
            nameText.setText(String.valueOf(data.getName()));
            return convertView;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
