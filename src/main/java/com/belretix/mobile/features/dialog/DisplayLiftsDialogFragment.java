/*
 * Lists the lifts of one route stop, loaded from MobilePakDb by XREF, and lets the user record a
 * weight or a skip code for each one. Tapping a row button marks that row active and opens a child
 * dialog: a scale reader or a number picker for weight, or a code picker for a skip. This fragment
 * is the child dialog's listener, so onDialogResult writes the returned value to the active lift
 * and to the database, then redraws the list. OK checks that every lift has a weight or a code
 * unless the "allow_delivery_weight" preference is set. It then stores the sum of all lift weights
 * as the stop weight and reports "dialogDisplayLifts".
 */
package com.belretix.mobile.features.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStopItem;
import com.belretix.mobile.utils.Constants;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.XREF;

import java.util.ArrayList;

public class DisplayLiftsDialogFragment extends BaseDialogFragment implements View.OnClickListener, BaseDialogFragment.DialogListener {

    private static final String LOG_TAG = "DisplayLiftsDialogFragment";
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    /**
     * Holds the lifts shown in the list and the position of the row whose child dialog is open.
     */
    private LiftAdapter liftAdapter;
    private XREF xref;
    private boolean useScale;

    /**
     * The XREF travels through the arguments as its string form and is rebuilt with the
     * XREF(String) constructor, so that string must be one the constructor accepts.
     */
    public static DisplayLiftsDialogFragment newInstance(XREF xref, boolean useScale) {
        DisplayLiftsDialogFragment fragment = new DisplayLiftsDialogFragment();

        Bundle args = new Bundle();
        args.putString("xref", xref.toString());
        args.putBoolean("displayLiftsUseScale", useScale);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_display_lifts, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.titleRecordLiftWeights));
        setCancellableOnTouchOutside(false);

        Bundle args = getArguments();
        // Without arguments, xref stays null and useScale stays false, and the null xref is still
        // passed to the database query below.
        if (args != null) {
            xref = new XREF(args.getString("xref"));
            useScale = args.getBoolean("displayLiftsUseScale");
        }

        ListView liftList = view.findViewById(R.id.list_lifts);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_ok).setOnClickListener(this);

        // The lifts are read once each time the view is created, and all later edits go to both
        // the adapter items and the database.
        ArrayList<RouteStopItem> routeStopItemList = dbHelper.getRouteStopItemList(requireContext().getContentResolver(), xref);
        liftAdapter = new LiftAdapter(requireContext(), R.layout.item_lift);
        liftAdapter.addAll(routeStopItemList);
        liftList.setAdapter(liftAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_cancel) {
            dismiss(true);
        } else if (id == R.id.button_ok) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            double totalWeight = 0;
            boolean show = sp.getBoolean("allow_delivery_weight", false);
            // One lift with weight 0 and no code shows a single toast and returns before anything
            // is saved, while a weight of 0 with a skip code passes.
            if (!show) {
                for (int i = 0; i < liftAdapter.getCount(); i++) {
                    RouteStopItem item = liftAdapter.getItem(i);
                    if (item != null && item.getWeight() == 0 && item.getCode().equals("")) {
                        MobilePakToast.makeText(requireContext(), String.format(getString(R.string.dataIsRequired),
                                getString(R.string.weight)), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            // The sum takes every lift's weight, skipped ones included. Choosing a skip code does
            // not reset a weight, so lifts of 120.5 and 0 store 120.5.
            for (int i = 0; i < liftAdapter.getCount(); i++) {
                RouteStopItem item = liftAdapter.getItem(i);
                if (item != null) {
                    totalWeight += item.getWeight();
                }
            }
            dbHelper.setStopWeight(requireContext().getContentResolver(), xref, totalWeight);

            listener.onDialogResult("dialogDisplayLifts");
            dismiss();
        }
    }

    /**
     * Looks up the tag in the activity's fragment manager so that repeated taps do not stack a
     * second copy of the same child dialog.
     */
    private boolean isDialogShown(String tag) {
        return requireActivity().getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Override
    public void onDialogResult(String dialogCode, Bundle result) {
        // The active position was set by the row tap that opened the child dialog, so the result
        // belongs to that lift.
        RouteStopItem lift = liftAdapter.getItem(liftAdapter.getActive());
        if (lift == null) {
            return;
        }

        ContentResolver cr = requireContext().getContentResolver();
        switch (dialogCode) {
            case "dialogCodeSelection":
                // A skip only sets the code and leaves any recorded weight in place.
                lift.setCode(result.getString("codeSelectionReturnCode"));
                dbHelper.setLiftServiceCode(cr, xref, lift.getLiftId(), lift.getCode());
                break;
            case "dialogScaleWeight":
            case "dialogNumberPicker":
                // The scale and number-picker dialogs both return their value under this key, and
                // -1 means no value was entered, so nothing is changed.
                double weight = result.getDouble("numberPickerValueEntered");
                if (weight != -1) {
                    lift.setWeight(weight);
                    dbHelper.setLiftWeight(cr, xref, lift.getLiftId(), lift.getWeight());
                    // Recording a weight clears any skip code, so the row shows the weight again
                    // instead of the skip reason.
                    lift.setCode("");
                    dbHelper.setLiftServiceCode(cr, xref, lift.getLiftId(), "");
                }
                break;
            default:
                break;
        }

        // Redraws the rows so the new weight or skip reason appears.
        liftAdapter.notifyDataSetChanged();
    }

    /**
     * Receives taps from both row buttons. The active row has to be set before a child dialog
     * opens because onDialogResult reads it.
     */
    private void onClick(View view, int position) {
        liftAdapter.setActive(position);

        if (view.getId() == R.id.button_record_weight) {
            if (useScale) {
                // Read the weight from the scale
                if (!isDialogShown("dialogScaleWeight")) {
                    ScaleWeightDialogFragment scaleWeightDialog = ScaleWeightDialogFragment.newInstance(getString(R.string.enterWeight_readScale), false);
                    scaleWeightDialog.setDialogListener(this);
                    scaleWeightDialog.show(requireActivity().getSupportFragmentManager(), "dialogScaleWeight");
                }
            } else {
                // No scale in use, so enter the weight with the number picker
                if (!isDialogShown("dialogNumberPicker")) {
                    NumberPickerDialogFragment numberPickerDialog = NumberPickerDialogFragment.newInstance(getString(R.string.enterWeight), Constants.NUMBER_PICKER_MAXIMUM_DEFAULT, true);
                    numberPickerDialog.setDialogListener(this);
                    numberPickerDialog.show(requireActivity().getSupportFragmentManager(), "dialogNumberPicker");
                }
            }
        } else if (view.getId() == R.id.button_skip_lift) {
            if (!isDialogShown("dialogCodeSelection")) {
                // The "confirm_singlecode_skips" preference is passed through to the code picker.
                boolean confirmSingleCodeSkips = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("confirm_singlecode_skips", false);
                CodeSelectionDialogFragment codeSelectionDialog = CodeSelectionDialogFragment.newInstance("codeSelectionSkip", confirmSingleCodeSkips, false);
                codeSelectionDialog.setDialogListener(this);
                codeSelectionDialog.show(requireActivity().getSupportFragmentManager(), "dialogCodeSelection");
            }
        }
    }

    /**
     * An ArrayAdapter with a custom row view. It also tracks the active position, which starts at
     * 0.
     */
    private class LiftAdapter extends ArrayAdapter<RouteStopItem> {

        private int active;

        LiftAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and only a new one is inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_lift, parent, false);
            }

            RouteStopItem lift = getItem(position);
            if (lift == null) {
                return convertView;
            }

            // Listeners are set again on every bind because a recycled view may still hold a
            // lambda for another position.
            convertView.findViewById(R.id.button_record_weight).setOnClickListener((View v) -> DisplayLiftsDialogFragment.this.onClick(v, position));
            convertView.findViewById(R.id.button_skip_lift).setOnClickListener((View v) -> DisplayLiftsDialogFragment.this.onClick(v, position));

            final TextView serial = convertView.findViewById(R.id.text_serial);
            final TextView size = convertView.findViewById(R.id.text_size_charge);
            final TextView capacity = convertView.findViewById(R.id.text_lift_weight);

            // Shows the lift id when the serial number is blank or only whitespace.
            if (lift.getSerialNumber().trim().isEmpty()) {
                serial.setText("Lift #" + lift.getLiftId());
            } else {
                serial.setText("SN#: " + lift.getSerialNumber().trim());
            }
            size.setText(lift.getCharge() + " - " + lift.getSize());

            // An empty code shows the weight, and any other code shows the skip reason with its
            // description looked up in the database.
            if (lift.getCode().isEmpty()) {
                capacity.setText(String.format(requireContext().getString(R.string.weightReadout), lift.getWeight()));

            } else {
                capacity.setText(String.format(requireContext().getString(R.string.skippedReason), dbHelper.getServiceCodeDescription(requireContext().getContentResolver(), lift.getCode())));
            }

            return convertView;
        }

        int getActive() {
            return active;
        }

        void setActive(int position) {
            this.active = position;
        }

    }
}
