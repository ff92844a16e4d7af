/*
 * Runs a started foreground service that owns the app's Bluetooth device clients, keyed by device
 * type, with at most one scale client built from shared preferences. Creating the service starts
 * the service itself, so onStartCommand posts the foreground notification and registers a receiver
 * for scale broadcasts. That receiver checks connection state, requests readings, clears saved
 * readings, or removes and rebuilds the scale client. Other callers route messages through
 * sendMessage, which picks the client by type. The clients map is the shared state, and stop and
 * onDestroy stop every client before the service ends.
 */
package com.belretix.mobile.services.bluetooth;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.R;
import com.belretix.mobile.features.core.MainActivity;
import com.belretix.mobile.services.scale.ScaleBluetoothClient;
import com.belretix.mobile.services.scale.ScaleFactory;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.mobile.request.LogDataRequest;

import java.util.HashMap;
import java.util.UUID;

import timber.log.Timber;

public class BluetoothService extends Service {

    private static final String TAG = "LocationService";

    private static final int NOTIFICATION_ID = 721202121;
    public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Runs on its own HandlerThread created in onCreate; onDestroy clears its queue and quits that
     * thread's looper.
     */
    private Handler serviceHandler;
    /**
     * onStartCommand can run many times, so this keeps the receiver from being registered twice;
     * onDestroy also checks it so it never unregisters a receiver that was not registered.
     */
    private boolean isReceiverRegistered;

    /**
     * Handles only the five actions added in registerBroadcastReceiver; an intent without an
     * action is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            if ("com.belretix.mobile.checkScaleService".equals(intent.getAction())) {
                // Reports false both when no scale client exists and when one exists but is not
                // CONNECTED.
                boolean isConnected = false;
                ScaleBluetoothClient scaleClient = getScaleBluetoothClient();
                if (scaleClient != null) isConnected = scaleClient.getState() == BluetoothConnectionState.CONNECTED;

                Intent response = new Intent("com.belretix.mobile.checkScaleServiceResponse");
                response.putExtra("status", isConnected);
                context.sendBroadcast(response);

            } else if ("com.belretix.mobile.READ_SCALE".equals(intent.getAction())) {

                // Defaults to true when the sender leaves out the extra; the value goes to
                // requestReading, and no message text is sent.
                boolean useSaved = intent.getBooleanExtra("useSaved", true);
                sendMessage(BluetoothDeviceType.SCALE, null, useSaved);

            } else if ("com.belretix.mobile.CLEAR_SAVED_SCALE_READING".equals(intent.getAction())) {

                ScaleBluetoothClient scaleClient = getScaleBluetoothClient();
                if (scaleClient != null) {
                    scaleClient.clearSaved();
                }

            } else if ("com.belretix.mobile.RESTART_SCALE_SERVICE".equals(intent.getAction())) {

                // Removing first stops the old client; put alone would replace the map entry and
                // leave the previous client running. The rebuilt client reads the current
                // preferences, so a changed device or scale type takes effect here.
                removeScaleBluetoothClient();
                addScaleBluetoothClient();

            } else if ("com.belretix.mobile.STOP_SCALE_SERVICE".equals(intent.getAction())) {
                removeScaleBluetoothClient();
            }
        }
    };

    /**
     * Holds at most one client per device type; the scale helpers put and remove the SCALE entry,
     * while stop and onDestroy walk all values.
     */
    private final HashMap<BluetoothDeviceType, BluetoothClient> clients = new HashMap<>();

    @Override
    public void onCreate() {
        // start runs before the handler thread exists, so nothing it reaches can use
        // serviceHandler yet.
        start();
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        serviceHandler = new Handler(handlerThread.getLooper());
    }

    private void start() {
        // Starting itself makes this a started service, so onStartCommand runs and sets up the
        // foreground notification and receiver.
        Intent intent = new Intent(getApplicationContext(), BluetoothService.class);
        startService(intent);

        addScaleBluetoothClient();
    }

    /**
     * Builds a scale client only when use_scales is true, scale_type is present and not NONE, and
     * scale_device is present and not NO_DEVICE_ADDRESS. For example, use_scales true with
     * scale_type NONE leaves the map without a SCALE entry.
     */
    private void addScaleBluetoothClient() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean useScales = prefs.getBoolean("use_scales", false);
        String deviceAddress = prefs.getString("scale_device", null);
        String scaleType = prefs.getString("scale_type", ScaleFactory.ScaleType.NONE.toString());

        // The null check on deviceAddress here is what lets the equals call below run safely on
        // it.
        if (useScales && scaleType != null && !scaleType.equals(ScaleFactory.ScaleType.NONE.toString()) && deviceAddress != null) {
            useScales = true;
        } else {
            useScales = false;
        }

        if (useScales && !deviceAddress.equals("NO_DEVICE_ADDRESS")) {
            clients.put(BluetoothDeviceType.SCALE, new ScaleBluetoothClient(getApplicationContext(), deviceAddress, scaleType));
        }
    }

    /**
     * Stops the client before dropping it from the map, so it is not left running after its
     * reference is gone.
     */
    private void removeScaleBluetoothClient() {
        ScaleBluetoothClient client = (ScaleBluetoothClient) clients.get(BluetoothDeviceType.SCALE);

        if (client != null) {
            client.stop();
            clients.remove(BluetoothDeviceType.SCALE);
        }
    }

    /**
     * Returns null when no scale is configured, and every caller in the receiver checks for null
     * before using it.
     */
    private ScaleBluetoothClient getScaleBluetoothClient() {
        if (clients.containsKey(BluetoothDeviceType.SCALE)) {
            return ((ScaleBluetoothClient)clients.get(BluetoothDeviceType.SCALE));
        } else {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hands a caller the running service instance directly; BluetoothServiceConnection reads it in
     * onServiceConnected.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    /**
     * Synchronized so two callers don't walk the clients map at once. Clients stay in the map
     * after being stopped, and stopSelf then ends the service, whose onDestroy calls this method
     * again.
     */
    public synchronized void stop() {
        Timber.d("stop");
        for (BluetoothClient client : clients.values()) {
            client.stop();
        }
        stopSelf();
    }

    /**
     * Only logs when no client is mapped for deviceType. A SCALE client ignores message and gets
     * requestReading with scaleSentMessage; any other type gets message and ignores the flag.
     */
    public void sendMessage(BluetoothDeviceType deviceType, String message, boolean scaleSentMessage) {
        if (!clients.containsKey(deviceType)) {
            Timber.e("No bluetooth device type found");
            return;
        }

        BluetoothClient client = clients.get(deviceType);
        if (client == null) return;

        switch (deviceType) {
            case SCALE:
                ((ScaleBluetoothClient) client).requestReading(scaleSentMessage);
                break;
            default:
                client.sendMessage(message);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.i("Service started");
        // Runs on every start command, so the foreground notification is posted again each time,
        // while the receiver is registered only once.
        showNotification();
        if (!isReceiverRegistered) registerBroadcastReceiver();

        // START_STICKY asks the system to recreate the service after killing it; onCreate then
        // runs again and adds the scale client afresh.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        log( "Service onDestroy");
        super.onDestroy();
        // Stops every client before tearing down the handler thread and receiver.
        stop();
        stopForeground(true);
        serviceHandler.removeCallbacksAndMessages(null);
        // quitSafely lets messages that are already due finish before the looper ends.
        serviceHandler.getLooper().quitSafely();
        if (isReceiverRegistered) unregisterReceiver(receiver);
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belretix.mobile.checkScaleService");
        filter.addAction("com.belretix.mobile.READ_SCALE");
        filter.addAction("com.belretix.mobile.CLEAR_SAVED_SCALE_READING");
        filter.addAction("com.belretix.mobile.RESTART_SCALE_SERVICE");
        filter.addAction("com.belretix.mobile.STOP_SCALE_SERVICE");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, while broadcasts
        // from within the app still arrive.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isReceiverRegistered = true;
    }

    private void showNotification() {
        String channelId = "";
        // Notification channels exist only from Android O on; earlier versions build the
        // notification without creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel("mp_bluetooth_service", "Bluetooth Service");
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);

        // Tapping the notification opens MainActivity, and FLAG_IMMUTABLE keeps whoever fires the
        // intent from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.logo)
                .setContentText(getString(R.string.serviceStartMessage_bluetooth))
                .setContentIntent(pendingIntent)
                .build();

        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Creates a low-importance channel with no badge and private lock-screen content; later starts
     * that pass the same id do not add a second channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName){
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLightColor(Color.BLUE);
        chan.setShowBadge(false);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    /**
     * Writes through MobilePakTools at TRACE level under the SCL tag.
     */
    private void log(String message) {
        MobilePakTools.log(getApplicationContext(), message, "SCL", LogDataRequest.LogLevel.TRACE);
    }
}
