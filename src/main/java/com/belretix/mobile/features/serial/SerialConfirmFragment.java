/*
 * Lets the user confirm or edit a prefilled serial for delivery, removal and empty-and-return
 * stops inside a SerialDialogFragment. newInstance stores the XREF and a live-search flag in the
 * arguments. onViewCreated reads them back, loads the route stop, sets the title and prompt for
 * the stop's service type and prefills the edit field. The flag decides whether a Search button is
 * visible. OK passes the possibly edited text to the parent's confirmSerialNumber, Search switches
 * to live search and Cancel closes the dialog.
 */
package com.belretix.mobile.features.serial;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.values.XREF;

public class SerialConfirmFragment extends Fragment implements View.OnClickListener {
    private SerialDialogFragment parent;
    private XREF xref;
    private boolean allowLiveSearch;
    private EditText serialEdit;

    public static SerialConfirmFragment newInstance(XREF xref, boolean allowLiveSearch) {
        SerialConfirmFragment fragment = new SerialConfirmFragment();

        // Supply arguments
        Bundle args = new Bundle();
        args.putString("xref", xref.toString());
        // The parent passes true only for delivery confirmations, which is the only case where the
        // Search button shows.
        args.putBoolean("serialAllowLiveSearch", allowLiveSearch);

        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // Uses the smaller dialog style, unlike the manual entry screen, before inflating the
        // layout.
        context.getTheme().applyStyle(R.style.Theme_Dialog_Small, true);

        return inflater.inflate(R.layout.dialog_serial_confirm_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // get XREF and type
        Bundle args = getArguments();

        if (args != null) {
            xref = new XREF(args.getString("xref"));
            allowLiveSearch = args.getBoolean("serialAllowLiveSearch");
        }

        // get parent
        parent = (SerialDialogFragment) getParentFragment();
        // Returning here skips attaching the button listeners, so onClick never runs without a
        // parent.
        if (parent == null) return;

        // get route stop
        RouteStop routeStop = MobilePakDb.getInstance().getRouteStop(requireContext().getContentResolver(), xref);
        WorkOrderService workOrderService = new WorkOrderService(routeStop);

        TextView serialView = view.findViewById(R.id.text_serial);
        String serialText;

        switch (workOrderService.getWorkOrderServiceType()) {
            case DELIVERY:
                parent.setTitle(requireContext().getString(R.string.titleLiveSerialDeliveryConfirm));
                serialView.setText(requireContext().getString(R.string.serial_delivery_confirm));
                // Prefills with the in serial when there is one, else the plain serial, e.g. in
                // serial "" and serial "B7" gives "B7".
                serialText = !routeStop.getInSerial().isEmpty() ? routeStop.getInSerial() : routeStop.getSerial();
                break;
            case REMOVAL:
                parent.setTitle(requireContext().getString(R.string.titleLiveSerialRemovalConfirm));
                serialView.setText(requireContext().getString(R.string.serial_removal_confirm));
                // Removal prefers the out serial over the plain serial.
                serialText = !routeStop.getOutSerial().isEmpty() ? routeStop.getOutSerial() : routeStop.getSerial();
                break;
            case EMPTY_AND_RETURN:
                parent.setTitle(requireContext().getString(R.string.titleLiveSerialEmptyReturnConfirm));
                serialView.setText(requireContext().getString(R.string.serial_empty_return_confirm));
                serialText = !routeStop.getInSerial().isEmpty() ? routeStop.getInSerial() : routeStop.getSerial();
                break;
            // Any other service type closes the parent dialog; serialText is set to "" so the rest
            // of the method still completes on the closing dialog.
            default:
                parent.dismiss(true);
                serialText = "";
                break;
        }

        serialEdit = view.findViewById(R.id.edit_serial);
        serialEdit.setText(serialText);

        // GONE removes the Search button from the layout, so the listener attached to it two lines
        // below can only be triggered when live search is allowed.
        view.findViewById(R.id.button_search).setVisibility(allowLiveSearch ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.button_ok).setOnClickListener(this);
        view.findViewById(R.id.button_search).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            // The edited text goes to the parent unchanged; empty input and the other checks are
            // applied in the parent's confirmSerialNumber.
            parent.confirmSerialNumber(serialEdit.getText().toString());
        } else if (v.getId() == R.id.button_search) {
            parent.showLiveSerialSearchFragment();
        } else if (v.getId() == R.id.button_cancel) {
            parent.dismiss(true);
        }
    }
}
