/*
 * Shows the current session's date, company, vehicle and route with an editable odometer, and logs
 * the device off through the network client. The logout button stores the odometer, asks for
 * confirmation when stops are still active, and opens a post-trip inspection first when
 * preferences require one; the inspection's return then triggers the logoff. A successful logoff
 * broadcasts a log-off intent, reports remaining active stops to the server, clears local session
 * state and temporary image files, and finishes with RESULT_OK. A 401 error re-authenticates and
 * retries the logoff.
 */
package com.belretix.mobile.features.user.onboarding;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belretix.mobile.MobilePakApplication;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.features.dialog.AlertDialogFragment;
import com.belretix.mobile.features.error.ErrorReport;
import com.belretix.mobile.features.inspection.InspectionActivity;
import com.belretix.mobile.services.bluetooth.BluetoothService;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.NetworkObserver;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.services.network.ResponseCode;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.mobile.request.MobilePakRequest;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * An activity for logging out of Mobile-Pak
 */

public class LogoutActivity extends AppCompatActivity {

    /**
     * Request code for the inspection screen; onActivityResult calls logout for this code whatever
     * the result code is.
     */
    public static final int ACTIVITY_INSPECTION = 1;

    private final MobilePakDb dbHelper = MobilePakDb.getInstance();

    private Button logoutButton;

    private EditText companyEdit;
    private EditText dateEdit;
    private EditText odometerEdit;
    private EditText routeEdit;
    private EditText vehicleEdit;

    /**
     * App-wide client obtained with the application context, used for logoff, token refresh and
     * auth.
     */
    private NetworkClient networkClient;

    private ProgressDialog progress;

    /**
     * Set only by an OK logoff response and read in onDestroy to decide whether to stop the
     * Bluetooth service.
     */
    private boolean isLoggingOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);

        networkClient = NetworkClient.getInstance(getApplicationContext());

        logoutButton = findViewById(R.id.button_logout);

        routeEdit = findViewById(R.id.edit_route);
        dateEdit = findViewById(R.id.edit_date);
        vehicleEdit = findViewById(R.id.edit_vehicle);
        odometerEdit = findViewById(R.id.edit_odometer);
        companyEdit = findViewById(R.id.edit_company);

        TextView titleText = findViewById(R.id.text_title);
        titleText.setText("Log out of Mobile-Pak");

        populateFields();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        MobilePakApplication.setCurrentActivity("LogoutActivity");
    }

    public void clickHandler(View view) {

        switch (view.getId()) {
            case R.id.button_logout:

                // The odometer is stored before any confirmation or inspection, so the entered
                // value persists even if the user backs out.
                dbHelper.setPreference(getContentResolver(),
                                       "stored_odometer",
                                       MobilePakTools.getOdometer(odometerEdit.getText().toString()));

                // With active stops the user confirms first; confirming leads to the same
                // inspection-or-logout choice as the branches below.
                if (dbHelper.getActiveStopCount(getContentResolver()) > 0) {
                    new AlertDialogFragment.AlertBuilder(getSupportFragmentManager())
                            .setTitle(getString(R.string.titleConfirmLogout))
                            .setMessage(getString(R.string.confirm_logout))
                            .setPositiveButton(getString(R.string.yes), (dialogFragment) -> {
                                if (isInspectionRequired()) {
                                    showPostInspection();
                                } else {
                                    logout();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), null)
                            .build()
                            .show();
                } else if (isInspectionRequired()) {
                    showPostInspection();
                } else {
                    logout();
                }
                break;
            case R.id.button_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private boolean isInspectionRequired() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String keyInspections = prefs.getString("inspections", null);
        String inspectionMode = prefs.getString("inspectionMode", "");

        // Needs both a stored inspections value and an inspection mode of B or Y; any other mode,
        // including the empty default, skips inspection.
        return keyInspections != null && (inspectionMode.equals("B") || inspectionMode.equals("Y"));
    }

    private void showPostInspection() {

        Intent intent = new Intent(this, InspectionActivity.class);
        // The inspection opens in mode Y, with the parsed odometer passed as its mileage.
        intent.putExtra("inspectionMode", "Y");
        intent.putExtra("inspectionMileage", MobilePakTools.getOdometer(odometerEdit.getText().toString()));

        startActivityForResult(intent, ACTIVITY_INSPECTION);
    }

    /**
     * Used after a 401 response. If the stored refresh token's expiresAt, in epoch milliseconds,
     * is still in the future, it refreshes tokens; otherwise it runs a full auth. Either way,
     * success calls logout again. With no stored refresh token no request is made, and malformed
     * JSON is only logged.
     */
    private void retry() {

        NetworkObserver retryObserver = new NetworkObserver() {

            @Override
            public void onSuccess(NetworkResponse data) {

                logout();
            }

            @Override
            public void onError(Throwable t) {

                // String.valueOf turns a null message into the text "null", so the contains check
                // cannot throw.
                if (String.valueOf(t.getMessage()).contains("Unable to resolve host")) {
                    MobilePakToast.makeText(LogoutActivity.this.getApplicationContext(), "No internet connection").show();
                } else {
                    MobilePakToast.makeText(LogoutActivity.this.getApplicationContext(), t.getMessage()).show();
                }
            }
        };

        try {
            String refreshTokens = dbHelper.getPreference(getContentResolver(), "refreshToken", null);

            if (refreshTokens != null) {
                // A missing expiresAt defaults to -1, which is always in the past and so leads to
                // auth.
                long expiryDate = new JSONObject(refreshTokens).optLong("expiresAt", -1);

                if (expiryDate > System.currentTimeMillis()) {
                    networkClient.refreshTokens(retryObserver);
                } else {
                    networkClient.auth(retryObserver);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logout() {

        // Captured before the request, so the success path decides on the stop message from the
        // state at the time of logoff.
        boolean hasActiveStops = dbHelper.getActiveStopCount(getContentResolver()) > 0;

        // Disabled during the request to block repeat taps; both callbacks enable it again.
        logoutButton.setEnabled(false);

        progress = new ProgressDialog(this, R.style.Theme_ProgressDialog);
        progress.setMessage(getString(R.string.prgLogoff));
        progress.setIndeterminate(true);
        progress.show();

        String odometer = odometerEdit.getText().toString();

        // The logoff packet is built from the stored customer key, the current session and the raw
        // odometer text.
        MobilePakRequest command = PacketBuilder.createLogoff(this,
                                                              dbHelper.getPreference(getContentResolver(),
                                                                                     "customerKey",
                                                                                     ""),
                                                              dbHelper.getSession(getApplicationContext()),
                                                              odometer);

        networkClient.logoff(command, new NetworkObserver() {

            @Override
            public void onSuccess(NetworkResponse data) {

                logoutButton.setEnabled(true);

                if (data.getResponseCode() == ResponseCode.OK) {

                    isLoggingOut = true;

                    Intent intent = new Intent();
                    intent.setAction("com.belretix.mobile.LOG_OFF");
                    sendBroadcast(intent);

                    // The message carries a fresh active-stop count, read before dbHelper.logout
                    // runs below.
                    if (hasActiveStops) {
                        MobilePakTools.submitNetworkRequest(
                                getContentResolver(),
                                dbHelper,
                                PacketBuilder.createMessageUp(
                                        getApplicationContext(),
                                        dbHelper.getSession(getApplicationContext()),
                                        String.format(getString(R.string.logout_active_stops_to_server),
                                                      dbHelper.getActiveStopCount(getContentResolver()))));
                    }

                    // Local state is reset, the client is marked logged out and error-report route
                    // data is cleared before temporary files are removed and the activity
                    // finishes.
                    dbHelper.logout(getApplicationContext());

                    networkClient.setLoggedOut();

                    ErrorReport.clearRouteData();

                    cleanup();

                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A non-OK response code leaves the user on this screen with its description
                    // shown.
                    MobilePakToast.makeText(getApplicationContext(), data.getResponseCode().getDescription(), Toast.LENGTH_LONG).show();
                }

                progress.dismiss();
            }

            @Override
            public void onError(Throwable t) {

                logoutButton.setEnabled(true);

                // Status codes are matched as substrings of the exception message. For 426, the
                // server's error body text is shown; if the response or its body is null, no
                // message appears.
                if (String.valueOf(t.getMessage()).contains("426")) {

                    Response<?> response = ((HttpException) t).response();

                    if (response != null && response.errorBody() != null) {

                        try {
                            MobilePakToast.makeText(getApplicationContext(), response.errorBody().string()).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            MobilePakToast.makeText(getApplicationContext(), t.getMessage()).show();
                        }
                    }

                } else if (String.valueOf(t.getMessage()).contains("401")) {

                    // The progress dialog is dismissed below while the retry runs; a successful
                    // retry calls logout, which opens a new progress dialog.
                    retry();

                } else if (String.valueOf(t.getMessage()).contains("Unable to resolve host")) {

                    MobilePakToast.makeText(getApplicationContext(), "No internet connection").show();

                } else {
                    MobilePakToast.makeText(getApplicationContext(), t.getMessage()).show();
                }

                progress.dismiss();
            }
        });
    }

    /**
     * Deletes app-private files that the helper reports as temporary images, then stores the
     * odometer again.
     */
    public void cleanup() {

        for (String filename : fileList()) {

            if (MobilePakTools.isTemporaryImageFile(filename)) {

                File file = getFileStreamPath(filename);

                file.lastModified();

                file.delete();
            }
        }

        dbHelper.setPreference(getContentResolver(),
                               "stored_odometer",
                               MobilePakTools.getOdometer(odometerEdit.getText().toString()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Logoff proceeds whatever the result code, so leaving the inspection without completing
        // it still logs off.
        if (requestCode == ACTIVITY_INSPECTION) logout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isLoggingOut) {
            // Stops the Bluetooth service only after a successful logoff; cancelling or failing
            // leaves it running.
            stopService(new Intent(getApplicationContext(), BluetoothService.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the odometer each time the activity pauses, so the entered value outlives this
        // screen.
        dbHelper.setPreference(getContentResolver(),
                               "stored_odometer",
                               MobilePakTools.getOdometer(odometerEdit.getText().toString()));
    }

    private void populateFields() {

        SessionData sessionData = dbHelper.getSession(getApplicationContext());

        if (sessionData != null) {
            dateEdit.setText(sessionData.getRouteDate());
            companyEdit.setText(sessionData.getCompany());
            vehicleEdit.setText(sessionData.getVehicle());
            routeEdit.setText(sessionData.getRoute());
        }

        // Shows one decimal place using the default locale, so some locales display a comma as the
        // separator.
        odometerEdit.setText(String.format("%.1f", dbHelper.getOdometer(getContentResolver())));
    }
}
