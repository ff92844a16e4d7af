/*
 * Shows the sign-out screen and drives the steps that end a route session. The view is filled from
 * the stored session and odometer, and the skip card appears only when a preference allows it and
 * the number of active stops is within range. Tapping logout stores the odometer, then goes
 * straight to navigation success with no active stops, or first through a confirmation or a
 * skip-code dialog. The requests, cleanup and session teardown happen in logout, which runs only
 * when a LOG_OUT message event arrives. skipCode carries the chosen code from the dialog result
 * into the logoff request.
 */
package com.belretix.mobile.features.core.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.card.MaterialCardView;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.features.core.BaseCoreFragment;
import com.belretix.mobile.features.dialog.AlertDialogFragment;
import com.belretix.mobile.features.dialog.BaseDialogFragment;
import com.belretix.mobile.features.dialog.CodeSelectionDialogFragment;
import com.belretix.mobile.features.dialog.VersionDialogFragment;
import com.belretix.mobile.features.error.ErrorReport;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.Constants;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.mobile.request.MobilePakRequest;

import java.io.File;
import java.util.Locale;

public class LogoutFragment extends BaseCoreFragment implements View.OnClickListener, BaseDialogFragment.DialogListener {

    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    private Button logoutButton;
    private EditText companyEdit;
    private EditText vehicleEdit;
    private EditText routeEdit;
    private EditText dateEdit;
    private EditText odometerEdit;
    private MaterialCardView skipRemainingCard;
    private CheckBox skipRemainingCheckbox;
    /**
     * Obtained in onViewCreated and used by logout to mark the client as logged out.
     */
    private NetworkClient networkClient;
    /**
     * Cleared on each logout tap and set only by a non-empty, non-cancelled code selection; null
     * means no skip code is sent.
     */
    private String skipCode;

    public static LogoutFragment newInstance() {
        return new LogoutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logout, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar owns its menu here; the version item opens the version dialog, and returning
        // false leaves the selection unconsumed.
        toolbar.addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.menu_configure, menu);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.version_item) {
                    showDialog("dialogVersion");
                }

                return false;
            }
        });

        TextView titleText = view.findViewById(R.id.text_title);
        titleText.setText(requireContext().getString(R.string.sign_out));

        logoutButton = view.findViewById(R.id.button_logout);
        routeEdit = view.findViewById(R.id.edit_route);
        dateEdit = view.findViewById(R.id.edit_date);
        vehicleEdit = view.findViewById(R.id.edit_vehicle);
        odometerEdit = view.findViewById(R.id.edit_odometer);
        companyEdit = view.findViewById(R.id.edit_company);
        skipRemainingCard = view.findViewById(R.id.card_skip_remaining);
        skipRemainingCheckbox = view.findViewById(R.id.checkbox_skip_remaining);

        logoutButton.setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);

        // The skip card shows only when allowSkipOnRemainingStops is true and the active stop
        // count is between 1 and SKIP_STOPS_MAXIMUM; with the preference off it stays hidden
        // regardless of stops.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        int activeStopCount = dbHelper.getActiveStopCount(requireContext().getContentResolver());
        boolean allowSkipOnRemainingStops = prefs.getBoolean("allowSkipOnRemainingStops", false);

        int visibility = View.GONE;

        if (allowSkipOnRemainingStops && activeStopCount > 0 && activeStopCount <= Constants.SKIP_STOPS_MAXIMUM) {
            visibility = View.VISIBLE;
        }

        skipRemainingCard.setVisibility(visibility);
        // The checkbox always starts unchecked, so skipping needs an explicit choice.
        skipRemainingCheckbox.setChecked(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetched here, after the fragment is attached, so logout has a client to update.
        networkClient = NetworkClient.getInstance(requireActivity());

        populateFields();

        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onMessageEvent(String channel, Bundle args) {
        // Keep-alive is cancelled when the gateway autocomplete event arrives; LOG_OUT runs the
        // full logout. Any other channel is ignored.
        switch(channel) {
            case "com.belretix.mobile.GATEWAY_AUTOCOMPLETE":
                requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_KEEP_ALIVE_CANCEL"));
                break;

            case "LOG_OUT":
                logout();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.button_logout) {
            // Clears any code from an earlier attempt so it cannot leak into this logoff.
            skipCode = null;

            int activeStopCount = dbHelper.getActiveStopCount(requireContext().getContentResolver());
            // The odometer is stored on the tap itself, before any confirmation.
            dbHelper.setPreference(requireContext().getContentResolver(), "stored_odometer", MobilePakTools.getOdometer(odometerEdit.getText().toString()));

            // With no active stops, navigation proceeds immediately without a dialog.
            if(activeStopCount > 0) {
                if (skipRemainingCheckbox.isChecked()) {
                    showSkipCodeSelectionDialog();
                } else {
                    showLogoutDialog();
                }
            } else {
                getMainActivity().getNavigation().success();
            }
        } else if(id == R.id.button_cancel) {
            getMainActivity().getNavigation().back();
        }
    }

    /**
     * Looks up the tag on the child fragment manager to avoid duplicate dialogs; only
     * dialogVersion maps to a dialog, and other types show nothing.
     */
    private void showDialog(String type) {
        FragmentManager fm = getChildFragmentManager();
        if(fm.findFragmentByTag(type) != null) {
            return;
        }

        BaseDialogFragment dialog = null;

        switch (type) {
            case "dialogVersion":
                dialog = VersionDialogFragment.newInstance();
                break;
        }

        if(dialog != null) {
            dialog.show(fm, type);
        }
    }

    private void showLogoutDialog() {
        // When skipping was offered but left unchecked, the confirmation uses the wording about
        // logging out without skipping.
        int messageId = skipRemainingCard.getVisibility() == View.VISIBLE ? R.string.confirm_logout_without_skip : R.string.confirm_logout;
        (new AlertDialogFragment.AlertBuilder(getChildFragmentManager()))
                .setTitle(getString(R.string.titleConfirmLogout))
                .setMessage(getString(messageId))
                .setPositiveButton(getString(R.string.yes), alert -> getMainActivity().getNavigation().success())
                .setNegativeButton(getString(R.string.no), null)
                .build()
                .show();
    }

    /**
     * Both the lookup and show use the activity's fragment manager, so the duplicate check sees
     * this dialog.
     */
    private void showSkipCodeSelectionDialog() {
        if(!isDialogShown("dialogCodeSelection")) {
            CodeSelectionDialogFragment dialog = CodeSelectionDialogFragment.newInstance("codeSelectionSkip");
            dialog.setDialogListener(this);
            dialog.show(requireActivity().getSupportFragmentManager(), "dialogCodeSelection");
        }
    }

    private boolean isDialogShown(String type) {
        return requireActivity().getSupportFragmentManager().findFragmentByTag(type) != null;
    }

    /**
     * With no session only the odometer is filled. Locale.ROOT with one decimal gives a dot
     * separator, e.g. 12345.67 becomes "12345.7".
     */
    private void populateFields() {
        SessionData sessionData = dbHelper.getSession(requireContext());
        if(sessionData != null) {
            dateEdit.setText(sessionData.getRouteDate());
            companyEdit.setText(sessionData.getCompany());
            vehicleEdit.setText(sessionData.getVehicle());
            routeEdit.setText(sessionData.getRoute());
        }

        odometerEdit.setText(String.format(Locale.ROOT, "%.1f", dbHelper.getOdometer(requireContext().getContentResolver())));
    }

    /**
     * The button is disabled first so a second tap cannot start another logout. With open stops
     * and no skip code, a message reporting the stop count is queued before the logoff, which
     * carries the odometer text and skipCode. cleanup reads the session before dbHelper.logout
     * runs.
     */
    private void logout() {
        int activeStopCount = dbHelper.getActiveStopCount(requireContext().getContentResolver());
        boolean openStopCount = activeStopCount > 0;

        logoutButton.setEnabled(false);

        if(openStopCount && skipCode == null) {
            MobilePakRequest activeStopRequest = PacketBuilder.createMessageUp(
                    requireContext(),
                    dbHelper.getSession(requireContext()),
                    String.format(getString(R.string.logout_active_stops_to_server), activeStopCount));

            MobilePakTools.submitNetworkRequest(requireContext().getContentResolver(), dbHelper, activeStopRequest);
        }

        String odometer = odometerEdit.getText().toString();
        MobilePakRequest logoutRequest = PacketBuilder.createLogoff(requireContext(), dbHelper.getSession(requireContext()), odometer, skipCode);

        MobilePakTools.submitNetworkRequest(requireContext().getContentResolver(), dbHelper, logoutRequest);

        cleanup();

        dbHelper.logout(requireContext().getApplicationContext());

        networkClient.setLoggedOut();

        ErrorReport.clearRouteData();

        getMainActivity().getNavigation().success();
    }

    /**
     * Deletes the temporary image files in the app's private files directory, stores the odometer
     * again, resets pre_container_completed and records the session vehicle as previous_vehicle
     * when a session exists.
     */
    public void cleanup() {
        for(String file : requireActivity().fileList()) {
            if(MobilePakTools.isTemporaryImageFile(file)) {
                File imageFile = requireActivity().getFileStreamPath(file);
                imageFile.lastModified();
                imageFile.delete();
            }
        }

        String odometerReading = odometerEdit.getText().toString();
        dbHelper.setPreference(requireContext().getContentResolver(), "stored_odometer", MobilePakTools.getOdometer(odometerReading));

        SessionData sessionData = dbHelper.getSession(requireContext());
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        SharedPreferences.Editor editor = sharedPrefs.edit()
                .putBoolean("pre_container_completed", false);
        if(sessionData != null) {
            editor.putString("previous_vehicle", sessionData.getVehicle());
        }
        editor.apply();
    }

    @Override
    public void onDialogResult(String dialogCode, Bundle bundle) {
        // dialogCode is not checked; any result with a non-empty code and no cancel flag sets
        // skipCode and proceeds, while a missing code defaults to "" and is ignored.
        boolean cancelled = bundle.getBoolean("dialogCancelled", false);
        String code = bundle.getString("codeSelectionReturnCode", "");

        if (!cancelled && !code.isEmpty()) {
            skipCode = code;
            getMainActivity().getNavigation().success();
        }
    }

    @Override
    public boolean onBackPressed() {
        getMainActivity().getNavigation().back();
        return true;
    }
}
