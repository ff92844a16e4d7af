/*
 * Bluetooth client that receives text lines from a scale, parses them with the Scale chosen by
 * ScaleFactory and broadcasts each reading as an Intent. Connect and disconnect events are also
 * broadcast, and START and STOP service status updates are submitted through MobilePakTools. The
 * last raw line is kept so that requestReading(true) can broadcast it again without asking the
 * scale. restart can switch the device address and scale type on a live client.
 */
package com.belretix.mobile.services.scale;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.services.bluetooth.BluetoothClient;
import com.belretix.mobile.services.bluetooth.BluetoothConnectionState;
import com.belretix.mobile.services.bluetooth.BluetoothConnectionThread;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.mobile.request.StatusRequest;

import org.json.JSONObject;

public class ScaleBluetoothClient extends BluetoothClient {

    private Scale scale;
    /**
     * Raw last line from the scale, not the parsed weight, so a replay is parsed again by the
     * current Scale.
     */
    private String saved;

    /**
     * The type string goes through ScaleFactory.getScale, so it must be one of the ScaleType
     * codes; "0", null or "null" give no scale object.
     */
    public ScaleBluetoothClient(Context context, String deviceAddress, String scaleType) {
        super(context, deviceAddress);
        this.scale = ScaleFactory.getScale(scaleType);
    }

    @Override
    protected BluetoothConnectionThread newConnectionThread(BluetoothSocket socket, String type) {
        return scale.getConnectionThread(this, socket, type);
    }

    @Override
    public void onConnected() {
        log("Scale " + scale.getScaleName() + " connected!");
        Intent intent = new Intent("com.belretix.mobile.checkScaleServiceResponse");
        intent.putExtra("status", true);
        getContext().sendBroadcast(intent);
        if (getContext() == null)
            return;
        try {
            JSONObject dvInfo = new JSONObject();
            dvInfo.put("scaleName", scale.getScaleName());
            dvInfo.put("deviceAddress", getDevice().getAddress());
            // Below Android S the name and type need no runtime permission; from S onward they are
            // added only if BLUETOOTH_CONNECT has been granted, and otherwise the status update is
            // sent without them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                dvInfo.put("deviceName", getDevice().getName());
                dvInfo.put("deviceType", getDevice().getType());
            }
            MobilePakTools.submitNetworkRequest(getContext().getContentResolver(),
                    MobilePakDb.getInstance(),
                    PacketBuilder.createServiceStatusUpdate(getContext(),
                            MobilePakDb.getInstance().getSession(getContext()),
                            StatusRequest.ServiceType.SCALE,
                            StatusRequest.ServiceEvent.START,
                            dvInfo));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDisconnected() {
        getContext().sendBroadcast(new Intent("com.belretix.mobile.SCALE_DISCONNECTED"));
        if (getContext() != null) {
            // STOP is reported only while the state still reads CONNECTED, so a connection that
            // never got that far sends no STOP.
            if (getState() == BluetoothConnectionState.CONNECTED) {
                try {
                    MobilePakTools.submitNetworkRequest(getContext().getContentResolver(),
                            MobilePakDb.getInstance(),
                            PacketBuilder.createServiceStatusUpdate(getContext(),
                                    MobilePakDb.getInstance().getSession(getContext()),
                                    StatusRequest.ServiceType.SCALE,
                                    StatusRequest.ServiceEvent.STOP,
                                    null));
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    public void onMessageReceived(String message) {
        // Stored before parsing, so even a line that parses to an error is available for replay.
        saved = message;
        String result = sendIntent(message);
        log("Received: " + result);
    }

    /**
     * When saved is true and a line is stored, that line is broadcast again. Otherwise, if the
     * scale supports a request message, the request is sent and the reply arrives through
     * onMessageReceived. If neither applies, nothing happens.
     */
    public void requestReading(boolean saved) {
        if (saved && this.saved != null) {
            log("Sending saved message...");
            sendIntent(this.saved);
        } else if (this.scale.hasRequestMessage()) {
            log("Requested message from scale");
            super.sendMessage(this.scale.getRequestMessage());
        }
    }

    /**
     * Chooses the Intent extra by whether the parsed result is an integer: "1250" is sent as
     * weight 1250, and "Error" or a Digiload description is sent as exception text.
     */
    private String sendIntent(String message) {
        String result = scale.parseMessage(message);
        Intent intent = new Intent("com.belretix.mobile.SCALE_READING");
        try {
            Integer weight = Integer.valueOf(result);
            intent.putExtra("weight", weight);
        } catch (NumberFormatException nfe) {
            intent.putExtra("exception", result);
        }
        getContext().sendBroadcast(intent);
        return result;
    }

    /**
     * A null argument keeps the current device or scale type. The state is set to CONNECTING
     * before the base restart runs.
     */
    public void restart(String address, String scaleType) {
        log("Restarting scale client...");
        if (address != null) {
            setBluetoothDevice(address);
        }
        if (scaleType != null) {
            this.scale = ScaleFactory.getScale(scaleType);
        }
        setState(BluetoothConnectionState.CONNECTING);
        restart();
    }

    /**
     * After this, requestReading(true) falls through to asking the scale.
     */
    public void clearSaved() {
        log("Saved weight cleared");
        this.saved = null;
    }
}
