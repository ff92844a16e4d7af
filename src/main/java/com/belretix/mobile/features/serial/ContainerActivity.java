/*
 * Collects a container serial number, a yard and a drop or pickup action, submits them as one
 * network packet, and returns the container mode to the caller. onCreate wires the views and reads
 * the stored active serial number from default shared preferences. The Apply button and the text
 * watcher set isUsingActiveSerialNumber, and applyLayoutChanges redraws the serial card from that
 * flag. On OK or Cancel, finish(boolean) rewrites the stored serial before closing, so a later
 * screen can offer it. onStop marks the pre-container screen as completed.
 */
package com.belretix.mobile.features.serial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.card.MaterialCardView;
import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.KeyedDataAdapter;
import com.belretix.mobile.widget.MobilePakToast;

import java.util.ArrayList;

public class ContainerActivity extends AppCompatActivity implements View.OnClickListener {

    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    private ContainerMode currentMode;
    /**
     * A value of -1 means no action is chosen: isSelectionValid rejects it and
     * getContainerRecordType maps it to "".
     */
    private int selectedRadioId = -1;
    private EditText serialEdit;
    private Spinner spinner;
    private ConstraintLayout detailLayout;
    private MaterialCardView activeSerialCard;
    private TextView activeSerialDetailText;
    private TextView activeSerialNumberText;
    private Button applyButton;

    // The serial number currently saved to shared preferences.
    private String activeSerialNumber;
    /**
     * True when the serial field holds the stored serial, set by the Apply button or, in post
     * mode, by typing it exactly. It changes how validation runs, how the layout is drawn and what
     * finish saves.
     */
    private boolean isUsingActiveSerialNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        TextView title = findViewById(R.id.text_title);
        title.setText(getString(R.string.titleActiveSerialTracking));

        // The caller must pass the mode as a serializable extra. It picks the default radio
        // button, the card wording and what finish stores.
        currentMode = (ContainerMode) getIntent().getSerializableExtra("containerMode");
        isUsingActiveSerialNumber = false;
        RadioGroup radioGroup = findViewById(R.id.radio_group_container);

        serialEdit = findViewById(R.id.edit_serial);
        spinner = findViewById(R.id.spinner_yard);
        detailLayout = findViewById(R.id.layout_details);
        activeSerialCard = findViewById(R.id.card_active_serial_number);
        activeSerialDetailText = findViewById(R.id.text_active_serial_detail);
        activeSerialNumberText = findViewById(R.id.text_active_serial_number);
        applyButton = findViewById(R.id.button_apply);

        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // Initialize the radio buttons based on the container mode.
        int defaultRadioButtonId =
                currentMode == ContainerMode.PRE_CONTAINER ? R.id.radio_pickup_container : R.id.radio_drop_container;
        // This is set directly because the checked-change listener is attached after setChecked,
        // so the listener never records this default.
        selectedRadioId = defaultRadioButtonId;
        ((RadioButton) findViewById(defaultRadioButtonId)).setChecked(true);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Recording the choice here is what getContainerRecordType reads. The card then
            // becomes INVISIBLE, keeping its space, for a post-container pickup or when no serial
            // is stored, and VISIBLE otherwise.
            selectedRadioId = checkedId;

            // A card removed at startup stays removed.
            if (activeSerialCard.getVisibility() == View.GONE) {
                return;
            }

            // Adjust visibility based on selection
            activeSerialCard.setVisibility(
                    (currentMode == ContainerMode.POST_CONTAINER
                            && checkedId == R.id.radio_pickup_container)
                            || activeSerialNumber.isEmpty()
                            ? View.INVISIBLE
                            : View.VISIBLE);
        });

        ArrayList<KeyedData> yards = dbHelper.getContainerYardKeyedData(getContentResolver());

        // For example, 3 yards become 4 entries with the SELECTION placeholder last, which
        // isSelectionValid rejects. A single yard gets no placeholder, and no yards give one
        // NO_DATA entry.
        if (yards.size() > 1) {
            yards.add(KeyedData.SELECTION);
        } else if (yards.isEmpty()) {
            yards.add(KeyedData.NO_DATA);
        }

        KeyedDataAdapter yardAdapter = new KeyedDataAdapter(this, R.layout.item_spinner_dialog, yards);
        yardAdapter.setDropDownViewResource(R.layout.item_spinner_dialog);
        spinner.setAdapter(yardAdapter);

        if (yards.size() > 1) {
            spinner.setSelection(yardAdapter.getCount());
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SessionData sessionData = dbHelper.getSession(this);
        // The vehicle stored with the previous session is compared below with the current
        // session's vehicle. An empty default never matches a non-empty vehicle.
        String previousVehicle = pref.getString("previous_vehicle", "");

        activeSerialNumber = pref.getString("active_serial_number", "");

        // Don't display the active serial number if it is empty or if the previous vehicle
        // is different from the current vehicle.
        if (activeSerialNumber.isEmpty()
                || (currentMode == ContainerMode.PRE_CONTAINER
                        && !previousVehicle.equals(sessionData.getVehicle()))) {
            // GONE also makes the radio listener return early, so the card and its Apply button
            // stay hidden for the whole screen.
            findViewById(R.id.card_active_serial_number).setVisibility(View.GONE);
        } else {
            // Only post mode swaps in the "active" wording. Pre mode keeps the text from the
            // layout.
            if (currentMode == ContainerMode.POST_CONTAINER) {
                activeSerialDetailText.setText(getString(R.string.active_serial_number));
                applyButton.setText(getString(R.string.apply_active));
            }

            activeSerialNumberText.setText(activeSerialNumber);
        }

        serialEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (activeSerialNumber.isEmpty()) {
                            return; // Nothing to do if there's no stored active serial number.
                        }

                        if (currentMode == ContainerMode.PRE_CONTAINER) {
                            // Updates isUsingActiveSerialNumber to false if the serial number is
                            // now a different value.
                            if (isUsingActiveSerialNumber) {
                                // In pre mode the watcher can only turn the flag off, and only
                                // once the text differs from the stored serial. Typing the stored
                                // value by hand never turns it on; only Apply does.
                                isUsingActiveSerialNumber =
                                        serialEdit
                                                .getText()
                                                .toString()
                                                .equals(activeSerialNumber);
                                applyLayoutChanges();
                            }
                        } else {
                            // For POST_CONTAINER mode, track whether the entered serial number
                            // matches the active serial number.
                            isUsingActiveSerialNumber =
                                    serialEdit
                                            .getText()
                                            .toString()
                                            .equals(activeSerialNumber);
                            // In post mode, typing the exact stored value turns the flag on. For
                            // stored "A1", typing "A" gives false and then "A1" gives true, and
                            // the layout is redrawn each time.
                            applyLayoutChanges();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            if (isSelectionValid()) {
                // The packet takes the session, the yard key, the record type and the untrimmed
                // field text. finish(true) runs only after the request is submitted.
                MobilePakTools.submitNetworkRequest(
                        getContentResolver(),
                        dbHelper,
                        PacketBuilder.createContainer(
                                this,
                                dbHelper.getSession(ContainerActivity.this),
                                getSpinnerSelection(),
                                getContainerRecordType(),
                                serialEdit.getText().toString()));

                finish(true);
            }
        } else if (v.getId() == R.id.button_cancel) {
            finish(false);
        } else if (v.getId() == R.id.button_apply) {
            // Apply toggles: the first press fills in the stored serial, the next press clears the
            // field. Both are followed by a layout redraw.
            if (!isUsingActiveSerialNumber) {
                applyActiveSerialNumber();
            } else {
                clearActiveSerialNumber();
            }
            applyLayoutChanges();
        }
    }

    @Override
    protected void onStop() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Save the indication that the pre-container screen has been completed.
        if (currentMode == ContainerMode.PRE_CONTAINER) {
            // This runs on every stop in pre mode, including after Cancel or when the screen only
            // goes to the background.
            pref.edit().putBoolean("pre_container_completed", true).apply();
        }

        super.onStop();
    }

    private String getSpinnerSelection() {
        // This is compared with the SELECTION key to detect that no yard was chosen.
        return ((KeyedData) spinner.getSelectedItem()).getKey();
    }

    /**
     * Drop maps to "DRP" and pickup to "PCK". finish also reads this to decide whether to keep the
     * serial.
     */
    private String getContainerRecordType() {
        if (selectedRadioId == R.id.radio_drop_container) {
            return "DRP";
        } else if (selectedRadioId == R.id.radio_pickup_container) {
            return "PCK";
        }

        return "";
    }

    private boolean isSelectionValid() {
        // User chose to use the serial number saved from the pre-container.
        if (currentMode == ContainerMode.PRE_CONTAINER && isUsingActiveSerialNumber) {
            // In pre mode with the stored serial in use, the serial, yard and action checks are
            // all skipped.
            return true;
        }

        // The checks run in order and the first failure is reported. An empty serial turns the
        // hint red, and a missing yard or action shows a toast.
        if (TextUtils.isEmpty(serialEdit.getText().toString())) {
            serialEdit.setHint(String.format(getString(R.string.enterData_required), getString(R.string.serialNumber)));
            serialEdit.setHintTextColor(getResources().getColor(R.color.red));

            return false;
        } else if (getSpinnerSelection().equals(KeyedData.SELECTION.getKey())) {
            MobilePakToast.makeText(this, String.format(getString(R.string.dataIsRequired), getString(R.string.yard)), Toast.LENGTH_SHORT).show();

            return false;
        } else if (selectedRadioId == -1) {
            MobilePakToast.makeText(
                    this,
                    String.format(getString(R.string.dataIsRequired), getString(R.string.containerActionType)),
                    Toast.LENGTH_SHORT).show();

            return false;
        } else {
            return true;
        }
    }

    /**
     * Both OK and Cancel end here with RESULT_OK and the mode as the result. Only the stored
     * active serial differs between them.
     */
    private void finish(final boolean isIntentOk) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        if (currentMode == ContainerMode.PRE_CONTAINER) {
            // If we're accepting the container and serial number for use on the post-container, save it to shared preferences.
            if (isIntentOk
                    && (isUsingActiveSerialNumber || getContainerRecordType().equals("PCK"))) {
                // For example, in pre mode, OK with pickup and serial " B7 " stores "B7". OK with
                // drop and no stored serial in use, or Cancel, clears it.
                pref.edit()
                        .putString("active_serial_number", serialEdit.getText().toString().trim())
                        .apply();
            } else {
                // Otherwise clear the active serial number from the user's shared preferences.
                pref.edit().putString("active_serial_number", "").apply();
            }
        } else {
            // currentMode == ContainerMode.POST_CONTAINER
            if (isIntentOk) {
                // In post mode, OK with pickup stores the trimmed serial and OK with drop clears
                // it. Cancel leaves the stored value as it was.
                if (getContainerRecordType().equals("PCK")) {
                    pref.edit()
                            .putString("active_serial_number", serialEdit.getText().toString().trim())
                            .apply();
                } else {
                    pref.edit().putString("active_serial_number", "").apply();
                }
            }
        }

        // Make an intent so we can return the container mode to the original activity.
        Intent i = new Intent();
        i.putExtra("containerMode", currentMode);
        setResult(RESULT_OK, i);
        finish();
    }

    private void applyActiveSerialNumber() {
        // setText fires the text watcher before the flag is set. In post mode the watcher already
        // sets the flag, because the text matches. In pre mode the watcher does nothing, because
        // the flag is still false.
        serialEdit.setText(activeSerialNumber);
        isUsingActiveSerialNumber = true;
    }

    /**
     * Clear the serial number field and stop using the active serial number.
     */
    private void clearActiveSerialNumber() {
        serialEdit.setText("");
        isUsingActiveSerialNumber = false;
    }

    /**
     * The card wording and the Apply button label are chosen from the current flag and mode, so
     * call this after every flag change.
     */
    private void applyLayoutChanges() {
        if (isUsingActiveSerialNumber) {
            // Hide the initial layout if using the active serial number.
            if (currentMode == ContainerMode.PRE_CONTAINER) {
                // In post mode the details stay visible, so the yard and the action can still be
                // chosen.
                detailLayout.setVisibility(View.INVISIBLE);
            }

            activeSerialDetailText.setText(getString(R.string.using_active_serial_number));
            activeSerialNumberText.setVisibility(View.GONE);
            applyButton.setText(getString(R.string.btnClear));
        } else {
            // View is supposed to be visible if we're not using the active serial number.
            detailLayout.setVisibility(View.VISIBLE);

            if (currentMode == ContainerMode.PRE_CONTAINER) {
                activeSerialDetailText.setText(
                        getString(R.string.active_serial_number_from_previous_session));
                applyButton.setText(getString(R.string.apply_previous));
            } else {
                activeSerialDetailText.setText(getString(R.string.active_serial_number));
                applyButton.setText(getString(R.string.apply_active));
            }

            activeSerialNumberText.setVisibility(View.VISIBLE);
        }
    }
}
