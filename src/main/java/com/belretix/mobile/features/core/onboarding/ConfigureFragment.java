/*
 * Shows the device setup form and saves it to the preferences held in MobilePakDb. loadFields
 * fills the server, version, company, vehicle, driver and route fields and keeps a snapshot of
 * each loaded value. isFormChanged compares against that snapshot, and onBackPressed uses it to
 * decide whether to ask before leaving. The configure button runs the validators, which may
 * rewrite the server and company text. It then saves the valid fields, clears master data if the
 * activation dialog succeeded, broadcasts CONFIGURATION_CHANGED with that flag, and leaves through
 * finish. The version field is loaded and compared, but saveFields does not write it.
 */
package com.belretix.mobile.features.core.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.features.core.BaseCoreFragment;
import com.belretix.mobile.features.dialog.ActivateDeviceDialogFragment;
import com.belretix.mobile.features.dialog.AlertDialogFragment;
import com.belretix.mobile.features.dialog.BaseDialogFragment;
import com.belretix.mobile.features.dialog.VersionDialogFragment;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.PermissionsHelper;

public class ConfigureFragment extends BaseCoreFragment implements BaseDialogFragment.DialogListener, View.OnClickListener {

    /**
     * Shared MobilePakDb singleton; every preference read and write in this fragment goes through
     * the activity's ContentResolver.
     */
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    private TextView deviceIdText;
    private EditText serverEdit;
    private EditText companyEdit;
    private EditText routeEdit;
    private EditText driverEdit;
    private EditText vehicleEdit;
    private EditText versionEdit;
    /**
     * Read from the fragment arguments in onCreate and used in onCreateView, so it must be set
     * before the view is built.
     */
    private boolean showTitleBar;
    /**
     * True when a driver was already stored; first-time setup skips the unsaved-changes prompt on
     * back.
     */
    private boolean isPreviouslyConfigured;
    /**
     * Set only by a successful activation dialog result; it makes the configure step clear master
     * data and is sent as the deviceActivated extra.
     */
    private boolean isDeviceActivated;
    /**
     * Snapshot fields hold the text last loaded from preferences, or reloaded after activation,
     * and are the baseline for isFormChanged.
     */
    private String savedServer;
    private String savedVersion;
    private String savedCompany;
    private String savedRoute;
    private String savedDriver;
    private String savedVehicle;

    /**
     * Keeps the flag in the argument bundle so a recreated fragment reads the same value in
     * onCreate.
     */
    public static ConfigureFragment newInstance(boolean showTitleBar) {
        ConfigureFragment fragment = new ConfigureFragment();

        Bundle args = new Bundle();
        args.putBoolean("configureShowTitleBar", showTitleBar);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments showTitleBar keeps its default of false, so the toolbar is removed.
        if(getArguments() != null) {
            showTitleBar = getArguments().getBoolean("configureShowTitleBar");
        }

        // Runs on every onCreate, including recreation.
        PermissionsHelper.requestPermissions(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_configure, container, false);
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // With a title bar, the layout's toolbar becomes the action bar with its own title hidden
        // in favour of text_title; the options menu is enabled so the version item appears.
        if(showTitleBar) {
            activity.setSupportActionBar(toolbar);
            if(activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            TextView titleText = view.findViewById(R.id.text_title);
            titleText.setText(requireContext().getString(R.string.title_configure));
            setHasOptionsMenu(true);
        } else {
            // Without a title bar the toolbar is detached from its parent, so it takes no space in
            // the layout.
            ViewGroup parent = (ViewGroup) toolbar.getParent();
            if(parent != null) {
                parent.removeView(toolbar);
            }
        }

        deviceIdText = view.findViewById(R.id.text_device_id);
        serverEdit = view.findViewById(R.id.edit_server);
        versionEdit = view.findViewById(R.id.edit_version);
        companyEdit = view.findViewById(R.id.edit_company);
        vehicleEdit = view.findViewById(R.id.edit_vehicle);
        driverEdit = view.findViewById(R.id.edit_driver);
        routeEdit = view.findViewById(R.id.edit_route);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.button_customer_key).setOnClickListener(this);
        view.findViewById(R.id.button_configure).setOnClickListener(this);

        // Keeps the keyboard closed when the form first appears.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run after onCreateView has bound the edit fields, which loadFields writes into.
        loadFields();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_configure, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the version item is handled; false passes every other item on to other handlers.
        if(item.getItemId() == R.id.version_item) {
            BaseDialogFragment dialog = VersionDialogFragment.newInstance();
            dialog.show(getChildFragmentManager(), "dialogVersion");
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.button_customer_key) {
            // The tag lookup stops repeated taps from stacking a second activation dialog.
            if(getParentFragmentManager().findFragmentByTag("dialogActivateDevice") == null) {
                ActivateDeviceDialogFragment dialog = ActivateDeviceDialogFragment.newInstance();
                // Registers this fragment so the activation result arrives in onDialogResult.
                dialog.setDialogListener(this);
                dialog.show(getParentFragmentManager(), "dialogActivateDevice");
            }
        }
        else if(view.getId() == R.id.button_configure) {
            hideKeyboard();

            // isFormValid shows one error dialog for the first bad field, and its validators may
            // already have rewritten the server text.
            if(isFormValid()) {
                saveFields();

                // Master data is cleared only after an activation in this session, before the
                // broadcast reports it.
                if(isDeviceActivated) {
                    dbHelper.clearMasterData(requireContext().getContentResolver());
                }

                Intent intent = new Intent();
                intent.setAction("com.belretix.mobile.CONFIGURATION_CHANGED");
                intent.putExtra("deviceActivated", isDeviceActivated);
                requireContext().sendBroadcast(intent);

                finish();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Asks only when a previously configured device has unsaved edits; true consumes the back
        // press, false lets default handling proceed. With no stored driver, back never prompts.
        if(isFormChanged() && isPreviouslyConfigured) {
            (new AlertDialogFragment.AlertBuilder(getChildFragmentManager()))
                    .setTitle(getString(R.string.titleConfirm))
                    .setMessage(getString(R.string.confirm_back))
                    .setPositiveButton(getString(R.string.yes), alert -> finish())
                    .setNegativeButton(getString(R.string.no), null)
                    .build()
                    .show();

            return true;
        }

        return false;
    }

    @Override
    public void onDialogResult(String dialogCode, Bundle bundle) {
        // Only the activation dialog is handled; it re-reads server and version and resets their
        // snapshots, so these two are not counted as edits, while other fields keep what the user
        // typed.
        if(dialogCode.equals("dialogActivateDevice")) {
            isDeviceActivated = true;

            String previousServer = dbHelper.getPreference(requireContext().getContentResolver(),"server", getString(R.string.defaultvalue_server));
            savedServer = previousServer;
            serverEdit.setText(previousServer);
            serverEdit.setSelection(serverEdit.getText().length());

            String previousVersion = dbHelper.getPreference(requireContext().getContentResolver(),"version", getString(R.string.defaultvalue_version));
            // Strips every slash and the text mobile-pak from the stored value, e.g.
            // "/mobile-pak2/" becomes "2".
            previousVersion = previousVersion.replace("/", "").replace("mobile-pak", "");
            savedVersion = previousVersion;
            versionEdit.setText(previousVersion);
        }
    }

    private void loadFields() {
        // getDeviceID's result is shown as text through String.valueOf.
        deviceIdText.setText(String.valueOf(PacketBuilder.getDeviceID(requireContext())));

        String previousServer = dbHelper.getPreference(requireContext().getContentResolver(),"server", getString(R.string.defaultvalue_server));
        savedServer = previousServer;
        serverEdit.setText(previousServer);

        String previousVersion = dbHelper.getPreference(requireContext().getContentResolver(),"version", getString(R.string.defaultvalue_version));
        previousVersion = previousVersion.replace("/", "").replace("mobile-pak", "");
        savedVersion = previousVersion;
        versionEdit.setText(previousVersion);

        String previousCompany = dbHelper.getPreference(requireContext().getContentResolver(),"company", "");
        savedCompany = previousCompany;
        companyEdit.setText(previousCompany);

        String previousVehicle = dbHelper.getPreference(requireContext().getContentResolver(),"vehicle", "");
        savedVehicle = previousVehicle;
        vehicleEdit.setText(previousVehicle);

        String previousDriver = dbHelper.getPreference(requireContext().getContentResolver(),"driver", "");
        savedDriver = previousDriver;
        driverEdit.setText(previousDriver);

        String previousRoute = dbHelper.getPreference(requireContext().getContentResolver(),"route", "");
        savedRoute = previousRoute;
        routeEdit.setText(previousRoute);

        // A non-empty stored driver marks the device as already configured; other fields play no
        // part.
        isPreviouslyConfigured = !previousDriver.isEmpty();
    }

    private void saveFields() {
        // Each field is written only if its validator passes. After isFormValid all pass, and the
        // server is saved in its normalized form. Vehicle, driver and route are trimmed; company
        // is not.
        if(isServerValid()) {
            dbHelper.setPreference(requireContext().getContentResolver(),"server", serverEdit.getText().toString());
        }

        if(isCompanyValid()) {
            dbHelper.setPreference(requireContext().getContentResolver(),"company", companyEdit.getText().toString());
        }

        if(isVehicleValid()) {
            dbHelper.setPreference(requireContext().getContentResolver(),"vehicle", vehicleEdit.getText().toString().trim());
        }

        if(isDriverValid()) {
            dbHelper.setPreference(requireContext().getContentResolver(), "driver", driverEdit.getText().toString().trim());
        }

        if(isRouteValid()) {
            dbHelper.setPreference(requireContext().getContentResolver(),"route", routeEdit.getText().toString().trim());
        }
    }

    private void showInvalidDialog(String type) {
        (new AlertDialogFragment.AlertBuilder(getChildFragmentManager()))
                .setTitle(getString(R.string.genericErrorTitle))
                .setMessage(getString(R.string.invalidData, type))
                .setPositiveButton(getString(R.string.OK), null)
                .build()
                .show();
    }

    /**
     * Uses the main activity's navigation when available, otherwise pops the activity's back
     * stack.
     */
    private void finish() {
        if(getMainActivity() != null) {
            getMainActivity().getNavigation().success();
        } else {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The text is written back unchanged. A single character is padded with a trailing space only
     * for the length test ("A" becomes "A "), so one or two characters pass and empty or three or
     * more fail; the padding is never stored.
     */
    private boolean isCompanyValid() {
        String company = companyEdit.getText().toString();
        companyEdit.setText(company);

        if(company.length() == 1) {
            company = String.format("%1$-2s", company);
        }

        return !TextUtils.isEmpty(company) && company.length() <= 2;
    }

    /**
     * Valid when 1 to 5 characters remain after trimming, e.g. " 123 " passes as "123".
     */
    private boolean isDriverValid() {
        String driver = driverEdit.getText().toString().trim();
        return !TextUtils.isEmpty(driver) && driver.length() <= 5;
    }

    private boolean isRouteValid() {
        String route = routeEdit.getText().toString().trim();
        return !TextUtils.isEmpty(route) && route.length() <= 5;
    }

    private boolean isServerValid() {
        String server = serverEdit.getText().toString();

        if(TextUtils.isEmpty(server)) {
            serverEdit.setText("http://");
            serverEdit.setSelection(serverEdit.getText().length());
            return false;
        }

        if(server.equals("https://") || server.equals("http://") || server.length() < 7) {
            serverEdit.setText("http://");
            serverEdit.setSelection(serverEdit.getText().length());
            return false;
        }

        if(!server.startsWith("http://") && !server.startsWith("https://")) {
            server = "http://" + server;
            serverEdit.setText(server);
        }

        server = server.replace('\n',' ').trim();
        serverEdit.setText(server);

        return true;
    }

    /**
     * Same 1 to 5 trimmed-character rule as driver and route.
     */
    private boolean isVehicleValid() {
        String vehicle = vehicleEdit.getText().toString().trim();
        return !TextUtils.isEmpty(vehicle) && vehicle.length() <= 5;
    }

    /**
     * Compares raw, untrimmed text with the snapshot, so whitespace-only edits or a rewritten
     * server count as changes.
     */
    private boolean isFormChanged() {
        return
                !serverEdit.getText().toString().equals(savedServer)
                        || !versionEdit.getText().toString().equals(savedVersion)
                        || !routeEdit.getText().toString().equals(savedRoute)
                        || !companyEdit.getText().toString().equals(savedCompany)
                        || !driverEdit.getText().toString().equals(savedDriver)
                        || !vehicleEdit.getText().toString().equals(savedVehicle);
    }

    /**
     * Checks run in the order server, company, driver, vehicle, route and stop at the first
     * failure, naming that field in the dialog. Because the validators rewrite text, the server is
     * normalized even when a later field fails.
     */
    private boolean isFormValid() {
        if(!isServerValid()) {
            showInvalidDialog("Server");
        }
        else if(!isCompanyValid()) {
            showInvalidDialog("Company");
        }
        else if(!isDriverValid()) {
            showInvalidDialog("Driver");
        }
        else if(!isVehicleValid()) {
            showInvalidDialog("Vehicle");
        }
        else if(!isRouteValid()) {
            showInvalidDialog("Route");
        } else {
            return true;
        }

        return false;
    }

    /**
     * Acts only when some view in the activity has focus; with none, the keyboard is left as it
     * is.
     */
    private void hideKeyboard() {
        View view = requireActivity().getCurrentFocus();
        if(view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
