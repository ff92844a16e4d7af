/*
 * Lets the user edit the outgoing serial of an exchange stop and hands it to the parent dialog.
 * onViewCreated rebuilds the route stop from the xref argument. Only the EXCHANGE type gets a
 * title and a prefilled serial; any other type asks the parent to dismiss. OK sends the edited
 * text to changeSerialNumber, and cancel dismisses.
 */
package com.belretix.mobile.features.dialog.serial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.features.dialog.SerialDialogFragment;
import com.belretix.mobile.features.serial.WorkOrderService;
import com.belretix.values.XREF;

public class SerialChangeFragment extends Fragment implements View.OnClickListener {
    private XREF xref;
    private SerialDialogFragment parent;
    private EditText serialEdit;

    public SerialChangeFragment() {
    }

    /**
     * Stores the xref as a string under "xref" for onViewCreated to rebuild.
     */
    public static SerialChangeFragment newInstance(XREF xref) {
        final SerialChangeFragment fragment = new SerialChangeFragment();

        final Bundle arguments = new Bundle();
        arguments.putString("xref", xref.toString());
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_serial_change_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            xref = new XREF(arguments.getString("xref"));
        }
        // Without a parent dialog nothing is wired and the buttons stay inert.
        parent = (SerialDialogFragment) getParentFragment();
        if (parent == null) {
            return;
        }

        final RouteStop routeStop = MobilePakDb.getInstance().getRouteStop(requireContext().getContentResolver(), xref);
        final WorkOrderService workOrderService = new WorkOrderService(routeStop);

        final String serial;
        switch (workOrderService.getWorkOrderServiceType()) {
            case EXCHANGE:
                parent.setTitle(requireContext().getString(R.string.titleLiveSerialChangeExchange));
                // Prefills with the out serial, or the general serial if the out serial is empty;
                // for example out "" and serial "B7" gives B7.
                serial = routeStop.getOutSerial().isEmpty() ? routeStop.getSerial() : routeStop.getOutSerial();
                break;
            default:
                // The view is still bound and its listeners set after this call, with an empty
                // prefill.
                parent.dismiss(true);
                serial = "";
                break;
        }

        serialEdit = view.findViewById(R.id.edit_serial);
        serialEdit.setText(serial);

        View okButton = view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);

        View cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            // The text is sent unchanged, so an empty edit box passes an empty string.
            parent.changeSerialNumber(serialEdit.getText().toString());
        } else if (v.getId() == R.id.button_cancel) {
            parent.dismiss(true);
        }
    }
}
