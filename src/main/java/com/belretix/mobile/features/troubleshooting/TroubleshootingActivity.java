/*
 * Polls the local task queue every second and, every five seconds, pings the network, location and
 * scale services by broadcast, showing each one's state from its reply broadcast or as Error once
 * a deadline passes without one. Three EnumMaps keyed by Service hold the per-service state: a
 * "checking" flag, a "restarting" flag and an absolute deadline. setServiceStatus clears both
 * flags, so any reply or forced status ends a check cycle and the next tick starts a new ping.
 * onCreate must bind views and create the maps before initServices. The reply receiver lives from
 * onCreate to onDestroy. Buttons route through clickHandler to one-shot actions such as resetting
 * master data or restarting the scale service.
 */
package com.belretix.mobile.features.troubleshooting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.features.dialog.BaseDialogFragment;
import com.belretix.mobile.features.dialog.PackageUpdaterDialogFragment;
import com.belretix.mobile.features.settings.TemplateManager;
import com.belretix.mobile.services.bluetooth.BluetoothService;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.NetworkObserver;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.services.network.ResponseCode;
import com.belretix.mobile.services.scale.ScaleFactory;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.mobile.master.MasterDataRequest;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Date;
import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Activity with troubleshooting utilities.
 * <p>
 * Shows the state of the queued tasks and of the network, location and scale services,
 * and allows clearing the GPS and log pings, restarting the scale service, resetting
 * master data, fetching the settings template, checking for updates, viewing logcat
 * and running SQL commands.
 *
 * @see SQLActivity
 */
public class TroubleshootingActivity extends AppCompatActivity implements BaseDialogFragment.DialogListener {
    /**
     * Shared database helper used for the session, preferences, queued-task counts and clearing
     * data.
     */
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    /**
     * Created anew on each showProgressDialog call and null until the first master-data reset,
     * hence the null check in onDestroy.
     */
    private ProgressDialog progress;
    private NetworkClient networkClient;

    private Button clearPingsButton;
    private Button resetScaleButton;
    /**
     * Set once by initServices; they decide whether updateServiceStatus pings location and scale
     * at all.
     */
    private boolean isUsingScales, isUsingLocation;
    private TextView infoText;
    private CardView infoCard;
    private ContentLoadingProgressBar loadingProgressBar;
    private ImageView networkStatusImage, locationStatusImage, scaleStatusImage;
    private TextView networkStatusText, locationStatusText, scaleStatusText;
    /**
     * checkingStatusMap is true while a ping awaits its reply, and restartingStatusMap is true
     * after restartService until a status is set. A missing entry reads as null and is treated as
     * false.
     */
    private EnumMap<Service, Boolean> checkingStatusMap, restartingStatusMap;
    /**
     * Absolute deadlines in epoch milliseconds; a service still checking or restarting at or after
     * its deadline is marked Error.
     */
    private EnumMap<Service, Long> timeoutMap;

    /**
     * Holds both polling subscriptions so onDestroy can stop them together.
     */
    private CompositeDisposable disposableTasks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshooting);

        // The maps must exist before initServices, because setServiceStatus writes into them.
        checkingStatusMap = new EnumMap<>(Service.class);
        restartingStatusMap = new EnumMap<>(Service.class);
        timeoutMap = new EnumMap<>(Service.class);
        disposableTasks = new CompositeDisposable();
        networkClient = NetworkClient.getInstance(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView titleText = findViewById(R.id.text_title);
        titleText.setText(R.string.titleTroubleshooting);

        View logoImage = findViewById(R.id.image_logo);
        logoImage.setVisibility(View.GONE);
        // These views must be bound before initServices, which sets status texts and icons and
        // enables or disables the reset-scale button.
        resetScaleButton = findViewById(R.id.button_reset_scale);
        loadingProgressBar = findViewById(R.id.loading_progress_bar);
        infoCard = findViewById(R.id.card_info);
        infoText = findViewById(R.id.text_info);

        networkStatusImage = findViewById(R.id.image_network_status);
        locationStatusImage = findViewById(R.id.image_location_status);
        scaleStatusImage = findViewById(R.id.image_scale_status);
        networkStatusText = findViewById(R.id.text_network_status);
        locationStatusText = findViewById(R.id.text_location_status);
        scaleStatusText = findViewById(R.id.text_scale_status);

        clearPingsButton = findViewById(R.id.button_clear_pings);

        initServices();

        // interval emits on a background scheduler, so each tick is moved to the main thread
        // before updateInfo touches views.
        disposableTasks.add(Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> {
                    updateInfo();
                }));


        // timeInterval only wraps each tick with its elapsed time, and the value is unused. The
        // first tick comes after five seconds, so service rows keep their layout state until then.
        disposableTasks.add(Observable.interval(5, TimeUnit.SECONDS)
                .timeInterval()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> {
                    updateServiceStatus();
                }));

        // No ping is sent before the first five-second tick, so registering the reply receiver
        // last still catches every reply.
        registerBroadcastReceiver();
    }

    private void initServices() {
        // A null session means nobody is logged in; location and scale checks are then skipped.
        SessionData session = dbHelper.getSession(getApplicationContext());

        isUsingLocation = (session != null);
        if (!isUsingLocation) {
            setServiceStatus(Service.LOCATION, Status.NOT_AVAILABLE);
        }

        // Defaults for when use_scales is off: no device and not misconfigured, which leads to the
        // Disabled status below.
        String scaleName = null;
        boolean isScalesEnabled = true;

        isUsingScales = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Outcomes: use_scales off gives Disabled. On with type NONE or no stored device gives
        // Misconfigured. On with a type and a device makes the scale a pinged service.
        if (sharedPrefs.getBoolean("use_scales", false)) {
            String scaleSetting = sharedPrefs.getString("scale_type", ScaleFactory.ScaleType.NONE.toString());
            ScaleFactory.ScaleType scaleType = ScaleFactory.ScaleType.fromValue(scaleSetting);
            if (scaleType != ScaleFactory.ScaleType.NONE) {
                scaleName = sharedPrefs.getString("scale_device", null);
            }
            //  scales are enabled but without a scale type or device, so they are misconfigured
            if (scaleName == null) {
                isScalesEnabled = false;
            } else {
                isUsingScales = true;
            }
        }

        if (!isUsingScales) {
            if (!isScalesEnabled) {
                setServiceStatus(Service.SCALE, Status.NO_SCALE);
            } else {
                setServiceStatus(Service.SCALE, Status.DISABLED);
            }
        }

        // No session overrides every scale outcome above, even a full configuration, showing Not
        // Logged In and stopping scale pings.
        if (session == null) {
            isUsingScales = false;
            setServiceStatus(Service.SCALE, Status.NOT_AVAILABLE);
        }

        // Restarting the scale service is offered only when the scale is actually being pinged.
        resetScaleButton.setEnabled(isUsingScales);
    }

    private void updateInfo() {
        // Runs a database count on the main thread every second.
        int queuedTaskCount = dbHelper.getQueuedTaskCount(getContentResolver());
        if (queuedTaskCount > 0) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            infoText.setText(queuedTaskCount + " remaining tasks to send to the server.");
            // Clearing pings is enabled only while tasks are queued.
            clearPingsButton.setEnabled(true);
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            infoText.setText("Tasks all sent to the server. All caught up!");
            clearPingsButton.setEnabled(false);
        }
    }

    private void updateServiceStatus() {
        Timber.d("Checking services...");

        // Network is always checked; location and scale only if initServices enabled them.
        updateService(Service.NETWORK);
        if (isUsingLocation) {
            updateService(Service.LOCATION);
        }
        if (isUsingScales) {
            updateService(Service.SCALE);
        }
    }

    /**
     * Three states per tick. Restarting rebroadcasts and checks the 15 s deadline. Checking only
     * checks the 5 s deadline. Idle sends a ping and starts a 5 s countdown. Example: a ping at
     * t=0 sets the deadline to 5000. A tick at or after 5000 with no reply marks Error, which
     * clears the flags, so the following tick pings again.
     */
    private void updateService(Service service) {
        Boolean restartServiceFlag = restartingStatusMap.get(service);
        Boolean loadingFlag = checkingStatusMap.get(service);

        // The deadline is left untouched here, so the 15 s window set by restartService keeps
        // running while the ping is repeated on every tick.
        if (restartServiceFlag != null && restartServiceFlag) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getIntentAction(service));
            sendBroadcast(broadcastIntent);

            //  the service intent was broadcasted, so just check if the service timed out
            timeoutService(service);
        } else if (loadingFlag != null && loadingFlag) {
            //  the service is still being checked, so just check if we're passed our timeout
            timeoutService(service);
        } else {
            //  the service is not being checked, so broadcast an intent and start our countdown
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getIntentAction(service));
            sendBroadcast(broadcastIntent);

            // The 5 s window equals the polling interval, so an unanswered ping is normally marked
            // Error one or two ticks later.
            timeoutMap.put(service, System.currentTimeMillis() + (5 * 1000));
            checkingStatusMap.put(service, true);
        }
    }

    private void timeoutService(Service service) {
        // No deadline recorded means there is nothing to time out.
        Long timeout = timeoutMap.get(service);
        if (timeout != null) {
            long currentTime = System.currentTimeMillis();
            //  if the timeout expired, it means the service did not respond in time to the broadcast
            //  so we fail the status
            if (currentTime >= timeout) {
                setServiceStatus(service, Status.ERROR);
            }
        }
    }

    /**
     * LOADING is set before the restarting flag because setServiceStatus clears that flag.
     * Reversing the order would leave the restart untracked. Example: a restart at t=0 gets
     * rebroadcasts at about 5 s and 10 s, and Error at the first tick from 15 s on unless a reply
     * arrives.
     */
    private void restartService(Service service) {
        setServiceStatus(service, Status.LOADING);
        restartingStatusMap.put(service, true);
        timeoutMap.put(service, System.currentTimeMillis() + (15 * 1000));

        // Only the scale has an actual restart: its BluetoothService is stopped and started again.
        // Other services just get the tracked re-ping.
        if (service == Service.SCALE) {
            Intent serviceScaleIntent = new Intent(getApplicationContext(), BluetoothService.class);
            stopService(serviceScaleIntent);
            startService(serviceScaleIntent);
        }
    }

    /**
     * The default branch covers SCALE, the only remaining Service value.
     */
    private void setServiceStatus(Service service, Status status) {
        TextView serviceText;
        ImageView serviceImage;

        switch (service) {
            case NETWORK:
                serviceText = networkStatusText;
                serviceImage = networkStatusImage;
                break;
            case LOCATION:
                serviceText = locationStatusText;
                serviceImage = locationStatusImage;
                break;
            default:
                serviceText = scaleStatusText;
                serviceImage = scaleStatusImage;
                break;
        }

        // Every status update, including a reply, ends the check or restart cycle, so the next
        // tick starts a fresh ping.
        checkingStatusMap.put(service, false);
        restartingStatusMap.put(service, false);

        switch (status) {
            case DISABLED:
                serviceText.setText("Disabled");

                serviceImage.setImageResource(R.drawable.ic_disabled);
                break;
            case NOT_AVAILABLE:
                serviceText.setText("Not Logged In");

                serviceImage.setImageResource(R.drawable.ic_disabled);
                break;
            case NOT_CONNECTED:
                serviceText.setText("Not Connected");

                serviceImage.setImageResource(R.drawable.ic_error);
                break;
            case NO_SCALE:
                serviceText.setText("Misconfigured");

                serviceImage.setImageResource(R.drawable.ic_error);
                break;
            case ERROR:
                serviceText.setText("Error");

                serviceImage.setImageResource(R.drawable.ic_error);
                break;
            case LOADING:
                serviceText.setText("Loading...");

                serviceImage.setImageResource(R.drawable.ic_unknown);
                break;
            case OK:
                serviceText.setText("OK");

                serviceImage.setImageResource(R.drawable.ic_success);
                break;
        }
    }

    /**
     * Replies come back on the same action with a "Response" suffix, as registered in
     * registerBroadcastReceiver.
     */
    private String getIntentAction(Service service) {
        String intentAction;
        switch (service) {
            case LOCATION:
                intentAction = "com.belretix.mobile.checkLocationService";
                break;
            case NETWORK:
                intentAction = "com.belretix.mobile.checkNetworkService";
                break;
            default:
                intentAction = "com.belretix.mobile.checkScaleService";
                break;
        }
        return intentAction;
    }

    /**
     * Company and vehicle come from the session if logged in, or else from stored preferences with
     * "0" as the default.
     */
    private void checkForSettings() {
        String company;
        String vehicleId;

        SessionData session = dbHelper.getSession(getApplicationContext());
        if (session != null) {
            company = session.getCompany();
            vehicleId = session.getVehicle();
        } else {
            company = dbHelper.getPreference(getContentResolver(), "company", "0");
            vehicleId = dbHelper.getPreference(getContentResolver(), "vehicle", "0");
        }

        networkClient.fetchSettings(company, vehicleId, new NetworkObserver() {
            @Override
            public void onSuccess(NetworkResponse response) {
                // A non-OK response is dropped without any message, and a JSON parse failure is
                // only printed to the stack trace.
                if (response.getResponseCode() == ResponseCode.OK) {

                    try {
                        Bundle bundle = response.getResponseData();
                        // The settings arrive as a JSON string under the "data" key and are
                        // applied by TemplateManager.parse.
                        JSONObject jsonObject = new JSONObject(bundle.getString("data"));
                        TemplateManager templateManager = new TemplateManager(TroubleshootingActivity.this);
                        templateManager.parse(jsonObject);

                        MobilePakToast.makeText(getApplicationContext(), "Latest settings retrieved!", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                MobilePakToast.makeText(getApplicationContext(), e.getMessage()).show();
            }
        });
    }

    private void checkForUpdates() {
        DialogFragment fragment = PackageUpdaterDialogFragment.newInstance();
        // The tag lookup keeps repeated taps from stacking a second updater dialog. A new instance
        // is still built on every call and simply not shown.
        if (getSupportFragmentManager().findFragmentByTag("dialogPackageUpdater") == null) {
            fragment.show(getSupportFragmentManager(), "dialogPackageUpdater");
        }
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    public void clickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button_clear_pings) {
            // Logs and GPS pings are deleted at once, with no confirmation step.
            dbHelper.clearLogs(getContentResolver());
            dbHelper.clearGpsPings(getContentResolver());
            MobilePakToast.makeText(getApplicationContext(), "Cleared!", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.button_reset_master) {
            resetMasterData();
        } else if (id == R.id.button_run_sql) {
            startActivity(new Intent(getApplicationContext(), SQLActivity.class));
        } else if (id == R.id.button_reset_scale) {
            restartService(Service.SCALE);
        } else if (id == R.id.button_check_update) {
            checkForUpdates();
        } else if (id == R.id.button_view_logcat) {
            startActivity(new Intent(getApplicationContext(), LogcatActivity.class));
        } else if (id == R.id.button_settings_template) {
            checkForSettings();
        }
    }

    /**
     * Order: the reset request is built first, then local master data is cleared before sending.
     * Local data is therefore empty whatever the server answers. On OK, the company and vehicle
     * master dates are stamped with the current time and MASTER_DATA_RESET is broadcast. The
     * progress dialog is hidden on every outcome.
     */
    private void resetMasterData() {
        String company, vehicleId;

        SessionData session = dbHelper.getSession(getApplicationContext());
        if (session != null) {
            company = session.getCompany();
            vehicleId = session.getVehicle();
        } else {
            // The fallback here is a string resource, unlike the "0" used by checkForSettings.
            company = dbHelper.getPreference(getContentResolver(), "company", getString(R.string.defaultvalue_empty));
            vehicleId = dbHelper.getPreference(getContentResolver(), "vehicle", getString(R.string.defaultvalue_empty));
        }

        MasterDataRequest masterResetRequest = PacketBuilder.createMasterReset(getApplicationContext(), company, vehicleId);
        dbHelper.clearMasterData(getApplicationContext().getContentResolver());

        showProgressDialog(getApplicationContext().getString(R.string.resettingMasterData));

        // Effectively final copies so the anonymous observer can capture them.
        final String finalCompany = company;
        final String finalVehicleId = vehicleId;
        networkClient.sendRequest(masterResetRequest, new NetworkObserver() {
            @Override
            public void onSuccess(NetworkResponse response) {
                if (response.getResponseCode() == ResponseCode.OK) {
                    long currentTime = new Date().getTime();
                    dbHelper.setCompanyMasterDate(getApplicationContext().getContentResolver(), finalCompany, currentTime);
                    dbHelper.setVehicleMasterDate(getApplicationContext().getContentResolver(), finalCompany, finalVehicleId, currentTime);

                    Intent intent = new Intent();
                    intent.setAction("com.belretix.mobile.MASTER_DATA_RESET");
                    sendBroadcast(intent);
                }
                hideProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
            }
        });
    }

    private void registerBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belretix.mobile.checkNetworkServiceResponse");
        intentFilter.addAction("com.belretix.mobile.checkLocationServiceResponse");
        intentFilter.addAction("com.belretix.mobile.checkScaleServiceResponse");

        // Not exported, so other apps cannot deliver these response actions to this receiver.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Each reply carries a boolean "status" extra. When it is missing it counts as false and shows
     * Not Connected.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.belretix.mobile.checkNetworkServiceResponse":
                    if (intent.getBooleanExtra("status", false)) {
                        setServiceStatus(Service.NETWORK, Status.OK);
                    } else {
                        setServiceStatus(Service.NETWORK, Status.NOT_CONNECTED);
                    }
                    break;
                case "com.belretix.mobile.checkLocationServiceResponse":
                    if (intent.getBooleanExtra("status", false)) {
                        setServiceStatus(Service.LOCATION, Status.OK);
                    } else {
                        setServiceStatus(Service.LOCATION, Status.NOT_CONNECTED);
                    }
                    break;
                case "com.belretix.mobile.checkScaleServiceResponse":
                    if (intent.getBooleanExtra("status", false)) {
                        setServiceStatus(Service.SCALE, Status.OK);
                    } else {
                        setServiceStatus(Service.SCALE, Status.NOT_CONNECTED);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A new dialog is created each time, replacing the previous reference.
     */
    private void showProgressDialog(String message) {
        progress = new ProgressDialog(this, R.style.Theme_ProgressDialog);
        progress.setMessage(message);
        progress.setIndeterminate(true);
        progress.show();
    }

    /**
     * Relies on showProgressDialog having run first, as in resetMasterData, which is its only
     * caller.
     */
    private void hideProgressDialog() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops both timers, so no pings or view updates follow destruction.
        disposableTasks.dispose();

        // Matches the registration made in onCreate.
        unregisterReceiver(receiver);

        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Results from dialogs shown here are not acted on.
     */
    @Override
    public void onDialogResult(String dialogCode, Bundle bundle) {

    }

    /**
     * Keys for the three state maps; also chooses the broadcast action and the row of views to
     * update.
     */
    private enum Service {
        NETWORK,
        LOCATION,
        SCALE
    }

    /**
     * Each value maps to one text and icon in setServiceStatus, and setting any of them ends the
     * current check cycle.
     */
    private enum Status {
        DISABLED,
        OK,
        LOADING,
        ERROR,
        NOT_AVAILABLE,
        NO_SCALE,
        NOT_CONNECTED
    }

}
