/*
 * Records a disposal for a route stop and sends it as a network packet. The stop comes from the
 * "xref" argument or from the "lastXrefRoute" preference, and the facility, material and
 * work-order spinners are filled from the database. When the "disposal_arrivals" preference is on,
 * the action button takes two presses: the first stamps the arrival time and reveals the detail
 * fields, and the second validates and submits. Otherwise isLeaving starts true and a single press
 * submits. The chosen material decides whether the quantity is typed or built in a
 * MaterialBreakdownDialogFragment, whose result returns through onDialogResult and takes
 * precedence over the typed value.
 */
package com.belretix.mobile.features.dialog;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.Material;
import com.belretix.mobile.data.MaterialBreakdown;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.AlphaNumericFilter;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.KeyedDataAdapter;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.XREF;

import java.util.ArrayList;

import org.joda.time.DateTime;

import timber.log.Timber;

public class DisposalDialogFragment extends BaseDialogFragment implements
		AdapterView.OnItemSelectedListener, View.OnClickListener, BaseDialogFragment.DialogListener {
	
	private static final String LOG_TAG = DisposalDialogFragment.class.getSimpleName();

	private final MobilePakDb dbHelper = MobilePakDb.getInstance();

	/**
	 * True once the action button submits instead of marking arrival; it is set in populateFields
	 * when arrivals are off, or by the first press when they are on.
	 */
	private boolean isLeaving;
	private boolean isTicketRequired;
	private boolean isWeightRequired;
	/**
	 * True when at least one arrived route stop was loaded into the work-order spinner; it gates
	 * that spinner's visibility, its validation and getWorkOrderSelection.
	 */
	private boolean isWorkOrder;
	private boolean isUsingArrivals;
	private boolean checkForWorkOrders;
	/**
	 * Stays null until the arrival press, so a packet sent with arrivals off carries a null
	 * arrival time; a non-null value makes cancel ask for confirmation.
	 */
	private DateTime arrivalTime = null;
	/**
	 * Null until the breakdown dialog returns a result; after that getQuantity returns it instead
	 * of the edit text.
	 */
	private String quantity = null;
	private ArrayList<MaterialBreakdown> materialBreakdowns = new ArrayList<MaterialBreakdown>();

	private EditText quantityEdit;
	private EditText ticketEdit;
	private Spinner facilitySpinner;
	private Spinner workOrderSpinner;
	private TextView workOrderText;
	private Spinner materialSpinner;
	private TextView materialText;
	private TextView ticketText;
	private TextView quantityText;
	private Button quantityButton;
	private Button actionButton;

	/**
	 * Can stay null when the database lookup finds no stop, which is why onItemSelected checks it
	 * before use.
	 */
	private RouteStop routeStop;

	public static DisposalDialogFragment newInstance() {
		return new DisposalDialogFragment();
	}

	/**
	 * The "xref" key written here is the one onViewCreated reads to resolve the route stop.
	 */
	public static DisposalDialogFragment newInstance(String xref) {
		DisposalDialogFragment dialog = new DisposalDialogFragment();

		Bundle args = new Bundle();
		args.putString("xref", xref);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_disposal, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setTitle(getString(R.string.titleDisposal));
		setCancellableOnTouchOutside(false);

		// An explicit argument wins over the saved last route xref. With neither, the dialog shows
		// a toast and dismisses before any view is bound, so the return is needed to keep the
		// setup below from running.
		Bundle args = getArguments();
		if (args != null) {
			XREF xref = new XREF(args.getString("xref"));
			routeStop = dbHelper.getRouteStop(requireContext().getContentResolver(), xref);
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			String lastXref = prefs.getString("lastXrefRoute", "");
			if (lastXref == null || lastXref.equals("")) {
				Toast toast = MobilePakToast.makeText(getContext(), "No route stop available to begin Disposal!");
				toast.show();
				dismiss();
				return;
			} else {
				XREF xref = new XREF(lastXref);
				routeStop = dbHelper.getRouteStop(requireContext().getContentResolver(), xref);
			}
		}

		quantityEdit = view.findViewById(R.id.edit_quantity);
		ticketEdit = view.findViewById(R.id.edit_ticket);
		facilitySpinner = view.findViewById(R.id.spinner_facility);
		workOrderSpinner = view.findViewById(R.id.spinner_workorder);
		workOrderText = view.findViewById(R.id.text_workorder);
		materialSpinner = view.findViewById(R.id.spinner_material);
		materialText = view.findViewById(R.id.text_material);
		ticketText = view.findViewById(R.id.text_ticket);
		quantityText = view.findViewById(R.id.text_quantity);
		quantityButton = view.findViewById(R.id.button_quantity);
		actionButton = view.findViewById(R.id.button_action);

		// The ticket is limited to 10 characters and passed through AlphaNumericFilter;
		// populateFields later picks a text or number keyboard for it.
		int maxLength = 10;
		InputFilter[] FilterArray = new InputFilter[2];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		FilterArray[1] = new AlphaNumericFilter();
		ticketEdit.setFilters(FilterArray);

		workOrderSpinner.setOnItemSelectedListener(this);
		materialSpinner.setOnItemSelectedListener(this);
		quantityButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);

		// populateFields must run first because it sets isUsingArrivals and isWorkOrder, which
		// showDetails reads; with arrivals on, the details start hidden until the arrival press.
		populateFields();
		showDetails(!isUsingArrivals);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_action) {
			if (isLeaving) {
				if (isValid()) {
					ContentResolver resolver = requireContext().getContentResolver();
					// The selected work order's data value names a route stop whose xref goes into
					// the packet; with no work-order spinner the string is empty and xref stays
					// null.
					String itemString = getWorkOrderSelection();
					XREF xref = null;
					if (!TextUtils.isEmpty(itemString)) {
						RouteStop routeStop = dbHelper.getRouteStopByWorkorder(resolver, itemString);
						xref = routeStop.getXREF();
					}
					// The packet takes the facility and material keys, the quantity from the
					// breakdown or the edit text, the ticket text, the work order, the arrival
					// time and the breakdown list.
					MobilePakTools.submitNetworkRequest(resolver, dbHelper, PacketBuilder.createDisposal(requireContext(), dbHelper.getSession(requireContext()),
							getSpinnerSelection(R.id.spinner_facility), getSpinnerSelection(R.id.spinner_material), getQuantity(), ticketEdit.getText().toString(), itemString,
							arrivalTime, xref, materialBreakdowns));
					dismiss();
				}
			} else if (isFacilityValid()) {
				isLeaving = true;
				arrivalTime = new DateTime();
				actionButton.setText(R.string.btnLeave);
				showDetails(true);
			}
		} else if (id == R.id.button_quantity) {
			FragmentManager manager = requireActivity().getSupportFragmentManager();
			// Looking the dialog up by tag first keeps a second tap from stacking another
			// breakdown dialog on one still showing.
			Fragment dialog = manager.findFragmentByTag("dialogMaterialBreakdown");
			if (dialog == null) {
				// The current quantity and breakdowns are handed over, so reopening the dialog
				// starts from the previous entries.
				dialog = MaterialBreakdownDialogFragment.newInstance( dbHelper.getSession(requireContext()).getCompany(), quantity, materialBreakdowns);
				((MaterialBreakdownDialogFragment) dialog).setDialogListener(this);
				((MaterialBreakdownDialogFragment) dialog).show(manager, "dialogMaterialBreakdown");
			}
		} else if (id == R.id.button_cancel) {
			// After an arrival has been stamped, dismissing sends nothing and drops the recorded
			// arrival, so the user must confirm; before arrival, cancel closes at once.
			if (isUsingArrivals && arrivalTime != null) {
				new AlertDialogFragment.AlertBuilder(getChildFragmentManager())
						.setTitle(getString(R.string.titleConfirm))
						.setMessage(getString(R.string.confirm_leave_disposal))
						.setPositiveButton(getString(R.string.yes), dialog -> dismiss())
						.setNegativeButton(getString(R.string.no), null)
						.build().show();
			} else {
				dismiss();
			}
		}
	}

	@Override
	public void onDialogResult(String dialogCode, Bundle data) {
		// The breakdown total is written into the button text so that isValid, which reads the
		// button when it is visible, sees a non-empty weight.
		if (dialogCode.equals("dialogMaterialBreakdown")) {
			quantity = data.getString("materialBreakdownQuantity");
			materialBreakdowns = data.getParcelableArrayList("materialBreakdown");
			quantityButton.setText(quantity);
		}	
	}	

	/**
	 * Runs for user picks and also for selections the code sets itself, such as those from
	 * setupSpinner and setMaterialSpinnerSelection.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long row_id) {
		ContentResolver resolver = requireContext().getContentResolver();
		SessionData sessionData = dbHelper.getSession(requireContext());

		int id = parent.getId();
		if (id == R.id.spinner_material) {
			KeyedData data = (KeyedData) materialSpinner.getSelectedItem();
			String primaryMaterial = data.getKey();
			// The SELECTION and NO_DATA placeholders leave the quantity widgets as they are.
			if (!data.equals(KeyedData.SELECTION) && !data.equals(KeyedData.NO_DATA)) {
				// The breakdown button replaces the edit text when the stop is LEED-flagged and
				// the material is PRIMARY, or whenever the material's allocation type is LEED;
				// otherwise the typed quantity is used.
				Material material = dbHelper.getMaterial(resolver, sessionData.getCompany(), primaryMaterial);
				if ((routeStop != null && routeStop.isLeedFlagged() && material.getMaterialType() == com.belretix.values.Material.MaterialType.PRIMARY)
						|| material.getAllocationType() == com.belretix.values.Material.AllocationType.LEED) {
					materialText.setText(getString(R.string.primaryMaterial));
					quantityEdit.setVisibility(View.INVISIBLE);
					quantityButton.setVisibility(View.VISIBLE);
				} else {
					materialText.setText(getString(R.string.material));
					quantityEdit.setVisibility(View.VISIBLE);
					quantityButton.setVisibility(View.INVISIBLE);
				}
			}
		} else if (id == R.id.spinner_workorder) {
			// A work-order entry with a non-empty key preselects the stop's primary material. A
			// LEED-flagged stop with no primary material, or whose primary material is
			// LEED-allocated, forces the breakdown button and removes the edit text with GONE.
			if (!TextUtils.isEmpty(((KeyedData) workOrderSpinner.getSelectedItem()).getKey())) {
				if (routeStop == null) {
					return;
				}
				Material material = null;
				if (routeStop.hasPrimaryMaterial())
					material = dbHelper.getMaterial(resolver, routeStop.getCompany(), routeStop.getPrimaryMaterial());
				if (routeStop.isLeedFlagged() && (material == null || material.getAllocationType() == com.belretix.values.Material.AllocationType.LEED)) {
					materialText.setText(getString(R.string.primaryMaterial));
					setMaterialSpinnerSelection(routeStop.getPrimaryMaterial());
					materialSpinner.setVisibility(View.VISIBLE);
					quantityEdit.setVisibility(View.GONE);
					quantityButton.setVisibility(View.VISIBLE);
				} else if (material != null) {
					// Changing the material selection here may fire the material branch above,
					// which then sets the quantity widgets for that material.
					setMaterialSpinnerSelection(routeStop.getPrimaryMaterial());
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	private void populateFields() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Ticket and weight default to required; work orders are looked up only when the start or
		// arrive button preference is on.
		isUsingArrivals = prefs.getBoolean("disposal_arrivals", false);
		isTicketRequired = prefs.getBoolean("disposal_ticket_required", true);
		isWeightRequired = prefs.getBoolean("disposal_weight_required", true);
		checkForWorkOrders = prefs.getBoolean("use_start_button", false) || prefs.getBoolean("use_arrive_button", false);

		if (isUsingArrivals) {
			actionButton.setText(R.string.btnArrive);
		} else {
			actionButton.setText(R.string.dispose);
			// Without arrivals there is no arrival step, so the very first press submits.
			isLeaving = true;
		}
		boolean ticketAlphaNumeric = prefs.getBoolean("disposal_ticket_alphanumeric", false);
		if (ticketAlphaNumeric) {
			ticketEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			ticketEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		setupSpinner(R.id.spinner_facility);
		setupSpinner(R.id.spinner_material);
		// The work-order spinner is set up here, and this is what sets isWorkOrder for showDetails
		// and validation.
		setupSpinner(R.id.spinner_workorder);
	}

	/**
	 * Each list gets the SELECTION placeholder appended last, and the selection is moved only when
	 * the list holds more than one entry. Work orders get the placeholder only when there are two
	 * or more stops: one arrived stop sets isWorkOrder and is the sole, already selected entry,
	 * while three stops give four entries.
	 */
	private void setupSpinner(int id) {
		Spinner spinner;
		ArrayList<KeyedData> data = new ArrayList<KeyedData>();

		ContentResolver resolver = requireContext().getContentResolver();
		SessionData sessionData = dbHelper.getSession(requireContext());

		if (id == R.id.spinner_facility) {
			spinner = facilitySpinner;
			data = dbHelper.getFacilityKeyedData(resolver, sessionData.getCompany());
			if (data.size() > 0)
				data.add(KeyedData.SELECTION);
		} else if (id == R.id.spinner_material) {
			spinner = materialSpinner;
			data = dbHelper.getPrimaryMaterialKeyedData(resolver, sessionData.getCompany());
			if (data.size() > 0)
				data.add(KeyedData.SELECTION);
		} else if (id == R.id.spinner_workorder) {
			spinner = workOrderSpinner;
			if (checkForWorkOrders) {
				data = dbHelper.getArrivedRouteStopKeyedData(resolver);
				isWorkOrder = data.size() >= 1;
				if (data.size() > 1)
					data.add(KeyedData.SELECTION);
			}
		} else {
			return;
		}

		KeyedDataAdapter adapter;
		if (data.size() > 0) {
			adapter = new KeyedDataAdapter(requireContext(), R.layout.item_spinner_dialog, data);
			spinner.setAdapter(adapter);
		} else {
			// An empty list, including the work-order list when checkForWorkOrders is off, gets a
			// NO_DATA entry so the spinner always has a selected item to read.
			data.add(KeyedData.NO_DATA);
			adapter = new KeyedDataAdapter(requireContext(), R.layout.item_spinner_dialog, data);
			spinner.setAdapter(adapter);
		}
		adapter.setDropDownViewResource(R.layout.item_spinner_dialog);
		if (data.size() > 1) {
			spinner.setSelection(adapter.getCount());
		}
	}

	/**
	 * Everything is hidden first and then shown, so calling this twice gives the same result. The
	 * quantity button is never shown here; only the material and work-order handlers reveal it.
	 */
	private void showDetails(boolean isVisible) {
		facilitySpinner.setEnabled(true);
		quantityText.setVisibility(View.GONE);
		quantityEdit.setVisibility(View.GONE);
		quantityButton.setVisibility(View.GONE);
		materialText.setVisibility(View.GONE);
		materialSpinner.setVisibility(View.GONE);
		ticketText.setVisibility(View.GONE);
		ticketEdit.setVisibility(View.GONE);
		workOrderText.setVisibility(View.GONE);
		workOrderSpinner.setVisibility(View.GONE);

		if (isVisible) {
			if (isUsingArrivals) {
				facilitySpinner.setEnabled(false);
			}
			quantityText.setVisibility(View.VISIBLE);
			quantityEdit.setVisibility(View.VISIBLE);
			materialText.setVisibility(View.VISIBLE);
			materialSpinner.setVisibility(View.VISIBLE);
			ticketText.setVisibility(View.VISIBLE);
			ticketEdit.setVisibility(View.VISIBLE);

			if (isWorkOrder) {
				workOrderText.setVisibility(View.VISIBLE);
				workOrderSpinner.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A breakdown result, once present, overrides whatever was typed.
	 */
	private String getQuantity() {
		if (quantity == null)
			return quantityEdit.getText().toString();
		return quantity;
	}

	/**
	 * Reads through requireView, so it works only while the fragment's view exists.
	 */
	private String getSpinnerSelection(int id) {
		Spinner spinner = requireView().findViewById(id);
		KeyedData data = (KeyedData) spinner.getSelectedItem();
		return data.getKey();
	}

	/**
	 * Returns the entry's data, not its key, and "" when there is no work-order spinner; onClick
	 * treats "" as no work order.
	 */
	private String getWorkOrderSelection() {
		if (isWorkOrder) {
			return ((KeyedData) workOrderSpinner.getSelectedItem()).getData();
		} else {
			return "";
		}
	}

	/**
	 * A key missing from the adapter falls back to position 0 instead of keeping the current
	 * selection.
	 */
	private void setMaterialSpinnerSelection(String material) {
		KeyedDataAdapter adapter = (KeyedDataAdapter) materialSpinner.getAdapter();
		int loc = adapter.getPositionByKey(material);
		if (loc > -1) {
			materialSpinner.setSelection(loc);
		}
		else {
			materialSpinner.setSelection(0);
		}	
	}

	/**
	 * Every check runs without stopping at the first failure, so each missing field gets its own
	 * toast. For example, an unselected facility plus an empty ticket gives two toasts and false.
	 * The weight is read from whichever quantity widget is visible, and only the exact string "0"
	 * counts as zero, so "0.0" passes.
	 */
	private boolean isValid() {
		boolean valid = true;
		if ((getSpinnerSelection(R.id.spinner_facility)).equals(KeyedData.SELECTION.getKey())) {
			MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired),
					getString(R.string.facility)), Toast.LENGTH_LONG).show();
			valid = false; 
		} 
		if (isWorkOrder) {
			if (getWorkOrderSelection().equals(KeyedData.SELECTION.getData())) {
				Timber.w(LOG_TAG, getWorkOrderSelection());
				MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired),
						getString(R.string.workorder)),	Toast.LENGTH_LONG).show();
				valid = false; 
			}
		}
		if ((getSpinnerSelection(R.id.spinner_material)).equals(KeyedData.SELECTION.getKey())) {
			MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired),
					getString(R.string.material)), Toast.LENGTH_LONG).show();
			valid = false; 
		}
		if (isWeightRequired) {
			if (quantityEdit.getVisibility() == View.VISIBLE) {
				String weight = quantityEdit.getText().toString();
				if (TextUtils.isEmpty(weight) || weight.equals("0")) {
					MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired),
							getString(R.string.weight)), Toast.LENGTH_LONG).show();
					// The red hint marks the empty field in place, in addition to the toast.
					quantityEdit.setHint(String.format(getString(R.string.enterData_required), getString(R.string.weight)));
					quantityEdit.setHintTextColor(Color.RED);
					valid = false;
				}
			} else if (quantityButton.getVisibility() == View.VISIBLE) {
				String weight = quantityButton.getText().toString();
				if (TextUtils.isEmpty(weight) || weight.equals("0")) {
					MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired),
							getString(R.string.weight)), Toast.LENGTH_LONG).show();
					valid = false;
				}
			}
		}
		if (isTicketRequired && TextUtils.isEmpty(ticketEdit.getText())) {
			MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired),
					getString(R.string.ticket)), Toast.LENGTH_LONG).show();
			ticketEdit.setHint(String.format(getString(R.string.enterData_required), getString(R.string.ticket)));
			ticketEdit.setHintTextColor(Color.RED);	
			valid = false;
		}
		return valid;
	}

	/**
	 * The arrival step needs only a facility; the remaining fields are checked by isValid at
	 * submit time.
	 */
	private boolean isFacilityValid() {
		if ((getSpinnerSelection(R.id.spinner_facility)).equals(KeyedData.SELECTION.getKey())) {
			MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired),
					getString(R.string.facility)), Toast.LENGTH_LONG).show();
			return false; 
		} 
		return true;
	}
}
