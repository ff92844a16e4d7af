/*
 * Shows a checklist of pass/fail inspection items read from the stored "inspections" JSON in
 * shared preferences, lets the user mark each one and add remarks, then stores or sends the
 * result. Each row is an InspectionItemView holding an InspectionItem, and the adapter draws and
 * wires the rows from that state. On OK, isValid flags incomplete rows, and save builds
 * InspectionDetail entries and a remarks string. save then either stores them in preferences for a
 * later post-inspection or opens a signature dialog. onDialogResult then calls sendInspectionData,
 * which reads the details and remarks that save left in fields, and closes with RESULT_OK.
 */
package com.belretix.mobile.features.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;
import com.belretix.mobile.R;
import com.belretix.mobile.data.InspectionItem;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.features.dialog.BaseDialogFragment;
import com.belretix.mobile.features.dialog.SignatureDialogFragment;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.Constants;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.mobile.request.InspectionDetail;
import com.belretix.values.mobile.request.MobilePakRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionActivity extends FragmentActivity implements BaseDialogFragment.DialogListener, View.OnClickListener {

	private TextInputLayout customInput;
	private InspectionArrayAdapter adapter;

	/**
	 * Pre or post screen, passed by the caller as a serializable extra.
	 */
	private InspectionMode currentMode;
	/**
	 * Code from preferences ("B", "X" or another value) that decides in save whether results are
	 * stored, signed and sent, or both.
	 */
	private String requiredInspectionMode;
	private String inspectionName;
	/**
	 * remarks and inspectionDetails are filled by save and read later by sendInspectionData, once
	 * the signature dialog returns.
	 */
	private String remarks;
	private List<InspectionDetail> inspectionDetails;
	private final MobilePakDb dbHelper = MobilePakDb.getInstance();
	/**
	 * Set from the "inspectionViewOnly" extra; it makes rows unclickable, turns OK into a plain
	 * close and loads the stored pre-inspection.
	 */
	private boolean isReadOnly;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection);

		GridView gridView = findViewById(R.id.grid_inspection);
		adapter = new InspectionArrayAdapter(this, R.layout.item_inspection);
		
		try {

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

			Intent intent = getIntent();
			isReadOnly = intent.getBooleanExtra("inspectionViewOnly", false);
			currentMode = (InspectionMode) getIntent().getSerializableExtra("inspectionMode");
			// With no stored inspections the default "{ }" has no "name", so getString throws and
			// the catch below skips the rest of setup and closes the screen.
			String inspectionString = sharedPreferences.getString("inspections", "{ }");
			JSONObject inspectionContainerJson = new JSONObject(inspectionString);
			requiredInspectionMode = sharedPreferences.getString("inspectionMode", "");
			inspectionName = inspectionContainerJson.getString("name");

			if (currentMode == InspectionMode.PRE_INSPECTION) {
				if(isReadOnly){
					((TextView) findViewById(R.id.text_title)).setText(getString(R.string.preInspectionReadOnly));
				}else{
					((TextView) findViewById(R.id.text_title)).setText(getString(R.string.preInspection));
				}
			} else {
				((TextView) findViewById(R.id.text_title)).setText(getString(R.string.postInspection));
			}

			JSONArray inspectionJsonArray = inspectionContainerJson.getJSONArray("inspectionList");
			int inspectionId = 0;
			// One limit is shared by every item, derived from the item count and the "prePost"
			// code.
			int characterLimit = getCharacterLimit(inspectionJsonArray.length(), inspectionContainerJson.getString("prePost"));
			for (int i = 0; i < inspectionJsonArray.length(); i++) {
				JSONObject inspectionListJson = inspectionJsonArray.getJSONObject(i);
				// Kept after the loop so the remarks row below gets the next id; with an empty
				// list it stays 0 and the remarks row gets 1.
				inspectionId = inspectionListJson.getInt("inspectionId");
				String description = inspectionListJson.getString("description");
				String type = inspectionListJson.getString("type");
				InspectionItem item = new InspectionItem(inspectionId, description, type, characterLimit);
				adapter.add(new InspectionItemView(this, item, isReadOnly));
			}

			// The general remarks entry always comes last in the list
			InspectionItem remarkInspectionItem = new InspectionItem(++inspectionId, "Additional General Remarks", "General Remarks", Constants.INSPECTION_REMARKS_LENGTH);
			adapter.add(new InspectionItemView(this, remarkInspectionItem, isReadOnly));

			// Stored results are copied into the items before the adapter is attached, so the
			// first drawing already shows them.
			if(isReadOnly == true){
				if(isSavedDataAvailable()){
					load();
				}
				else{
					MobilePakToast.makeText(this,"No Pre-Inspection form was found").show();
					finish();
				}
			}

			gridView.setAdapter(adapter);
			findViewById(R.id.button_ok).setOnClickListener(this);

		} catch (JSONException e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * No super call, so the back key does nothing and the screen closes only through OK or the
	 * finish calls.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.button_ok:
				if (isReadOnly) {
					finish();
				} else {
					if (isValid()) {
						save();
					} else {

						MobilePakToast.makeText(this, "There are some unchecked fields or unfilled reasons!").show();
					}
				}
				break;
		}
	}
	/**
	 * Only checks that a stored list exists; an empty string still counts as available.
	 */
	private boolean isSavedDataAvailable(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String savedDataString = preferences.getString("stored_inspection_list", null);
		if(savedDataString != null ){
			return true;
		}
		return false;
	}
	/**
	 * Restores the stored pre-inspection into the rows by position: result i goes to adapter item
	 * i, and remarks are matched by item description. The remarks string is the one getRemarks
	 * built, e.g. "Pre - Tires: flat|Lights: out" becomes {Tires=flat, Lights=out}.
	 */
	private void load(){
		try{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			String savedDataListString = preferences.getString("stored_inspection_list", null);
			String remarksString = preferences.getString("stored_inspection_remarks", "");
			Map<String, String> remarksMap = new HashMap<>();

			// "Pre - None" means no remarks were recorded, so the map stays empty.
			if (remarksString != null && !remarksString.equals("Pre - None")) {
				remarksString = remarksString.replace("Pre - ", "");
				String[] remarks = remarksString.split("\\|");
				for (String remark : remarks) {
					String[] parts = remark.split(": ");
					remarksMap.put(parts[0], parts[1]);
				}
			}

			JSONArray savedDatajsonArray = new JSONArray(savedDataListString);
			for (int i = 0; i < savedDatajsonArray.length(); i++) {
				if (adapter.getItem(i) != null) {
					InspectionItem item = adapter.getItem(i).getInspectionItem();
					// getString returns the element's JSON text, which is parsed again into an
					// InspectionDetail.
					InspectionDetail savedInspectionDetail = new InspectionDetail(new JSONObject(savedDatajsonArray.getString(i)));
					item.setResult(InspectionResult.fromValue(savedInspectionDetail.getPreResult()));

					item.setRemark(remarksMap.get(item.getDescription()));
				}
			}

			// The remarks row is always last, so its general remark is restored separately from
			// the last adapter item.
			InspectionItemView remarkView = adapter.getItem(adapter.getCount() - 1);
			InspectionItem remarkItem = remarkView.getInspectionItem();
			remarkItem.setRemark(remarksMap.get(remarkItem.getDescription()));

		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds inspectionDetails and remarks from the rows, skipping the General Remarks row, whose
	 * text travels only in the remarks string.
	 */
	private void save() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		remarks = getRemarks();
		inspectionDetails = new ArrayList<>();
		
		if (currentMode == InspectionMode.PRE_INSPECTION) {
			for (int i = 0; i < adapter.getCount(); i++) {
				InspectionItemView itemView = adapter.getItem(i);
				if(itemView == null || itemView.getInspectionItem().getType().equals("General Remarks")){
					continue;
				}
				
				InspectionItem item = itemView.getInspectionItem();
				// A pre-inspection fills the pre result and leaves the post result empty.
				InspectionDetail inspectionDetail = new InspectionDetail(item.getDescription(), item.getResult().getId(), "", InspectionDetail.InspectionDetailType.fromString(item.getType()));
				inspectionDetails.add(inspectionDetail);
			}
		} else {
			boolean hasPreInspection = false;

			// Under "B" a pre-inspection was stored earlier; its details are reloaded so this pass
			// only adds post results to them.
			if (requiredInspectionMode.equals("B")) {
				try {
					String inspectionDetailsJsonString = sharedPreferences.getString("stored_inspection_list", null);
					String storedRemarks =  sharedPreferences.getString("stored_inspection_remarks", "");
					if (inspectionDetailsJsonString != null && !inspectionDetailsJsonString.isEmpty()) {
						JSONArray inspectionDetailsJsonArray = new JSONArray(inspectionDetailsJsonString);
						// Stored pre remarks and these post remarks are joined on a newline, e.g.
						// "Pre - None\nPost - Brakes: worn".
						remarks = storedRemarks +"\n" + remarks;
						for (int i = 0; i < inspectionDetailsJsonArray.length(); i++) {
							inspectionDetails.add(new InspectionDetail(new JSONObject(inspectionDetailsJsonArray.getString(i))));
						}
						hasPreInspection = true;
					}
				} catch (JSONException exception) {
					exception.printStackTrace();
				}
			}

			for (int i = 0; i < adapter.getCount(); i++) {
				
				InspectionItemView itemView = adapter.getItem(i);
				if(itemView == null || itemView.getInspectionItem().getType().equals("General Remarks")){
					continue;
				}
				InspectionItem item = itemView.getInspectionItem();
				if (hasPreInspection) {
					// Index i lines up because the stored list was built from the same rows in the
					// same order, with only the last (remarks) row skipped.
					InspectionDetail preInspectionDetail = inspectionDetails.get(i);
					preInspectionDetail.setPostResult(item.getResult().getId());
				} else {
					// Without a stored pre-inspection, each row becomes a new detail with only the
					// post result.
					InspectionDetail inspectionDetail = new InspectionDetail(item.getDescription(), "", item.getResult().getId(), InspectionDetail.InspectionDetailType.fromString(item.getType()));
					inspectionDetails.add(inspectionDetail);
				}
			}
		}
		
		// A pre-inspection under "B" only stores its results and returns; signing and sending
		// happen after the post-inspection.
		if (currentMode == InspectionMode.PRE_INSPECTION && requiredInspectionMode.equals("B")) {
			
			savePreferences(inspectionDetails, remarks);
			finishSuccess();
		} else {

			// Under "X" the pre results are stored, and they are also signed and sent now.
			if (currentMode == InspectionMode.PRE_INSPECTION && requiredInspectionMode.equals("X")) {
				savePreferences(inspectionDetails, remarks);
			}

			// The flow continues in onDialogResult once the signature dialog reports back.
			SignatureDialogFragment.newInstance(SignatureDialogFragment.SignatureMode.SIGNATURE).show(getSupportFragmentManager(), "dialogSignature");
		}
	}

	private void finishSuccess() {
		Intent resultIntent = new Intent();
		// Hands the mode back so the caller can tell which inspection finished.
		resultIntent.putExtra("inspectionMode", currentMode);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	private void savePreferences(List<InspectionDetail> inspectionDetails, String remarks) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The list is stored as its toString text, which load and save later parse as a JSON
		// array.
		editor.putString("stored_inspection_list", inspectionDetails.toString());
		editor.putString("stored_inspection_remarks", remarks);
		editor.apply();
	}

	private void sendInspectionData(String signatureUrl) {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		double currentMeter = dbHelper.getOdometer(getContentResolver());
		// Falls back to 0, and to the current time, when no pre-inspection reading or timestamp
		// was stored.
		double preMeter = Double.parseDouble(sharedPreferences.getString("inspection_pre_odometer_reading", "0"));
		DateTime preTimeStamp = new DateTime(sharedPreferences.getString("inspection_pre_timestamp", new DateTime().toString()));
		MobilePakRequest inspectionRequest = PacketBuilder.createInspectionList(getApplicationContext(), dbHelper.getSession(getApplicationContext()), inspectionDetails, requiredInspectionMode, inspectionName, preMeter, currentMeter, preTimeStamp, new DateTime(), remarks, signatureUrl);
		MobilePakTools.submitNetworkRequest(getContentResolver(), dbHelper, inspectionRequest);
	}

	/**
	 * Joins "description: remark" for each failed row that has a remark, separated by "|", behind
	 * a "Pre - " or "Post - " prefix. For example, two failures give "Post - Tires: flat|Lights:
	 * out", and none gives "Post - None". The General Remarks row always has result FALSE, so its
	 * text is included whenever it is filled.
	 */
	private String getRemarks() {

		StringBuilder remarksBuilder = new StringBuilder();
		int remarksCount = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			InspectionItemView itemView = adapter.getItem(i);
			if(itemView == null || itemView.getInspectionItem() == null){
				continue;
			}
			InspectionResult result = itemView.getInspectionItem().getResult();
			String description = itemView.getInspectionItem().getDescription();
			String remark = itemView.getInspectionItem().getRemark();
			
			if (!remark.isEmpty() && result == InspectionResult.FALSE) {
				remarksBuilder.append(description);
				remarksBuilder.append(": ");
				remarksBuilder.append(remark);
				remarksBuilder.append("|");
				remarksCount++;
			}
		}

		if (currentMode == InspectionMode.PRE_INSPECTION) {
			remarksBuilder.insert(0, "Pre - ");
		} else {
			remarksBuilder.insert(0, "Post - ");
		}

		// Drops the trailing "|" left after the last entry.
		if (remarksCount > 0) {
			remarksBuilder.deleteCharAt(remarksBuilder.length() - 1);
		} else {
			remarksBuilder.append("None");
		}

		return remarksBuilder.toString();
	}

	/**
	 * Clears, then sets, each row's error flag. A row fails when it has no result, or when its
	 * item needs a reason, it is marked negative and no remark is filled.
	 */
	private boolean isValid() {

		boolean valid = true;

		for (int i = 0; i < adapter.getCount(); i++) {
			InspectionItemView itemView = adapter.getItem(i);
			itemView.setErrorFlag(false);
			if (!itemView.isSelected() || (itemView.getInspectionItem().isReasonRequired() && itemView.isCheckedNegative() && !itemView.isRemarkFilled())) {
				itemView.setErrorFlag(true);
				valid = false;
			}
		}
		// Redraws the rows so getView paints flagged descriptions in red bold italic.
		adapter.notifyDataSetChanged();
		
		return valid;
	}
	
	// Splits a 512 character budget across the items, clamped to 30..100
	private int getCharacterLimit(int length, String prePost){
		
		// With zero items the limit stays 0 and is raised to the minimum below. For example, 8
		// items give 512/8 - 15 = 49, doubled to 98 for "X" or "Y", then bounded by the two
		// constants.
		int characterLimit = 0;
		if(length > 0){
			characterLimit = (512 / length) - 15;
		}

		if(prePost.equals("X") || prePost.equals("Y")){
			characterLimit *= 2;
		}
		
		if(characterLimit < Constants.INSPECTION_MIN_CHARS){
			characterLimit = Constants.INSPECTION_MIN_CHARS;
		}else if(characterLimit > Constants.INSPECTION_MAX_CHARS){
			characterLimit = Constants.INSPECTION_MAX_CHARS;
		}
		
		return characterLimit;
	}

	@Override
	public void onDialogResult(String tag, Bundle resultBundle) {

		// Only the signature dialog is handled; its "signame" value is sent with the inspection
		// before the screen closes.
		if (tag.equals("dialogSignature")) {
			String signatureUrl = resultBundle.getString("signame");
			sendInspectionData(signatureUrl);
			finishSuccess();
		}
	}

	/**
	 * getView inflates its own row layout and only reads each InspectionItemView's item state.
	 */
	private class InspectionArrayAdapter extends ArrayAdapter<InspectionItemView> {

		InspectionArrayAdapter(Context context, int resource) {
			super(context, resource);
		}

		/**
		 * One view type per position means a recycled row view is only reused at the same
		 * position, so listeners and visibility set below never carry over to another item.
		 */
		@Override
		public int getViewTypeCount() {
			return getCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_inspection, parent, false);
			}

			InspectionItemView inspectionItemView = getItem(position);
			if (inspectionItemView == null)
				return convertView;

			RadioButton positiveRadioButton = convertView.findViewById(R.id.radio_positive);
			RadioButton negativeRadioButton = convertView.findViewById(R.id.radio_negative);
			TextView textView = convertView.findViewById(R.id.text_inspection_item);
			Button inspectionButton = convertView.findViewById(R.id.button_inspection);
			Button reasonButton = convertView.findViewById(R.id.button_reason);
			InspectionItem item = inspectionItemView.getInspectionItem();

			textView.setText(item.getDescription());
			inspectionButton.setVisibility(View.VISIBLE);

			// "S" and "B" rows use the radio buttons; a negative answer on "S" also opens the
			// reason dialog, while "B" only records the result.
			if (item.getType().equals("S") || item.getType().equals("B")) {
				inspectionButton.setVisibility(View.GONE);

				positiveRadioButton.setOnClickListener(v -> item.setResult(InspectionResult.TRUE));

				if(item.getType().equals("B")){
					negativeRadioButton.setOnClickListener(v -> item.setResult(InspectionResult.FALSE));
				}else {
					negativeRadioButton.setOnClickListener(v -> {
						item.setResult(InspectionResult.FALSE);
						inspectionItemView.showInputDialog(InspectionActivity.this.getSupportFragmentManager(), "Reason");
					});
				}
			} else if (item.getType().equals("General Remarks")) {
				// The remarks row hides the radio buttons and text and shows a single button that
				// opens the remarks dialog.
				positiveRadioButton.setVisibility(View.GONE);
				negativeRadioButton.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				inspectionButton.setText(item.getDescription());
				inspectionButton.setVisibility(View.VISIBLE);
				inspectionButton.setOnClickListener(v -> inspectionItemView.showInputDialog(InspectionActivity.this.getSupportFragmentManager(), "General Remarks"));
			}

			// In read-only mode, a failed item that needed a reason offers a button to view that
			// reason.
			if(isReadOnly && item.getResult() == InspectionResult.FALSE && item.isReasonRequired()){
				reasonButton.setVisibility(View.VISIBLE);
				reasonButton.setOnClickListener(v -> inspectionItemView.showInputDialog(InspectionActivity.this.getSupportFragmentManager(), "Reason"));
			}else{
				reasonButton.setVisibility(View.GONE);
			}

			// Checked state is set from the stored result on every draw, so a redrawn row shows
			// the item's current result.
			if (item.getResult() == InspectionResult.TRUE) {
				negativeRadioButton.setChecked(false);
				positiveRadioButton.setChecked(true);
			} else if (item.getResult() == InspectionResult.FALSE) {
				positiveRadioButton.setChecked(false);
				negativeRadioButton.setChecked(true);
			} else {
				positiveRadioButton.setChecked(false);
				negativeRadioButton.setChecked(false);
			}

			// Read-only rows show the result but ignore taps.
			positiveRadioButton.setClickable(!isReadOnly);
			negativeRadioButton.setClickable(!isReadOnly);

			if (inspectionItemView.isError()) {
				textView.setTypeface(null, Typeface.BOLD_ITALIC);
				textView.setTextColor(Color.RED);
			} else {
				textView.setTypeface(null, Typeface.NORMAL);
				textView.setTextColor(Color.WHITE);
			}

			return convertView;
		}
	}
}
