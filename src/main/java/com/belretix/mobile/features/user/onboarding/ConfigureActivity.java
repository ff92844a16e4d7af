/*
 * Loads the server, version, company, vehicle, driver and route preferences into editable fields
 * and remembers each loaded value. When the configure button's validation passes, it writes the
 * fields back. Validation checks server, company, driver, vehicle and route in that order and
 * stops at the first failure with an error dialog. The server check also normalises the field and
 * flags a changed server, which makes the save clear master data. After saving, the activity
 * broadcasts a configuration-changed intent saying whether the activate-device dialog returned,
 * then finishes with RESULT_OK.
 */
package com.belretix.mobile.features.user.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.features.dialog.ActivateDeviceDialogFragment;
import com.belretix.mobile.features.dialog.AlertDialogFragment;
import com.belretix.mobile.features.dialog.BaseDialogFragment;
import com.belretix.mobile.features.dialog.VersionDialogFragment;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.PermissionsHelper;

/**
 * An activity for configuring the device's server, company, vehicle, driver and route
 */

public class ConfigureActivity extends AppCompatActivity implements BaseDialogFragment.DialogListener, View.OnClickListener {

    /**
     * Shared database singleton used for every preference read and write and for clearing master
     * data.
     */
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();

    private EditText companyEdit;
    private EditText driverEdit;
    private EditText routeEdit;
    private EditText serverEdit;
    private EditText vehicleEdit;
    private EditText versionEdit;
    private TextView deviceIdText;

    /**
     * Set only when the activate-device dialog reports a result, and sent as the deviceActivated
     * extra of the configuration broadcast.
     */
    private boolean isNewlyConfigured;
    /**
     * Set by isServerValid when the server text differs from savedServer and never reset
     * afterwards, so any later successful save in this activity also clears master data.
     */
    private boolean isServerChanged;

    /**
     * Baseline values as last loaded from preferences; isFormChanged compares the current field
     * text against them to decide whether Back needs confirmation.
     */
    private String savedCompany;
    private String savedDriver;
    private String savedRoute;
    private String savedServer;
    private String savedVehicle;
    private String savedVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);

        final TextView titleText = findViewById(R.id.text_title);
        titleText.setText(getString(R.string.title_configure));

        deviceIdText = findViewById(R.id.text_device_id);

        serverEdit = findViewById(R.id.edit_server);
        versionEdit = findViewById(R.id.edit_version);
        companyEdit = findViewById(R.id.edit_company);
        vehicleEdit = findViewById(R.id.edit_vehicle);
        driverEdit = findViewById(R.id.edit_driver);
        routeEdit = findViewById(R.id.edit_route);

        findViewById(R.id.button_customer_key).setOnClickListener(this);
        findViewById(R.id.button_configure).setOnClickListener(this);

        loadFields();

        PermissionsHelper.requestPermissions(this);

        // Keeps the soft keyboard hidden when the screen opens, even though several fields are
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.button_configure:

                // The keyboard is hidden before validation, which may open an error dialog.
                hideKeyboard();

                if (isFormValid()) {

                    // saveFields re-runs each validator, and isFormValid has just passed them all,
                    // so every field is written here.
                    saveFields();

                    // Master data is cleared after the new server is stored, and only when
                    // isServerValid saw a server different from the one loaded.
                    if (isServerChanged) dbHelper.clearMasterData(getContentResolver());

                    Intent intent = new Intent();
                    intent.setAction("com.belretix.mobile.CONFIGURATION_CHANGED");
                    // True only if the activate-device dialog returned a result during this
                    // activity's lifetime.
                    intent.putExtra("deviceActivated", isNewlyConfigured);
                    sendBroadcast(intent);

                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.button_customer_key:

                // The tag lookup stops repeated taps from stacking a second copy of the dialog.
                if (getSupportFragmentManager().findFragmentByTag("dialogActivateDevice") == null)
                    ActivateDeviceDialogFragment.newInstance().show(getSupportFragmentManager(), "dialogActivateDevice");
                break;
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Adds a single item with id 0; onOptionsItemSelected does not check the item id, so any
        // selection opens the version dialog.
        menu.add(0, 0, 0, getString(R.string.menu_version));

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {

        VersionDialogFragment.newInstance().show(getSupportFragmentManager(), "dialogVersion");

        return true;
    }

    @Override
    public void onBackPressed() {

        if (isFormChanged()) {
            // The positive button finishes without saving, and the negative button only dismisses
            // the dialog, keeping the edits.
            new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                    .setTitle(getString(R.string.titleConfirm))
                    .setMessage(getString(R.string.confirm_back))
                    .setPositiveButton(getString(R.string.yes),
                                       (dialogFragment) -> finish())
                    .setNegativeButton(getString(R.string.no), null)
                    .build()
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onDialogResult(String tag, Bundle result) {

        // Any result under this tag marks the device as newly configured. It reloads server and
        // version from preferences and also updates their saved baselines, so isFormChanged does
        // not count the reloaded values as edits.
        if (tag.equals("dialogActivateDevice")) {

            isNewlyConfigured = true;

            serverEdit.setText(savedServer = dbHelper.getPreference(getContentResolver(),
                                                                    "server",
                                                                    getString(R.string.defaultvalue_server)));
            // Moves the cursor to the end of the reloaded address.
            serverEdit.setSelection(serverEdit.getText().length());

            // Same stripping as loadFields: every slash and the fixed literal segment are removed,
            // so a stored "a/b/" is shown as "ab".
            versionEdit.setText((savedVersion = dbHelper.getPreference(getContentResolver(),
                                                                       "version",
                                                                       getString(R.string.defaultvalue_version))
                                                        .replace("/", "")
                                                        .replace("mobile-pak", "")));
        }
    }

    /**
     * Shows the device id, then fills every field from preferences. Server and version fall back
     * to resource defaults and the rest to empty strings. Each value is recorded as the baseline
     * for isFormChanged.
     */
    private void loadFields() {

        deviceIdText.setText(String.valueOf(PacketBuilder.getDeviceID(this)));

        serverEdit.setText(savedServer = dbHelper.getPreference(getContentResolver(),
                                                                "server",
                                                                getString(R.string.defaultvalue_server)));

        versionEdit.setText((savedVersion = dbHelper.getPreference(getContentResolver(),
                                                                   "version",
                                                                   getString(R.string.defaultvalue_version))
                                                    .replace("/", "")
                                                    .replace("mobile-pak", "")));

        companyEdit.setText(savedCompany = dbHelper.getPreference(getContentResolver(), "company", ""));

        vehicleEdit.setText(savedVehicle = dbHelper.getPreference(getContentResolver(), "vehicle", ""));

        driverEdit.setText(savedDriver = dbHelper.getPreference(getContentResolver(), "driver", ""));

        routeEdit.setText(savedRoute = dbHelper.getPreference(getContentResolver(), "route", ""));
    }

    /**
     * Each field is written only if its validator passes. Vehicle, driver and route are stored
     * trimmed, while company and server are stored as the field text after their validators have
     * run.
     */
    private void saveFields() {

        if (isServerValid()) {
            dbHelper.setPreference(getContentResolver(), "server", serverEdit.getText().toString());
        }

        if (isCompanyValid()) {
            dbHelper.setPreference(getContentResolver(), "company", companyEdit.getText().toString());
        }

        if (isVehicleValid()) {
            dbHelper.setPreference(getContentResolver(), "vehicle", vehicleEdit.getText().toString().trim());
        }

        if (isDriverValid()) {
            dbHelper.setPreference(getContentResolver(), "driver", driverEdit.getText().toString().trim());
        }

        if (isRouteValid()) {
            dbHelper.setPreference(getContentResolver(), "route", routeEdit.getText().toString().trim());
        }
    }

    private void showInvalidDialog(String value) {
        new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                .setTitle(getString(R.string.genericErrorTitle))
                .setMessage(getString(R.string.invalidData, value))
                .setPositiveButton(getString(R.string.OK), null)
                .build()
                .show();
    }

    /**
     * Accepts one or two characters. A single character is padded with a trailing space before the
     * length check, so "A" becomes "A "; the padding affects only this check, not the field.
     */
    private boolean isCompanyValid() {

        String company = companyEdit.getText().toString();

        companyEdit.setText(company);

        if (company.length() == 1) company = String.format("%1$-2s", company);

        return !TextUtils.isEmpty(company) && company.length() <= 2;
    }

    private boolean isDriverValid() {

        String driver = driverEdit.getText().toString().trim();

        // Accepts 1 to 5 characters after trimming; whitespace-only input trims to empty and
        // fails.
        return !TextUtils.isEmpty(driver) && driver.length() <= 5;
    }

    private boolean isRouteValid() {

        String route = routeEdit.getText().toString().trim();

        // Same 1-to-5 rule after trimming as driver and vehicle.
        return !TextUtils.isEmpty(route) && route.length() <= 5;
    }

    private boolean isServerValid() {

        String server = serverEdit.getText().toString();

        if (TextUtils.isEmpty(server)) {
            serverEdit.setText("http://");
            serverEdit.setSelection(serverEdit.getText().length());
            return false;
        } else if (server.equals("https://") || server.equals("http://") || server.length() < 7) {
            serverEdit.setText("http://");
            serverEdit.setSelection(serverEdit.getText().length());
            return false;
        }

        if (!server.startsWith("http://") && !server.startsWith("https://")) {
            server = "http://" + server;
            serverEdit.setText(server);
        }

        // The comparison uses the text before the newline replacement and trim on the next line.
        if (!savedServer.equals(server)) isServerChanged = true;

        serverEdit.setText(server.replace('\n', ' ').trim());

        return true;
    }

    private boolean isVehicleValid() {

        String vehicle = vehicleEdit.getText().toString().trim();

        // Same 1-to-5 rule after trimming as driver and route.
        return !TextUtils.isEmpty(vehicle) && vehicle.length() <= 5;
    }

    /**
     * Plain string equality against the baselines from loadFields or onDialogResult, so a
     * whitespace-only difference counts as a change.
     */
    private boolean isFormChanged() {
        return (!serverEdit.getText().toString().equals(savedServer) ||
                !versionEdit.getText().toString().equals(savedVersion) ||
                !routeEdit.getText().toString().equals(savedRoute) ||
                !companyEdit.getText().toString().equals(savedCompany) ||
                !driverEdit.getText().toString().equals(savedDriver) ||
                !vehicleEdit.getText().toString().equals(savedVehicle));
    }

    /**
     * Only the first failing field is reported. Validators after it are not called, so their
     * normalising side effects do not happen on that pass.
     */
    private boolean isFormValid() {

        if (!isServerValid()) {
            showInvalidDialog("Server");
        } else if (!isCompanyValid()) {
            showInvalidDialog("Company");
        } else if (!isDriverValid()) {
            showInvalidDialog("Driver");
        } else if (!isVehicleValid()) {
            showInvalidDialog("Vehicle");
        } else if (!isRouteValid()) {
            showInvalidDialog("Route");
        } else {
            return true;
        }

        return false;
    }

    private void hideKeyboard() {

        View view = getCurrentFocus();

        // Nothing to hide when no view has focus, since there is no window token to pass.
        if (view != null) {

            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
