/*
 * Asks whether to go on while the gateway is out of range. Continue reports the
 * "dialogGatewayOutOfRange" tag to the listener inherited from BaseDialogFragment and closes the
 * dialog. Cancel closes through dismiss(true) without reporting anything. Touches outside the
 * dialog do not close it.
 */
package com.belretix.mobile.features.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.belretix.mobile.R;

public class GatewayOutOfRangeDialogFragment extends BaseDialogFragment {

    public static GatewayOutOfRangeDialogFragment newInstance() {
        return new GatewayOutOfRangeDialogFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_gateway_out_of_range, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        setTitle(R.string.titleOutOfRange);
        setCancellableOnTouchOutside(false);

        // The result is delivered before the dialog is dismissed.
        view.findViewById(R.id.button_continue).setOnClickListener(v -> {
            // Send back a result
            listener.onDialogResult("dialogGatewayOutOfRange");
            dismiss();
        });

        view.findViewById(R.id.button_cancel).setOnClickListener(v -> dismiss(true));

    }
}
