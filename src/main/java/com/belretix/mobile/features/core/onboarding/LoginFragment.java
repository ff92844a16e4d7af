/*
 * Runs the sign-in screen, which fills company, vehicle, driver and route spinners from the local
 * database and downloads company and vehicle master data when the stored download time is older
 * than the configured number of days. Logging in is a chain of network calls in a fixed order:
 * startLogin checks master data and asks about a product update, fetchTemplateSettings loads
 * templates, and login sends the login packet and, on success, stores the session and odometer and
 * hands control to navigation. selectedCompany and selectedVehicle are shared between
 * setSpinnerData and onItemSelected, so a choice survives refills and real changes can be told
 * apart from repeated events. init must run before the login button is used, because it creates
 * the network and location clients. Each filter button swaps a spinner for an autocomplete field
 * over the same items.
 */
package com.belretix.mobile.features.core.onboarding;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.features.core.BaseCoreFragment;
import com.belretix.mobile.features.dialog.AlertDialogFragment;
import com.belretix.mobile.features.dialog.VersionDialogFragment;
import com.belretix.mobile.features.error.ErrorReport;
import com.belretix.mobile.features.settings.SettingsActivity;
import com.belretix.mobile.features.settings.TemplateManager;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.NetworkObserver;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.services.network.ResponseCode;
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
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The fragment is its own listener for the buttons, the company and vehicle spinners and the date
 * picker, so onClick, onItemSelected and onDateSet each branch on the view id.
 */
public class LoginFragment extends BaseCoreFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		DatePickerDialog.OnDateSetListener {

	//region Private Objects

	private final MobilePakDb dbHelper = MobilePakDb.getInstance();

	/**
	 * Stays null until init or a master data download fetches the shared instance; onResume and
	 * onMessageEvent check for null, but the login chain uses it without a check.
	 */
	private NetworkClient networkClient;

	private FusedLocationProviderClient fusedLocationClient;

	/**
	 * Last known device location, filled in asynchronously by getLastKnownLocation; it stays null
	 * if no fix came back and is passed to the login packet as it is.
	 */
	private Location startingLocation;

	/**
	 * Only one dialog is kept, because showProgressDialog dismisses the current one before it
	 * creates a new one.
	 */
	private ProgressDialog progress;

	/**
	 * Key of the company last chosen, or null; while it is null, setSpinnerData uses the stored
	 * "company" preference and onItemSelected only records the key.
	 */
	private String selectedCompany = null;

	/**
	 * Key of the vehicle last chosen, or null; while it is null, setSpinnerData uses the stored
	 * "vehicle" preference and no vehicle master download starts on selection.
	 */
	private String selectedVehicle = null;

	//endregion

	//region UI Elements

	private TextView titleTextView;

	private Button logonButton, routeDateButton;

	private Spinner companySpinner, driverSpinner, vehicleSpinner, routeSpinner;

	private EditText odometerEdit;

	private ImageButton driverFilterButton, vehicleFilterButton, routeFilterButton;

	private AutoCompleteTextView driverAutoComplete, vehicleAutoComplete, routeAutoComplete;

	//endregion

	//region Life Cycle Methods

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for the runtime permissions as soon as the fragment is created, before any view or
		// location client exists.
		PermissionsHelper.requestPermissions(requireActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_login, container, false);

		final AppCompatActivity activity = (AppCompatActivity) requireActivity();

		final Toolbar toolbar = root.findViewById(R.id.toolbar);
		// The layout's toolbar becomes the activity's action bar so the login menu can go on it;
		// the built-in title is hidden because titleTextView shows the title.
		activity.setSupportActionBar(toolbar);
		if (activity.getSupportActionBar() != null) {
			activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// Without this call, Android does not call onCreateOptionsMenu and onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);
		titleTextView = root.findViewById(R.id.text_title);
		logonButton = root.findViewById(R.id.button_login);
		routeDateButton = root.findViewById(R.id.button_route_date);
		companySpinner = root.findViewById(R.id.spinner_company);
		driverSpinner = root.findViewById(R.id.spinner_driver);
		vehicleSpinner = root.findViewById(R.id.spinner_vehicle);
		routeSpinner = root.findViewById(R.id.spinner_route);
		odometerEdit = root.findViewById(R.id.edit_odometer);
		driverFilterButton = root.findViewById(R.id.button_filter_driver);
		vehicleFilterButton = root.findViewById(R.id.button_filter_vehicle);
		routeFilterButton = root.findViewById(R.id.button_filter_route);
		driverAutoComplete = root.findViewById(R.id.autocomplete_driver);
		vehicleAutoComplete = root.findViewById(R.id.autocomplete_vehicle);
		routeAutoComplete = root.findViewById(R.id.autocomplete_route);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		updateTitle();

		// Each autocomplete is bound to its spinner: when it loses focus the filter closes, and
		// picking an item selects the same item in the spinner.
		driverAutoComplete.setOnFocusChangeListener(getAutoCompleteFocusChangeListener(driverSpinner));
		driverAutoComplete.setOnItemClickListener(getAutoCompleteItemClickListener(driverSpinner));

		vehicleAutoComplete.setOnFocusChangeListener(getAutoCompleteFocusChangeListener(vehicleSpinner));
		vehicleAutoComplete.setOnItemClickListener(getAutoCompleteItemClickListener(vehicleSpinner));

		routeAutoComplete.setOnFocusChangeListener(getAutoCompleteFocusChangeListener(routeSpinner));
		routeAutoComplete.setOnItemClickListener(getAutoCompleteItemClickListener(routeSpinner));

		logonButton.setOnClickListener(this);
		routeDateButton.setOnClickListener(this);
		driverFilterButton.setOnClickListener(this);
		vehicleFilterButton.setOnClickListener(this);
		routeFilterButton.setOnClickListener(this);

		// Only company and vehicle changes are listened to, because those choices can start master
		// data downloads; driver and route are read only at login.
		companySpinner.setOnItemSelectedListener(this);
		vehicleSpinner.setOnItemSelectedListener(this);

		// The route date starts as today in the session display format; login later parses this
		// text back into a date, so the button text is the only place the chosen date is kept.
		routeDateButton.setText(SessionData.DISPLAY_FORMAT.print(new DateTime()));
		requireActivity().getWindow().setSoftInputMode(3);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTitle();
		setOdometer();

		// Each time the sign-in screen resumes, the gateway is disconnected, the device id and
		// customer key are set for error reports, and, once init has created the client, a sync is
		// requested.
		getMainActivity().disconnectGateway();

		ErrorReport.setDeviceId(PacketBuilder.getDeviceID(requireContext()));
		ErrorReport.setCustomerKey(dbHelper.getPreference(requireContext().getContentResolver(),
				"customerKey", ""));

		if (networkClient != null) {
			networkClient.sync();
		}
	}

	@Override
	public void onDestroy() {
		Timber.d("Destroying LoginActivity");

		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onMessageEvent(String tag, Bundle data) {
		switch (tag) {
			// Settings changed: the spinners and odometer are emptied, then either the auth flow
			// restarts because the device was just activated, or the fields are reloaded while no
			// session is logged in.
			case "com.belretix.mobile.CONFIGURATION_CHANGED": {
				clearFields();
				odometerEdit.setText("");
				if (data.getBoolean("deviceActivated", false)) {
					getMainActivity().getAuth().restart(true);
				} else {
					if (networkClient != null && !networkClient.isLoggedIn()) {
						populateOrGetFields();
					}
				}
				break;
			}
		}
	}

	//endregion

	//region Public Methods

	public void init() {
		// Creates the clients that the login chain needs, then clears the remembered selections so
		// the stored preferences choose the first spinner items.
		networkClient = NetworkClient.getInstance(requireActivity().getApplicationContext());
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext());

		// The location arrives asynchronously, so an immediate login may still send a null
		// starting location.
		getLastKnownLocation();
		getMainActivity().checkForUpdates(false, true);

		selectedCompany = null;
		selectedVehicle = null;
		populateOrGetFields();

		logonButton.setEnabled(true);
	}

	//endregion

	//region Private Methods

	private void startLogin() {
		// The button stays disabled until a callback in the chain turns it back on, so a second
		// login cannot be started while one is running.
		logonButton.setEnabled(false);

		// Ends any local session before the new login begins.
		dbHelper.logout(requireContext());
		hideKeyboard();

		// Login needs company and vehicle master data for the current selections; if either was
		// never downloaded, the chain stops here and the dialog offers the download.
		if (!isMasterDataValid()) {
			showMasterDataMissingDialog();
			return;
		}

		showProgressDialog(getString(R.string.prgLogin));

		try {
			final String productKey = dbHelper.getPreference(requireContext().getContentResolver(), "customerKey", "");
			// The app's version code goes to the server with the customer key so the server can
			// say whether an update is required.
			final String productVersion = String.valueOf(requireActivity().getPackageManager()
					.getPackageInfo(requireActivity().getPackageName(), 0).versionCode);
			networkClient.updateProduct(productKey, productVersion, new NetworkObserver() {
				@Override
				public void onSuccess(NetworkResponse response) {
					// Only an OK answer with updateRequired set stops the chain and shows a forced
					// update dialog; any other code, and any network error, still moves on to
					// template settings, so a failed update check does not block login.
					if (response.getResponseCode() == ResponseCode.OK) {
						final Bundle responseData = response.getResponseData();
						final String file = responseData.getString("updateFile");
						if (responseData.getBoolean("updateRequired")) {
							hideProgressDialog();
							logonButton.setEnabled(true);
							getMainActivity().showUpdateDialog(file, true);
						} else {
							fetchTemplateSettings();
						}
					} else {
						fetchTemplateSettings();
					}
				}

				@Override
				public void onError(Throwable error) {
					fetchTemplateSettings();
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void fetchTemplateSettings() {
		// Fetches template settings for the current company and vehicle. On OK the stored
		// templates are replaced and usingTemplates is set; on another code or a JSON error, login
		// still goes ahead with the templates already stored. Only a network error ends the chain
		// here, turning the button back on and showing the message.
		final String companyKey = getSpinnerSelection(R.id.spinner_company);
		final String vehicleKey = getSpinnerSelection(R.id.spinner_vehicle);
		networkClient.fetchSettings(companyKey, vehicleKey, new NetworkObserver() {
			@Override
			public void onSuccess(NetworkResponse response) {
				final TemplateManager manager = new TemplateManager(getContext());
				SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

				if (response.getResponseCode() == ResponseCode.OK) {
					try {
						final Bundle bundle = response.getResponseData();
						// Clearing before parsing means each response replaces all earlier
						// templates rather than merging with them.
						manager.clear();
						manager.parse(new JSONObject(bundle.getString("data")));
						defaultSharedPreferences.edit().putBoolean("usingTemplates", true).apply();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				login();
			}

			@Override
			public void onError(Throwable error) {
				logonButton.setEnabled(true);
				if (error.getMessage() == null) {
					MobilePakToast.makeText(requireActivity(), "Unknown error").show();
				} else {
					MobilePakToast.makeText(requireActivity(), error.getMessage()).show();
				}
				hideProgressDialog();
			}
		});
	}

	private void login() {
		final SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext());
		// The route date is read back by parsing the button text, so the display format must be
		// one that Date.parse accepts; its millisecond value is used for both the login packet and
		// the session.
		final Date todayStart = new Date(Date.parse(routeDateButton.getText().toString()));

		final String company = getSpinnerSelection(R.id.spinner_company);
		final String route = getSpinnerSelection(R.id.spinner_route);
		final String vehicle = getSpinnerSelection(R.id.spinner_vehicle);
		String vehicleType = "";
		// vehicleType stays an empty string when the fragment has no context.
		if (getContext() != null) {
			vehicleType = String.valueOf(dbHelper.getVehicleType(requireContext().getContentResolver(), company, vehicle));
		}

		final String driver = getSpinnerSelection(R.id.spinner_driver);
		final String templateName = sharedPreferences.getString("templateName", "");
		final double odometer = MobilePakTools.getOdometer(odometerEdit.getText().toString());
		final MobilePakRequest loginRequest = PacketBuilder.createLogin(requireContext(),
				startingLocation, company, route, todayStart.getTime(), vehicle, vehicleType, driver,
				templateName, String.valueOf(odometer));

		// The request gets the next session id, and a temporary session is written before sending;
		// onError and NO_ROUTE_DATA clear that session again.
		loginRequest.setSession(dbHelper.getNextSessionId(getContext()));
		dbHelper.setTemporarySession(requireContext(), todayStart.getTime(),
				company, driver, vehicle, route);

		networkClient.setInitialStopsLoaded(false);
		networkClient.login(loginRequest, new NetworkObserver() {
			@Override
			public void onSuccess(NetworkResponse response) {
				logonButton.setEnabled(true);

				final ResponseCode responseCode = response.getResponseCode();
				switch (responseCode) {
					// OK and MORE_DATA both turn the session into a real one and store the
					// odometer as the stored value and as the pre-inspection reading with a
					// timestamp; they differ only in the step that follows.
					case OK:
					case MORE_DATA: {
						final SessionData sessionData = dbHelper.login(requireContext(),
								todayStart.getTime(), company, driver, vehicle, route);

						dbHelper.setPreference(requireContext().getContentResolver(), "stored_odometer", odometer);
						final SharedPreferences defaultSharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext());
						final SharedPreferences.Editor editor = defaultSharedPreferences.edit();
						editor.putString("inspection_pre_odometer_reading", String.valueOf(odometer));
						editor.putString("inspection_pre_timestamp", new DateTime().toString());
						editor.apply();

						// The active serial number is blanked unless activeSerialNumberTracking is
						// switched on.
						if (!defaultSharedPreferences.getBoolean("activeSerialNumberTracking", false)) {
							editor.putString("active_serial_number", "").apply();
						}

						// With MORE_DATA, a request for the rest of the data is queued and the
						// client is not yet marked logged in; only a plain OK validates the route
						// and sets the logged-in flag. Navigation is told of success in both
						// cases.
						if (responseCode == ResponseCode.MORE_DATA) {
							MobilePakTools.submitNetworkRequest(requireContext()
									.getContentResolver(), dbHelper, PacketBuilder.createMore(requireContext(),
									sessionData));
						} else {
							MobilePakTools.validateRoute(requireContext(), dbHelper);
							networkClient.setLoggedIn(true);
						}

						getMainActivity().getNavigation().success();
						hideProgressDialog();
						break;
					}
					case INCOMPLETE: {
						// Restarts the whole chain from the update check, which disables the
						// button that was just turned back on.
						startLogin();
						break;
					}
					case NO_ROUTE_DATA: {
						// Clears the session, then falls through to report the response
						dbHelper.clearSession(getContext());
					}
					default: {
						MobilePakToast.makeText(requireActivity(), responseCode.getDescription(),
								Toast.LENGTH_LONG).show();
						hideProgressDialog();
						break;
					}
				}
			}

			@Override
			public void onError(Throwable error) {
				logonButton.setEnabled(true);
				// Errors are sorted by searching the message text for HTTP codes: 409 shows the
				// server's error body, 426 forces an update dialog, 401 renews tokens and then
				// restarts login, an unresolved host is shown as no connection, and anything else
				// shows the raw message. This sorting runs only while the fragment is attached.
				dbHelper.clearSession(getContext());

				if (error.getMessage() == null) {
					MobilePakToast.makeText(requireActivity(), "Unknown error").show();
				}

				if (isAdded() && error.getMessage() != null) {
					// For a 409, a toast appears only when the error is an HttpException whose
					// response has an error body; if reading that body fails, the plain message is
					// shown instead.
					if (error instanceof HttpException && error.getMessage().contains("409")) {
						Response<?> response = ((HttpException) error).response();
						if (response != null && response.errorBody() != null) {
							try {
								MobilePakToast.makeText(requireActivity(), response.errorBody().string()).show();
							} catch (IOException e) {
								e.printStackTrace();
								MobilePakToast.makeText(requireActivity(), error.getMessage()).show();
							}
						}

					} else if (error.getMessage().contains("426")) {
						getMainActivity().showUpdateDialog(null, true);

					} else if (error.getMessage().contains("401")) {
						retryLogin();

					} else if (error.getMessage().contains("Unable to resolve host")) {
						MobilePakToast.makeText(requireActivity(), "No internet connection").show();

					} else {
						MobilePakToast.makeText(requireActivity(), error.getMessage()).show();
					}
				}

				hideProgressDialog();
			}
		});
	}

	/**
	 * Chooses how to renew authentication from the stored refreshToken JSON. If its expiresAt, in
	 * milliseconds, is still in the future, the tokens are refreshed; otherwise a full auth is
	 * requested. For example, expiresAt one second from now leads to refreshTokens, and a missing
	 * expiresAt reads as -1 and leads to auth. Either success calls startLogin again; with no
	 * stored token nothing is sent.
	 */
	private void retryLogin() {
		final NetworkObserver observer = new NetworkObserver() {
			@Override
			public void onSuccess(NetworkResponse response) {
				startLogin();
			}

			@Override
			public void onError(Throwable error) {
				if (error.getMessage() != null && error.getMessage().contains("Unable to resolve host")) {
					MobilePakToast.makeText(requireActivity(), "No internet connection").show();
				} else {
					MobilePakToast.makeText(requireActivity(), error.getMessage()).show();
				}
			}
		};

		try {
			final String refreshTokenString = dbHelper.getPreference(requireContext().getContentResolver(),
					"refreshToken", null);
			if (refreshTokenString != null) {
				final JSONObject refreshToken = new JSONObject(refreshTokenString);
				final long expiresAt = refreshToken.optLong("expiresAt", -1);
				if (expiresAt > System.currentTimeMillis()) {
					networkClient.refreshTokens(observer);
				} else {
					networkClient.auth(observer);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateTitle() {
		titleTextView.setText(R.string.sign_in);
	}

	/**
	 * Fills the spinners from local data first, then either downloads company master data if it is
	 * stale or records the current keys as the remembered selections, against which onItemSelected
	 * later detects changes.
	 */
	private void populateOrGetFields() {
		populateFields();
		if (isPastCompanyMasterDate()) {
			getCompanyMaster();
		} else {
			selectedCompany = getSpinnerSelection(R.id.spinner_company);
			selectedVehicle = getSpinnerSelection(R.id.spinner_vehicle);
		}
	}

	/**
	 * Company is filled first because the vehicle, driver and route queries use the selected
	 * company key. The odometer is formatted with one decimal in the root locale, so the separator
	 * is a dot, for example 12345.0.
	 */
	private void populateFields() {
		setSpinnerData(R.id.spinner_company);
		setSpinnerData(R.id.spinner_vehicle);
		setSpinnerData(R.id.spinner_driver);
		setSpinnerData(R.id.spinner_route);
		odometerEdit.setText("" + String.format(Locale.ROOT, "%.1f",
				dbHelper.getOdometer(requireContext().getContentResolver())));
	}

	/**
	 * The adapters are emptied but stay attached, so a later setSpinnerData refills the same
	 * adapter objects.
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
	 * Reloads one spinner's items from the database and chooses its first selection. For company
	 * and vehicle the remembered selection wins over the stored preference; for driver and route
	 * only the preference is used. The matching autocomplete, if there is one, gets a new adapter
	 * over the same list; the company spinner has no autocomplete. Any other id is logged and
	 * ignored.
	 */
	private void setSpinnerData(@IdRes int spinnerID) {
		final ContentResolver contentResolver = requireContext().getContentResolver();
		final AutoCompleteTextView autoCompleteTextView;
		final Spinner spinner;
		final ArrayList<KeyedData> data;
		String selection = "";

		if (spinnerID == R.id.spinner_company) {
			spinner = companySpinner;
			data = dbHelper.getCompanyKeyedData(contentResolver);
			autoCompleteTextView = null;
			if (selectedCompany == null) {
				selection = dbHelper.getPreference(contentResolver, "company",
						getString(R.string.defaultvalue_empty));
			} else {
				selection = selectedCompany;
			}

		} else if (spinnerID == R.id.spinner_driver) {
			spinner = driverSpinner;
			autoCompleteTextView = driverAutoComplete;
			data = dbHelper.getDriverKeyedData(contentResolver, getSpinnerSelection(R.id.spinner_company));
			selection = dbHelper.getPreference(contentResolver, "driver",
					getString(R.string.defaultvalue_empty));

		} else if (spinnerID == R.id.spinner_vehicle) {
			spinner = vehicleSpinner;
			autoCompleteTextView = vehicleAutoComplete;
			data = dbHelper.getVehicleKeyedData(contentResolver, getSpinnerSelection(R.id.spinner_company));
			if (selectedVehicle == null) {
				selection = dbHelper.getPreference(contentResolver, "vehicle",
						getString(R.string.defaultvalue_empty));
			} else {
				selection = selectedVehicle;
			}

		} else if (spinnerID == R.id.spinner_route) {
			spinner = routeSpinner;
			autoCompleteTextView = routeAutoComplete;
			data = dbHelper.getRouteKeyedData(contentResolver, getSpinnerSelection(R.id.spinner_company));
			selection = dbHelper.getPreference(contentResolver, "route",
					getString(R.string.defaultvalue_empty));
		} else {
			Timber.d("No such SpinnerID");
			return;
		}

		if (autoCompleteTextView != null) {
			autoCompleteTextView.setAdapter(new KeyedDataAdapter(requireContext(), R.layout.item_spinner, data));
		}
		KeyedDataAdapter adapter = (KeyedDataAdapter) spinner.getAdapter();
		// An existing adapter is reused and refilled, so only the first fill creates and attaches
		// a new one.
		if (adapter != null) {
			adapter.clear();
		}
		if (data.size() > 0) {
			if (adapter != null) {
				for (KeyedData keyedData : data) {
					adapter.add(keyedData);
				}
			} else {
				adapter = new KeyedDataAdapter(requireContext(), R.layout.item_spinner, data);
				spinner.setAdapter(adapter);
			}
			// A stored key that is not among the rows gives -1, and the first row is selected
			// instead.
			int spinnerPosition = adapter.getPositionByKey(selection);
			if (spinnerPosition > -1) {
				spinner.setSelection(spinnerPosition);
			} else {
				spinner.setSelection(0);
			}
		} else {
			// With no rows, a new adapter holding only the NO_DATA entry is shown.
			data.add(KeyedData.NO_DATA);
			adapter = new KeyedDataAdapter(requireContext(), R.layout.item_spinner, data);
			spinner.setAdapter(adapter);
		}

		// The drop-down layout is set on whichever adapter ended up attached, including the
		// NO_DATA one.
		adapter.setDropDownViewResource(R.layout.item_spinner);
	}

	/**
	 * Shows the stored odometer with one decimal; if reading it throws NumberFormatException, the
	 * field shows the reset text instead.
	 */
	private void setOdometer() {
		try {
			if (odometerEdit != null) {
				odometerEdit.setText("");
				odometerEdit.setText(String.format(Locale.ROOT, "%.1f",
						dbHelper.getOdometer(requireContext().getContentResolver())));
			}
		} catch (NumberFormatException e) {
			odometerEdit.setText(R.string.reset_odometer);
		}
	}

	/**
	 * Deletes all local master data and then requests the company's master set, so the spinners
	 * hold no fresh rows until the answer comes. On OK the company master time is set to now, the
	 * vehicle choice is forgotten, the spinners are refilled, and a stale vehicle master is
	 * downloaded next. Errors only hide the progress and show the message.
	 */
	private void getCompanyMaster() {
		final String companyKey = getSpinnerSelection(R.id.spinner_company);
		final Context context = requireContext();
		final MasterDataRequest request = PacketBuilder.createMaster(context, companyKey);

		dbHelper.clearMasterData(context.getContentResolver());
		// The client is created here when it is still null, so this download does not depend on
		// init having run.
		if (networkClient == null) {
			networkClient = NetworkClient.getInstance(requireActivity().getApplicationContext());
		}

		showProgressDialog("Retrieving company master data");
		networkClient.sendRequest(request,
				new NetworkObserver() {
					@Override
					public void onSuccess(NetworkResponse response) {
						hideProgressDialog();
						if (response.getResponseCode() == ResponseCode.OK) {
							final long timestamp = System.currentTimeMillis();
							dbHelper.setCompanyMasterDate(context.getContentResolver(),
									companyKey, timestamp);

							selectedVehicle = null;
							populateFields();
							if (isPastVehicleMasterDate()) {
								getVehicleMaster();
							}
						}
					}

					@Override
					public void onError(Throwable th) {
						hideProgressDialog();
						MobilePakToast.makeText(requireActivity(), th.getMessage()).show();
					}
				});

	}

	/**
	 * Clears vehicle-level master data, passing null for both filter arguments, and requests the
	 * set for the current company and vehicle; on OK only the vehicle master time is set, and the
	 * spinners are not refilled.
	 */
	private void getVehicleMaster() {
		final String companyKey = getSpinnerSelection(R.id.spinner_company);
		final String vehicleKey = getSpinnerSelection(R.id.spinner_vehicle);
		final Context context = requireContext();
		final MasterDataRequest request = PacketBuilder.createMaster(context, companyKey, vehicleKey);

		dbHelper.clearVehicleLevelMasterData(context.getContentResolver(), null, null);
		if (networkClient == null) {
			networkClient = NetworkClient.getInstance(requireActivity().getApplicationContext());
		}

		showProgressDialog("Retrieving vehicle master data");
		networkClient.sendRequest(request, new NetworkObserver() {
					@Override
					public void onSuccess(NetworkResponse response) {
						hideProgressDialog();
						if (response.getResponseCode() == ResponseCode.OK) {
							final long timestamp = System.currentTimeMillis();
							dbHelper.setVehicleMasterDate(context.getContentResolver(),
									companyKey, vehicleKey, timestamp);
						}
					}

					@Override
					public void onError(Throwable th) {
						hideProgressDialog();
						MobilePakToast.makeText(requireActivity(), th.getMessage()).show();
					}
				});
	}

	@SuppressLint("MissingPermission")
	private void getLastKnownLocation() {
		// The listener is tied to the activity's lifecycle; a null location leaves any earlier
		// value in place.
		fusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), location -> {
			if (location != null) {
				startingLocation = location;
			}
		});
	}

	private boolean isMasterDataValid() {
		final ContentResolver contentResolver = requireContext().getContentResolver();
		final String company = getSpinnerSelection(R.id.spinner_company);
		final String vehicle = getSpinnerSelection(R.id.spinner_vehicle);

		final long companyTimestamp = dbHelper.getCompanyMasterDate(contentResolver, company);
		final long vehicleTimestamp = dbHelper.getVehicleMasterDate(contentResolver, company, vehicle);

		// Zero means the data was never downloaded; the age of a nonzero time is not checked here,
		// so stale data that is present still allows login.
		return !(companyTimestamp == 0 || vehicleTimestamp == 0);
	}

	/**
	 * Returns the selected key for one of the four spinners, or an empty string for any other id.
	 */
	private String getSpinnerSelection(@IdRes int spinnerID) {
		String key = "";

		final Spinner spinner;
		final String preferenceKey;

		if (spinnerID == R.id.spinner_company) {
			spinner = companySpinner;
			preferenceKey = "company";
		} else if (spinnerID == R.id.spinner_vehicle) {
			spinner = vehicleSpinner;
			preferenceKey = "vehicle";
		} else if (spinnerID == R.id.spinner_route) {
			spinner = routeSpinner;
			preferenceKey = "route";
		} else if (spinnerID == R.id.spinner_driver) {
			spinner = driverSpinner;
			preferenceKey = "driver";
		} else {
			return key;
		}

		// Before the spinner has data (it is empty or shows only NO_DATA), the last stored key for
		// that field is used, so master data requests still have a company or vehicle key.
		if (spinner.getAdapter() == null || spinner.getAdapter().getCount() == 0 || spinner.getSelectedItem() == KeyedData.NO_DATA) {
			key = dbHelper.getPreference(requireContext().getContentResolver(), preferenceKey, getString(R.string.defaultvalue_empty));
		} else {
			key = ((KeyedData) spinner.getSelectedItem()).getKey();
		}
		return key;
	}

	/**
	 * Company master data is stale when it was never stamped or is older than master_days days.
	 * With master_days of 7, the limit is 7 × 86400000 = 604800000 ms, so data stamped eight days
	 * ago is past it. The long literal makes the product a long, so large day counts do not
	 * overflow int.
	 */
	private boolean isPastCompanyMasterDate() {
		final String companyKey = getSpinnerSelection(R.id.spinner_company);
		final long timestamp = dbHelper.getCompanyMasterDate(requireContext().getContentResolver(), companyKey);
		final long masterDays = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
				.getInt("master_days", getResources().getInteger(R.integer.defaultvalue_master_days)) * 86400000L;

		return timestamp == 0 || timestamp + masterDays < System.currentTimeMillis();
	}

	/**
	 * Same age rule as for the company, applied to the stored time for this company and vehicle
	 * pair.
	 */
	private boolean isPastVehicleMasterDate() {
		final String companyKey = getSpinnerSelection(R.id.spinner_company);
		final String vehicleKey = getSpinnerSelection(R.id.spinner_vehicle);
		final long timestamp = dbHelper.getVehicleMasterDate(requireContext().getContentResolver(),
				companyKey, vehicleKey);
		final long masterDays = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
				.getInt("master_days", getResources().getInteger(R.integer.defaultvalue_master_days)) * 86400000L;

		return timestamp == 0 || timestamp + masterDays < System.currentTimeMillis();
	}

	/**
	 * Always returns true; it only fills an empty odometer field with the stored reading before
	 * login reads the field.
	 */
	private boolean isFormValid() {
		if (TextUtils.isEmpty(odometerEdit.getText().toString())) {
			odometerEdit.setText(String.format(Locale.ROOT, "%.1f",
					dbHelper.getOdometer(requireContext().getContentResolver())));
		}

		return true;
	}

	private void showProgressDialog(final String message) {
		hideProgressDialog();

		// The dialog is indeterminate because the network calls report no progress.
		progress = new ProgressDialog(requireContext(), R.style.Theme_ProgressDialog);
		progress.setMessage(message);
		progress.setIndeterminate(true);
		progress.show();
	}

	private void hideProgressDialog() {
		if (progress != null) {
			progress.dismiss();
		}
	}

	/**
	 * On OK, login is turned back on and a stale master set is downloaded, company first, since a
	 * company download goes on to the vehicle download when that is also stale.
	 */
	private void showMasterDataMissingDialog() {
		new AlertDialogFragment.AlertBuilder(getChildFragmentManager())
				.setTitle(getString(R.string.genericErrorTitle))
				.setMessage("No master data records found.\nPlease try logging on again.")
				.setPositiveButton("OK", fragment -> {
					logonButton.setEnabled(true);
					fragment.dismiss();
					if (isPastCompanyMasterDate()) {
						getCompanyMaster();
					} else if (isPastVehicleMasterDate()) {
						getVehicleMaster();
					}
				})
				.build().show();
	}

	/**
	 * This toggles the keyboard rather than showing it, so calling it while the keyboard is
	 * already up hides it.
	 */
	private void toggleKeyboard() {
		final InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Hides the keyboard for the focused view, then asks again with the token of either that view
	 * or a new unattached view when nothing has focus.
	 */
	private void hideKeyboard() {
		View view = requireActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		if (view == null) {
			view = new View(requireContext());
		}
		final InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	//endregion

	//region Callbacks, Interfaces, and Listeners

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_login, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_login) {

			if (isFormValid()) {
				startLogin();
			}

		} else if (id == R.id.button_route_date) {

			// The picker opens at today's date rather than the date on the button; onDateSet
			// receives the result.
			final Calendar calendar = Calendar.getInstance();
			new DatePickerDialog(requireContext(), R.style.Theme_DatePicker, this,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();

		} else if (id == R.id.button_filter_driver) {

			// The filter opens when its autocomplete is not visible and closes otherwise, so one
			// button works as a toggle.
			toggleFilter(driverSpinner, driverAutoComplete.getVisibility() != View.VISIBLE);

		} else if (id == R.id.button_filter_vehicle) {

			toggleFilter(vehicleSpinner, vehicleAutoComplete.getVisibility() != View.VISIBLE);

		} else if (id == R.id.button_filter_route) {

			toggleFilter(routeSpinner, routeAutoComplete.getVisibility() != View.VISIBLE);

		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long row_id) {
		// For company: if a company was already chosen and its master data is stale, it is
		// downloaded, which refills every spinner; otherwise, if the key changed, the vehicle,
		// driver and route spinners are reloaded for the new company. For vehicle: stale master
		// data for the new vehicle is downloaded. The new key is remembered in both cases.
		final int spinnerId = parent.getId();
		final KeyedData keyedData;
		if (spinnerId == R.id.spinner_company) {
			keyedData = (KeyedData) parent.getItemAtPosition(position);
			if (selectedCompany != null && isPastCompanyMasterDate()) {
				getCompanyMaster();
			} else if (selectedCompany != null && !selectedCompany.equals(keyedData.getKey())) {
				setSpinnerData(R.id.spinner_vehicle);
				setSpinnerData(R.id.spinner_driver);
				setSpinnerData(R.id.spinner_route);
			}
			selectedCompany = keyedData.getKey();

		} else if (spinnerId == R.id.spinner_vehicle) {
			keyedData = (KeyedData) parent.getItemAtPosition(position);
			if (selectedVehicle != null && isPastVehicleMasterDate()) {
				getVehicleMaster();
			}
			selectedVehicle = keyedData.getKey();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		if (itemId == R.id.settings_item) {
			startActivity(new Intent(requireContext(), SettingsActivity.class));
			return true;

		} else if (itemId == R.id.version_item) {
			VersionDialogFragment.newInstance(true).show(getChildFragmentManager(), "dialogVersion");
			return true;
		}

		return false;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// DatePicker months start at 0 and Joda months at 1, so monthOfYear 0 becomes January; the
		// time is set to midnight.
		final DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, 0);
		routeDateButton.setText(SessionData.DISPLAY_FORMAT.print(date));
	}

	/**
	 * Returns null when the fragment is detached, which leaves the filter button's icon empty.
	 */
	private Drawable getDrawable(@DrawableRes int resource) {
		if (getContext() == null) {
			return null;
		}
		return ContextCompat.getDrawable(requireContext(), resource);
	}

	private AdapterView.OnItemClickListener getAutoCompleteItemClickListener(Spinner spinner) {
		// The item chosen in the autocomplete is looked up in the spinner's own adapter and
		// selected there, and then the filter closes.
		return (parent, v, position, id) -> {
			final KeyedData keyedData = (KeyedData) parent.getItemAtPosition(position);
			spinner.setSelection(((KeyedDataAdapter) spinner.getAdapter()).getPosition(keyedData));
			toggleFilter(spinner, false);
		};
	}

	private View.OnFocusChangeListener getAutoCompleteFocusChangeListener(Spinner spinner) {
		// Losing focus closes the filter and toggles the keyboard; the keyboard is toggled again
		// by hideKeyboard inside toggleFilter.
		return (v, hasFocus) -> {
			if (!hasFocus) {
				toggleKeyboard();
				toggleFilter(spinner, false);
			}
		};
	}

	/**
	 * Picks the autocomplete and button that belong to the spinner, and uses the vehicle pair for
	 * any other id. Showing clears the text, makes the spinner invisible while keeping its space,
	 * focuses the field, switches the icon to close and toggles the keyboard; hiding does the
	 * reverse and hides the keyboard.
	 */
	private void toggleFilter(Spinner spinner, boolean show) {
		AutoCompleteTextView autoCompleteTextView = vehicleAutoComplete;
		ImageButton filterButton = vehicleFilterButton;

		int spinnerId = spinner.getId();
		if (spinnerId == R.id.spinner_driver) {
			autoCompleteTextView = driverAutoComplete;
			filterButton = driverFilterButton;

		} else if (spinnerId == R.id.spinner_vehicle) {
			autoCompleteTextView = vehicleAutoComplete;
			filterButton = vehicleFilterButton;

		} else if (spinnerId == R.id.spinner_route) {
			autoCompleteTextView = routeAutoComplete;
			filterButton = routeFilterButton;
		}

		if (show) {
			autoCompleteTextView.getText().clear();
			spinner.setVisibility(View.INVISIBLE);
			autoCompleteTextView.setVisibility(View.VISIBLE);
			autoCompleteTextView.requestFocus();
			filterButton.setImageDrawable(getDrawable(R.drawable.ic_close));
			toggleKeyboard();

		} else {
			spinner.setVisibility(View.VISIBLE);
			autoCompleteTextView.setVisibility(View.INVISIBLE);
			filterButton.setImageDrawable(getDrawable(R.drawable.ic_filter));
			hideKeyboard();
		}
	}

	//endregion

}
