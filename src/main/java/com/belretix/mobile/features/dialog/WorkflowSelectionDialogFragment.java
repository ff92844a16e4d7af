/*
 * Lets the driver choose which workflow buttons (start, arrive, depart) are used, which step
 * supplies the completion GPS reading and, when odometers are required, which step supplies the
 * odometer reading. Saved values are loaded from the default shared preferences into the toggles
 * and the two selected-source fields. The spinner lists are rebuilt from the toggle states
 * whenever a toggle changes. Spinner picks flow back into those fields through onItemSelected. OK
 * writes everything back and sends a PREFERENCE_CHANGED broadcast, while Cancel closes without
 * writing.
 */
package com.belretix.mobile.features.dialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belretix.mobile.R;

import java.util.ArrayList;

public class WorkflowSelectionDialogFragment extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private ToggleButton startToggle, arriveToggle, departToggle;
    private Spinner gpsSpinner, odometerSpinner;
    private TextView odometerText;
    /**
     * Chosen sources are kept apart from the spinners because each rebuild replaces the adapter;
     * prepareSpinners reselects them by text and savePreferences writes them.
     * selectedOdometerSource stays null unless odometers are required.
     */
    private boolean isOdometerRequired;
    private String selectedGpsSource, selectedOdometerSource;

    public static WorkflowSelectionDialogFragment newInstance() {
        return new WorkflowSelectionDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_workflow_selection, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        /* Do not dismiss on touch outside of dialog */
        setTitle(R.string.workflowSelection);
        setCancellableOnTouchOutside(false);

        startToggle = view.findViewById(R.id.toggle_start);
        arriveToggle = view.findViewById(R.id.toggle_arrive);
        departToggle = view.findViewById(R.id.toggle_depart);
        gpsSpinner = view.findViewById(R.id.spinner_gps_source);
        odometerSpinner = view.findViewById(R.id.spinner_odometer_source);
        odometerText = view.findViewById(R.id.text_odometer_source);

        /* Set listeners on buttons */
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_ok).setOnClickListener(this);


        /* Set listeners on spinners */
        gpsSpinner.setOnItemSelectedListener(this);
        odometerSpinner.setOnItemSelectedListener(this);
        // Every toggle change rebuilds both lists, since the toggles decide which steps can be
        // offered. These listeners are attached before populateFields, so restoring a saved
        // checked state that differs from the layout's also triggers a rebuild.
        startToggle.setOnCheckedChangeListener((compoundButton, b) -> {
            prepareSpinners();
        });
        arriveToggle.setOnCheckedChangeListener((compoundButton, b) -> prepareSpinners());
        departToggle.setOnCheckedChangeListener((compoundButton, b) -> prepareSpinners());

        // populateFields must run first, because it sets isOdometerRequired and the saved source
        // names that prepareSpinners uses.
        populateFields();
        prepareSpinners();

        // A missing key counts as allowed. When it is false the controls are only disabled; OK
        // still saves their current values and broadcasts.
        boolean allowUpdate = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("allowDriverUpdateSettings", true);
        if(!allowUpdate){
            startToggle.setEnabled(false);
            arriveToggle.setEnabled(false);
            departToggle.setEnabled(false);
            gpsSpinner.setEnabled(false);
            odometerSpinner.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.button_ok) {
            savePreferences();
            dismiss();
        } else if( id == R.id.button_cancel) {
            dismiss();
        }
    }

    /**
     * Choices are listed in workflow order from the checked toggles and always end with Complete,
     * so this list is never empty; e.g. Start and Depart checked gives [Start, Depart, Complete].
     */
    private ArrayList<String> getGPSSpinnerList() {

        ArrayList<String> gpsSourceList = new ArrayList<>();
        if(startToggle.isChecked()) {
            gpsSourceList.add("Start");
        }
        if(arriveToggle.isChecked()) {
            gpsSourceList.add("Arrive");
        }
        if(departToggle.isChecked()) {
            gpsSourceList.add("Depart");
        }
        gpsSourceList.add("Complete");

        return gpsSourceList;
    }

    /**
     * Only Start or Arrive can supply an odometer reading, so this list is empty when neither is
     * checked, and prepareSpinners then hides the odometer views.
     */
    private ArrayList<String> getOdometerSpinnerList() {

        ArrayList<String> odometerList = new ArrayList<>();
        if(startToggle.isChecked()) {
            odometerList.add("Start");
        }
        if(arriveToggle.isChecked()) {
            odometerList.add("Arrive");
        }

        return odometerList;
    }

    private void populateFields() {

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        isOdometerRequired = mPrefs.getBoolean("require_odometers", false);

        startToggle.setChecked(mPrefs.getBoolean("use_start_button", false));
        arriveToggle.setChecked(mPrefs.getBoolean("use_arrive_button", false));
        departToggle.setChecked(mPrefs.getBoolean("use_depart_button", false));

        selectedGpsSource = mPrefs.getString("preference_complete_gps_source", "");
        // The odometer views are only made visible here; otherwise their visibility stays as the
        // layout defines it.
        if(isOdometerRequired) {
            odometerSpinner.setVisibility(View.VISIBLE);
            odometerText.setVisibility(View.VISIBLE);
            selectedOdometerSource = mPrefs.getString("preference_complete_odom_source", "");
        }
    }

    /**
     * Selects the first entry whose text equals item ignoring case, else position 0; e.g. [Start,
     * Complete] with "complete" selects 1, while "Depart" leaves 0. An empty adapter is left
     * untouched.
     */
    private void selectSpinner(Spinner spinner, String item) {

        if(spinner.getAdapter().getCount() == 0) {
            return;
        }

        spinner.setSelection(0);
        for(int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if(spinner.getItemAtPosition(i).toString().equalsIgnoreCase(item)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public int getTheme() {
        return R.style.Theme_Dialog;
    }

    private void prepareSpinners() {
        ArrayList<String> gpsSpinnerList = getGPSSpinnerList();
        ArrayAdapter<String> gpsAdapter = new ArrayAdapter<>(requireContext(), R.layout.item_spinner_dialog, gpsSpinnerList);
        gpsAdapter.setDropDownViewResource(R.layout.item_spinner_dialog);
        gpsSpinner.setAdapter(gpsAdapter);
        selectSpinner(gpsSpinner, selectedGpsSource);


        // Without required odometers the odometer spinner gets no adapter.
        if(!isOdometerRequired) {
            return;
        }

        ArrayList<String> spinnerList = getOdometerSpinnerList();
        if(spinnerList.size() > 0){
            ArrayAdapter<String> odometerAdapter = new ArrayAdapter<>(requireContext(), R.layout.item_spinner_dialog, spinnerList);
            odometerAdapter.setDropDownViewResource(R.layout.item_spinner_dialog);
            odometerSpinner.setAdapter(odometerAdapter);
            odometerSpinner.setVisibility(View.VISIBLE);
            odometerText.setVisibility(View.VISIBLE);
            selectSpinner(odometerSpinner, selectedOdometerSource);
        } else {
            // With neither Start nor Arrive checked there is nothing to offer, and because the
            // spinner is then hidden, savePreferences stores an empty odometer source.
            odometerSpinner.setVisibility(View.GONE);
            odometerText.setVisibility(View.GONE);
        }
    }

    private void savePreferences() {

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Each value goes through its own editor and apply(), so the writes are queued separately
        // rather than as one batch.
        mPrefs.edit().putBoolean("use_start_button", startToggle.isChecked()).apply();
        mPrefs.edit().putBoolean("use_arrive_button", arriveToggle.isChecked()).apply();
        mPrefs.edit().putBoolean("use_depart_button", departToggle.isChecked()).apply();

        mPrefs.edit().putString("preference_complete_gps_source", selectedGpsSource).apply();
        if(odometerSpinner.getVisibility() == View.VISIBLE) {
            mPrefs.edit().putString("preference_complete_odom_source", selectedOdometerSource).apply();
        } else {
            mPrefs.edit().putString("preference_complete_odom_source", "").apply();
        }

        // Listeners are notified by an implicit broadcast that carries only the action, no extras.
        Intent intent = new Intent();
        intent.setAction("com.belretix.mobile.PREFERENCE_CHANGED");
        requireContext().sendBroadcast(intent);


    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        int id = adapterView.getId();
        if( id == R.id.spinner_gps_source) {
            // The String cast holds because both adapters are built from String lists.
            selectedGpsSource = (String) gpsSpinner.getSelectedItem();
        } else if( id == R.id.spinner_odometer_source) {
            selectedOdometerSource = (String) odometerSpinner.getSelectedItem();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
