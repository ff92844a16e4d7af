/*
 * Shows a small read-only dialog with the current route session and the gateway connection state.
 * The factory stores the gateway status as a string in the fragment arguments. onViewCreated reads
 * that string back and fills the company, route, date and vehicle fields from the stored session
 * when there is one. It then either hides the gateway card or chooses one status message for it.
 * The OK button only closes the dialog.
 */
package com.belretix.mobile.features.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.features.gateway.GatewayStatus;

public class RouteInfoDialogFragment extends BaseDialogFragment {

    /**
     * Holds the status string read from the arguments; onViewCreated compares it with the string
     * forms of the GatewayStatus constants.
     */
    private String gatewayStatus;

    public static RouteInfoDialogFragment newInstance(GatewayStatus gatewayStatus) {
        RouteInfoDialogFragment fragment = new RouteInfoDialogFragment();

        Bundle args = new Bundle();
        // The enum is stored in its string form so it can travel in the Bundle.
        args.putString("routeInfoGatewayStatus", gatewayStatus.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_route_info, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setTitle(R.string.titleRouteInfo);

        view.findViewById(R.id.button_ok).setOnClickListener(v -> dismiss());

        MaterialCardView cardGateway = view.findViewById(R.id.card_gateway);
        TextView textGateway = view.findViewById(R.id.text_gateway);

        // The session comes from the shared MobilePakDb instance; when getSession returns null,
        // the four edit fields keep whatever the layout gives them.
        MobilePakDb instance = MobilePakDb.getInstance();

        Bundle arguments = getArguments();

        if (arguments != null) {
            gatewayStatus = arguments.getString("routeInfoGatewayStatus");
        }

        SessionData session = instance.getSession(requireContext());

        if (session != null) {
            ((EditText) view.findViewById(R.id.edit_company)).setText(session.getCompany());
            ((EditText) view.findViewById(R.id.edit_route)).setText(session.getRoute());
            ((EditText) view.findViewById(R.id.edit_date)).setText(session.getRouteDate());
            ((EditText) view.findViewById(R.id.edit_vehicle)).setText(session.getVehicle());
        }

        // create status text dependent on gateway connection type
        if (gatewayStatus.equals(GatewayStatus.DISCONNECTED.toString())) {
            // DISCONNECTED hides the whole gateway card instead of setting any text.
            cardGateway.setVisibility(View.GONE);
        } else if (gatewayStatus.equals(GatewayStatus.CONNECTED.name())) {
            // A CONNECTED gateway is shown as still authenticating; only AUTHENTICATED below gets
            // the connected text. A status that matches no branch leaves the text view unchanged.
            textGateway.setText(getString(R.string.gatewayAuthenticating));
        } else if (gatewayStatus.equals(GatewayStatus.WAITING.name())) {
            textGateway.setText(getString(R.string.gatewayWaiting));
        } else if (gatewayStatus.equals(GatewayStatus.AUTHENTICATED.name())) {
            textGateway.setText(getString(R.string.gatewayConnected));
        } else if (gatewayStatus.equals(GatewayStatus.PAUSED.name())) {
            textGateway.setText(getString(R.string.gatewayPaused));
        } else if (gatewayStatus.equals(GatewayStatus.NO_COMMUNICATION.name())) {
            textGateway.setText(getString(R.string.gatewayNoCommunication));
        }
    }

    @Override
    public int getTheme() {
        // Uses the small dialog style instead of the full one used by other dialogs.
        return R.style.Theme_Dialog_Small;
    }

}
