/*
 * Lets the user type a serial number by hand inside a parent SerialDialogFragment. onViewCreated
 * rebuilds the route stop from the xref argument and wraps it in a WorkOrderService. setup then
 * uses the service type and completion state to pick the dialog title and to show or hide the
 * in-serial and out-serial rows. Each click is passed to the parent: OK confirms the typed text,
 * cancel either dismisses or returns to live search, the out-serial button opens the change view,
 * and apply copies the parent's active serial. onClick relies on the fields that a completed
 * onViewCreated sets.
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
import com.belretix.mobile.features.serial.WorkOrderServiceType;
import com.belretix.values.XREF;

public class ManualSerialEntryFragment extends Fragment implements View.OnClickListener {
    /**
     * Restored from the "xref" argument string in onViewCreated; it stays null when the fragment
     * has no arguments and is passed as is to the route stop lookup.
     */
    private XREF xref;
    /**
     * Set from getParentFragment; setup and onClick call into it, so this fragment only works as a
     * child of a SerialDialogFragment.
     */
    private SerialDialogFragment parent;
    private EditText serialEdit;
    private TextView inSerialText;
    private TextView outSerialText;
    private Button inSerialButton;
    private Button outSerialButton;
    private Button applyButton;
    /**
     * Built once per view from the route stop; setup and the cancel branch of onClick both read
     * its type and state.
     */
    private WorkOrderService workOrderService;

    /**
     * Public no-argument constructor so the framework can recreate the fragment; create it through
     * newInstance so the xref argument is present.
     */
    public ManualSerialEntryFragment() {
    }

    /**
     * Stores the xref as a string under "xref", and onViewCreated rebuilds it with the XREF string
     * constructor, so toString and that constructor must round-trip.
     */
    public static ManualSerialEntryFragment newInstance(XREF xref) {
        final ManualSerialEntryFragment fragment = new ManualSerialEntryFragment();

        final Bundle arguments = new Bundle();
        arguments.putString("xref", xref.toString());
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_manual_serial_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Arguments are parsed here rather than in onCreate, so they are read again each time the
        // view is recreated.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            xref = new XREF(arguments.getString("xref"));
        }
        // Without a parent dialog the method stops here: no listeners are set and the view fields
        // stay null.
        parent = (SerialDialogFragment) getParentFragment();
        if (parent == null) {
            return;
        }

        // The stop is fetched inline during view creation, and its state at this moment drives
        // setup; later changes show only after the view is rebuilt.
        final RouteStop routeStop = MobilePakDb.getInstance().getRouteStop(requireContext().getContentResolver(), xref);
        workOrderService = new WorkOrderService(routeStop);

        inSerialText = view.findViewById(R.id.text_in_serial);
        outSerialText = view.findViewById(R.id.text_out_serial);
        inSerialButton = view.findViewById(R.id.button_in_serial);
        outSerialButton = view.findViewById(R.id.button_out_serial);
        applyButton = view.findViewById(R.id.button_apply);
        serialEdit = view.findViewById(R.id.edit_serial);

        View okButton = view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);

        View cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);

        applyButton.setOnClickListener(this);
        // Of the two serial buttons, only the out-serial one reacts to clicks; the in-serial
        // button just displays a value.
        outSerialButton.setOnClickListener(this);

        // Apply copies the parent's active serial into the edit box, so it is hidden when that
        // serial is empty; setup may also hide it.
        if (parent.getActiveSerialNumber().isEmpty()) {
            applyButton.setVisibility(View.GONE);
        }

        setup();
    }

    /**
     * Adjusts the parent's title and the visibility of the serial rows; it must run after the view
     * fields are bound.
     */
    private void setup() {
        switch (workOrderService.getWorkOrderServiceType()) {

            case DELIVERY:
                // A completed delivery, or one with a serial on record, is shown as an update,
                // with the in serial on the button and the general serial as fallback; for example
                // in "" and serial "A1" shows A1.
                if (workOrderService.isCompleted() || !workOrderService.getSerial().isEmpty()) {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchUpdateDelivery));
                    inSerialButton.setText(workOrderService.getInSerial().isEmpty() ? workOrderService.getSerial() : workOrderService.getInSerial());
                    applyButton.setVisibility(View.GONE);
                } else {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchDelivery));
                    inSerialText.setVisibility(View.GONE);
                    inSerialButton.setVisibility(View.GONE);
                }
                // Deliveries show no outgoing unit, so the out row is hidden in both branches.
                outSerialText.setVisibility(View.GONE);
                outSerialButton.setVisibility(View.GONE);
                break;
            case EXCHANGE:
                if (!workOrderService.isCompleted()) {

                    // An open exchange with a known serial shows the out serial, or the general
                    // serial if the out serial is empty, and tapping it opens the change view.
                    if (!workOrderService.getSerial().isEmpty() || !workOrderService.getOutSerial().isEmpty()) {
                        parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchExchange));
                        final String item = workOrderService.getOutSerial().isEmpty() ? workOrderService.getSerial() : workOrderService.getOutSerial();
                        outSerialButton.setText(item);
                                inSerialText.setVisibility(View.GONE);
                                inSerialButton.setVisibility(View.GONE);
                        applyButton.setVisibility(View.GONE);
                    } else {
                        // With no serial at all, only the edit box remains under the missing
                        // title.
                        parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchMissing));
                        inSerialText.setVisibility(View.GONE);
                        inSerialButton.setVisibility(View.GONE);
                        outSerialText.setVisibility(View.GONE);
                        outSerialButton.setVisibility(View.GONE);
                    }
                } else {
                    // A completed exchange shows both serials, with the row labels replaced by the
                    // exchanged_with and replaced texts.
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchUpdateExchange));
                    inSerialText.setText(requireContext().getString(R.string.exchanged_with));
                    outSerialText.setText(requireContext().getString(R.string.replaced));
                    inSerialButton.setText(workOrderService.getInSerial());
                    outSerialButton.setText(workOrderService.getOutSerial());
                    applyButton.setVisibility(View.GONE);
                }
                break;
            case UNKNOWN:
                // For an unknown type: with neither an in serial nor a general serial it is shown
                // as a plain delivery; with either one but no out serial it is shown as an
                // exchange replacing that serial; with an out serial it is shown as a finished
                // exchange.
                if (workOrderService.getInSerial().isEmpty() && workOrderService.getSerial().isEmpty()) {
                    parent.setTitle(requireContext().getString(R.string.titleSerialDelivery));
                    inSerialText.setVisibility(View.GONE);
                    inSerialButton.setVisibility(View.GONE);
                    outSerialText.setVisibility(View.GONE);
                    outSerialButton.setVisibility(View.GONE);
                } else {
                    if (workOrderService.getOutSerial().isEmpty()) {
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
                        applyButton.setVisibility(View.GONE);
                    }
                }
                break;
            // Other types, such as REMOVAL, leave the layout as inflated and the parent's title
            // untouched.
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The raw edit text is passed on, and it may be empty.
        if (v.getId() == R.id.button_ok) {
            parent.confirmSerialNumber(serialEdit.getText().toString());
        } else if (v.getId() == R.id.button_cancel) {
            // Cancel closes the dialog when the type is unknown or the equipment code is invalid;
            // otherwise it goes back to the parent's live search view.
            if (workOrderService.getWorkOrderServiceType() == WorkOrderServiceType.UNKNOWN || !workOrderService.isEquipmentCodeValid()) {
                parent.dismiss(true);
            } else {
                parent.showLiveSerialSearchFragment();
            }
        } else if (v.getId() == R.id.button_out_serial) {
            parent.showSerialChangeFragment();
        } else if (v.getId() == R.id.button_apply) {
            // Apply overwrites whatever the user has typed.
            serialEdit.setText(parent.getActiveSerialNumber());
        }
    }
}
