/*
 * Shows a non-cancellable notice while the gateway is paused. Its resume button broadcasts a
 * resume action and closes the dialog.
 */
package com.belretix.mobile.features.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.belretix.mobile.R;

public class GatewayPausedDialogFragment extends BaseDialogFragment {

    public static GatewayPausedDialogFragment newInstance() {
        return new GatewayPausedDialogFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_gateway_paused, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        setTitle(R.string.titleGatewayPaused);
        setCancellableOnTouchOutside(false);

        view.findViewById(R.id.button_resume).setOnClickListener(v -> {
            // The implicit broadcast is handled by whichever receiver listens for this action. The
            // dialog closes right away without waiting for it.
            requireContext().sendBroadcast(new Intent("com.belretix.mobile.GATEWAY_RESUME"));
            dismiss();
        });

    }
}
