/*
 * Starts and stops a timed driver activity and keeps the running state in the "dacStartTime" and
 * "dacType" preferences, so reopening the dialog shows an activity in progress. resetLayout treats
 * a non-zero start time as running and switches between a start layout and a stop layout whose
 * spinner is locked to the saved position. Starting sends a packet with an epoch-zero end time;
 * stopping sends the saved start time with the current time, then clears both preferences. Both
 * buttons notify the listener with "dialogDriverActivity".
 */
package com.belretix.mobile.features.dialog;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.KeyedDataAdapter;
import com.belretix.mobile.widget.MobilePakToast;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DriverActivityDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {

	private final MobilePakDb dbHelper = MobilePakDb.getInstance();

	/**
	 * True while an activity is running, meaning the saved start time is non-zero.
	 */
	private boolean isInactive;
	/**
	 * The saved start time in epoch milliseconds; 0 means nothing is running.
	 */
	private long time;

	private Button actionButton;
	private Button secondaryButton;
	private Spinner spinner;
	private EditText timeEditText;
	private TextView timeText;

	public static DriverActivityDialogFragment newInstance() {
		return new DriverActivityDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_driver_activity, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setTitle(R.string.titleDriverActivity);

		actionButton = view.findViewById(R.id.button_action);
		secondaryButton = view.findViewById(R.id.button_secondary);
		spinner = view.findViewById(R.id.spinner_driver_activity);
		timeText = view.findViewById(R.id.text_driver_activity_time);
		timeEditText = view.findViewById(R.id.edit_driver_activity_time);

		actionButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);

		populateSpinner();
		resetLayout();
	}

	private String getSpinnerSelection() {
		KeyedData data = (KeyedData) spinner.getSelectedItem();
		return data.getKey();
	}

	/**
	 * SELECTION is appended when activities exist and NO_DATA otherwise; the selection is moved
	 * only when there is more than one entry.
	 */
	private void populateSpinner() {
		ArrayList<KeyedData> keyedData = dbHelper.getDriverActivityKeyedData(requireActivity().getContentResolver());
		if (keyedData.size() > 0) {
			keyedData.add(KeyedData.SELECTION);
		} else {
			keyedData.add(KeyedData.NO_DATA);
		}
		KeyedDataAdapter adapter = new KeyedDataAdapter(requireContext(), R.layout.item_spinner_dialog, keyedData);
		adapter.setDropDownViewResource(R.layout.item_spinner_dialog);
		spinner.setAdapter(adapter);
		if (keyedData.size() > 1) {
			spinner.setSelection(adapter.getCount());
		}
	}

	private void resetLayout() {
		time = dbHelper.getPreference(requireActivity().getContentResolver(), "dacStartTime", 0L);
		isInactive = time != 0;

		if (isInactive) {
			timeEditText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			spinner.setEnabled(false);
			// This restores the position saved by start, so it depends on the activity list
			// loading in the same order as before.
			spinner.setSelection(dbHelper.getPreference(requireActivity().getContentResolver(), "dacType", 0));
			// "hh" is a 12-hour clock without an AM/PM marker, so a start at 2 PM shows as
			// 02:00:00, the same as 2 AM.
			timeEditText.setText(DateTimeFormat.forPattern("hh:mm:ss").print(time));
			actionButton.setText(R.string.btnStop);
			secondaryButton.setText(R.string.hide);
		} else {
			timeEditText.setVisibility(View.INVISIBLE);
			timeText.setVisibility(View.INVISIBLE);
			spinner.setEnabled(true);
			actionButton.setText(R.string.btnStart);
			secondaryButton.setText(R.string.btnCancel);
		}
	}

	private boolean isSelectionValid() {
		if ((getSpinnerSelection()).equals(KeyedData.SELECTION.getKey())) {
			MobilePakToast.makeText(requireContext(), getString(R.string.chooseActivity), Toast.LENGTH_SHORT).show();
			return false; 
		}
		return true;
	}

	private void start() {
		ContentResolver resolver = requireActivity().getContentResolver();

		// The same instant is both stored locally and sent, so stop later reports the exact start
		// time the server received.
		DateTime time = new DateTime();

		dbHelper.setPreference(resolver, "dacStartTime", time.getMillis());
		// The position is saved rather than the key; stop reads the key back from the restored
		// spinner position.
		dbHelper.setPreference(resolver, "dacType", spinner.getSelectedItemPosition());

		MobilePakTools.submitNetworkRequest(resolver, dbHelper,
				PacketBuilder.createDriverActivity(requireContext(), dbHelper.getSession(requireContext()), getSpinnerSelection(), time, new DateTime(0L)));
	}

	private void stop() {
		// The start comes from the stored field, not the clock, so the reported interval covers
		// the whole activity even after the dialog was closed and reopened.
		DateTime time = new DateTime(this.time);
		ContentResolver resolver = requireActivity().getContentResolver();

		MobilePakTools.submitNetworkRequest(resolver, dbHelper,
				PacketBuilder.createDriverActivity(requireContext(), dbHelper.getSession(requireContext()), getSpinnerSelection(), time, new DateTime()));

		// Resetting both preferences to 0 puts the next resetLayout back into the start layout.
		dbHelper.setPreference(resolver, "dacStartTime", 0);
		dbHelper.setPreference(resolver, "dacType", 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_action) {
			// After a start the dialog stays open and switches to the stop layout; after a stop it
			// closes. The listener is notified in either case, even when the selection was
			// rejected.
			if (isInactive) {
				stop();
				dismiss();
			} else if (isSelectionValid()) {
				start();
				resetLayout();
			}
			listener.onDialogResult("dialogDriverActivity");
		} else if (id == R.id.button_secondary) {
			// The secondary button is labelled cancel or hide depending on state; either way it
			// only notifies and closes, leaving a running activity's preferences in place.
			listener.onDialogResult("dialogDriverActivity");
			dismiss();
		}
	}
}
