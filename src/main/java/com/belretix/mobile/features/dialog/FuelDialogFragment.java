/*
 * Shows a dialog listing fuel entries loaded from the database, lets the user add new entries and
 * edit the editable ones, and submits the editable entries when the dialog is confirmed.
 * onViewCreated loads the fuels into FuelArrayAdapter. Add and edit both open a number picker
 * whose callback rounds the chosen value and updates the adapter. OK goes through the overridden
 * dismiss, which builds, submits and records a fuel request for each editable entry. Cancel
 * bypasses that.
 */
package com.belretix.mobile.features.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belretix.mobile.R;
import com.belretix.mobile.data.Fuel;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.mobile.request.MobilePakRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class FuelDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private FuelArrayAdapter adapter;

    /**
     * Shared database helper, used here for loading fuels, looking up the session and recording
     * submitted fuels.
     */
    private MobilePakDb dbHelper = MobilePakDb.getInstance();

    public static FuelDialogFragment newInstance() {

        FuelDialogFragment fragment = new FuelDialogFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fuel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        setTitle(R.string.titleFuel);
        setCancellableOnTouchOutside(false);

        // The adapter is built on this list, so entries added or edited later change the same
        // objects that dismiss walks.
        ArrayList<Fuel> fuels = dbHelper.getFuels(requireActivity().getContentResolver());

        //creates a new array adapter to show the data in a list
        adapter = new FuelArrayAdapter(requireContext(), R.layout.item_fuel, fuels);

        // With this set, each adapter.add in addFuel refreshes the list view without an explicit
        // notifyDataSetChanged call.
        adapter.setNotifyOnChange(true);

        Button add = view.findViewById(R.id.button_add);
        ListView list_fuels = view.findViewById(R.id.list_fuels);

        add.setOnClickListener(this);
        view.findViewById(R.id.button_ok).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);

        //subscribe the array adapter to the list
        list_fuels.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // OK calls this class's dismiss so that editable entries are sent. Cancel calls
        // super.dismiss directly, so entries added or changed in this session are dropped unsent.
        if (id == R.id.button_add) {
            addFuel();
        } else if (id == R.id.button_ok) {
            dismiss();
        } else if (id == R.id.button_cancel) {
            super.dismiss();
        }

    }

    @Override
    public void dismiss() {
        // Every editable entry causes one request. For example, with three entries where the
        // second and third are editable, two requests are submitted and two fuel rows are stored,
        // each with its own packet number. Null items are skipped.
        for (int i = 0 ; i < adapter.getCount(); i++) {
            Fuel fuel = adapter.getItem(i);
            if (fuel != null) {
                if (fuel.isEditable()) {
                    sendFuel(fuel.getAmount());
                }
            }
        }

        super.dismiss();
    }

    /**
     * The request is built from the current session and the quantity. It is submitted first
     * because its packet number is needed to store the local fuel record that refers to it.
     */
    private void sendFuel(double quantity) {
        final MobilePakRequest packetObject =
                PacketBuilder.createFuel(
                        requireContext(),
                        dbHelper.getSession(requireContext()),
                        quantity);

        int packetNo = MobilePakTools.submitNetworkRequest(requireActivity().getContentResolver(), dbHelper, packetObject);

        dbHelper.addFuel(requireActivity().getContentResolver(), quantity, packetNo);
    }

    private void addFuel() {

        // The picker accepts quantities from 0.01 to 999.9.
        NumberPickerDialogFragment dialogFragment = NumberPickerDialogFragment.newInstance(
                getString(R.string.enterQuantity),
                0.01,
                999.9,
                true);

        dialogFragment.setDialogListener((callerTag, data) -> {

            // The callback acts only when the tag matches the one passed to show below, and only
            // when data is present. Otherwise nothing is added.
            if (data != null && callerTag.equals("dialogNumberPicker")) {
                double quantity = getRoundedFuel(data.getDouble("numberPickerValueEntered"));

                // New entries are marked editable, which gives them an edit button and makes
                // dismiss send them.
                Fuel fuel = new Fuel(quantity, true);

                adapter.add(fuel);
            }
        });

        dialogFragment.show(requireActivity().getSupportFragmentManager(), "dialogNumberPicker");

    }

    /**
     * Keeps at most two decimals, using Locale.ROOT so the separator is always '.', which
     * Double.parseDouble needs. For example, 3.14159 formats as "3.14" and parses to 3.14, and 5.0
     * formats as "5" and parses back to 5.0.
     */
    public double getRoundedFuel(double quantity) {
        DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return  Double.parseDouble(df.format(quantity));
    }

    private class FuelArrayAdapter extends ArrayAdapter<Fuel> {

        FuelArrayAdapter(Context context, int layout, ArrayList<Fuel> objects) {
            super(context, layout, objects);
        }

        /**
         * Opens the picker pre-filled with the current quantity. The callback changes the Fuel at
         * the captured index in place, then redraws the list.
         */
        private void editFuel(int index, double quantity) {

            NumberPickerDialogFragment dialogFragment = NumberPickerDialogFragment.newInstance(
                    FuelDialogFragment.this.getString(R.string.enterQuantity),
                    quantity,
                    0.01,
                    999.9,
                    true);

            dialogFragment.setDialogListener((callerTag, data) -> {

                if (data != null && callerTag.equals("dialogNumberPicker")) {
                    double newQuantity = getRoundedFuel(data.getDouble("numberPickerValueEntered"));

                    Fuel fuel = adapter.getItem(index);

                    if (fuel != null) {
                        fuel.setAmount(newQuantity);
                    }

                    notifyDataSetChanged();
                }

            });

            dialogFragment.show(requireActivity().getSupportFragmentManager(), "dialogNumberPicker");

        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // Recycled row views are reused. The edit listener is set again on every call so a
            // reused view never keeps the previous row's handler.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_fuel, parent, false);
            }

            Fuel fuel = getItem(position);

            if (fuel == null) {
                return convertView;
            }

            TextView quantity = convertView.findViewById(R.id.text_amount);
            TextView description = convertView.findViewById(R.id.text_fuel);
            Button edit = convertView.findViewById(R.id.button_edit);

            quantity.setText(String.valueOf(fuel.getAmount()));
            // Rows are labelled from 1, so position 0 shows as "Fuel #1".
            description.setText(("Fuel #" + (position + 1)));

            edit.setVisibility(fuel.isEditable() ? View.VISIBLE : View.GONE);
            edit.setOnClickListener(v -> editFuel(position, fuel.getAmount()));

            return convertView;

        }
    }
}
