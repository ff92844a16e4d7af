/*
 * Shows a dialog for recording a container drop or pickup, where the driver enters a serial
 * number, picks a yard and chooses an action, and OK submits a container packet as a network
 * request. onViewCreated reads the active serial number and its tracking flag from default shared
 * preferences to set the title, show or hide Apply and preselect drop. After a submit, onClick
 * uses the same preferences to clear or replace the stored serial. selectedRadioId is shared by
 * the radio listener, getContainerRecordType and isSelectionValid.
 */
package com.belretix.mobile.features.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.KeyedDataAdapter;
import com.belretix.mobile.widget.MobilePakToast;

import java.util.ArrayList;

public class ContainerDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    private EditText serialEdit;
    private Spinner spinner;
    private String activeSerialNumber;
    private Button applyButton;
    /**
     * -1 means no action is chosen yet; isSelectionValid rejects it and getContainerRecordType
     * turns it into an empty record type.
     */
    private int selectedRadioId = -1;

    public static ContainerDialogFragment newInstance() {
        return new ContainerDialogFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_container, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Missing preferences fall back to an empty serial and tracking off, which hides Apply and
        // leaves both radios unchecked.
        activeSerialNumber = preferences.getString("active_serial_number", "");
        boolean keeping_track = preferences.getBoolean("activeSerialNumberTracking", false);

        if (!activeSerialNumber.isEmpty() && keeping_track) {
            setTitle(getString(R.string.container) + " \u2014 Active Serial#: " + activeSerialNumber);
        } else {
            setTitle(getString(R.string.container));
        }

        serialEdit = view.findViewById(R.id.edit_serial);
        spinner = view.findViewById(R.id.spinner_yard);
        applyButton = view.findViewById(R.id.button_apply);

        RadioGroup radioGroup = view.findViewById(R.id.radio_group_container);
        View okButton = view.findViewById(R.id.button_ok);
        View cancelButton = view.findViewById(R.id.button_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // Apply only has a use when there is a stored serial to copy and tracking is on.
        if (activeSerialNumber.isEmpty() || !keeping_track) {
            applyButton.setVisibility(View.GONE);
        }

        // The listener is set before the drop radio is checked below, so that check also runs it.
        // Choosing pickup disables Apply, so the stored serial can be copied in only for a drop.
        radioGroup.setOnCheckedChangeListener((radioGroup1, checkedId) -> {
            selectedRadioId = checkedId;
            applyButton.setEnabled(checkedId != R.id.radio_pickup_container);
        });
        // A stored serial preselects drop whether or not tracking is on; with no serial the driver
        // must pick an action.
        if (!activeSerialNumber.isEmpty()) {
            selectedRadioId = R.id.radio_drop_container;
            RadioButton radioButton = view.findViewById(R.id.radio_drop_container);
            radioButton.setChecked(true);
        } else {
            applyButton.setVisibility(View.GONE);
        }

        ArrayList<KeyedData> data = dbHelper.getContainerYardKeyedData(requireActivity().getContentResolver());
        // With two or more yards a SELECTION entry is appended so the driver must choose one, and
        // 3 yards become 4 items. A single yard needs no placeholder, and an empty list gets
        // NO_DATA so the spinner has an item.
        if (data.size() > 1) {
            data.add(KeyedData.SELECTION);
        } else if (data.isEmpty()) {
            data.add(KeyedData.NO_DATA);
        }

        KeyedDataAdapter adapter = new KeyedDataAdapter(requireContext(), R.layout.item_spinner_dialog, data);
        adapter.setDropDownViewResource(R.layout.item_spinner_dialog);

        spinner.setAdapter(adapter);
        // The adapter's count is passed as the position to aim at the appended SELECTION entry; a
        // lone yard keeps the default first item.
        if(data.size() > 1) {
            spinner.setSelection(adapter.getCount());
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            if (isSelectionValid()) {
                // The packet carries the session, the yard key, the DRP or PCK record type and the
                // entered serial.
                MobilePakTools.submitNetworkRequest(requireActivity().getContentResolver(),
                                                    dbHelper,
                                                    PacketBuilder.createContainer(requireContext(),
                                                                                  dbHelper.getSession(requireContext()),
                                                                                  getSpinnerSelection(),
                                                                                  getContainerRecordType(),
                                                                                  serialEdit.getText().toString()));
                //if tracking the active serial number, clear it on drop and remember it otherwise
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
                // With tracking on, a drop clears the active serial and a pickup stores the
                // entered one. For example, picking up serial 123 makes it the active serial, and
                // a later drop clears it.
                if (preferences.getBoolean("activeSerialNumberTracking", false)){
                    if (getContainerRecordType().equals("DRP")) {
                        preferences.edit().putString("active_serial_number", "").apply();
                    } else {
                        preferences.edit().putString("active_serial_number", serialEdit.getText().toString()).apply();
                    }
                }
                dismiss();
            }
        } else if (v.getId() == R.id.button_cancel) {
            dismiss();
        } else if (v.getId() == R.id.button_apply) {
            // Apply only copies the stored serial into the field and does not submit.
            serialEdit.setText(activeSerialNumber);
        }
    }

    private String getSpinnerSelection() {
        // Every adapter item is a KeyedData; when NO_DATA is the only item, its key is returned.
        KeyedData selection = (KeyedData) spinner.getSelectedItem();
        return selection.getKey();
    }

    private String getContainerRecordType() {
        //no action selected yields an empty record type
        if (selectedRadioId == R.id.radio_drop_container) {
            return "DRP";
        } else if (selectedRadioId == R.id.radio_pickup_container) {
            return "PCK";
        } else {
            return "";
        }
    }

    /**
     * Visually indicates invalid input.
     * @return true if form is good
     */
    private boolean isSelectionValid () {
        // The checks run in order (serial, yard, action) and stop at the first failure. An empty
        // serial is flagged with a red hint instead of a toast.
        if (TextUtils.isEmpty(serialEdit.getText().toString())) {
            serialEdit.setHint(String.format(requireContext().getString(R.string.enterData_required), requireContext().getString(R.string.serialNumber)));
            serialEdit.setHintTextColor(getResources().getColor(R.color.red));
            return false;
        }
        // Matching the placeholder's key means the driver left the SELECTION entry chosen.
        if (getSpinnerSelection().equals(KeyedData.SELECTION.getKey())) {
            MobilePakToast.makeText(getContext(), String.format(requireContext().getString(R.string.dataIsRequired), requireContext().getString(R.string.yard)), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectedRadioId == -1) {
            MobilePakToast.makeText(getContext(), String.format(requireContext().getString(R.string.dataIsRequired), requireContext().getString(R.string.containerActionType)), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
