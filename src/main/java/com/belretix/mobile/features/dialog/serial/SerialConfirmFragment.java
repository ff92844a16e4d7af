/*
 * Asks the user to confirm the serial on record for a delivery, removal or empty-and-return stop
 * inside a parent SerialDialogFragment. The stop is looked up from the xref argument, and its type
 * picks the title, the prompt and the prefilled serial. An optional search button leads to the
 * parent's live search. OK hands the edited text to confirmSerialNumber, apply copies the parent's
 * active serial, and cancel dismisses.
 */
package com.belretix.mobile.features.dialog.serial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.features.dialog.SerialDialogFragment;
import com.belretix.mobile.features.serial.WorkOrderService;
import com.belretix.values.XREF;

public class SerialConfirmFragment extends Fragment implements View.OnClickListener {
    private XREF xref;
    /**
     * Controls whether the search button is shown; it is read from the arguments in onViewCreated.
     */
    private boolean allowLiveSearch;
    private SerialDialogFragment parent;
    private EditText serialEdit;

    public SerialConfirmFragment() {
    }

    /**
     * Both values are stored in the arguments so they survive recreation; onViewCreated reads them
     * back under the same keys.
     */
    public static SerialConfirmFragment newInstance(XREF xref, boolean allowLiveSearch) {
        final SerialConfirmFragment fragment = new SerialConfirmFragment();

        final Bundle arguments = new Bundle();
        arguments.putString("xref", xref.toString());
        arguments.putBoolean("serialAllowLiveSearch", allowLiveSearch);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_serial_confirm_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            xref = new XREF(arguments.getString("xref"));
            // Bundle.getBoolean yields false for a missing key, so the search button is hidden by
            // default.
            allowLiveSearch = arguments.getBoolean("serialAllowLiveSearch");
        }
        parent = (SerialDialogFragment) getParentFragment();
        if (parent == null) {
            return;
        }

        final RouteStop routeStop = MobilePakDb.getInstance().getRouteStop(requireContext().getContentResolver(), xref);
        final WorkOrderService workOrderService = new WorkOrderService(routeStop);

        final String serial;
        final TextView serialText = view.findViewById(R.id.text_serial);
        final Button applyButton = view.findViewById(R.id.button_apply);
        applyButton.setOnClickListener(this);

        // Apply is hidden when the parent has no active serial; the removal and empty-and-return
        // cases below hide it in any event, so it can appear only for deliveries.
        if(parent.getActiveSerialNumber().isEmpty()) {
            applyButton.setVisibility(View.GONE);
        }

        switch (workOrderService.getWorkOrderServiceType()) {
            case DELIVERY:
                parent.setTitle(requireContext().getString(R.string.titleLiveSerialDeliveryConfirm));
                serialText.setText(requireContext().getString(R.string.serial_delivery_confirm));
                // Prefills the in serial, or the general serial if the in serial is empty; for
                // example in "C3" and serial "A1" gives C3.
                serial = routeStop.getInSerial().isEmpty() ? routeStop.getSerial() : routeStop.getInSerial();
                break;
            case REMOVAL:
                parent.setTitle(requireContext().getString(R.string.titleLiveSerialRemovalConfirm));
                serialText.setText(requireContext().getString(R.string.serial_removal_confirm));
                // A removal prefills the out serial instead, again falling back to the general
                // serial.
                serial = routeStop.getOutSerial().isEmpty() ? routeStop.getSerial() : routeStop.getOutSerial();
                applyButton.setVisibility(View.GONE);
                break;
            case EMPTY_AND_RETURN:
                parent.setTitle(requireContext().getString(R.string.titleLiveSerialEmptyReturnConfirm));
                serialText.setText(requireContext().getString(R.string.serial_empty_return_confirm));
                serial = routeStop.getInSerial().isEmpty() ? routeStop.getSerial() : routeStop.getInSerial();
                applyButton.setVisibility(View.GONE);
                break;
            // Any other type asks the parent to dismiss, but the view below is still bound with an
            // empty prefill.
            default:
                parent.dismiss(true);
                serial = "";
                break;
        }

        serialEdit = view.findViewById(R.id.edit_serial);
        serialEdit.setText(serial);

        View searchButton = view.findViewById(R.id.button_search);
        // The search button is visible only when the allowLiveSearch argument was true.
        searchButton.setVisibility(this.allowLiveSearch ? View.VISIBLE : View.GONE);

        View okButton = view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);

        searchButton.setOnClickListener(this);
        View cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            parent.confirmSerialNumber(serialEdit.getText().toString());
        } else if (v.getId() == R.id.button_search) {
            parent.showLiveSerialSearchFragment();
        } else if (v.getId() == R.id.button_cancel) {
            parent.dismiss(true);
        } else if (v.getId() == R.id.button_apply) {
            // Apply replaces the prefilled or typed serial with the parent's active one.
            serialEdit.setText(parent.getActiveSerialNumber());
        }
    }
}
