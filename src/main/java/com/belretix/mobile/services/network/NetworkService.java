/*
 * Runs a sticky foreground service that drains a database-backed queue of outgoing requests on one
 * background thread. onStartCommand creates the client, shows the notification, registers the
 * broadcast receiver and starts the worker, in that order, so the receiver always has a client to
 * forward token and login updates to. Each worker pass checks configuration, then refresh-token
 * and access-token expiry, sends a location ping when its deadline passes, and sends at most one
 * queued task. The response code decides whether the task is marked sent, requeued or replaced,
 * and whether the shared isConnected flag changes. onDestroy clears isRunning, which ends the
 * worker loop.
 */
package com.belretix.mobile.services.network;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.common.primitives.Ints;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.QueuedTask;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.features.core.MainActivity;
import com.belretix.mobile.features.error.ErrorReport;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.mobile.request.AbstractRequestData;
import com.belretix.values.mobile.request.MobilePakRequest;
import com.belretix.values.mobile.request.PacketType;

import org.json.JSONObject;

import timber.log.Timber;

public class NetworkService extends android.app.Service
{
    private static final int NOTIFICATION_ID = 710523001;

    private NetworkServiceClient networkClient;
    /**
     * All queue, session, location and preference access goes through this singleton together with
     * a content resolver.
     */
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();

    /**
     * Cleared when a send reports maintenance or an unreachable network, and set again after a
     * successful outcome; the checkNetworkService reply reports it.
     */
    private boolean isConnected = true;
    /**
     * Volatile because the main thread writes isRunning in onStartCommand and onDestroy while the
     * worker thread reads it on every pass.
     */
    private volatile boolean isRunning, isReceiverRegistered;

    /**
     * Absolute deadline in epoch milliseconds for the next location ping, compared directly with
     * System.currentTimeMillis().
     */
    private long locationReportingTime;
    /**
     * Milliseconds between pings; the 60000 default is replaced in onCreate by
     * refreshLocationInterval.
     */
    private int locationReportingInterval = 60000;

    /**
     * Runs on the main thread and only forwards each action to networkClient, which is assigned
     * before registration.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if(action == null) return;

            switch(action)
            {
                case "com.belretix.mobile.SERVICE_UPDATE_MOBILE_PAK_SERVICE":
                {
                    networkClient.updateMobilePakService();
                    break;
                }
                case "com.belretix.mobile.SERVICE_SET_LOGGED_IN":
                {
                    networkClient.setLoggedIn(false);
                    break;
                }
                case "com.belretix.mobile.SERVICE_SET_LOGGED_OUT":
                {
                    networkClient.setLoggedOut();
                    break;
                }
                case "com.belretix.mobile.SERVICE_SET_TOKENA":
                {
                    Timber.d("Synchronized access token");
                    networkClient.setAccessToken(intent.getStringExtra("accessToken"));
                    break;
                }
                case "com.belretix.mobile.SERVICE_SET_RTKNE":
                {
                    Timber.d("Synchronized refresh token expiration");
                    // tokenDate carries an epoch-millisecond value as a string; when the extra is
                    // missing the expiration is left unchanged, and a non-numeric value makes
                    // Long.parseLong throw.
                    if(intent.getStringExtra("tokenDate") != null)
                    {
                        networkClient.setRefreshTokenExpirationTime(Long.parseLong(intent.getStringExtra("tokenDate")));
                    }
                    break;
                }
                case "com.belretix.mobile.SERVICE_RESET_ATKNE":
                {
                    networkClient.resetAccessTokenExpired();
                    break;
                }
                case "com.belretix.mobile.SERVICE_SET_ATKNE":
                {
                    Timber.d("Synchronized access token expiration");
                    if(intent.getStringExtra("tokenDate") != null)
                    {
                        networkClient.setAccessTokenExpirationTime(Long.parseLong(intent.getStringExtra("tokenDate")));
                    }
                    break;
                }
                case "com.belretix.mobile.checkNetworkService":
                {
                    // Replies with a separate broadcast; status is true only when the client is
                    // ready and the last send outcome did not mark the connection down.
                    Intent outIntent = new Intent();
                    outIntent.setAction("com.belretix.mobile.checkNetworkServiceResponse");
                    outIntent.putExtra("status", networkClient.isReady() && isConnected);
                    sendBroadcast(outIntent);
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate()
    {
        // Reads stored identifiers, using 0 and an empty string when they are absent, so error
        // reports carry them even before the worker starts.
        final long deviceId = dbHelper.getPreference(getApplicationContext().getContentResolver(), "deviceId", 0L);
        final String customerKey = dbHelper.getPreference(getApplicationContext().getContentResolver(), "customerKey", "");

        ErrorReport.setDeviceId(deviceId);
        ErrorReport.setCustomerKey(customerKey);

        // Sets the first ping deadline one interval from now, so no ping is sent at startup.
        refreshLocationInterval();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Timber.i("Received start id " + startId + ": " + intent);

        // Guards against repeated start commands, which would otherwise create a second client,
        // notification, receiver registration and worker thread.
        if(!isRunning)
        {
            isRunning = true;
            networkClient = new NetworkServiceClient(getApplicationContext());
            showNotification();

            registerBroadcastReceiver();
            new Thread(new NetworkRunnable()).start();
        }

        // START_STICKY lets the system recreate the service after it is killed; the intent may
        // then be null, and it is only logged here.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // The worker exits at its next loop check, which can come only after its current sleep
        // ends, up to about 31 seconds after a maintenance back-off.
        isRunning = false;
        stopForeground(true);

        try
        {
            // Throws IllegalArgumentException when the receiver was never registered, for example
            // if the service is destroyed before onStartCommand ran.
            unregisterReceiver(receiver);
        }
        catch(IllegalArgumentException ignored)
        {
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; other components talk to the service through the broadcast
        // actions.
        return null;
    }

    private void reportLocation()
    {
        final Location currentLocation = dbHelper.getCurrentLocation(getContentResolver());

        // A coordinate of exactly 0 is treated as having no fix, and the ping is skipped without a
        // session as well.
        if(currentLocation.getLongitude() != 0 && currentLocation.getLatitude() != 0)
        {
            final SessionData session = dbHelper.getSession(getApplicationContext());

            if(session != null)
            {
                Timber.d("Reporting current location...");

                final MobilePakRequest request = PacketBuilder.createPing(this, session, currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getSpeed());

                MobilePakTools.submitNetworkRequest(this.getContentResolver(), dbHelper, request);
            }
        }
    }

    private void refreshLocationInterval()
    {
        // The gps_ping setting is in seconds, defaulting to 60, and is clamped to the resource
        // bounds before converting to ms; with a minimum of 30 a setting of 5 becomes 30000 ms.
        locationReportingInterval = 1000 * Ints.constrainToRange(PreferenceManager.getDefaultSharedPreferences(this).getInt("gps_ping", 60),
                getResources().getInteger(R.integer.defaultvalue_gps_reporting_min),
                getResources().getInteger(R.integer.defaultvalue_gps_reporting_max));

        // Measured from now rather than from the old deadline, so a late pass shifts all later
        // pings.
        locationReportingTime = System.currentTimeMillis() + locationReportingInterval;
    }

    /**
     * NotificationChannel exists only from API 26; showNotification calls this only behind its
     * SDK_INT check.
     */
    @TargetApi(26)
    private String createNotificationChannel(String channelId, String channelName)
    {
        final NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

        channel.setLightColor(Color.BLUE);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

        return channelId;
    }

    /**
     * Show a notification while this service is running.
     */
    private void showNotification()
    {
        // Below API 26 the channel id stays empty and NotificationCompat does not use it.
        String channelId = "";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            channelId = createNotificationChannel("network_service", "Network Service");
        }
        // The PendingIntent to launch our activity if the user selects this notification
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

        // Promotes the service to the foreground with a persistent notification;
        // stopForeground(true) in onDestroy removes it.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.logo)
            .setContentText(getString(R.string.serviceStartMessage_network))
            .setContentIntent(contentIntent)
            .build()
        );
    }

    /**
     * These three queue methods synchronize on the service instance, so their database calls never
     * interleave with each other.
     */
    private synchronized boolean hasQueuedTasks()
    {
        return dbHelper.getQueuedTaskCount(getContentResolver()) > 0;
    }

    private synchronized QueuedTask getNextQueuedTask()
    {
        QueuedTask task = dbHelper.getNextQueuedTask(getContentResolver());

        if(task == null)
        {
            return null;
        }

        // The task leaves the queue before it is validated, so every task that returns null below
        // is dropped and never retried.
        dbHelper.removeQueuedTask(getContentResolver(), task);

        try
        {
            JSONObject req = new JSONObject(task.getRequest());

            // A request without a JSON object under "data" cannot be parsed into request data and
            // is discarded.
            if(req.optJSONObject("data") == null) return null;

            MobilePakRequest parsed = new MobilePakRequest(req);
            AbstractRequestData d = parsed.getData();

            if(d == null) return null;

            // Only MORE packets are checked against the session; every other type is returned
            // unchecked.
            if(d.getType().equals(PacketType.MORE))
            {
                SessionData sessionData = dbHelper.getSession(getApplicationContext());
                if(sessionData == null) return null;

                // A MORE packet is only sent if it still belongs to the current session
                if(!(sessionData.getCompany().equals(d.getCompany()) &&
                        sessionData.getVehicle().equals(d.getVehicle()) &&
                        sessionData.getRoute().equals(d.getRoute()) &&
                        Integer.parseInt(sessionData.getRouteDate(PacketBuilder.format_CYMD)) == d.getRouteDate() &&
                        sessionData.getDriver().equals(d.getDriver())))
                {
                    return null;
                }
            }

            return task;
        }
        catch(Exception e)
        {
            // Parse failures, a route date that is not an integer, or null session fields all end
            // here; the task is logged and dropped.
            e.printStackTrace();
        }

        return null;
    }

    private synchronized void addEntry(QueuedTask task, boolean createAtTop)
    {
        // createAtTop is passed straight to the database; the worker uses true for retries that
        // should go out next.
        dbHelper.addQueuedTask(getContentResolver(), task, createAtTop);
    }

    private void registerBroadcastReceiver()
    {
        final IntentFilter updateFilter = new IntentFilter();

        updateFilter.addAction("com.belretix.mobile.SERVICE_UPDATE_MOBILE_PAK_SERVICE");
        updateFilter.addAction("com.belretix.mobile.SERVICE_SET_LOGGED_IN");
        updateFilter.addAction("com.belretix.mobile.SERVICE_SET_LOGGED_OUT");
        updateFilter.addAction("com.belretix.mobile.SERVICE_SET_TOKENA");
        updateFilter.addAction("com.belretix.mobile.SERVICE_SET_ATKNE");
        updateFilter.addAction("com.belretix.mobile.SERVICE_RESET_ATKNE");
        updateFilter.addAction("com.belretix.mobile.SERVICE_SET_RTKNE");
        updateFilter.addAction("com.belretix.mobile.checkNetworkService");

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to the receiver.
        ContextCompat.registerReceiver(this, receiver, updateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        isReceiverRegistered = true;
    }

    /**
     * The token checks end their pass with continue, so while a token is expired no location ping
     * or queued task is handled.
     */
    private class NetworkRunnable implements Runnable
    {
        /**
         * Base delay in milliseconds; the back-offs below are 5, 10, 15 and 30 times this value.
         */
        long SLEEP = 1000;

        @Override
        public void run()
        {
            while(isRunning)
            {
                // Waits 5 s after syncing but has no continue, so the rest of the pass still runs,
                // possibly with an unconfigured client.
                if(!networkClient.isConfigured())
                {
                    networkClient.sync();
                    sleep(SLEEP*5);
                }

                // Expiration times are epoch milliseconds; the 15 s wait gives the refresh call
                // time before the next check.
                if(System.currentTimeMillis() >= networkClient.getRefreshTokenExpirationTime())
                {
                    Timber.e("Retrieving refresh tokens");

                    networkClient.retrieveRefreshToken(null);

                    sleep(SLEEP*15);
                    continue;
                }

                if(System.currentTimeMillis() >= networkClient.getAccessTokenExpirationTime())
                {
                    Timber.e("Expiring access tokens");

                    networkClient.expireAccessToken();

                    sleep(SLEEP*15);
                    continue;
                }

                if(System.currentTimeMillis() >= locationReportingTime)
                {
                    reportLocation();
                    refreshLocationInterval();
                }

                // Sends at most one task per pass, and only while the client reports ready.
                if(networkClient.isReady() && NetworkService.this.hasQueuedTasks())
                {
                    QueuedTask task = NetworkService.this.getNextQueuedTask();

                    if(task != null)
                    {
                        NetworkResponse response = networkClient.sendRequest(task);

                        if(response == null)
                        {
                            // Skips the closing 1 s sleep so the next pass starts at once; the
                            // removed task is not requeued.
                            continue;
                        }

                        switch(response.getResponseCode())
                        {
                            // Requeued at the top, so the same task is retried on the next pass
                            // about 1 s later.
                            case EMPTY_SERVER_RESPONSE:
                                NetworkService.this.addEntry(task, true);
                                break;
                            // Requeued with createAtTop false, then backs off 30 s plus the 1 s
                            // pass delay before the next attempt.
                            case MAINTENANCE:
                            case NETWORK_UNREACHABLE:
                                isConnected = false;

                                NetworkService.this.addEntry(task, false);

                                Timber.d("Network unreachable or server down for maintenance...");

                                sleep(SLEEP * 30);
                                break;
                            // NO_ROUTE_DATA counts as success; a delivered LOGON or MORE also asks
                            // for route validation and marks the client logged in.
                            case NO_ROUTE_DATA:
                            case OK:
                                dbHelper.updateSentPacket(NetworkService.this.getContentResolver(), task);

                                if(task.getPacketType().equals(PacketType.LOGON) || task.getPacketType().equals(PacketType.MORE))
                                {
                                    NetworkService.this.sendBroadcast(new Intent("com.belretix.mobile.SERVICE_VALIDATE_ROUTE"));

                                    networkClient.setLoggedIn(true);
                                }
                                isConnected = true;
                                break;
                            // Marks the task sent and broadcasts a request to create another MORE
                            // packet, which arrives as a new queued task.
                            case MORE_DATA:
                                dbHelper.updateSentPacket(NetworkService.this.getContentResolver(), task);

                                NetworkService.this.sendBroadcast(new Intent("com.belretix.mobile.SERVICE_CREATE_MORE"));

                                isConnected = true;
                                break;
                            // Queues a resend built from the original packet at the top instead of
                            // the original task; without a session nothing is queued.
                            case INCOMPLETE:
                            {
                                SessionData session = dbHelper.getSession(NetworkService.this.getApplicationContext());

                                if(session != null)
                                {
                                    final MobilePakRequest resendRequest = PacketBuilder.createResend(NetworkService.this, session, task.getPacket());

                                    NetworkService.this.addEntry(new QueuedTask(resendRequest), true);
                                }

                                isConnected = true;
                                break;
                            }
                            // Any other code requeues the task with createAtTop false and backs
                            // off 10 s.
                            default:
                                NetworkService.this.addEntry(task, false);

                                sleep(SLEEP * 10);
                                break;
                        }
                    }
                }

                sleep(SLEEP);
            }
        }

        /**
         * An interrupt only cuts the current wait short and is logged; the loop keeps running
         * until isRunning is cleared.
         */
        private void sleep(long ms)
        {
            synchronized(this)
            {
                try
                {
                    synchronized(this)
                    {
                        Thread.sleep(ms);
                    }
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
