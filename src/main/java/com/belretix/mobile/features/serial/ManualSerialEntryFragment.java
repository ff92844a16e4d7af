/*
 * Shows a manual serial-entry screen inside a SerialDialogFragment, alongside the stop's current
 * serials for context. newInstance stores the XREF in the arguments. onViewCreated rebuilds the
 * XREF, loads the route stop through MobilePakDb, wraps it in a WorkOrderService and calls setup,
 * which picks the dialog title and which in/out serial rows to show. OK hands the typed text to
 * the parent's confirmSerialNumber, which validates and stores it. Cancel either closes the dialog
 * or switches to the live search screen, depending on the service type and equipment-code check.
 */
package com.belretix.mobile.features.serial;

import android.content.Context;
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
import com.belretix.values.XREF;

public class ManualSerialEntryFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onViewCreated by casting getParentFragment, so this fragment only works when hosted
     * by a SerialDialogFragment; every title change and button action goes through it.
     */
    private SerialDialogFragment parent;
    private XREF xref;

    private EditText serialEdit;
    private TextView inSerialText;
    private TextView outSerialText;
    private Button inSerialButton;
    private Button outSerialButton;

    private WorkOrderService workOrderService;

    public static ManualSerialEntryFragment newInstance(XREF xref) {
        ManualSerialEntryFragment fragment = new ManualSerialEntryFragment();

        // Supply arguments
        Bundle args = new Bundle();
        // The XREF travels in the Bundle as its string form and is rebuilt with new XREF(String)
        // when the view is created.
        args.putString("xref", xref.toString());

        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // The dialog style is applied to the context's theme before inflating, so the layout
        // resolves its attributes against it; passing true lets the style override values the
        // theme already has.
        context.getTheme().applyStyle(R.style.Theme_Dialog, true);

        return inflater.inflate(R.layout.dialog_manual_serial_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // get XREF
        Bundle args = getArguments();

        if (args != null) {
            xref = new XREF(args.getString("xref"));
        }

        // get parent
        parent = (SerialDialogFragment) getParentFragment();
        // Returning here happens before any click listener is attached, so onClick, which relies
        // on parent and workOrderService, can only run once this point has been passed.
        if (parent == null) return;

        // get route stop
        RouteStop routeStop = MobilePakDb.getInstance().getRouteStop(requireContext().getContentResolver(), xref);
        // Built from the stop as read now; both setup and the Cancel decision in onClick work from
        // this snapshot.
        workOrderService = new WorkOrderService(routeStop);

        inSerialText = view.findViewById(R.id.text_in_serial);
        outSerialText = view.findViewById(R.id.text_out_serial);
        inSerialButton = view.findViewById(R.id.button_in_serial);
        outSerialButton = view.findViewById(R.id.button_out_serial);
        serialEdit = view.findViewById(R.id.edit_serial);

        view.findViewById(R.id.button_ok).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);

        // setup must run after the lookups above because it writes to all four serial labels and
        // buttons.
        setup();
    }

    /**
     * Chooses the title and the in/out serial rows from the service type; any type other than
     * DELIVERY, EXCHANGE or UNKNOWN matches no case, so the title is left as is and every row
     * keeps its layout state.
     */
    private void setup() {
        switch (workOrderService.getWorkOrderServiceType()) {
            case DELIVERY:
                if (workOrderService.isCompleted() || !workOrderService.getSerial().isEmpty()) {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchUpdateDelivery));
                    // Prefers the in serial and falls back to the plain serial, e.g. in serial ""
                    // and serial "A1" shows "A1".
                    inSerialButton.setText(workOrderService.getInSerial().isEmpty() ? workOrderService.getSerial() : workOrderService.getInSerial());
                } else {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchDelivery));
                    inSerialText.setVisibility(View.GONE);
                    inSerialButton.setVisibility(View.GONE);
                }
                outSerialText.setVisibility(View.GONE);
                outSerialButton.setVisibility(View.GONE);
                break;

            case EXCHANGE:
                if (workOrderService.isCompleted()) {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchUpdateExchange));
                    inSerialText.setText(requireContext().getString(R.string.exchanged_with));
                    outSerialText.setText(requireContext().getString(R.string.replaced));
                    inSerialButton.setText(workOrderService.getInSerial());
                    outSerialButton.setText(workOrderService.getOutSerial());
                } else if (workOrderService.getSerial().isEmpty() && workOrderService.getOutSerial().isEmpty()) {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchMissing));
                    inSerialText.setVisibility(View.GONE);
                    inSerialButton.setVisibility(View.GONE);
                    outSerialText.setVisibility(View.GONE);
                    outSerialButton.setVisibility(View.GONE);
                } else {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchExchange));
                    // Prefers the out serial, e.g. out serial "" and serial "B2" puts "B2" on the
                    // out button.
                    String serialCode = workOrderService.getOutSerial().isEmpty() ? workOrderService.getSerial() : workOrderService.getOutSerial();
                    outSerialButton.setText(serialCode);
                    inSerialText.setVisibility(View.GONE);
                    inSerialButton.setVisibility(View.GONE);
                }
                break;

            case UNKNOWN: {
                // The three UNKNOWN branches match the three cases of the parent's confirmUnknown:
                // nothing recorded is handled as a delivery, an in or plain serial without an out
                // serial as an exchange, and a recorded out serial as an already-updated exchange.
                if (workOrderService.getInSerial().isEmpty() && workOrderService.getSerial().isEmpty()) {
                    parent.setTitle(requireContext().getString(R.string.titleSerialDelivery));
                    inSerialText.setVisibility(View.GONE);
                    inSerialButton.setVisibility(View.GONE);
                    outSerialText.setVisibility(View.GONE);
                    outSerialButton.setVisibility(View.GONE);
                } else if (workOrderService.getOutSerial().isEmpty()) {
                    parent.setTitle(requireContext().getString(R.string.titleSerialExchange));
                    inSerialText.setText(requireContext().getString(R.string.replacing));
                    inSerialButton.setText(workOrderService.getInSerial().isEmpty() ? workOrderService.getSerial() : workOrderService.getInSerial());
                    outSerialText.setVisibility(View.GONE);
                    outSerialButton.setVisibility(View.GONE);
                } else {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchUpdateExchange));
                    inSerialText.setText(requireContext().getString(R.string.exchanged_with));
                    outSerialText.setText(requireContext().getString(R.string.replaced));
                    inSerialButton.setText(workOrderService.getInSerial());
                    outSerialButton.setText(workOrderService.getOutSerial());
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            parent.confirmSerialNumber(serialEdit.getText().toString());
        } else if (v.getId() == R.id.button_cancel) {
            // UNKNOWN stops, and stops whose equipment code fails the check, are the cases in
            // which the parent opens this screen instead of live search, so Cancel closes the
            // dialog; otherwise it returns to live search.
            if (workOrderService.getWorkOrderServiceType() == WorkOrderServiceType.UNKNOWN ||
                    !workOrderService.isEquipmentCodeValid()) {
                parent.dismiss(true);
            } else {
                parent.showLiveSerialSearchFragment();
            }
        }
    }
}
