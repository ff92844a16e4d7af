/*
 * Drives the sign-in screen where a driver picks company, driver, vehicle, route, route date and
 * odometer before starting a route. On create, an unconfigured device is sent to
 * ConfigureActivity; otherwise the network service, location lookup and a data refresh start, and
 * the spinners are filled from the local database. Login is a chain of asynchronous steps: a
 * master-data check, a product-update check, the login request, then a local session followed by
 * an inspection or the main screen. One broadcast receiver handles app-wide actions for
 * configuration, tokens, sync and USB gateway events. It shares selectedCompany, selectedVehicle
 * and the gateway flags with the spinner callbacks and network observers.
 */
package com.belretix.mobile.features.user.onboarding;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.belretix.mobile.MobilePakApplication;
import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.features.core.MainActivity;
import com.belretix.mobile.features.dialog.AlertDialogFragment;
import com.belretix.mobile.features.dialog.BaseDialogFragment;
import com.belretix.mobile.features.dialog.PackageUpdaterDialogFragment;
import com.belretix.mobile.features.dialog.VersionDialogFragment;
import com.belretix.mobile.features.error.ErrorReport;
import com.belretix.mobile.features.gateway.Gateway;
import com.belretix.mobile.features.gateway.GatewayConnection;
import com.belretix.mobile.features.gateway.GatewayStatus;
import com.belretix.mobile.features.inspection.InspectionActivity;
import com.belretix.mobile.features.user.settings.SettingsActivity;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.NetworkObserver;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.services.network.NetworkService;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.services.network.ResponseCode;
import com.belretix.mobile.utils.Constants;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.utils.PermissionsHelper;
import com.belretix.mobile.widget.KeyedDataAdapter;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.mobile.master.MasterDataRequest;
import com.belretix.values.mobile.request.MobilePakRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

/**
 * This class is responsible for login operations, such as driver selection, route
 * selection, and vehicle selection.
 */

public class LoginActivity extends AppCompatActivity
		implements AdapterView.OnItemSelectedListener, BaseDialogFragment.DialogListener,
		DatePickerDialog.OnDateSetListener {

	/**
	 * Public and static, so it outlives any one instance; set to true at the end of onCreate
	 * whether or not the device is configured.
	 */
	public static boolean initialized = false;
	/**
	 * Shared database and preference helper used for every local read and write on this screen,
	 * including the stored customer key and refresh token.
	 */
	private final MobilePakDb dbHelper = MobilePakDb.getInstance();
	/**
	 * Cleared in removeBroadcastReceiver before unregistering, so that a later
	 * addBroadcastReceiver call on this instance can register again.
	 */
	private boolean isReceiverRegistered;
	private Button logonButton;
	private Button routeDateButton;
	private Spinner companySpinner;
	private Spinner driverSpinner;
	private ImageButton driverFilterButton;
	private AutoCompleteTextView driverAutoComplete;
	private Spinner vehicleSpinner;
	private ImageButton vehicleFilterButton;
	private AutoCompleteTextView vehicleAutoComplete;
	private Spinner routeSpinner;
	private ImageButton routeFilterButton;
	private AutoCompleteTextView routeAutoComplete;
	private EditText odometerEdit;
	/**
	 * Holds at most one dialog at a time, because showProgressDialog dismisses any previous one
	 * before creating the next.
	 */
	private ProgressDialog progress;
	/**
	 * Set by the first GATEWAY_RESTART broadcast and cleared by GATEWAY_AUTHORIZED or by giving
	 * up; a second restart while it is still set stops retrying.
	 */
	private boolean isGatewayRestarted;
	/**
	 * Guards connectGateway against overlapping attempts; set before the open call and cleared on
	 * failure or by the connected, disconnected and authorized broadcasts.
	 */
	private boolean isGatewayConnecting;
	private FusedLocationProviderClient fusedLocationClient;
	/**
	 * Stays null until the fused provider returns a last location; doLogin passes whatever value
	 * it has at that moment into the login request.
	 */
	private Location startingLocation;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Only assigned when this instance started the service itself, so onDestroy stops the service
	 * only in that case.
	 */
	private Intent networkServiceIntent = null;
	private Gateway gateway;
	private NetworkClient networkClient;
	/**
	 * Last company key seen by the company spinner; null means the next selection event is treated
	 * as initial filling rather than a user change, so no master data is fetched for it.
	 */
	private String selectedCompany = null;
	/**
	 * Same rule as selectedCompany, for the vehicle spinner; setSpinnerData also prefers this key
	 * over the stored vehicle preference when it is set.
	 */
	private String selectedVehicle = null;

	/**
	 * Set by checkRestart when a session exists but its refresh token has expired, so that
	 * onAuthorized runs checkRestart again after a fresh auth instead of resetting the fields.
	 */
	private boolean isFromCheckRestart;

	/**
	 * Order matters: the service is started before the client is obtained, and the location client
	 * must exist before getLastKnownLocation uses it.
	 */
	private void init() {
		startNetworkService();
		networkClient = NetworkClient.getInstance(getApplicationContext());
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		PermissionsHelper.requestPermissions(this);
		getLastKnownLocation();
	}

	/**
	 * Built once in onCreate; the anonymous receiver reads and writes this activity's fields, so
	 * every handler below runs against the live screen state.
	 */
	private BroadcastReceiver createBroadcastReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Switching on a null String would throw a NullPointerException, so intents
				// without an action are dropped first.
				if (intent.getAction() == null) return;
				Timber.d("Received " + intent.getAction());
				switch (intent.getAction()) {
					case "com.belretix.mobile.UNREGISTER_BROADCAST":
						// addBroadcastReceiver sends this action before registering a new
						// receiver, so a receiver from an older LoginActivity removes itself here.
						context.unregisterReceiver(this);
						break;
					case "com.belretix.mobile.MASTER_DATA_RESET":
						// With both selections cleared, setSpinnerData falls back to the stored
						// preferences, and the next selection events only record keys instead of
						// fetching master data.
						selectedCompany = null;
						selectedVehicle = null;
						populateFields();
						break;
					case "com.belretix.mobile.CONFIGURATION_CHANGED":
						// Three outcomes after the fields are emptied: an activated device reruns
						// init and the customer refresh; a missing client or a logged-in one
						// leaves the fields empty; otherwise the spinners are refilled and company
						// master data is fetched if stale.
						clearFields();
						odometerEdit.setText("");
						if (intent.getBooleanExtra("deviceActivated", false)) {
							init();
							updateCustomerFlags();
						}
						else if (networkClient == null || networkClient.isLoggedIn()) {
							break;
						}
						else {
							populateOrGetFields();
						}
						break;
					case "com.belretix.mobile.SERVICE_REQUEST_SYNC":
						onNetworkServiceSyncRequest();
						break;
					case "com.belretix.mobile.LOG_OFF":
						clearFields();
						updateCustomerFlags();
						break;
					case "com.belretix.mobile.SERVICE_SET_LOGGED_IN":
						// Marks the network client as not logged in.
						networkClient.setLoggedIn(false);
						break;
					case "com.belretix.mobile.SERVICE_VALIDATE_ROUTE":
						// Route validation needs an existing session, so nothing happens when
						// getSession returns null.
						if (dbHelper.getSession(getApplicationContext()) != null) {
							MobilePakTools.validateRoute(LoginActivity.this, dbHelper);
						}
						break;
					case "com.belretix.mobile.SERVICE_CREATE_MORE":
						SessionData session = dbHelper.getSession(getApplicationContext());
						if (session != null) {
							// Builds a follow-up data request for the current session and queues
							// it through the shared request submitter.
							MobilePakRequest request = PacketBuilder.createMore(LoginActivity.this, session);
							MobilePakTools.submitNetworkRequest(getContentResolver(), dbHelper, request);
						}
						break;
					case "com.belretix.mobile.SERVICE_RESET_TOKENS":
						// Expire the access token
						Timber.d("Expired access token");
						networkClient.expireAccessToken();
						break;
					case "com.belretix.mobile.SERVICE_GET_RTOKEN":
						Timber.d("Retrieve refresh token");
						networkClient.retrieveRefreshToken();
						break;
					case "com.belretix.mobile.GATEWAY_RESTART":
						// Two-step restart: the first broadcast sets the flag and reconnects; if a
						// second arrives before GATEWAY_AUTHORIZED clears it, the gateway is
						// closed and GATEWAY_DISCONNECTED_ERROR is sent, e.g. restart, restart
						// gives up, but restart, authorized, restart retries again.
						if (isGatewayRestarted) {
							// Give up at this point
							isGatewayRestarted = false;
							Timber.e("Oops... Could not connect to Gateway...");
							log("3E", "Oops... Could not connect to Gateway...");
							disconnectGateway();
							sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_DISCONNECTED_ERROR"));
						}
						else {
							// Try to connect again
							isGatewayRestarted = true;
							Timber.e("Hard restarting Gateway connection...");
							log("3E", "Hard restarting Gateway connection...");
							connectGateway();
						}
						break;
					case "android.hardware.usb.action.USB_STATE":
						// Each extra defaults to false when missing, so accessory mode is tried
						// only when connected, configured and accessory are all reported true.
						boolean isConnected = intent.getBooleanExtra("connected", false);
						boolean isAccessory = intent.getBooleanExtra("accessory", false);
						boolean isConfigured = intent.getBooleanExtra("configured", false);
						if (isConnected && isConfigured && isAccessory) {
							Timber.d("Connecting accessory mode...");
							connectGateway(GatewayConnection.Mode.ACCESSORY);
						}
						break;
					// Either kind of detach closes the gateway and drops the reference, so the
					// next connect starts from a fresh instance.
					case UsbManager.ACTION_USB_ACCESSORY_DETACHED:
					case UsbManager.ACTION_USB_DEVICE_DETACHED:
						disconnectGateway();
						break;
					case UsbManager.ACTION_USB_DEVICE_ATTACHED:
						// An attach is ignored while a gateway is open or still connecting, i.e.
						// whenever its status is anything other than DISCONNECTED.
						if (gateway != null && gateway.getStatus() != GatewayStatus.DISCONNECTED)
							return;
						UsbDevice usbDevice =
								(UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						// Only a device whose vendor and product ids both match the gateway
						// constants is opened in device mode; any other device is logged and
						// ignored.
						if (usbDevice != null && Constants.GATEWAY_VENDOR_ID == usbDevice.getVendorId() &&
								Constants.GATEWAY_PRODUCT_ID == usbDevice.getProductId()) {
							connectGateway(GatewayConnection.Mode.DEVICE);
						}
						else {
							Timber.d("Ignoring unknown device: " + usbDevice.getVendorId() + ", " +
									usbDevice.getProductId());
							return;
						}
						break;
					case "com.belretix.mobile.USB_PERMISSION":
						// Result of a USB permission request; on grant, connectGateway opens
						// whichever of the accessory or device the intent carries, trying the
						// accessory first.
						if (gateway == null) gateway = Gateway.getInstance(getApplicationContext());
						Timber.tag("GATEWAY").d("Checking permissions");
						UsbAccessory usbAccessory =
								(UsbAccessory) intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
						UsbDevice permissionDevice =
								(UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							Timber.tag("GATEWAY").d("Permission granted");
							connectGateway(usbAccessory, permissionDevice, null);
						}
						else {
							Timber.tag("GATEWAY").d("Permission not granted");
						}
						break;
					case "com.belretix.mobile.GATEWAY_CONNECTED":
					case "com.belretix.mobile.GATEWAY_DISCONNECTED":
						// Ends the connecting state so that a later connectGateway call is no
						// longer short-circuited.
						isGatewayConnecting = false;
						break;
					case "com.belretix.mobile.GATEWAY_AUTHORIZED":
						// Also resets the restart flag, so a later GATEWAY_RESTART gets one more
						// reconnect attempt instead of giving up.
						isGatewayRestarted = false;
						isGatewayConnecting = false;
						break;
					case "com.belretix.mobile.MESSAGE_RECEIVED":
						// Incoming messages are re-sent under the DISPLAY_MESSAGE action for
						// whichever receiver shows them.
						Intent msgIntent = new Intent();
						msgIntent.setAction("com.belretix.mobile.DISPLAY_MESSAGE");
						sendBroadcast(msgIntent);
						break;
				}
			}
		};
	}

	/**
	 * Wraps the message in a log entry for the current session, which may be null, and queues it
	 * with the other outgoing requests.
	 */
	private void log(String message) {
		MobilePakTools.submitNetworkRequest(getContentResolver(), dbHelper,
				PacketBuilder.createLogEntry(this, dbHelper.getSession(getApplicationContext()),
						message));
	}

	/**
	 * Same as log(String) but passes the code through unchanged; the gateway events in this class
	 * use this form.
	 */
	private void log(String code, String message) {
		MobilePakTools.submitNetworkRequest(getContentResolver(), dbHelper,
				PacketBuilder.createLogEntry(this, dbHelper.getSession(getApplicationContext()),
						code, message));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the user interface layout of this Activity
		setContentView(R.layout.activity_login);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView title = findViewById(R.id.text_title);
		title.setText(getApplicationContext().getString(R.string.sign_in));
		// Registered here and removed only in onDestroy, so the receiver keeps handling actions
		// while other activities are in front.
		broadcastReceiver = createBroadcastReceiver();
		addBroadcastReceiver();

		logonButton = findViewById(R.id.button_login);
		routeDateButton = findViewById(R.id.button_route_date);
		companySpinner = findViewById(R.id.spinner_company);
		driverSpinner = findViewById(R.id.spinner_driver);
		vehicleSpinner = findViewById(R.id.spinner_vehicle);
		routeSpinner = findViewById(R.id.spinner_route);
		odometerEdit = findViewById(R.id.edit_odometer);
		driverFilterButton = findViewById(R.id.button_filter_driver);
		vehicleFilterButton = findViewById(R.id.button_filter_vehicle);
		routeFilterButton = findViewById(R.id.button_filter_route);

		driverAutoComplete = findViewById(R.id.autocomplete_driver);
		// Each auto-complete returns to its spinner when it loses focus or when an item is picked
		// from it.
		driverAutoComplete.setOnFocusChangeListener(getAutoCompleteFocusChangeListener(driverSpinner));
		driverAutoComplete.setOnItemClickListener(getAutoCompleteItemClickListener(driverSpinner));

		vehicleAutoComplete = findViewById(R.id.autocomplete_vehicle);
		vehicleAutoComplete.setOnFocusChangeListener(getAutoCompleteFocusChangeListener(vehicleSpinner));
		vehicleAutoComplete.setOnItemClickListener(getAutoCompleteItemClickListener(vehicleSpinner));

		routeAutoComplete = findViewById(R.id.autocomplete_route);
		routeAutoComplete.setOnFocusChangeListener(getAutoCompleteFocusChangeListener(routeSpinner));
		routeAutoComplete.setOnItemClickListener(getAutoCompleteItemClickListener(routeSpinner));

		// The route date defaults to today; doLogin later parses this button text back into a
		// date, so the text is the only place the chosen date is kept.
		DateTime now = new DateTime();
		routeDateButton.setText(SessionData.DISPLAY_FORMAT.print(now));

		// Only company and vehicle changes reach onItemSelected, because those two drive
		// master-data freshness; driver and route changes do not.
		companySpinner.setOnItemSelectedListener(this);
		vehicleSpinner.setOnItemSelectedListener(this);

		companySpinner.setOnItemSelectedListener(this);
		vehicleSpinner.setOnItemSelectedListener(this);

		// Keeps the keyboard closed when the screen opens, since the odometer field would
		// otherwise take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Request code 0 makes onActivityResult finish this screen unless configuration returns
		// RESULT_OK; on this path init runs later from the CONFIGURATION_CHANGED handler when
		// deviceActivated is true.
		if (!isConfigured()) {
			//Mobile-Pak not configured
			startActivityForResult(new Intent(this, ConfigureActivity.class), 0);
		}
		else {
			//Setup application
			PermissionsHelper.requestPermissions(this);
			// init must run before updateData, which calls methods on networkClient.
			init();
			updateData();
		}
		initialized = true;
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so the odometer, gateway connection and sync are
		// refreshed each time.
		super.onResume();

		// checkForUpdates returns at once while networkClient is null, e.g. on a device still
		// being configured.
		if (!dbHelper.hasRouteStops(getContentResolver())) {
			checkForUpdates(null);
		}

		// Replaces any typed odometer value with the stored reading each time the screen resumes.
		setOdometer();

		// Tries accessory mode first and falls back to device mode only when no accessory is
		// found.
		connectGateway();

		ErrorReport.setDeviceId(PacketBuilder.getDeviceID(getApplicationContext()));

		// The customer key is only attached to error reports once all four login preferences are
		// set.
		if (isConfigured()) {
			ErrorReport.setCustomerKey(
					dbHelper.getPreference(getContentResolver(), "customerKey",
							""));
		}

		// Does nothing until init has created the network client.
		onNetworkServiceSyncRequest();
		MobilePakApplication.setCurrentActivity("LoginActivity");
	}

	private void addBroadcastReceiver() {
		// The flag stops this instance from registering twice, and from receiving its own
		// unregister request. RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
		if (!isReceiverRegistered) {
			// Cancel any other receivers
			sendBroadcast(new Intent("com.belretix.mobile.UNREGISTER_BROADCAST"));

			isReceiverRegistered = true;
			IntentFilter receiverFilter = new IntentFilter();
			receiverFilter.addAction("com.belretix.mobile.MASTER_DATA_RESET");
			receiverFilter.addAction("com.belretix.mobile.CONFIGURATION_CHANGED");
			receiverFilter.addAction("com.belretix.mobile.LOG_OFF");
			receiverFilter.addAction("deviceActivated");
			receiverFilter.addAction("com.belretix.mobile.SERVICE_REQUEST_SYNC");
			receiverFilter.addAction("com.belretix.mobile.SERVICE_RESET_TOKENS");
			receiverFilter.addAction("com.belretix.mobile.SERVICE_SET_LOGGED_IN");
			receiverFilter.addAction("com.belretix.mobile.SERVICE_GET_RTOKEN");
			receiverFilter.addAction("com.belretix.mobile.SERVICE_VALIDATE_ROUTE");
			receiverFilter.addAction("com.belretix.mobile.SERVICE_CREATE_MORE");
			receiverFilter.addAction("com.belretix.mobile.MESSAGE_RECEIVED");
			receiverFilter.addAction("com.belretix.mobile.GATEWAY_RESTART");
			receiverFilter.addAction("com.belretix.mobile.GATEWAY_CONNECTED");
			receiverFilter.addAction("com.belretix.mobile.GATEWAY_AUTHORIZED");
			receiverFilter.addAction("com.belretix.mobile.GATEWAY_DISCONNECTED");
			receiverFilter.addAction("com.belretix.mobile.USB_PERMISSION");
			receiverFilter.addAction("android.hardware.usb.action.USB_STATE");
			receiverFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			receiverFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			receiverFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
			receiverFilter.addAction("com.belretix.mobile.UNREGISTER_BROADCAST");

			ContextCompat.registerReceiver(this, broadcastReceiver, receiverFilter,
					ContextCompat.RECEIVER_NOT_EXPORTED);

			Timber.d("Added broadcast receiver");
		}
	}

	private void removeBroadcastReceiver() {
		try {
			isReceiverRegistered = false;
			unregisterReceiver(broadcastReceiver);
			Timber.d("Removed broadcast receiver");
		}
		catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * Basic check for SharedPreferences inspection value
	 *
	 * @return true if inspections are defined and the inspection mode requires one
	 */
	private boolean isInspectionRequired() {
		// Both conditions are needed: an "inspections" entry must exist and the mode must be "B"
		// or "X"; with mode "A", or with no inspections entry at all, no inspection is required.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isInspectionDefined = prefs.getString("inspections", null) != null;
		if (isInspectionDefined) {
			String mode = prefs.getString("inspectionMode", "");
			return mode.equals("B") || mode.equals("X");
		}
		return false;
	}

	/**
	 * Basic check for stored inspection value
	 *
	 * @return true if an inspection list was added to SharedPreferences, false otherwise
	 */
	private boolean isInspectionCompleted() {
		// checkRestart consults this so that a restored session does not repeat an inspection
		// already stored.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getString("stored_inspection_list", null) != null;
	}

	/**
	 * Does nothing until networkClient exists; a null updateFile uses the default updater dialog.
	 */
	private void checkForUpdates(String updateFile) {
		if (networkClient == null) return;
		PackageUpdaterDialogFragment dialog = (updateFile == null)
						? PackageUpdaterDialogFragment.newInstance()
						: PackageUpdaterDialogFragment.newInstance(updateFile);
		FragmentManager manager = getSupportFragmentManager();
		// The tag lookup keeps a second updater dialog from being added while one is already
		// attached.
		if (manager
						.findFragmentByTag("dialogPackageUpdater") ==
						null) {
			// commitAllowingStateLoss avoids the IllegalStateException that commit throws after
			// the state is saved, since this runs from onResume and network callbacks.
			manager.beginTransaction()
						   .add(dialog, "dialogPackageUpdater")
						   .commitAllowingStateLoss();
		}
	}

	/**
	 * With route stops stored, device activation is skipped and checkRestart runs at once;
	 * otherwise activation runs first, and its failure offers a retry that calls this method
	 * again.
	 */
	private void updateData() {
		if (dbHelper.hasRouteStops(getContentResolver())) {
			checkRestart();
		}
		else {
			showProgressDialog("Retrieving customer key information...");
			String customerKey = dbHelper.getPreference(getContentResolver(),
					"customerKey", "");
			networkClient.activateDevice(customerKey, new NetworkObserver() {
				@Override
				public void onSuccess(NetworkResponse response) {
					hideProgressDialog();
					checkRestart();
				}

				@Override
				public void onError(Throwable error) {
					hideProgressDialog();
					showUpdateDataErrorDialog();
				}
			});
		}
	}

	/**
	 * Decides between resuming a stored session and a fresh start. A session with a refresh token
	 * whose expiresAt lies in the future resumes through an inspection or the continue dialog; an
	 * expired token sets isFromCheckRestart and falls through, so updateCustomerFlags, auth and
	 * onAuthorized bring control back here.
	 */
	private void checkRestart() {
		// Reset first so that a true value from an earlier run only survives if this run finds an
		// expired token again.
		isFromCheckRestart = false;
		// Check for an active session
		if (dbHelper.hasRouteStops(getContentResolver()) &&
				dbHelper.getSession(getApplicationContext()) != null) {

			// Valid session detected
			try {
				String refreshTokenString =
						dbHelper.getPreference(getContentResolver(), "refreshToken",
								null);

				if (refreshTokenString != null) {
					// A malformed token string throws JSONException, which is printed and then
					// treated as a fresh start.
					JSONObject refreshToken = new JSONObject(refreshTokenString);

					// Check refresh token expiration date
					long tokenExpires = refreshToken.optLong("expiresAt", -1);
					// A token without expiresAt gets -1 from optLong, which is never greater than
					// the current time, so it counts as expired.
					if (tokenExpires > System.currentTimeMillis()) {
						// The client gets the stored token before the dialog or inspection
						// appears, so requests from the resumed route can use it.
						networkClient.setRefreshToken(refreshTokenString);

						if (isInspectionRequired() && !isInspectionCompleted()) {
							// Launch inspection and bail
							Intent intent = new Intent(this, InspectionActivity.class);
							intent.putExtra("inspectionMode", "X");
							// Request code 3 makes onActivityResult open MainActivity once the
							// inspection returns, whatever its result.
							startActivityForResult(intent, 3);
						}
						else {
							// Refresh token still valid, offer to continue the current route
							showContinueRouteDialog();
						}

						// Either an inspection or the "continue route" dialog takes over from here
						return;
					}
					else {
						// Kept for the next check
						isFromCheckRestart = true;
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Past this point can be considered a fresh start
		checkForUpdates(null);
		// Starts the flags, auth and field-population chain, which also re-enables the login
		// button.
		updateCustomerFlags();
	}

	/**
	 * Reached from login when either master-data date is missing; OK re-enables login and fetches
	 * company master data if stale, else vehicle master data if stale, and the company fetch
	 * itself chains the vehicle fetch.
	 */
	private void checkMasterData() {
		new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
				.setTitle(getString(R.string.genericErrorTitle))
				.setMessage("No master data records found.\nPlease try logging on again.")
				.setPositiveButton("OK", (dlg) -> {
					logonButton.setEnabled(true);
					dlg.dismiss();
					if (isPastCompanyMasterDate()) {
						getCompanyMaster();
					}
					else if (isPastVehicleMasterDate()) {
						getVehicleMaster();
					}
				})
				.build().show();
	}

	/**
	 * Public with a View parameter, the shape used for click handlers declared in layouts; each
	 * filter button shows its auto-complete when it is hidden and hides it otherwise.
	 */
	public void clickHandler(View v) {
		switch (v.getId()) {
			case R.id.button_login:
				if (isFormValid()) {
					login();
				}
				break;
			case R.id.button_filter_driver:
				toggleFilter(driverSpinner, driverAutoComplete.getVisibility() != View.VISIBLE);
				break;
			case R.id.button_filter_vehicle:
				toggleFilter(vehicleSpinner, vehicleAutoComplete.getVisibility() != View.VISIBLE);
				break;
			case R.id.button_filter_route:
				toggleFilter(routeSpinner, routeAutoComplete.getVisibility() != View.VISIBLE);
				break;
			case R.id.button_route_date:
				Calendar c = Calendar.getInstance();
				// The picker opens on today's date, not on the date currently shown on the button.
				new DatePickerDialog(this, R.style.Theme_DatePicker, this, c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				break;
		}
	}

	/**
	 * updateFile is null when reached from a 426 login error, in which case the updater opens with
	 * its default instance.
	 */
	private void showUpgradeRequiredDialog(String updateFile) {
		new AlertDialogFragment.AlertBuilder(getSupportFragmentManager()).setTitle("Update Required")
				.setMessage("A Mobile-Pak update is required to continue.\nWe apologize for the " +
						"inconvenience.")
				.setPositiveButton("Continue", v -> checkForUpdates(updateFile))
				.build().show();
	}

	/**
	 * Used after a 401 from login: a stored refresh token still in date gets new tokens, an
	 * expired one forces a full auth, and either success reruns the whole login chain; with no
	 * stored token nothing is sent.
	 */
	private void retry() {
		NetworkObserver observer = new NetworkObserver() {
			@Override
			public void onSuccess(NetworkResponse response) {
				login();
			}

			@Override
			public void onError(Throwable err) {
				// A failed host lookup is shown as a plain no-connection message instead of the
				// raw exception text.
				if (err.getMessage() != null && err.getMessage().contains("Unable to resolve host")) {
					MobilePakToast.makeText(getApplicationContext(), "No internet connection").show();
				}
				else {
					MobilePakToast.makeText(getApplicationContext(), err.getMessage()).show();
				}
			}
		};

		try {
			String refreshTokenString =
					dbHelper.getPreference(getContentResolver(), "refreshToken",
							null);

			if (refreshTokenString != null) {
				JSONObject refreshToken = new JSONObject(refreshTokenString);

				// Check refresh token expiration date
				long tokenExpires = refreshToken.optLong("expiresAt", -1);
				if (tokenExpires > System.currentTimeMillis()) {
					// Refresh token still valid, get new access token
					networkClient.refreshTokens(observer);
				}
				else {
					// Refresh token expired
					networkClient.auth(observer);
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The button stays disabled until a later step re-enables it; a failed update check does not
	 * block sign-in, because errors and non-OK responses both continue to doLogin.
	 */
	private void login() {
		logonButton.setEnabled(false);
		// Any existing local session is ended before a new one is requested.
		dbHelper.logout(getApplicationContext());
		hideKeyboard();

		if (!isMasterDataValid()) {
			checkMasterData();
		}
		else {
			startNetworkService();
			showProgressDialog(getString(R.string.prgLogin));

			try {
				String customerKey = dbHelper.getPreference(getContentResolver(),
						"customerKey", "");
				// The installed versionCode is sent as text so the server can decide whether an
				// update is required.
				String applicationVersion =
						String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);

				networkClient.updateProduct(customerKey, applicationVersion, new NetworkObserver() {
					@Override
					public void onSuccess(NetworkResponse response) {
						if (response.getResponseCode() == ResponseCode.OK) {
							Bundle data = response.getResponseData();
							String update = data.getString("updateFile");
							// When the server flags an update as required, the progress dialog is
							// closed and login stops at the upgrade dialog; otherwise login
							// proceeds.
							if (data.getBoolean("updateRequired")) {
								hideProgressDialog();
								logonButton.setEnabled(true);
								showUpgradeRequiredDialog(update);
							}
							else {
								doLogin();
							}
						}
						else {
							doLogin();
						}
					}

					@Override
					public void onError(Throwable e) {
						doLogin();
					}
				});
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the login request built from the current spinner keys, route date, last known location
	 * and odometer text; the observer turns the response into a local session.
	 */
	private void doLogin() {
		String customerKey =
				dbHelper.getPreference(getContentResolver(), "customerKey", "");
		// The legacy Date.parse throws IllegalArgumentException on text it cannot read, so
		// DISPLAY_FORMAT output must stay parseable by it.
		Date routeDate = new Date(Date.parse(routeDateButton.getText().toString()));
		MobilePakRequest loginRequest =
				PacketBuilder.createLogin(this, customerKey, startingLocation,
						getSpinnerSelection(R.id.spinner_company),
						getSpinnerSelection(R.id.spinner_route), routeDate.getTime(),
						getSpinnerSelection(R.id.spinner_vehicle),
						getSpinnerSelection(R.id.spinner_driver), odometerEdit.getText().toString());

		NetworkObserver observer = new NetworkObserver() {
			@Override
			public void onSuccess(NetworkResponse response) {
				logonButton.setEnabled(true);
				ResponseCode code = response.getResponseCode();
				// OK and MORE_DATA create the local session; INCOMPLETE restarts login from the
				// master-data check; any other code shows its description.
				switch (code) {
					case OK:
					case MORE_DATA:
						// The parsed reading goes to the database preference and, with the current
						// time, to default SharedPreferences as the pre-inspection reading and
						// timestamp.
						double odometer = MobilePakTools.getOdometer(odometerEdit.getText().toString());
						SessionData sessionData =
								dbHelper.login(getApplicationContext(), routeDate.getTime(),
										getSpinnerSelection(R.id.spinner_company),
										getSpinnerSelection(R.id.spinner_driver),
										getSpinnerSelection(R.id.spinner_vehicle),
										getSpinnerSelection(R.id.spinner_route), odometer);
						dbHelper.setPreference(getContentResolver(),
								"stored_odometer", odometer);
						SharedPreferences.Editor editor =
								PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
						editor.putString("inspection_pre_odometer_reading", String.valueOf(odometer));
						editor.putString("inspection_pre_timestamp", new DateTime().toString());
						editor.apply();

						// MORE_DATA asks for the rest of the data and leaves the logged-in flag
						// unset; only a plain OK validates the route and marks the client logged
						// in.
						if (code == ResponseCode.MORE_DATA) {
							MobilePakRequest moreRequest = PacketBuilder.createMore(LoginActivity.this,
									sessionData);
							MobilePakTools.submitNetworkRequest(getContentResolver(), dbHelper,
									moreRequest);
						}
						else {
							MobilePakTools.validateRoute(LoginActivity.this, dbHelper);
							networkClient.setLoggedIn(true);
						}

						// Unlike checkRestart, this path does not consult isInspectionCompleted;
						// when an inspection runs, request code 3 opens MainActivity after it
						// returns.
						if (LoginActivity.this.isInspectionRequired()) {
							// Launch inspection
							Intent intent = new Intent(LoginActivity.this, InspectionActivity.class);
							intent.putExtra("inspectionMode", "X");
							LoginActivity.this.startActivityForResult(intent, 3);
						}
						else {
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
						}

						hideProgressDialog();
						break;
					case INCOMPLETE:
						// Try again
						login();
						break;
					default:
						MobilePakToast.makeText(LoginActivity.this, code.getDescription(),
								Toast.LENGTH_LONG).show();
						hideProgressDialog();
				}
			}

			@Override
			public void onError(Throwable e) {
				logonButton.setEnabled(true);

				// Branches on the message text in this order: 409 shows the server's error body,
				// 426 shows the upgrade dialog without a file, 401 retries with refreshed tokens,
				// and a failed host lookup reports no connection.
				if (e.getMessage() == null) {
					MobilePakToast.makeText(getApplicationContext(), "Unknown error").show();
				}
				else if (e.getMessage().contains("409")) {
					Response response = ((HttpException) e).response();
					if (response != null && response.errorBody() != null) {
						try {
							MobilePakToast.makeText(getApplicationContext(), response.errorBody().string())
									.show();
						}
						catch (IOException e1) {
							e1.printStackTrace();
							MobilePakToast.makeText(getApplicationContext(), e.getMessage()).show();
						}
					}
				}
				else if (e.getMessage().contains("426")) {
					showUpgradeRequiredDialog(null);
				}
				else if (e.getMessage().contains("401")) {
					retry();
				}
				else if (e.getMessage().contains("Unable to resolve host")) {
					MobilePakToast.makeText(getApplicationContext(), "No internet connection").show();
				}
				else {
					MobilePakToast.makeText(getApplicationContext(), e.getMessage()).show();
				}

				hideProgressDialog();
			}
		};

		// Company and vehicle keys are passed alongside the request that already carries them.
		networkClient.login(loginRequest, getSpinnerSelection(R.id.spinner_company),
				getSpinnerSelection(R.id.spinner_vehicle), observer);
	}

	/**
	 * Device mode is tried only when accessory mode reports NO_DEVICE; any other accessory result,
	 * including an error, ends the attempt.
	 */
	private void connectGateway() {
		if (connectGateway(GatewayConnection.Mode.ACCESSORY) ==
				GatewayConnection.Status.NO_DEVICE) {
			connectGateway(GatewayConnection.Mode.DEVICE);
		}
	}

	/**
	 * Any exception from the open path is reported as NO_DEVICE, so the no-argument variant then
	 * goes on to device mode.
	 */
	private GatewayConnection.Status connectGateway(GatewayConnection.Mode mode) {
		try {
			return connectGateway(null, null, mode);
		}
		catch (Exception e) {
			return GatewayConnection.Status.NO_DEVICE;
		}
	}

	/**
	 * Opens by accessory if one is given, else by device, else by mode; an already open gateway is
	 * closed first so only one connection exists.
	 */
	private GatewayConnection.Status connectGateway(UsbAccessory usbAccessory,
													UsbDevice usbDevice, GatewayConnection.Mode mode) {
		if (isGatewayConnecting) {
			return GatewayConnection.Status.CONNECTED; //Nothing processed and no error either
		}
		else if (gateway != null && gateway.getStatus() != GatewayStatus.DISCONNECTED) {
			Timber.tag("GATEWAY").d("Disconnecting previous...");
			disconnectGateway();
		}
		gateway = Gateway.getInstance(getApplicationContext());
		GatewayConnection.Status status;
		// On success the flag stays set until a connected, disconnected or authorized broadcast
		// clears it; any other status clears it right away.
		isGatewayConnecting = true;
		if (usbAccessory != null) {
			status = gateway.open(usbAccessory);
		}
		else if (usbDevice != null) {
			status = gateway.open(usbDevice);
		}
		else {
			status = gateway.open(mode);
		}
		if (status == GatewayConnection.Status.CONNECTED) {
			Toast.makeText(getApplicationContext(), "Gateway connected", Toast.LENGTH_SHORT).show();
			Timber.tag("GATEWAY").d("Connected");
			log("3E", "Gateway Connected");
		}
		else {
			isGatewayConnecting = false;
			Timber.tag("GATEWAY").d("Error %s", status);
			if (status == GatewayConnection.Status.REQUESTING_PERMISSION) {
				connectGateway();
			}
		}
		return status;
	}

	/**
	 * The log entry is sent even when no gateway exists; the toast only appears if the gateway was
	 * not already disconnected.
	 */
	private void disconnectGateway() {
		log("3E", "Gateway Disconnected");
		if (gateway != null) {
			if (gateway.getStatus() != GatewayStatus.DISCONNECTED) {
				Timber.tag("GATEWAY").d("Disconnected");
				Toast.makeText(getApplicationContext(), "Gateway disconnected", Toast.LENGTH_SHORT)
						.show();
			}
			gateway.close();
		}
		// Dropping the reference makes the next connectGateway fetch a fresh instance.
		gateway = null;
	}

	/**
	 * Shows the stored reading with one decimal in the default locale, e.g. 12345.67 becomes
	 * "12345.7"; the field is emptied first so a failure leaves no stale value.
	 */
	private void setOdometer() {
		try {
			if (odometerEdit != null) {
				odometerEdit.setText("");
				odometerEdit.setText(
						String.format("%.1f", dbHelper.getOdometer(this.getContentResolver())));
			}
		}
		catch (NumberFormatException e) {

			// A NumberFormatException while reading the stored value leaves this prompt in the
			// field instead of a number.
			odometerEdit.setText("Reset Odometer");
		}
	}

	/**
	 * Any dialog already showing is dismissed first, so only the latest message is on screen.
	 */
	private void showProgressDialog(String message) {
		hideProgressDialog();
		progress = new ProgressDialog(this, R.style.Theme_ProgressDialog);
		progress.setMessage(message);
		progress.setIndeterminate(true);
		progress.show();
	}

	private void hideProgressDialog() {
		if (progress != null) progress.dismiss();
	}

	/**
	 * First link of the refresh chain: feature flags, then auth, then onAuthorized; a failure at
	 * either network step offers Try again, which restarts from here.
	 */
	private void updateCustomerFlags() {
		logonButton.setEnabled(false);
		showProgressDialog("Retrieving customer data...");
		String customerKey =
				dbHelper.getPreference(getContentResolver(), "customerKey", "");

		networkClient.updateFeatureFlags(customerKey, new NetworkObserver() {
			@Override
			public void onSuccess(NetworkResponse response) {
				auth();
			}

			@Override
			public void onError(Throwable error) {
				hideProgressDialog();
				new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
						.setTitle(getString(R.string.genericErrorTitle))
						.setMessage("There was an error updating customer data.\n" +
								"Are you connected to the Internet?")
						.setPositiveButton("Try again", (dlg) -> updateCustomerFlags())
						.build().show();
			}
		});
	}

	/**
	 * Called only after the feature flags have updated; the progress dialog from
	 * updateCustomerFlags stays up until this call finishes.
	 */
	private void auth() {
		networkClient.auth(new NetworkObserver() {
			@Override
			public void onSuccess(NetworkResponse response) {
				hideProgressDialog();
				onAuthorized();
			}

			@Override
			public void onError(Throwable error) {
				hideProgressDialog();
				new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
						.setTitle(getString(R.string.genericErrorTitle))
						.setMessage("An error occurred while authenticating the device.\n" +
								"Are you connected to the Internet?")
						.setPositiveButton("Try again", (dlg) -> updateCustomerFlags())
						.build().show();
			}
		});
	}

	/**
	 * After a restart check with an expired token, control returns to checkRestart; otherwise the
	 * selections are reset, the fields refilled and login enabled.
	 */
	private void onAuthorized() {
		if (isFromCheckRestart) {
			checkRestart();
		}
		else {
			selectedCompany = null;
			selectedVehicle = null;
			populateOrGetFields();
			logonButton.setEnabled(true);
		}
	}

	private void showUpdateDataErrorDialog() {
		new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
				.setTitle(getString(R.string.genericErrorTitle))
				.setMessage("There was an error retrieving customer key information.\n" +
						"Are you connected to the Internet?")
				.setPositiveButton("Try again", (dlg) -> updateData())
				.build().show();
	}

	/**
	 * Yes marks the client not logged in, reports the device in use and opens MainActivity. No
	 * logs out the client, clears route data from error reports, reports the device no longer
	 * used, refreshes customer data, ends the local session and logs how many stops were dropped.
	 */
	private void showContinueRouteDialog() {
		new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
						.setTitle(getString(R.string.titleContinueRoute))
						.setMessage(getString(R.string.continue_current_route))
						.setPositiveButton(getString(R.string.yes), (dlg) -> {
							// Resume current route
							networkClient.setLoggedIn(false);
							updateDeviceUsage(true);
							startActivity(new Intent(this, MainActivity.class));
						})
						.setNegativeButton(getString(R.string.no), (dlg) -> {
							// Log off and create a new session
							networkClient.setLoggedOut();
							ErrorReport.clearRouteData();
							// Runs before dbHelper.logout because it needs a session from
							// getSession and does nothing when that is null.
							updateDeviceUsage(false);
							updateCustomerFlags();
							int stops = dbHelper.logout(getApplicationContext());
							// The stop count returned by logout picks the plural form, e.g. 3
							// gives the "3 stops" style string appended to the log text.
							MobilePakRequest req = PacketBuilder.createLogEntry(this, null,
											getString(R.string.continueRouteFalse) +
															" " +
															getResources().getQuantityString(R.plurals.ignoredStops,
																			stops,
																			stops));
							MobilePakTools.submitNetworkRequest(getContentResolver(), dbHelper, req);
							checkForUpdates(null);
						})
						.build().show();
	}

	/**
	 * Tells the server whether this device is working the current session; without a session
	 * nothing is sent.
	 */
	private void updateDeviceUsage(boolean usingDevice) {
		SessionData session = dbHelper.getSession(getApplicationContext());
		if (session == null) return;
		String customerKey =
				dbHelper.getPreference(getContentResolver(), "customerKey", "");
		MobilePakRequest request =
				PacketBuilder.deviceUsage(this, session, customerKey,
						String.valueOf(PacketBuilder.getDeviceID(this)), usingDevice);
		MobilePakTools.submitNetworkRequest(getContentResolver(), dbHelper, request);
	}

	/**
	 * Toggling shows the keyboard when hidden and hides it when shown, so callers rely on its
	 * current state.
	 */
	private void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Hides the keyboard for the focused view if there is one, then once more using that view or a
	 * new unattached one, so the call runs even when nothing has focus.
	 */
	private void hideKeyboard() {
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Hide the keyboard during the initial loading process.
		if (view == null) view = new View(this);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Permissions are requested separately through PermissionsHelper; this lookup is repeated from
	 * onRequestPermissionsResult once the user answers.
	 */
	@SuppressLint("MissingPermission")
	private void getLastKnownLocation() {
		fusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
			// Got last known location. In some rare situations this can be null.
			if (location != null) {
				startingLocation = location;
			}
		});
	}

	/**
	 * Returns the selected item's key; with no adapter or an empty one it falls back to the stored
	 * preference, e.g. company before the spinners are filled. A spinner holding only the NO_DATA
	 * placeholder has one item, so that placeholder's key is returned.
	 */
	private String getSpinnerSelection(int spinnerId) {
		String pref = "";
		Spinner spinner;
		switch (spinnerId) {
			case R.id.spinner_company:
				pref = "company";
				spinner = companySpinner;
				break;
			case R.id.spinner_driver:
				pref = "driver";
				spinner = driverSpinner;
				break;
			case R.id.spinner_vehicle:
				pref = "vehicle";
				spinner = vehicleSpinner;
				break;
			case R.id.spinner_route:
				pref = "route";
				spinner = routeSpinner;
				break;
			default:
				return "";
		}

		if (spinner.getAdapter() == null || spinner.getAdapter().getCount() == 0) {
			return dbHelper.getPreference(getContentResolver(), pref,
					getString(R.string.defaultvalue_empty));
		}
		else {
			return ((KeyedData) spinner.getSelectedItem()).getKey();
		}
	}

	/**
	 * Requests all master data for the selected company; local master data is cleared before
	 * sending, and on OK the fetch time is stored, the spinners are refilled and stale vehicle
	 * data is fetched next.
	 */
	private void getCompanyMaster() {
		final String company = getSpinnerSelection(R.id.spinner_company);
		final Context context = getApplicationContext();
		MasterDataRequest masterRequest = PacketBuilder.createMaster(context, company);
		dbHelper.clearMasterData(getApplicationContext().getContentResolver());
		if (networkClient == null) {
			networkClient = NetworkClient.getInstance(getApplicationContext());
		}

		showProgressDialog("Retrieving company master data");
		networkClient.sendRequest(masterRequest, new NetworkObserver() {
			@Override
			public void onSuccess(NetworkResponse response) {
				hideProgressDialog();

				if (response.getResponseCode() == ResponseCode.OK) {
					long dateTime = System.currentTimeMillis();
					dbHelper.setCompanyMasterDate(context.getContentResolver(), company, dateTime);

					// Reload the spinners with the new master data
					selectedVehicle = null;
					populateFields();

					if (isPastVehicleMasterDate()) {
						getVehicleMaster();
					}
				}
			}

			@Override
			public void onError(Throwable e) {
				hideProgressDialog();
				MobilePakToast.makeText(getApplicationContext(), e.getMessage()).show();
			}
		});
	}

	/**
	 * Requests master data for the selected company and vehicle pair; vehicle-level data is
	 * cleared first, and the fetch time is only stored on an OK response.
	 */
	private void getVehicleMaster() {
		final String company = getSpinnerSelection(R.id.spinner_company);
		final String vehicle = getSpinnerSelection(R.id.spinner_vehicle);
		final Context context = getApplicationContext();
		MasterDataRequest masterRequest = PacketBuilder.createMaster(context, company, vehicle);
		dbHelper.clearVehicleLevelMasterData(context.getContentResolver(), null, null);
		if (networkClient == null) {
			networkClient = NetworkClient.getInstance(getApplicationContext());
		}

		showProgressDialog("Retrieving vehicle master data");
		networkClient.sendRequest(masterRequest, new NetworkObserver() {
			@Override
			public void onSuccess(NetworkResponse response) {
				hideProgressDialog();
				if (response.getResponseCode() == ResponseCode.OK) {
					long dateTime = System.currentTimeMillis();
					dbHelper.setVehicleMasterDate(context.getContentResolver(), company, vehicle,
							dateTime);
				}
			}

			@Override
			public void onError(Throwable e) {
				hideProgressDialog();
				MobilePakToast.makeText(getApplicationContext(), e.getMessage()).show();
			}
		});
	}

	/**
	 * Configured means the company, driver, vehicle and route preferences all differ from the
	 * empty default string resource.
	 */
	private boolean isConfigured() {
		String company = dbHelper.getPreference(getContentResolver(), "company",
				getString(R.string.defaultvalue_empty));
		String driver = dbHelper.getPreference(getContentResolver(), "driver",
				getString(R.string.defaultvalue_empty));
		String vehicle = dbHelper.getPreference(getContentResolver(), "vehicle",
				getString(R.string.defaultvalue_empty));
		String route = dbHelper.getPreference(getContentResolver(), "route",
				getString(R.string.defaultvalue_empty));

		return !company.equals(getString(R.string.defaultvalue_empty)) &&
				!driver.equals(getString(R.string.defaultvalue_empty)) &&
				!vehicle.equals(getString(R.string.defaultvalue_empty)) &&
				!route.equals(getString(R.string.defaultvalue_empty));
	}

	/**
	 * Only checks that both fetch dates exist; their age is judged separately by the isPast
	 * methods.
	 */
	private boolean isMasterDataValid() {
		final String company = getSpinnerSelection(R.id.spinner_company);
		final String vehicle = getSpinnerSelection(R.id.spinner_vehicle);
		long companyMaster = dbHelper.getCompanyMasterDate(getContentResolver(), company);
		long vehicleMaster = dbHelper.getVehicleMasterDate(getContentResolver(), company, vehicle);
		return (companyMaster != 0 && vehicleMaster != 0);
	}

	/**
	 * Stale when no fetch time is stored or when it is older than the master_days setting, e.g. 7
	 * days means 604,800,000 ms.
	 */
	private boolean isPastCompanyMasterDate() {
		String company = getSpinnerSelection(R.id.spinner_company);
		long companyMasterDate = dbHelper.getCompanyMasterDate(getContentResolver(), company);
		int masterDaysExpire =
				PreferenceManager.getDefaultSharedPreferences(this)
						.getInt("master_days",
								getResources().getInteger(R.integer.defaultvalue_master_days));
		// The long literals make the whole product a long; 30 days is 2,592,000,000 ms, more than
		// an int can hold.
		long duration = 86400L * 1000L * masterDaysExpire;
		return ((companyMasterDate == 0) || (companyMasterDate + duration < System.currentTimeMillis()));
	}

	/**
	 * Same age rule as the company check, applied to the date stored for the selected company and
	 * vehicle pair.
	 */
	private boolean isPastVehicleMasterDate() {
		String company = getSpinnerSelection(R.id.spinner_company);
		String vehicle = getSpinnerSelection(R.id.spinner_vehicle);
		long vehicleMasterDate = dbHelper.getVehicleMasterDate(getContentResolver(), company, vehicle);
		int masterDaysExpire =
				PreferenceManager.getDefaultSharedPreferences(this)
						.getInt("master_days",
								getResources().getInteger(R.integer.defaultvalue_master_days));
		long duration = 86400L * 1000L * masterDaysExpire;
		return ((vehicleMasterDate == 0) ||
				(vehicleMasterDate + duration < System.currentTimeMillis()));
	}

	/**
	 * Request code 0 is configuration; a result other than RESULT_OK for it or code 1 closes this
	 * screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
			case 1:
				if (resultCode != RESULT_OK) {
					finish();
				}
				break;

			case 3:
				// Inspection return
				startActivity(new Intent(this, MainActivity.class));
				break;

			default:
				break;
		}
	}

	/**
	 * Does nothing until init has created the network client.
	 */
	private void onNetworkServiceSyncRequest() {
		if (networkClient != null) {
			networkClient.sync();
		}
	}

	/**
	 * Only results from the dialog tagged "dialogDriverLogin" are acted on; they continue as after
	 * a successful auth.
	 */
	@Override
	public void onDialogResult(String tag, Bundle result) {
		if (tag.equals("dialogDriverLogin")) {
			onAuthorized();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	/**
	 * DatePicker months start at 0 and Joda months at 1, so January arrives as 0 and becomes 1.
	 */
	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, 0);
		routeDateButton.setText(SessionData.DISPLAY_FORMAT.print(date));
	}

	/**
	 * The service is stopped only when this instance started it; the progress dialog is dismissed
	 * so its window is not left attached to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		Timber.d("Destroying LoginActivity");
		if (networkServiceIntent != null) {
			stopService(networkServiceIntent);
		}
		removeBroadcastReceiver();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * setSpinnerData triggers selection events while filling the spinners; the first event after a
	 * null selection only records the key, and later changes fetch master data when it is stale
	 * before recording the new key.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		KeyedData data;
		switch (parent.getId()) {
			case R.id.spinner_company:
				data = (KeyedData) parent.getItemAtPosition(position);
				if (selectedCompany == null) {
					selectedCompany = data.getKey();
					break;
				}
				if (isPastCompanyMasterDate()) {
					getCompanyMaster();
				}
				selectedCompany = data.getKey();
				break;
			case R.id.spinner_vehicle:
				data = (KeyedData) parent.getItemAtPosition(position);
				if (selectedVehicle == null) {
					selectedVehicle = data.getKey();
					break;
				}
				if (isPastVehicleMasterDate()) {
					getVehicleMaster();
				}
				selectedVehicle = data.getKey();
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/**
	 * If company master data is stale it is fetched, and its success refills the fields; otherwise
	 * the current keys are recorded so that later user changes are checked for freshness.
	 */
	private void populateOrGetFields() {
		populateFields();
		if (isPastCompanyMasterDate()) {
			getCompanyMaster();
		}
		else {
			selectedCompany = getSpinnerSelection(R.id.spinner_company);
			selectedVehicle = getSpinnerSelection(R.id.spinner_vehicle);
		}
	}

	/**
	 * Company goes first because the vehicle, driver and route lists are filtered by the company
	 * key read from the company spinner.
	 */
	private void populateFields() {
		setSpinnerData(R.id.spinner_company);
		setSpinnerData(R.id.spinner_vehicle);
		setSpinnerData(R.id.spinner_driver);
		setSpinnerData(R.id.spinner_route);
		odometerEdit.setText(
				"" + String.format("%.1f", dbHelper.getOdometer(this.getContentResolver())));
	}

	/**
	 * Empties every spinner adapter that exists and resets both selections, so the next fill
	 * starts from the stored preferences.
	 */
	private void clearFields() {
		selectedVehicle = null;
		selectedCompany = null;
		if (companySpinner.getAdapter() != null) {
			((KeyedDataAdapter) companySpinner.getAdapter()).clear();
		}
		if (vehicleSpinner.getAdapter() != null) {
			((KeyedDataAdapter) vehicleSpinner.getAdapter()).clear();
		}
		if (driverSpinner.getAdapter() != null) {
			((KeyedDataAdapter) driverSpinner.getAdapter()).clear();
		}
		if (routeSpinner.getAdapter() != null) {
			((KeyedDataAdapter) routeSpinner.getAdapter()).clear();
		}
	}

	/**
	 * Compares class names against the services ActivityManager reports as running, which covers
	 * this app's own services.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(
				Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(runningService.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * From Android O onward a background start is not allowed, so the service is started as a
	 * foreground service there.
	 */
	private void startNetworkService() {
		if (!isServiceRunning(NetworkService.class)) {
			networkServiceIntent = new Intent(this, NetworkService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(networkServiceIntent);
			}
			else {
				startService(networkServiceIntent);
			}
		}
	}

	/**
	 * Company and vehicle default to the in-memory key and fall back to the stored preference,
	 * while driver and route always use the preference. Existing spinner adapters are cleared and
	 * refilled in place; an empty list gets a single NO_DATA placeholder in a new adapter.
	 */
	private void setSpinnerData(int spinnerId) {
		AutoCompleteTextView autoComplete = null;
		Spinner spinner;
		ArrayList<KeyedData> dataList;
		String defaultSelection = "";
		switch (spinnerId) {
			case R.id.spinner_company:
				spinner = companySpinner;
				dataList = dbHelper.getCompanyKeyedData(this.getContentResolver());
				defaultSelection = selectedCompany == null
								? dbHelper.getPreference(this.getContentResolver(), "company",
								getString(R.string.defaultvalue_empty))
								: selectedCompany;
				break;
			case R.id.spinner_driver:
				spinner = driverSpinner;
				autoComplete = driverAutoComplete;
				dataList =
								dbHelper.getDriverKeyedData(this.getContentResolver(), getSpinnerSelection(R.id.spinner_company));
				defaultSelection = dbHelper.getPreference(this.getContentResolver(),
								"driver",
								getString(R.string.defaultvalue_empty));
				break;
			case R.id.spinner_vehicle:
				spinner = vehicleSpinner;
				autoComplete = vehicleAutoComplete;
				dataList =
								dbHelper.getVehicleKeyedData(this.getContentResolver(), getSpinnerSelection(R.id.spinner_company));
				defaultSelection = selectedVehicle == null
								? dbHelper.getPreference(this.getContentResolver(), "vehicle",
								getString(R.string.defaultvalue_empty))
								: selectedVehicle;
				break;
			case R.id.spinner_route:
				spinner = routeSpinner;
				autoComplete = routeAutoComplete;
				dataList =
								dbHelper.getRouteKeyedData(this.getContentResolver(), getSpinnerSelection(R.id.spinner_company));
				defaultSelection = dbHelper.getPreference(this.getContentResolver(),
								"route",
								getString(R.string.defaultvalue_empty));
				break;
			default:
				Timber.d("No such SpinnerID");
				return;
		}

		if (autoComplete != null) {
			// Each fill gives the auto-complete a new adapter with the same list.
			autoComplete.setAdapter(
					new KeyedDataAdapter(this, R.layout.item_spinner, dataList));
		}

		KeyedDataAdapter adapter = (KeyedDataAdapter) spinner.getAdapter();
		if (adapter != null) adapter.clear();
		if (dataList.size() > 0) {
			if (adapter != null) {
				for (KeyedData data : dataList) {
					adapter.add(data);
				}
			}
			else {
				adapter = new KeyedDataAdapter(this, R.layout.item_spinner, dataList);
				spinner.setAdapter(adapter);
			}
			// A default key not in the list gives -1, so the first entry is selected instead.
			int defaultPosition = adapter.getPositionByKey(defaultSelection);
			if (defaultPosition > -1) {
				spinner.setSelection(defaultPosition);
			}
			else {
				spinner.setSelection(0);
			}
		}
		else {
			// The list returned by the database helper receives the placeholder itself before
			// being wrapped in a new adapter.
			dataList.add(KeyedData.NO_DATA);
			adapter = new KeyedDataAdapter(this, R.layout.item_spinner, dataList);
			spinner.setAdapter(adapter);
		}

		adapter.setDropDownViewResource(R.layout.item_spinner);
	}

	/**
	 * Leaving the auto-complete flips the keyboard state and brings back the spinner.
	 */
	private View.OnFocusChangeListener getAutoCompleteFocusChangeListener(Spinner spinner) {
		return (view, hasFocus) -> {
			if (!hasFocus) {
				toggleKeyboard();
				toggleFilter(spinner, false);
			}
		};
	}

	/**
	 * The picked item is located in the spinner's adapter by equality; for the vehicle spinner the
	 * resulting selection event can start a vehicle master fetch.
	 */
	private AdapterView.OnItemClickListener getAutoCompleteItemClickListener(Spinner spinner) {
		return (adapterView, view, i, l) -> {
			KeyedData item = (KeyedData) adapterView.getItemAtPosition(i);
			spinner.setSelection(((KeyedDataAdapter) spinner.getAdapter()).getPosition(item));
			toggleFilter(spinner, false);
		};
	}

	private void toggleFilter(Spinner spinner, boolean show) {
		// Vehicle views are the default, so a spinner without a matching case such as company uses
		// the vehicle filter.
		AutoCompleteTextView autoCompleteTextView = vehicleAutoComplete;
		ImageButton filterButton = vehicleFilterButton;
		switch (spinner.getId()) {
			case R.id.spinner_driver:
				autoCompleteTextView = driverAutoComplete;
				filterButton = driverFilterButton;
				break;
			case R.id.spinner_vehicle:
				autoCompleteTextView = vehicleAutoComplete;
				filterButton = vehicleFilterButton;
				break;
			case R.id.spinner_route:
				autoCompleteTextView = routeAutoComplete;
				filterButton = routeFilterButton;
				break;
			default:
				break;
		}

		// INVISIBLE rather than GONE keeps each view's space in the layout, so the auto-complete
		// can take the spinner's place.
		if (show) {
			autoCompleteTextView.getText().clear();
			spinner.setVisibility(View.INVISIBLE);
			autoCompleteTextView.setVisibility(View.VISIBLE);
			autoCompleteTextView.requestFocus();
			filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));
			toggleKeyboard();
		}
		else {
			spinner.setVisibility(View.VISIBLE);
			autoCompleteTextView.setVisibility(View.INVISIBLE);
			filterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter));
			hideKeyboard();
		}
	}

	/**
	 * An empty odometer field is filled with the stored reading in one-decimal form before login,
	 * and the method then returns true.
	 */
	private boolean isFormValid() {
		if (TextUtils.isEmpty(odometerEdit.getText().toString())) {
			odometerEdit.setText(
					String.format("%.1f", dbHelper.getOdometer(this.getContentResolver())));
		}

		boolean valid = true;

		return valid;
	}

	/**
	 * Settings opens as a normal activity; the version dialog is shown under the "dialogVersion"
	 * tag.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.settings_item:
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				return true;

			case R.id.version_item:
				VersionDialogFragment dialog = VersionDialogFragment.newInstance();
				dialog.show(getSupportFragmentManager(), "dialogVersion");
				return true;

			default:
				return false;
		}
	}

	/**
	 * Any request code other than 2 repeats the location lookup, since the lookup in init may run
	 * before location permission is granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
		@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 2) {
			getLastKnownLocation();
		}
		else if (grantResults.length > 0) {
			int result = grantResults[0];
		}
	}

}
