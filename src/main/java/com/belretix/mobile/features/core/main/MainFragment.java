/*
 * Runs the main route screen. It manages a route list, a swappable detail view (info, map,
 * navigation, photos or empty) and a bottom workflow panel, all as child fragments that call back
 * into it through listener interfaces. Loader 0 queries open route stops into routeListData and
 * the list adapter, and loader 1 queries the notes of the selected stop and attaches them to it;
 * onLoadFinished tells the two apart by loader id. Selecting a stop reloads its notes, points the
 * workflow panel and WorkflowProcessor at it, and broadcasts the change, while broadcast actions
 * arriving in onMessageEvent drive gateway mode, autocompletion and refreshes. When the instance
 * is a HistoryFragment, service startup, geocoding, search, preference saving and stop-change
 * broadcasts are skipped.
 */
package com.belretix.mobile.features.core.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.belretix.mobile.MobilePak;
import com.belretix.mobile.MobilePakApplication;
import com.belretix.mobile.R;
import com.belretix.mobile.data.Address;
import com.belretix.mobile.data.GeocodeUpdateSource;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteListData;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.databinding.FragmentMainBinding;
import com.belretix.mobile.features.core.BaseCoreFragment;
import com.belretix.mobile.features.core.routelist.RouteListFragment;
import com.belretix.mobile.features.core.views.EmptyViewFragment;
import com.belretix.mobile.features.core.views.ViewFragment;
import com.belretix.mobile.features.core.views.ViewType;
import com.belretix.mobile.features.dialog.AlertDialogFragment;
import com.belretix.mobile.features.dialog.BaseDialogFragment;
import com.belretix.mobile.features.dialog.ContainerDialogFragment;
import com.belretix.mobile.features.dialog.DisposalDialogFragment;
import com.belretix.mobile.features.dialog.DriverActivityDialogFragment;
import com.belretix.mobile.features.dialog.FuelDialogFragment;
import com.belretix.mobile.features.dialog.GatewayPausedDialogFragment;
import com.belretix.mobile.features.dialog.HotNoteDialogFragment;
import com.belretix.mobile.features.dialog.MessagingDialogFragment;
import com.belretix.mobile.features.dialog.NotificationDialogFragment;
import com.belretix.mobile.features.dialog.RouteInfoDialogFragment;
import com.belretix.mobile.features.dialog.SignatureDialogFragment;
import com.belretix.mobile.features.dialog.VersionDialogFragment;
import com.belretix.mobile.features.error.ErrorReport;
import com.belretix.mobile.features.gateway.Gateway;
import com.belretix.mobile.features.gateway.state.StateType;
import com.belretix.mobile.features.history.HistoryActivity;
import com.belretix.mobile.features.history.HistoryFragment;
import com.belretix.mobile.features.info.InfoViewFragment;
import com.belretix.mobile.features.inspection.InspectionActivity;
import com.belretix.mobile.features.inspection.InspectionMode;
import com.belretix.mobile.features.map.MapViewFragment;
import com.belretix.mobile.features.navigation.NavigationViewFragment;
import com.belretix.mobile.features.photos.PhotoGalleryViewFragment;
import com.belretix.mobile.features.settings.SettingsActivity;
import com.belretix.mobile.features.workflow.WorkflowFragment;
import com.belretix.mobile.features.workflow.WorkflowMode;
import com.belretix.mobile.features.workflow.WorkflowProcessor;
import com.belretix.mobile.services.bluetooth.BluetoothService;
import com.belretix.mobile.services.location.GeocodeReceiver;
import com.belretix.mobile.services.location.LocationService;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.utils.PermissionsHelper;
import com.belretix.values.XREF;
import com.belretix.values.mobile.request.LogDataRequest;
import com.belretix.values.mobile.request.MobilePakRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Implements the callbacks of its child view fragments, the route list, the workflow panel, its
 * dialogs, the geocoder and the cursor loaders, so all of those report back here rather than to
 * the activity.
 */
public class MainFragment extends BaseCoreFragment implements ViewFragment.OnViewFragmentListener, RouteListFragment.OnRouteStopSelectedListener, WorkflowFragment.OnWorkflowInteractionListener, BaseDialogFragment.DialogListener, GeocodeReceiver.OnAddressLocationListener, LoaderManager.LoaderCallbacks<Cursor> {

    // Basic instance variables
    protected MobilePakDb dbHelper = MobilePakDb.getInstance();
    /**
     * Created in onCreateView and bound to the layout, so title, visibility and gateway state
     * changes made here show up through data binding.
     */
    protected MainViewModel viewModel;
    /**
     * Watchdog that restarts the location and scale services; created lazily by
     * startLocationService and stopped in onDestroy.
     */
    private KeepServiceAliveThread keepServiceAliveThread = null;
    /**
     * Stays null in history mode because setupGeocoder is not called there, which is why
     * onLoadFinished checks it before geocoding.
     */
    private GeocodeReceiver geocodeReceiver;

    // Cache variables
    private RouteListData routeListData;
    /**
     * Only created outside history mode; the search menu item uses it.
     */
    private RouteListSearch routeListSearch;
    /**
     * Current selection; saved and restored as a parcelable across instance state and replaced
     * whenever the list reports a selection.
     */
    private RouteStop selectedRouteStop;
    private long selectedRouteStopId;
    /**
     * Id that was selected before the current one; the notes load compares it with
     * selectedRouteStopId so the hot-note dialog appears only when the selection actually changes.
     */
    private long previousSelectedRouteStopId;
    /**
     * One-shot guard so setLoaded runs its title and visibility setup a single time.
     */
    private boolean isLoaded;
    /**
     * Starts at NONE so the first non-empty route load switches to the INFO view.
     */
    private ViewType currentView = ViewType.NONE;
    private WorkflowProcessor workflowProcessor;

    // Flags
    private boolean isMenuInitialized;
    /**
     * When true, the next geocode result resumes autocompletion using autoCompleteLatitude and
     * autoCompleteLongitude, then all three are reset.
     */
    private boolean isAutoCompleting;
    /**
     * Starts true so stops arriving during the first download do not pop the new-stop
     * notification; recomputed from NetworkClient after every route load.
     */
    private boolean isExpectingMoreStops = true;
    /**
     * True after any gateway connected, unauthorized or authorized broadcast; passed to the
     * hot-note and notification dialogs.
     */
    private boolean isUsingGateway;
    /**
     * Cleared in onPause and set in onResume; autocompletion is refused while false.
     */
    private boolean isOnForeground = true;
    /**
     * Set when a route reload has more rows than the previous one and cleared after the next notes
     * load, which suppresses the hot-note dialog for that load.
     */
    private boolean isNewRouteStopsAdded = false; // Flag used to separate two stops that exists in route list but being called by onLoadFinished
    /**
     * Row count of the previous route load; compared with the next load to detect added stops and
     * checked before autocompleting.
     */
    private int routeCount;
    /**
     * Device position held for a deferred autocompletion; reset to zero once it is used.
     */
    private double autoCompleteLatitude;
    private double autoCompleteLongitude;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists so location permission can be requested as early as
        // possible.
        checkLocationPermissions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the same view model instance is returned after a
        // configuration change.
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);

        FragmentMainBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_main, container, false);
        binding.setViewmodel(viewModel);
        binding.setLifecycleOwner(this);
        // Tapping the title or logo opens the route info dialog; tapping the notice bar opens the
        // driver activity dialog.
        binding.textTitle.setOnClickListener(view -> showDialog("dialogRouteInfo"));
        binding.imageLogo.setOnClickListener(view -> showDialog("dialogRouteInfo"));
        binding.layoutNoticeBar.setOnClickListener(view -> showDialog("dialogDriverActivity"));

        // Set up the custom action bar
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(binding.toolbar);
        if (activity.getSupportActionBar() != null) {
            // The action bar's own title is hidden because the title is shown through the bound
            // viewModel.title field set by updateTitle.
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Needed so onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are called
        // for this fragment.
        setHasOptionsMenu(true);

        // The cache and processor are created before loadData because the loader callbacks read
        // both.
        routeListData = new RouteListData();
        workflowProcessor = new WorkflowProcessor(this);
        // Installs the workflow panel that later lookups find by the "workflow" tag.
        showBottomControl(binding.layoutBottom);
        // History mode needs neither search nor background geocoding of missing stop locations.
        if (!(this instanceof HistoryFragment)) {
            routeListSearch = new RouteListSearch(this, binding, viewModel);
            setupGeocoder();
        }
        // Starts the route stop query whose result arrives in onLoadFinished.
        loadData();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(ViewType viewType) {
        // Some behaviour for the individual views will be found here
        switch (viewType) {
            case INFO:
                RouteListFragment routeListFragment = (RouteListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_route_list);
                if (routeListFragment != null) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
                    // previous_stop_id is written in onRouteStopSelected; -1 means none was saved.
                    long previousStopId = sharedPreferences.getLong("previous_stop_id", -1);
                    if (previousStopId != -1 && routeListData.getRouteStop(previousStopId) != null) {
                        // Reselects the last stop if it is still in the cache; select returning -1
                        // means the list could not find it, so the first stop is used instead.
                        if (routeListFragment.select(previousStopId, false) == -1) {
                            routeListFragment.selectFirst();
                        }
                    } else {
                        routeListFragment.selectFirst();
                    }
                }
                break;
            case MAP:
                MapViewFragment mapViewFragment = (MapViewFragment) getChildFragmentManager().findFragmentByTag(viewType.toString());
                // Markers need the whole route plus the selected id to highlight it, so nothing is
                // drawn until a stop is selected.
                if (mapViewFragment != null && selectedRouteStop != null) {
                    mapViewFragment.loadMarkers(routeListData.getAll(), selectedRouteStop.getId());
                    mapViewFragment.showNotes(selectedRouteStop);
                }
                break;
            case NAVIGATION:
                NavigationViewFragment navigationViewFragment = (NavigationViewFragment) getChildFragmentManager().findFragmentByTag(viewType.toString());
                if (navigationViewFragment != null) {
                    // Navigation is shown even when selectedRouteStop is null, unlike the map and
                    // photo views which wait for a selection.
                    navigationViewFragment.show(selectedRouteStop);
                    navigationViewFragment.showNotes(selectedRouteStop);
                }
                break;
            case PHOTOS:
                PhotoGalleryViewFragment photoGalleryViewFragment = (PhotoGalleryViewFragment) getChildFragmentManager().findFragmentByTag(viewType.toString());
                if (photoGalleryViewFragment != null && selectedRouteStop != null) {
                    photoGalleryViewFragment.show(selectedRouteStop);
                }
                break;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the selected stop so onViewStateRestored can put it back after recreation.
        outState.putParcelable("selectedRouteStop", selectedRouteStop);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle means a fresh start with nothing to restore.
        if (savedInstanceState == null) return;
        selectedRouteStop = savedInstanceState.getParcelable("selectedRouteStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        // History mode does not start services or connect the gateway.
        if (this instanceof HistoryFragment) return;

        // Services are started on every onStart; both start methods return early when the service
        // is already running or not wanted.
        startLocationService();
        startBluetoothService();
        getMainActivity().connectGatewayIfNotConnected();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        // Tells each attached route list whether it is in history mode and routes its selections
        // to this fragment.
        if (childFragment instanceof RouteListFragment) {
            RouteListFragment routeListFragment = (RouteListFragment) childFragment;
            routeListFragment.setHistoryMode(this instanceof HistoryFragment);
            routeListFragment.setOnRouteSelectedListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // History mode skips the foreground, error report, location and gateway work below.
        if(this instanceof HistoryFragment) return;

        isOnForeground = true;
        SessionData sessionData = dbHelper.getSession(requireContext());
        if (sessionData != null) {
            // Tags error reports with the current session's company, route, driver and vehicle,
            // plus the device id and customer key, each time the screen returns.
            ErrorReport.setRouteData(sessionData.getCompany(), sessionData.getRoute(), sessionData.getDriver(), sessionData.getVehicle());
        }
        ErrorReport.setDeviceId(PacketBuilder.getDeviceID(requireContext()));
        ErrorReport.setCustomerKey(dbHelper.getPreference(requireContext().getContentResolver(), "customerKey", ""));

        // With location switched off the driver is told, and OK opens the system location
        // settings.
        if (!isLocationEnabled()) {
            log("", "Android Location Services is disabled!");
            new AlertDialogFragment.AlertBuilder(getChildFragmentManager())
                    .setTitle(getString(R.string.locationProblem))
                    .setMessage(getString(R.string.enableLocation))
                    .setPositiveButton(getString(R.string.OK), dialog -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))).build().show();
        }

        // Notice, gateway status and notes are refreshed on every resume because they may have
        // changed while the screen was hidden.
        updateDriverActivityNotice();
        requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_REQUEST_STATUS"));
        reloadNotes(selectedRouteStop);
        // The autocomplete and messaging handlers compare against this name to decide whether this
        // screen is the one in front.
        MobilePakApplication.setCurrentActivity("MainActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnForeground = false;
        // The notes loader is dropped while paused; reloadNotes in onResume recreates it for the
        // selected stop.
        LoaderManager.getInstance(this).destroyLoader(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception during teardown, such as requireContext failing after detach, is ignored
        // so destruction continues.
        try {
            if (keepServiceAliveThread != null) {
                // Clearing the flag ends the loop, and interrupting wakes the thread from its
                // sleep so it sees the flag at once.
                keepServiceAliveThread.isRunning = false;
                keepServiceAliveThread.interrupt();
                keepServiceAliveThread = null;
            }
            // Both services are stopped when this fragment is destroyed.
            requireContext().stopService(new Intent(requireContext(), LocationService.class));
            requireContext().stopService(new Intent(requireContext(), BluetoothService.class));
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated on every call; item visibility and icons are set afterwards in
        // onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_main, menu);

        if (isMenuInitialized) return;
        refreshMenuItems();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Order matters: visibility first, then all view items reset to their base icon and title,
        // then the current view's item switched to the info icon; without the reset, an item would
        // keep the info icon after leaving its view.
        setMenuVisibility(menu, true);
        resetViewMenuItems(menu);
        switchViewMenuItem(menu, currentView);
    }

    @Override
    public void onMessageEvent(String intent, Bundle extra) {
        switch (intent) {
            case "REFRESH_STOPS":
                // Restarting loader 0 re-runs the route stop query.
                LoaderManager.getInstance(this).restartLoader(0, null, this);
                break;
            case "com.belretix.mobile.PREFERENCE_CHANGED":
                refreshMenuItems();
                break;
            case "com.belretix.mobile.startLocationService":
                startLocationService();
                break;
            case "com.belretix.mobile.GATEWAY_CONNECTED":
            case "com.belretix.mobile.GATEWAY_UNAUTHORIZED":
                // A connected but not yet authorized gateway keeps the workflow in manual mode and
                // shows the connecting state.
                isUsingGateway = true;
                workflowProcessor.setWorkflowMode(WorkflowMode.MANUAL);
                viewModel.setGatewayConnecting();
                break;
            case "com.belretix.mobile.GATEWAY_AUTHORIZED":
                isUsingGateway = true;
                // Only an authorized gateway switches the workflow to gateway mode, and the screen
                // is kept on while it stays authorized.
                workflowProcessor.setWorkflowMode(WorkflowMode.GATEWAY);
                viewModel.setGatewayConnected();
                setKeepScreenOn(true);
                break;
            case "com.belretix.mobile.GATEWAY_ABORTED":
                // The alert is built on the UI thread and shown only when the abort data names a
                // service exception; other aborts are silent.
                requireActivity().runOnUiThread(() -> {
                    String data = extra.getString("data");
                    if (data != null && data.equals(StateType.SERVICE_EXCEPTION.toString())) {
                        new MaterialAlertDialogBuilder(requireActivity())
                                .setTitle(getString(R.string.gateway_error_title))
                                .setMessage(getString(R.string.gateway_error_try_again))
                                .setPositiveButton(getString(R.string.OK), null)
                                .show();
                    }
                });
                break;
            case "com.belretix.mobile.GATEWAY_DISCONNECTED":
                // Disconnection returns to manual mode and lets the screen turn off again.
                isUsingGateway = false;
                workflowProcessor.setWorkflowMode(WorkflowMode.MANUAL);
                viewModel.setGatewayDisconnected();
                setKeepScreenOn(false);
                break;
            case "com.belretix.mobile.GATEWAY_AUTOCOMPLETE":
                // Autocompletion runs only when this screen is current and in the foreground, no
                // dialog is showing and the last route load had stops; every other case sends
                // GATEWAY_KEEP_ALIVE_CANCEL instead.
                requireActivity().runOnUiThread(() -> {
                    try {
                        if (getContext() == null) {
                            return;
                        }
                        if (!MobilePakApplication.getCurrentActivity().equals("MainActivity") || !isOnForeground) {
                            Timber.tag("Gateway").d("Not in foreground");
                            requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_KEEP_ALIVE_CANCEL"));
                        } else {
                            if (!isDialogVisible() && routeCount > 0) {
                                Bundle bundle = extra.getBundle("data");
                                // Coordinates come from the nested "data" bundle and default to 0
                                // when absent.
                                actOnAutoComplete(bundle.getDouble("latitude", 0), bundle.getDouble("longitude", 0));
                            } else {
                                requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_KEEP_ALIVE_CANCEL"));
                            }
                        }
                    } catch (IllegalStateException e) {
                        requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_KEEP_ALIVE_CANCEL"));
                        e.printStackTrace();
                    }
                });
                break;
            case "REFRESH_VIEWS":
                refreshViews();
                break;
            case "com.belretix.mobile.GATEWAY_CONFIRM_SERVICE_EXCEPTION":
                // The gateway skip is finished first so the processor state is settled before the
                // next stop is selected.
                workflowProcessor.finishGatewaySkip();
                selectNext();
                break;
            case "com.belretix.mobile.GATEWAY_CHECK_STARTED":
                // Starts the gateway and resends the current stop so the gateway knows which stop
                // is active.
                requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_START"));
                if (selectedRouteStop != null) {
                    broadcastRouteStopChanged(selectedRouteStop);
                }
                break;
            case "com.belretix.mobile.RESTART_SCALE_SERVICE":
                // With use_scales off the scale service is stopped; with it on the service is
                // started and told to restart, and in both cases the route query is rerun.
                if (!PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("use_scales", false)) {
                    requireContext().stopService(new Intent(requireContext(), BluetoothService.class));
                } else {
                    startBluetoothService();
                    requireContext().sendBroadcast(new Intent("com.belretix.mobile.RESTART_SCALE_SERVICE"));
                }
                LoaderManager.getInstance(this).restartLoader(0, null, this);
                break;
            case "com.belretix.mobile.DISPLAY_MESSAGE":
                // Polls every 1000 ms on the UI thread: the task cancels itself once the messaging
                // dialog is already visible or has just been shown, and keeps retrying while
                // another activity is current, for example while settings are open.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getMainActivity().runOnUiThread(() -> {
                            try {
                                if (isDialogVisible("dialogMessaging")) {
                                    cancel();
                                } else {
                                    if (MobilePakApplication.getCurrentActivity().equals("MainActivity")) {
                                        showDialog("dialogMessaging");
                                        cancel();
                                    }
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }, 0, 1000);
                break;
            case "com.belretix.mobile.LAYOUT_CHANGED":
                RouteListFragment routeListFragment = (RouteListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_route_list);
                // No route list means there is nothing to re-layout.
                if (routeListFragment == null) return;

                routeListFragment.updateLayout();
                break;
        }
    }

    private void setupGeocoder() {
        // The geocoder reports found coordinates through onAddressLocationReceived.
        geocodeReceiver = new GeocodeReceiver(requireContext());
        geocodeReceiver.setListener(this);
    }

    private boolean isLocationEnabled() {
        // Checks the system-wide location switch, not this app's permission.
        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        return LocationManagerCompat.isLocationEnabled(locationManager);
    }

    private void startLocationService() {
        // Without location permission nothing is started.
        if (!PermissionsHelper.hasLocationPermissions(requireActivity())) {
            return;
        }
        // The watchdog thread is created only on a call that finds the service already running,
        // such as a later onStart or the startLocationService broadcast; a call that starts the
        // service does not create it.
        if (isServiceRunning(LocationService.class)) {
            if (keepServiceAliveThread == null) {
                keepServiceAliveThread = new KeepServiceAliveThread();
                keepServiceAliveThread.start();
            }
            return;
        }
        Intent locationServiceIntent = new Intent(requireContext(), LocationService.class);
        requireContext().startService(locationServiceIntent);

    }

    private void startBluetoothService() {
        // The scale service is started only when use_scales is on and it is not already running.
        boolean useScales = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("use_scales", false);
        if (isServiceRunning(BluetoothService.class) || !useScales) return;
        Intent bluetoothServiceIntent = new Intent(requireContext(), BluetoothService.class);
        requireContext().startService(bluetoothServiceIntent);
    }

    protected void loadData() {
        // initLoader reuses an existing loader 0 and its last result instead of querying again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * Synchronized so overlapping autocomplete requests handle one stop at a time. Falls back to
     * the stop cached under selectedRouteStopId when the selection object is missing, and gives up
     * with a log entry if neither exists.
     */
    protected synchronized void actOnAutoComplete(double latitude, double longitude) {
        if (selectedRouteStop == null) {
            selectedRouteStop = routeListData.getRouteStop(selectedRouteStopId);
        }

        if (selectedRouteStop == null) {
            Timber.tag("Gateway").d("Autocompleting tried on null selected route stop");
            log("3E", "Autocompleting tried on null selected route stop");
            return;
        }

        Timber.tag("Gateway").d("Current route selected: " + selectedRouteStop.getXREF());
        Timber.tag("Gateway").d("Service Name:\t\t" + selectedRouteStop.getServiceName());
        Timber.tag("Gateway").d("Account:\t\t" + selectedRouteStop.getCompany() + "-" + selectedRouteStop.getAccount());
        Timber.tag("Gateway").d("Address:\t\t" + selectedRouteStop.getAddress());
        Timber.tag("Gateway").d("Autocompleting with Gateway");
        log("3E", "Autocompleting " + selectedRouteStop.getXREF());

        // The default for allow_locked_completion comes from a boolean resource, so it can differ
        // per build configuration.
        boolean allowLockedCompletion = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("allow_locked_completion", getResources().getBoolean(R.bool.defaultvalue_allow_locked_completion));
        // A stop whose action code is "L" is refused unless locked completion is allowed; the
        // driver is alerted and the gateway keep-alive is cancelled.
        if (selectedRouteStop.getActionCode().equals("L") && !allowLockedCompletion) {
            Timber.tag("Gateway").d("Autocompleting on locked customer");
            new AlertDialogFragment.AlertBuilder(getChildFragmentManager()).setTitle(getString(R.string.titleGatewayLockedCustomer)).setMessage(getString(R.string.gatewayLockedCustomer)).setPositiveButton(getString(R.string.OK), null).build().show();
            requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_KEEP_ALIVE_CANCEL"));
            return;
        }
        // The processor receives both the device position and the stop position to decide whether
        // to progress the stop.
        workflowProcessor.progressWithAutocomplete(latitude, longitude, selectedRouteStop.getLatitude(), selectedRouteStop.getLongitude());
    }

    private void setLoaded() {
        // Runs only once, triggered when the INFO view first reports being shown.
        if (isLoaded) return;
        // The quantity string is picked by the stop count, so one stop and many stops can use
        // different wording.
        getActivity().setTitle(getString(R.string.app_title) + "  (" + getResources().getQuantityString(R.plurals.stopCount, routeListData.getCount(), routeListData.getCount()) + ")");
        viewModel.visibility.set(true);
        viewModel.bottomViewVisibility.set(true);
        viewModel.notifyChange();
        isLoaded = true;
    }

    /**
     * Method to set menu visibility.
     *
     * @param menu    options menu
     * @param visible visible flag
     */
    public void setMenuVisibility(Menu menu, boolean visible) {
        // A menu not inflated from menu_main has no map item, so nothing is changed.
        if (menu.findItem(R.id.menu_map) == null) return;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Each item is shown only when visible is true and its feature is enabled; disposals
        // default to on, navigation reads a database flag, inspection uses isInspectionRequired,
        // and the rest default to off.
        menu.findItem(R.id.menu_map).setVisible(visible && sharedPreferences.getBoolean("use_navigation", false));
        menu.findItem(R.id.menu_navigation).setVisible(visible && dbHelper.getFlag(requireContext().getContentResolver(), "navigation"));
        menu.findItem(R.id.menu_sign).setVisible(visible && sharedPreferences.getBoolean("signature_capture", false));
        menu.findItem(R.id.menu_photo).setVisible(visible && sharedPreferences.getBoolean("image_capture", false));
        menu.findItem(R.id.menu_disposal).setVisible(visible && sharedPreferences.getBoolean("use_disposals", true));
        menu.findItem(R.id.history_item).setVisible(visible && sharedPreferences.getBoolean("viewable_history", false));
        menu.findItem(R.id.container_item).setVisible(visible && sharedPreferences.getBoolean("serial_numbers", false));
        menu.findItem(R.id.messaging_item).setVisible(visible && sharedPreferences.getBoolean("allow_outgoing_messages", false));
        menu.findItem(R.id.inspection_item).setVisible(visible && isInspectionRequired());
        // Marks the menu as built so refreshMenuItems will invalidate it from now on.
        isMenuInitialized = true;
    }

    private void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            // Adds or clears the window flag that keeps the display awake.
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Retries once a second until no dialog is showing, then broadcasts the pause, shows the
     * connecting state and opens the gateway paused dialog, cancelling the timer after the first
     * success.
     */
    public void pauseGateway() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                requireActivity().runOnUiThread(() -> {
                    try {
                        if (!isDialogVisible()) {
                            requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_PAUSE"));
                            viewModel.setGatewayConnecting();
                            showDialog("dialogGatewayPaused");
                            cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Replaces the bottom layout with a new workflow panel tagged "workflow", which updateWorkflow
     * and onWorkflowResult look up by that tag.
     */
    protected void showBottomControl(View layout) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        WorkflowFragment workflowFragment = WorkflowFragment.newInstance();
        workflowFragment.setWorkflowListener(this);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.layout_bottom, workflowFragment, "workflow");
        fragmentTransaction.commit();
    }

    /**
     * Handles call to refresh menu items when the menu is initialized and settings are changed.
     */
    private void refreshMenuItems() {
        // Before the menu is first built there is nothing to invalidate; afterwards invalidation
        // makes the framework rebuild and prepare it again.
        if (!isMenuInitialized) return;
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Handles call to reset menu items back to their base state.
     */
    private void resetViewMenuItems(Menu menu) {
        // Resets the photo, map and navigation items to their own icon and title; guarded like
        // setMenuVisibility for menus without these items.
        if (menu.findItem(R.id.menu_map) == null) return;
        menu.findItem(R.id.menu_photo).setIcon(R.drawable.ic_photo);
        menu.findItem(R.id.menu_photo).setTitle(R.string.menu_photos);
        menu.findItem(R.id.menu_map).setIcon(R.drawable.ic_map);
        menu.findItem(R.id.menu_map).setTitle(R.string.menu_map);
        menu.findItem(R.id.menu_navigation).setIcon(R.drawable.ic_navigation);
        menu.findItem(R.id.menu_navigation).setTitle(R.string.turnbyturn);
    }

    /**
     * Handles call to switch the menu item for the current map, navigation, or photos view to a Info icon.
     */
    public void switchViewMenuItem(Menu menu, ViewType currentView) {
        // Only the item for the view now showing gets the info icon, signalling that tapping it
        // again goes back to INFO.
        if (menu.findItem(R.id.menu_map) == null) return;
        switch (currentView) {
            case MAP:
                menu.findItem(R.id.menu_map).setIcon(R.drawable.ic_info);
                menu.findItem(R.id.menu_map).setTitle(R.string.menu_info);
                break;
            case NAVIGATION:
                menu.findItem(R.id.menu_navigation).setIcon(R.drawable.ic_info);
                menu.findItem(R.id.menu_navigation).setTitle(R.string.menu_info);
                break;
            case PHOTOS:
                menu.findItem(R.id.menu_photo).setIcon(R.drawable.ic_info);
                menu.findItem(R.id.menu_photo).setTitle(R.string.menu_info);
                break;
        }
    }

    private void selectNext() {
        // Delegates to the route list, which owns the order of stops.
        RouteListFragment routeListFragment = (RouteListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_route_list);
        if (routeListFragment != null) {
            routeListFragment.selectNext();
        }
    }

    private void reloadNotes(RouteStop routeStop) {
        // Restarting rather than initializing loader 1 ensures the new xref argument is used even
        // when a notes loader already exists.
        if (routeStop == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("xref", routeStop.getXREF().toString());
        LoaderManager.getInstance(this).restartLoader(1, extras, this);
    }

    private void refreshViews() {
        // The selected stop is re-read from the cache by id; if it is no longer there after a
        // reload, the next stop is selected instead.
        if (selectedRouteStop != null) {
            selectedRouteStop = routeListData.getRouteStop(selectedRouteStop.getId());
            if (selectedRouteStop == null) {
                selectNext();
                return;
            }
            updateWorkflow(selectedRouteStop);
        }
        reloadNotes(selectedRouteStop);
        // Every existing view fragment is refreshed when it is the current view or reports itself
        // as route-list aware; hidden views that are not aware are left stale.
        for (ViewType viewType : ViewType.values()) {
            ViewFragment viewFragment = (ViewFragment) getChildFragmentManager().findFragmentByTag(viewType.toString());
            if (viewFragment == null) continue;
            if (viewType == currentView || viewFragment.isRouteListAware()) {
                viewFragment.refresh(routeListData.getAll());
            }
        }
    }

    private void refreshView() {
        if (selectedRouteStop != null) {
            // Unlike refreshViews, this reads the stop fresh from the database by XREF and writes
            // it back into the cache, then refreshes only the current view.
            selectedRouteStop = dbHelper.getRouteStop(requireContext().getContentResolver(), selectedRouteStop.getXREF());
            routeListData.updateRouteStop(selectedRouteStopId, selectedRouteStop);
            updateWorkflow(selectedRouteStop);
        }
        ViewFragment view = (ViewFragment) getChildFragmentManager().findFragmentByTag(currentView.toString());
        if (view == null) return;
        view.refresh(routeListData.getAll());
    }

    /**
     * Method to switch view based on view type.
     *
     * @param view view type
     */
    private void switchView(ViewType view) {
        // While the empty view is showing and there are no stops, every switch request is ignored.
        if (currentView == ViewType.EMPTY && routeListData.getCount() == 0) return;
        // Asking for the view already shown toggles back to INFO; for example, tapping the map
        // item while the map is showing returns to the info view.
        if (view != ViewType.EMPTY && currentView == view) {
            switchView(ViewType.INFO);
            return;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(currentView.toString());
        ViewFragment newFragment = (ViewFragment) getChildFragmentManager().findFragmentByTag(view.toString());
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The transaction is started before the camera check, so a denied permission simply leaves
        // it uncommitted and the view unchanged.
        fragmentTransaction.addToBackStack(null);
        if (view == ViewType.PHOTOS && !checkCameraPermissionGranted()) {
            return;
        }
        if (fragment != null) {
            fragmentTransaction.hide(fragment);
        }
        // View fragments are created lazily on first use and tagged with the view type name that
        // every later lookup uses.
        if (newFragment == null) {
            // If the new fragment has not been instantiated, create one
            switch (view) {
                case INFO:
                    // The info view gets 1 in history mode and 0 otherwise.
                    newFragment = InfoViewFragment.newInstance(this instanceof HistoryFragment ? 1 : 0);
                    break;
                case MAP:
                    newFragment = MapViewFragment.newInstance();
                    break;
                case NAVIGATION:
                    newFragment = NavigationViewFragment.newInstance();
                    break;
                case EMPTY:
                    newFragment = EmptyViewFragment.newInstance();
                    break;
                default:
                    newFragment = PhotoGalleryViewFragment.newInstance();
            }
            newFragment.setViewListener(this);
            fragmentTransaction.add(R.id.layout_view_container, newFragment, view.toString());
        } else {
            // A view being shown again gets the selected stop and a fresh notes load, since it may
            // have been hidden while the selection changed.
            reloadNotes(selectedRouteStop);
            fragmentTransaction.show(newFragment);
            newFragment.show(selectedRouteStop);
        }
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
        // currentView changes only after commit, and the menu is invalidated so its icons match
        // the new view.
        currentView = view;
        refreshMenuItems();
    }

    public void stopView(ViewType view) {
        // Stops one view fragment if it exists; the type name is its tag.
        ViewFragment viewFragment = (ViewFragment) getChildFragmentManager().findFragmentByTag(view.toString());
        if (viewFragment == null) return;
        viewFragment.stop();
    }

    private void stopViews() {
        // Stops every view fragment that has been created, used when leaving the screen.
        for (ViewType viewType : ViewType.values()) {
            ViewFragment viewFragment = (ViewFragment) getChildFragmentManager().findFragmentByTag(viewType.toString());
            if (viewFragment == null) continue;
            viewFragment.stop();
        }
    }

    /**
     * Method to update the app title remaining stop count.
     */
    public void updateTitle() {
        // With show_remaining_stops on (the default) the count is added on a second line, using
        // the history wording in history mode.
        String title = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("show_remaining_stops", true) ?
                getString(R.string.app_title) + "\n(" + getResources().getQuantityString(this instanceof HistoryFragment ? R.plurals.historyStopCount : R.plurals.stopCount, routeListData.getCount(), routeListData.getCount()) + ")" :
                getString(R.string.app_title);
        viewModel.title.set(title);
        viewModel.notifyChange();
    }

    /**
     * Method to update visibility of driver activity notice.
     */
    private void updateDriverActivityNotice() {
        // A dacStartTime of 0 means no driver activity is in progress, so the notice is hidden.
        long millis = dbHelper.getPreference(requireContext().getContentResolver(), "dacStartTime", 0L);
        if (millis != 0L) {
            DateTime dateTime = new DateTime(millis);
            int dacType = dbHelper.getPreference(requireContext().getContentResolver(), "dacType", 0);
            ArrayList<KeyedData> data = dbHelper.getDriverActivityKeyedData(requireContext().getContentResolver());
            // dacType indexes the driver activity code list; for example dacType 2 needs at least
            // three entries, and when the list is shorter the notice is left as it was.
            if (data != null && data.size() > dacType) {
                String status = data.get(dacType).getData();
                viewModel.showDriverActivityNotice(getString(R.string.driverActivityNotice, status, PacketBuilder.format_Time.print(dateTime)));
            }
        } else {
            viewModel.hideDriverActivityNotice();
        }
        viewModel.notifyChange();
    }

    /**
     * Method to update the workflow section.
     */
    private void updateWorkflow() {
        // Refreshes only the panel for the current selection and, unlike the overload below, does
        // not change the processor's current stop.
        WorkflowFragment workflowFragment = (WorkflowFragment) getChildFragmentManager().findFragmentByTag("workflow");
        if (workflowFragment == null || selectedRouteStop == null) return;
        workflowFragment.update(selectedRouteStop.getXREF());
    }

    private void updateWorkflow(RouteStop routeStop) {
        WorkflowFragment workflowFragment = (WorkflowFragment) getChildFragmentManager().findFragmentByTag("workflow");
        if (workflowFragment == null || routeStop == null) return;
        workflowFragment.update(routeStop.getXREF());
        // Keeps the workflow processor on the same stop the panel is showing.
        workflowProcessor.setCurrentRouteStop(routeStop);
    }

    /**
     * Method to add geocode update to network queue.
     *
     * @param xref xref
     */
    private void sendGeocodeInfo(XREF xref) {
        // Without a session no geocode update is queued.
        SessionData sessionData = dbHelper.getSession(requireContext().getApplicationContext());
        if (sessionData == null) return;
        // Queues a geocode update request for the stop through the network request queue.
        MobilePakRequest packet = PacketBuilder.createGeocodeUpdate(requireContext().getApplicationContext(), sessionData, xref, GeocodeUpdateSource.GOOGLE);
        MobilePakTools.submitNetworkRequest(requireContext().getContentResolver(), dbHelper, packet);
    }

    private void notifyRoutesAdded() {
        // The new-stop notification is shown only once the initial stop download has finished.
        if (!isExpectingMoreStops) {
            showNotificationDialog(NotificationDialogFragment.Type.NEW_STOP);
        }
    }

    private void showDialog(String dialogCode) {
        // Dialogs go on the activity's fragment manager tagged with their code, so a dialog
        // already showing under that code is never opened twice.
        if (getActivity() == null) return;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(dialogCode) != null) {
            return;
        }
        BaseDialogFragment dialogFragment = null;
        switch (dialogCode) {
            case "dialogHotNote":
                dialogFragment = HotNoteDialogFragment.newInstance(selectedRouteStop.getHotNotes(), isUsingGateway);
                break;
            case "dialogContainer":
                dialogFragment = ContainerDialogFragment.newInstance();
                break;
            case "dialogFuel":
                dialogFragment = FuelDialogFragment.newInstance();
                break;
            case "dialogDisposal":
                if (selectedRouteStop == null) {
                    dialogFragment = DisposalDialogFragment.newInstance();
                } else {
                    dialogFragment = DisposalDialogFragment.newInstance(selectedRouteStop.getXREF().toString());
                }
                break;
            case "dialogSignature":
                // A signature needs a selected stop; without one no dialog is shown.
                if (selectedRouteStop == null) break;
                dialogFragment = SignatureDialogFragment.newInstance(selectedRouteStop.getXREF().toString(), false);
                break;
            case "dialogDriverActivity":
                dialogFragment = DriverActivityDialogFragment.newInstance();
                break;
            case "dialogMessaging":
                dialogFragment = MessagingDialogFragment.newInstance();
                break;
            case "dialogRouteInfo":
                dialogFragment = RouteInfoDialogFragment.newInstance(Gateway.getInstance(getContext()).getStatus());
                break;
            case "dialogVersion":
                dialogFragment = VersionDialogFragment.newInstance();
                break;
            case "dialogGatewayPaused":
                dialogFragment = GatewayPausedDialogFragment.newInstance();
                break;
        }
        if (dialogFragment != null) {
            dialogFragment.setDialogListener(this);
            dialogFragment.show(fragmentManager, dialogCode);
        }
    }

    private void showNotificationDialog(NotificationDialogFragment.Type type) {
        // This dialog lives on the child fragment manager, so isDialogVisible, which scans only
        // the activity's top-level fragments, does not see it.
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag("dialogNotification") != null) {
            return;
        }
        BaseDialogFragment dialogFragment = NotificationDialogFragment.newInstance(type, isUsingGateway);
        dialogFragment.setDialogListener(this);
        dialogFragment.show(fragmentManager, "dialogNotification");
    }

    private void broadcastRouteStopChanged(RouteStop routeStop) {
        // History mode never broadcasts; a null stop is sent when the route becomes empty.
        if (!(this instanceof HistoryFragment)) {
            Intent intent = new Intent("com.belretix.mobile.ROUTE_STOP_CHANGED");
            intent.putExtra("routeStop", routeStop);
            requireContext().sendBroadcast(intent);
        }
    }

    private void checkLocationPermissions() {
        // Permission is requested if either fine or coarse location is missing.
        if (ActivityCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.requestLocationPermissions(requireActivity(), getChildFragmentManager());
        }
    }

    private boolean checkCameraPermissionGranted() {
        // Check camera permission
        if (ActivityCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.requestCameraPermission(requireActivity(), getChildFragmentManager());
            return false;
        }
        return true;
    }

    public RouteListData getRouteListData() {
        return routeListData;
    }

    protected WorkflowProcessor getWorkflowProcessor() {
        return workflowProcessor;
    }

    protected RouteStop getSelectedRouteStop() {
        return selectedRouteStop;
    }

    public boolean isRouteCompleted(RouteStop routeStop) {
        // Complete and skipped stops both count as finished.
        return routeStop.getStatus() == MobilePak.RouteStops.STATUS_COMPLETE || routeStop.getStatus() == MobilePak.RouteStops.STATUS_SKIPPED;
    }

    private boolean isInspectionRequired() {
        // Check shared pref values
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String inspections = sharedPreferences.getString("inspections", null);

        // Used to determine if pre-trip is required
        boolean isRequired = false;
        if (inspections != null) {
            String inspectionMode = sharedPreferences.getString("inspectionMode", "");
            if (inspectionMode.equals("B") || inspectionMode.equals("X")) {
                return true;
            }
        }

        return isRequired;
    }

    /**
     * Method to determine if a service is running or not.
     *
     * @param serviceClass service class
     * @return true if running, false if not
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        // Matches the service's class name against every running service the system reports.
        ActivityManager activityManager = (ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningService : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningService.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to determine if a dialog is visible or not.
     *
     * @return true if visible, false if not
     */
    private boolean isDialogVisible() {
        // Any top-level fragment whose tag contains "dialog" counts, for example "dialogHotNote"
        // or "dialogMessaging"; the first match is logged.
        if (getActivity() == null) return false;
        boolean isVisible = false;
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            String tag = fragment.getTag();
            if (tag != null && tag.contains("dialog")) {
                log("", "Found " + tag);
                isVisible = true;
                break;
            }
        }
        return isVisible;
    }

    /**
     * Same scan as above, but matching the given text anywhere in a fragment tag.
     */
    private boolean isDialogVisible(String tag) {
        if (getActivity() == null) return false;
        boolean isVisible = false;
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            String fragmentTag = fragment.getTag();
            if (fragmentTag != null && fragmentTag.contains(tag)) {
                log("", "Found " + fragmentTag);
                isVisible = true;
                break;
            }
        }
        return isVisible;
    }

    /**
     * Method to handle the result of an action in the workflow processor.
     *
     * @param bundle dialog data
     */
    private void onWorkflowResult(Bundle bundle) {
        // The processor handles the action and returns how much of the screen must change; NONE,
        // or a missing workflow panel, means nothing is refreshed.
        WorkflowFragment.RefreshType refreshType = workflowProcessor.onActionResult(bundle);
        WorkflowFragment workflow = (WorkflowFragment) getChildFragmentManager().findFragmentByTag("workflow");
        if (workflow == null || refreshType == WorkflowFragment.RefreshType.NONE) {
            return;
        }
        refreshView();
        // UPDATE_SELECT_NEXT also advances to the next stop after the refresh.
        if (refreshType == WorkflowFragment.RefreshType.UPDATE_SELECT_NEXT) {
            selectNext();
        }
    }

    @Override
    public void onDialogResult(String code, Bundle extra) {
        // The processor first gets a chance to handle a cancelled dialog, and if it does, nothing
        // else runs.
        if (workflowProcessor.handleDialogCancel(extra)) return;
        switch (code) {
            case "dialogCodeSelection":
            case "dialogPhoto":
            case "dialogAddServices":
                if (extra == null) return;
                // The origin entry tells the processor which dialog produced the result.
                extra.putString("origin", code);
                onWorkflowResult(extra);
                break;
            case "dialogSerial":
                if (extra == null) return;
                // A serial dialog can ask to skip the workflow, in which case only the view is
                // refreshed.
                if (extra.getBoolean("serialSkipWorkflow", false)) {
                    refreshView();
                    return;
                }
                extra.putString("origin", code);
                onWorkflowResult(extra);
                break;
            case "dialogSignature":
                // A signature always refreshes the view, but continues the workflow only when it
                // was opened from the complete button.
                refreshView();
                if (extra != null && extra.getBoolean("fromCompleteButton")) {
                    extra.putString("origin", code);
                    onWorkflowResult(extra);
                }
                break;
            case "dialogDriverActivity":
                updateDriverActivityNotice();
                break;
        }
    }

    @Override
    public void onViewShown(ViewType view) {
        // The first time the INFO view is shown the screen is marked loaded.
        if (view.equals(ViewType.INFO)) {
            setLoaded();
        }
    }

    @Override
    public void onRouteStopSelected(long id) {
        RouteStop routeStop = routeListData.getRouteStop(id);
        if (routeStop == null) {
            Timber.d("No route retrieved?");
            return;
        }
        ViewFragment currentViewFragment = (ViewFragment) getChildFragmentManager().findFragmentByTag(currentView.toString());
        if (currentViewFragment == null) return;
        reloadNotes(routeStop);
        updateWorkflow(routeStop);
        currentViewFragment.show(routeStop);
        selectedRouteStop = routeStop;
        // The previous id is taken before the new one is stored; the notes load relies on the
        // difference to decide on the hot-note dialog.
        previousSelectedRouteStopId = selectedRouteStopId;
        selectedRouteStopId = id;
        if (this instanceof HistoryFragment) {
            return;
        }
        broadcastRouteStopChanged(routeStop);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Persisted so the INFO view can reselect this stop after the screen is recreated.
        editor.putLong("previous_stop_id", selectedRouteStopId);
        editor.apply();
    }

    @Override
    public void onRouteSelectedFromView(long id) {
        // Used when a view such as the map picks a stop; the selection is routed through the route
        // list rather than applied directly.
        if (routeListData.getRouteStop(id) == null) return;
        RouteListFragment routeListFragment = (RouteListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_route_list);
        if (routeListFragment == null) return;
        routeListFragment.select(id, true);
    }

    @Override
    public void onLocationRequested(Address address) {
        // Forces a geocode of the given address; the result arrives in onAddressLocationReceived.
        geocodeReceiver.forceGeocode(address);
    }

    @Override
    public void onProgressClicked() {
        // The workflow panel buttons all delegate to the workflow processor, which works on the
        // stop set by updateWorkflow.
        workflowProcessor.progress();
    }

    @Override
    public void onAddNoteClicked() {
        workflowProcessor.addNote();
    }

    @Override
    public void onAddServiceClicked() {
        workflowProcessor.addServiceNote();
    }

    @Override
    public void onHoldClicked() {
        workflowProcessor.hold();
    }

    @Override
    public void onSkipClicked() {
        workflowProcessor.skip();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_navigation) {
            // The map, navigation and photo items switch views, and tapping the item of the view
            // already showing returns to INFO.
            switchView(ViewType.NAVIGATION);
        } else if (itemId == R.id.menu_map) {
            switchView(ViewType.MAP);
        } else if (itemId == R.id.menu_photo) {
            switchView(ViewType.PHOTOS);
        } else if (itemId == R.id.menu_disposal) {
            // A disposal needs facility codes and material codes for the session's company, and a
            // selected stop that is not paused; each missing condition shows its own alert instead
            // of the dialog.
            ArrayList<KeyedData> dispositionKeyedData = dbHelper.getFacilityKeyedData(requireContext().getContentResolver(), dbHelper.getSession(requireContext()).getCompany());
            if (dispositionKeyedData.isEmpty()) {
                new AlertDialogFragment.AlertBuilder(getChildFragmentManager())
                        .setTitle(getString(R.string.titleMissingCodes))
                        .setMessage(String.format(getString(R.string.noDATACodesExist), getString(R.string.facility)))
                        .setPositiveButton(getString(R.string.OK), null)
                        .build().show();
                return super.onOptionsItemSelected(item);
            }
            ArrayList<KeyedData> materialKeyedData = dbHelper.getMaterialKeyedData(requireContext().getContentResolver(), dbHelper.getSession(requireContext()).getCompany());
            if (materialKeyedData.isEmpty()) {
                new AlertDialogFragment.AlertBuilder(getChildFragmentManager())
                        .setTitle(getString(R.string.titleMissingCodes))
                        .setMessage(String.format(getString(R.string.noDATACodesExist), getString(R.string.material)))
                        .setPositiveButton(getString(R.string.OK), null)
                        .build().show();
                return super.onOptionsItemSelected(item);
            }
            if (selectedRouteStop != null && selectedRouteStop.getStatus() == MobilePak.RouteStops.STATUS_PAUSE) {
                new AlertDialogFragment.AlertBuilder(getChildFragmentManager())
                        .setTitle(getString(R.string.titlePaused))
                        .setMessage(getString(R.string.paused_wo_error))
                        .setPositiveButton(getString(R.string.OK), null)
                        .build().show();
                return super.onOptionsItemSelected(item);
            }
            showDialog("dialogDisposal");
        } else if (itemId == R.id.menu_sign) {
            showDialog("dialogSignature");
        } else if (itemId == R.id.messaging_item) {
            showDialog("dialogMessaging");
        } else if (itemId == R.id.refresh_item) {
            MobilePakTools.submitNetworkRequest(requireContext().getContentResolver(), dbHelper, PacketBuilder.createMore(requireContext(), dbHelper.getSession(requireContext())), true);
        } else if (itemId == R.id.inspection_item) {
            Intent inspectionActivity = new Intent(requireContext(), InspectionActivity.class);
            // Opens the pre-inspection screen in view-only mode.
            inspectionActivity.putExtra("inspectionMode", InspectionMode.PRE_INSPECTION);
            inspectionActivity.putExtra("inspectionViewOnly", true);
            startActivity(inspectionActivity);
        } else if (itemId == R.id.menu_activity) {
            showDialog("dialogDriverActivity");
        } else if (itemId == R.id.version_item) {
            showDialog("dialogVersion");
        } else if (itemId == R.id.settings_item) {
            Intent settingsIntent = new Intent(requireContext(), SettingsActivity.class);
            // Reorder-to-front brings an existing instance forward instead of stacking a new one.
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(settingsIntent);
        } else if (itemId == R.id.history_item) {
            Intent intent = new Intent(requireContext(), HistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (itemId == R.id.container_item) {
            showDialog("dialogContainer");
        } else if (itemId == R.id.menu_search) {
            routeListSearch.setVisible(true);
        } else if (itemId == R.id.fuel_item) {
            showDialog("dialogFuel");
        }
        // Every branch, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every loader id other than 1 is the route stop query.
        if (id != 1) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // Only stops with status 0, 1, 4 or -1 are loaded.
            String selection = "status in (0, 1, 4, -1)";
            // Sort keys are applied left to right: pause, then arrival, status and sequence;
            // sort_workorder_before adds workOrder descending as the final tie-breaker.
            String order = sharedPreferences.getBoolean("sort_workorder_before", false) ?
                    "pause ASC,arrival DESC,status ASC,sequence ASC,workOrder DESC" :
                    "pause ASC,arrival DESC,status ASC,sequence ASC";
            return new CursorLoader(requireContext(), MobilePak.RouteStops.CONTENT_URI, null, selection, null, order);
        }
        String selection = "xref=?";
        // Notes are filtered by the xref passed in the loader arguments.
        return new CursorLoader(requireContext(), MobilePak.RouteStopNotes.CONTENT_URI, null, selection, new String[]{String.valueOf(args.getString("xref"))}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() != 1) {
            // The same cursor feeds both the list adapter and the cache, and processAll returns
            // the addresses that still lack coordinates so they can be geocoded.
            RouteListFragment routeListFragment = (RouteListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_route_list);
            if (routeListFragment != null) {
                routeListFragment.setAdapter(data);
            }
            List<Address> missingGeocodeAddresses = routeListData.processAll(data);
            if (geocodeReceiver != null) {
                geocodeReceiver.geocodeAll(missingGeocodeAddresses);
            }
            // The title count is updated on every route load, before the view is chosen.
            updateTitle();
            if (data.getCount() > 0) {
                switch (currentView) {
                    // Stops arriving while the empty view shows: notify, select the first stop,
                    // show the bottom panel and switch to INFO.
                    case EMPTY:
                        notifyRoutesAdded();
                        if (routeListFragment != null) {
                            routeListFragment.selectFirst();
                        }
                        refreshMenuItems();
                        viewModel.bottomViewVisibility.set(true);
                        viewModel.notifyChange();
                        switchView(ViewType.INFO);
                        updateWorkflow();
                        break;
                    case NONE:
                        switchView(ViewType.INFO);
                        updateWorkflow();
                        break;
                    default:
                        // A larger count than the previous load means stops were added; for
                        // example routeCount 10 and 12 rows flags new stops and may notify.
                        if (data.getCount() > routeCount) {
                            isNewRouteStopsAdded = true;
                            notifyRoutesAdded();
                        }
                        refreshViews();
                }
            } else {
                // No stops: show the empty view, hide the bottom panel and broadcast that no stop
                // is selected.
                switchView(ViewType.EMPTY);
                viewModel.visibility.set(true);
                viewModel.bottomViewVisibility.set(false);
                viewModel.notifyChange();
                broadcastRouteStopChanged(null);
            }
            NetworkClient networkClient = NetworkClient.getInstance();
            if (networkClient != null) {
                // Evaluated after the notification decision, so this load used the previous value.
                isExpectingMoreStops = !networkClient.isInitialStopsLoaded();
            } else {
                isExpectingMoreStops = false;
            }
            // Updated last so the comparison above always uses the previous load's count.
            routeCount = data.getCount();
        } else {
            // Notes with no selected stop to attach them to are dropped.
            if (selectedRouteStop == null) {
                return;
            }
            // Notes are rebuilt from scratch, and rows for any other xref are skipped so a result
            // for an earlier selection cannot leak in.
            selectedRouteStop.clearNotes();

            while (data.moveToNext()) {
                String xref = data.getString(data.getColumnIndexOrThrow("xref"));
                String note = data.getString(data.getColumnIndexOrThrow("note"));
                int isHotNote = data.getInt(data.getColumnIndexOrThrow("isHotNote"));
                if (!selectedRouteStop.getXREF().toString().equals(xref)) continue;
                if (isHotNote == 1) {
                    selectedRouteStop.addHotNote(note);
                } else {
                    selectedRouteStop.addNote(note);
                }
            }
            selectedRouteStop.setNotesLoaded();
            // The notes are pushed to the current view; the photo view does not show notes.
            switch (currentView) {
                case INFO:
                    InfoViewFragment infoViewFragment = (InfoViewFragment) getChildFragmentManager().findFragmentByTag(currentView.toString());
                    if (infoViewFragment != null) {
                        infoViewFragment.showNotes(selectedRouteStop);
                    }
                    break;
                case MAP:
                    MapViewFragment mapViewFragment = (MapViewFragment) getChildFragmentManager().findFragmentByTag(currentView.toString());
                    if (mapViewFragment != null) {
                        mapViewFragment.showNotes(selectedRouteStop);
                    }
                    break;
                case NAVIGATION:
                    NavigationViewFragment navigationViewFragment = (NavigationViewFragment) getChildFragmentManager().findFragmentByTag(currentView.toString());
                    if (navigationViewFragment != null) {
                        navigationViewFragment.showNotes(selectedRouteStop);
                    }
                    break;
            }
            // The hot-note dialog opens only for a stop with hot notes that is not finished, when
            // the route is not empty, no new stops just arrived and the selection changed since
            // the last notes load.
            if (selectedRouteStop.getHotNotes() != null && !selectedRouteStop.getHotNotes().isEmpty() && !routeListData.getAll().isEmpty() && !isRouteCompleted(selectedRouteStop) && !isNewRouteStopsAdded && previousSelectedRouteStopId != selectedRouteStopId) {
                showDialog("dialogHotNote");
            }
            // Records that this selection's notes were handled, so reloading them again does not
            // reopen the dialog.
            previousSelectedRouteStopId = selectedRouteStopId;
            isNewRouteStopsAdded = false;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Event handler for when the address location is found after using the automatic geocoding.
     */
    @Override
    public void onAddressLocationReceived(long id, double latitude, double longitude) {
        // The geocoder can report from another thread, so the work is posted to the UI thread and
        // dropped if the fragment has detached.
        if (getActivity() == null) return;
        requireActivity().runOnUiThread(() -> {
            if (getContext() == null) {
                return;
            }
            RouteStop routeStop = routeListData.getRouteStop(id);
            if (routeStop == null) {
                return;
            }
            // The coordinates are saved to the database and the cached stop so both agree.
            MobilePakDb.getInstance().setStopLocation(requireContext().getContentResolver(), routeStop.getXREF().toString(), latitude, longitude);
            routeStop.setLatitude(latitude);
            routeStop.setLongitude(longitude);

            if (isAutoCompleting) {
                // A pending autocompletion resumes now that the stop has coordinates, then the
                // pending state is cleared.
                workflowProcessor.progressWithAutocomplete(autoCompleteLatitude, autoCompleteLongitude, selectedRouteStop.getLatitude(), selectedRouteStop.getLongitude());
                isAutoCompleting = false;
                autoCompleteLatitude = 0;
                autoCompleteLongitude = 0;
            }
            // -2 marks a failed geocode, which is not reported
            if (latitude != -2 && longitude != -2) {
                sendGeocodeInfo(routeStop.getXREF());
            }
            // Only the map and navigation views react, adding the marker or reshowing navigation
            // when the located stop is the selected one.
            switch (currentView) {
                case MAP:
                    MapViewFragment fragment = (MapViewFragment) getChildFragmentManager().findFragmentByTag(ViewType.MAP.toString());
                    if (fragment == null) return;
                    fragment.addMarker(routeStop);
                    if (selectedRouteStop != null && selectedRouteStop.getId() == id) {
                        fragment.setCurrentMarker(routeStop);
                    }
                    break;
                case NAVIGATION:
                    NavigationViewFragment navFragment = (NavigationViewFragment) getChildFragmentManager().findFragmentByTag(ViewType.NAVIGATION.toString());
                    if (navFragment == null) return;
                    if (selectedRouteStop != null && selectedRouteStop.getId() == id) {
                        navFragment.show(selectedRouteStop);
                    }
                    break;
            }
        });
    }

    /**
     * Method to log entries.
     *
     * @param code    code
     * @param message message
     */
    private void log(String code, String message) {
        // Every entry is written at INFO level with the given code.
        MobilePakTools.log(getContext(), message, code, LogDataRequest.LogLevel.INFO);
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled after notifying the navigation and stopping all
        // views.
        getMainActivity().getNavigation().success();
        stopViews();
        return true;
    }

    /**
     * Class to keep location and bluetooth services alive.
     */
    public class KeepServiceAliveThread extends Thread {
        /**
         * Volatile so the clear made in onDestroy is seen by this thread.
         */
        private volatile boolean isRunning = true;

        KeepServiceAliveThread() {

        }

        @Override
        public void run() {
            // Each pass sleeps 5000 ms and then restarts whichever service has stopped; the scale
            // service is restarted only when use_scales was on before the sleep.
            while (isRunning) {
                if (getContext() == null) continue;
                boolean useScales = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("use_scales", false);
                try {
                    synchronized (this) {
                        sleep(5000);
                    }

                    if (!isServiceRunning(LocationService.class)) {
                        startLocationService();
                        log("LOC", "Restarting from MainActivity");
                    }
                    if (!isServiceRunning(BluetoothService.class) && useScales) {
                        startBluetoothService();
                        log("SCL", "Restarting from MainActivity");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
