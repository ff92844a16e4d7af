/*
 * Runs a foreground service that follows the device's position through the fused location provider
 * and passes each fix to the app database and to a locationChanged broadcast. onCreate builds the
 * callback and a one-second, high-accuracy request, and seeds one fix from the last known
 * location. Each onStartCommand posts the notification, registers the status receiver once,
 * requests updates, holds a partial wake lock and starts a single monitor thread. The monitor logs
 * when no fix has arrived for over a minute. onDestroy ends the monitor, removes updates and
 * releases the wake lock.
 */
package com.belretix.mobile.services.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.features.core.MainActivity;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.mobile.request.LogDataRequest;

import java.util.Date;

import timber.log.Timber;

public class LocationService extends Service {

    private static final String TAG = LocationService.class.getSimpleName();

    private static final int NOTIFICATION_ID = 710523002;

    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    private Handler serviceHandler;
    /**
     * Set on each location result and reset by the monitor after it logs; it stays null until the
     * first result, so the monitor stays quiet before any update.
     */
    private Date lastUpdateTime;
    /**
     * volatile because the monitor thread reads it while onStartCommand and onDestroy write it on
     * the main thread.
     */
    private volatile boolean isMonitorRunning;
    /**
     * Starts true, follows the provider's availability callbacks, and is set back to true by any
     * new result; only the monitor's log line reads it.
     */
    private boolean isLocationAvailable = true;
    private boolean isReceiverRegistered;

    /**
     * Created once and reused across start commands; onDestroy releases it and sets it to null, so
     * a later start makes a new one.
     */
    private PowerManager.WakeLock wakeLock;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Replies true to every status check, because the receiver is registered only while
            // the service runs.
            if (action == null) return;
            if ("com.belretix.mobile.checkLocationService".equals(action)) {
                Intent response = new Intent();
                response.setAction("com.belretix.mobile.checkLocationServiceResponse");
                response.putExtra("status", true);
                sendBroadcast(response);
            }
        }
    };

    @Override
    public void onCreate() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Each result passes on only the newest location in the batch, then stamps lastUpdateTime
        // for the monitor.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
                lastUpdateTime = new Date();
                isLocationAvailable = true;
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                isLocationAvailable = locationAvailability.isLocationAvailable();
            }
        };

        // The request built here is used later by requestLocationUpdates in onStartCommand.
        createLocationRequest();
        // Seeds the database and listeners with the last known location before regular updates
        // begin; the lookup completes asynchronously.
        getLastLocation();

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        serviceHandler = new Handler(handlerThread.getLooper());
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create()
                .setInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void requestLocationUpdates() {
        Timber.i("Requesting location updates");
        try {
            // onStartCommand runs on the main thread, so Looper.myLooper() is the main looper and
            // callbacks are delivered there.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            log("SecurityException");
            Timber.e(unlikely, "Lost location permission. Could not request updates.");
        }
    }

    private void getLastLocation() {
        try {
            locationClient.getLastLocation()
                .addOnCompleteListener(task -> {
                    // A null result means no location is known yet, and it is logged the same way
                    // as a failure.
                    if (task.isSuccessful() && task.getResult() != null) {
                        onNewLocation(task.getResult());
                        Timber.d("Last location: %s", task.getResult());
                    } else {
                        Timber.w("Failed to get location.");
                        Timber.e(task.getException());
                    }
                });
        } catch (SecurityException unlikely) {
            Timber.e(unlikely, "Lost location permission.");
        }
    }

    /**
     * Updates the odometer only while the database has route stops, but always stores the current
     * location and broadcasts it in the location extra.
     */
    private void onNewLocation(Location location) {
        Timber.d("New location: %s", location);
        MobilePakDb db = MobilePakDb.getInstance();
        if (db.hasRouteStops(getApplicationContext())) {
            db.updateOdometer(getApplicationContext(), location);
        }
        db.setCurrentLocation(getContentResolver(), location);

        Intent intent = new Intent("com.belretix.mobile.locationChanged");
        intent.putExtra("location", location);
        sendBroadcast(intent);
    }

    public void removeLocationUpdates() {
        Timber.i("Removing location updates");
        try {
            locationClient.removeLocationUpdates(locationCallback);
            // onDestroy also calls this method, so stopSelf runs there while the service is
            // already stopping.
            stopSelf();
        } catch (SecurityException unlikely) {
            Timber.e(unlikely, "Lost location permission. Could not remove updates.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log( "Started");
        Timber.i("Service started");
        showNotification();
        if (!isReceiverRegistered) registerBroadcastReceiver();

        requestLocationUpdates();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; the isHeld check keeps
        // repeated starts from acquiring it more than once.
        if(wakeLock == null){
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobilePak:MyWakeLock");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // The flag is set before the thread starts, so a later start command sees it and no second
        // monitor thread starts.
        if (!isMonitorRunning) {
            isMonitorRunning = true;
            new Thread(new MonitorRunnable()).start();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log( "Destroyed");
        // Clearing the flag lets the monitor loop finish after its current sleep.
        isMonitorRunning = false;

        removeLocationUpdates();
        stopForeground(true);
        serviceHandler.removeCallbacksAndMessages(null);
        // quit drops any pending messages without running them.
        serviceHandler.getLooper().quit();
        if (isReceiverRegistered) unregisterReceiver(receiver);

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belretix.mobile.checkLocationService");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isReceiverRegistered = true;
    }

    private void showNotification() {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel("mp_loc_service", "Location Service");
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.logo)
                .setContentText(getString(R.string.serviceStartMessage_location))
                .setContentIntent(pendingIntent)
                .build();

        startForeground(NOTIFICATION_ID, notification);
    }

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

    private void log(String message) {
        MobilePakTools.log(this, message, "LOC", LogDataRequest.LogLevel.TRACE);
    }

    /**
     * Polls once a second on its own thread, reading lastUpdateTime and isLocationAvailable as the
     * location callback writes them.
     */
    private class MonitorRunnable implements Runnable {
        long SLEEP = 1000l;

        @Override
        public void run() {
            while(isMonitorRunning) {
                // For example, with the last result at t=0, the check passes just after t=60 s,
                // the line is logged, and lastUpdateTime moves to that moment. Without new
                // results, it logs again about a minute later.
                if (lastUpdateTime != null && lastUpdateTime.getTime() + 60000 < new Date().getTime()) {
                    log("Last updated +1 min ago; isLocationAvailable = " + isLocationAvailable);
                    lastUpdateTime = new Date();
                }

                sleep(SLEEP);
            }
        }

        /**
         * An interrupt is printed and swallowed, so the loop keeps going until isMonitorRunning is
         * false.
         */
        private void sleep(long millis) {
            synchronized (this) {
                synchronized (this) {
                    try {
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
