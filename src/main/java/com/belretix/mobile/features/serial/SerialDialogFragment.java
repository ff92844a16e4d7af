/*
 * Runs the serial-number workflow for one route stop identified by an XREF. On view creation it
 * loads the stop, wraps it in a WorkOrderService and places one child screen (live search, confirm
 * or manual entry) into R.id.layout_live_serial, based on the service type and equipment-code
 * check. Children switch screens through the package-private show methods and submit values
 * through confirmSerialNumber. That method validates the value, writes it through
 * MobilePakDb.changeRouteStopSerial with the numeric arguments 13 and 14, reports it to the
 * listener under "dialogSerial" and then reloads the service from the database. SerialAdapter
 * renders a list of serials as buttons that submit through the same path.
 */
package com.belretix.mobile.features.serial;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.features.dialog.BaseDialogFragment;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.XREF;

import java.util.ArrayList;

public class SerialDialogFragment extends BaseDialogFragment {
    /**
     * Singleton taken once in the constructor and used for every route-stop read and write in this
     * dialog.
     */
    private final MobilePakDb dbHelper;
    private XREF xref;

    /**
     * Snapshot of the stop that drives routing and validation; confirmSerialNumber replaces its
     * data after each submission so later steps see the new values.
     */
    private WorkOrderService workOrderService;

    public SerialDialogFragment() {
        super();
        this.dbHelper = MobilePakDb.getInstance();
    }

    public static SerialDialogFragment newInstance(XREF xref) {
        SerialDialogFragment fragment = new SerialDialogFragment();

        // Supply arguments
        Bundle args = new Bundle();
        args.putString("xref", xref.toString());

        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_live_serial, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // get XREF
        Bundle args = getArguments();

        if (args != null) {
            xref = new XREF(args.getString("xref"));
        }

        // get route stop
        RouteStop routeStop = dbHelper.getRouteStop(requireContext().getContentResolver(), xref);
        workOrderService = new WorkOrderService(routeStop);

        // Routes to the first screen. A delivery with a valid code goes to live search when it has
        // no serial and to confirmation when it has one. An exchange with a valid code goes to
        // live search. A delivery or exchange with an invalid code, and any unlisted type, go to
        // manual entry.
        switch (workOrderService.getWorkOrderServiceType()) {
            case DELIVERY:
                if (workOrderService.isEquipmentCodeValid()) {
                    if (workOrderService.getSerial().isEmpty())
                        showLiveSerialSearchFragment();
                    else
                        showSerialDeliveryConfirmFragment();
                } else
                    showManualSerialEntryFragment();
                break;

            case EXCHANGE:
                if (workOrderService.isEquipmentCodeValid())
                    showLiveSerialSearchFragment();
                else
                    showManualSerialEntryFragment();
                break;

            case REMOVAL:
                showSerialRemovalConfirmFragment();
                break;

            case EMPTY_AND_RETURN:
                showSerialEmptyAndReturnConfirmFragment();
                break;

            // A relocate stop needs no serial, so the dialog closes without showing a child.
            case RELOCATE:
                dismiss(true);
                break;
            default:
                showManualSerialEntryFragment();
                break;
        }
    }

    /**
     * replace swaps out whichever child is currently shown; commit schedules the transaction
     * rather than running it immediately.
     */
    void showLiveSerialSearchFragment() {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_live_serial, LiveSerialSearchFragment.newInstance(xref))
                .commit();
    }

    /**
     * Only the delivery confirmation is created with the live-search flag set, so only it shows a
     * Search button.
     */
    void showSerialDeliveryConfirmFragment() {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_live_serial, SerialConfirmFragment.newInstance(xref, true))
                .commit();
    }

    void showSerialRemovalConfirmFragment() {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_live_serial, SerialConfirmFragment.newInstance(xref, false))
                .commit();
    }

    /**
     * Empty-and-return uses the same confirm screen as removal, also without live search; the
     * child picks its title from the stop's type.
     */
    void showSerialEmptyAndReturnConfirmFragment() {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_live_serial, SerialConfirmFragment.newInstance(xref, false))
                .commit();
    }

    void showManualSerialEntryFragment() {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_live_serial, ManualSerialEntryFragment.newInstance(xref))
                .commit();
    }

    /**
     * Entry point for typed entries and adapter rows. An invalid value returns before anything is
     * written, and the dialog stays open so the user can retry.
     */
    void confirmSerialNumber(String serialEntered) {
        if (!isValid(serialEntered))
            return;

        switch (workOrderService.getWorkOrderServiceType()) {
            case DELIVERY:
                confirmDelivery(serialEntered);
                break;
            case EXCHANGE:
                confirmExchange(serialEntered);
                break;
            case REMOVAL:
                confirmRemoval(serialEntered);
                break;
            case EMPTY_AND_RETURN:
                confirmEmptyAndReturn(serialEntered);
                break;
            case UNKNOWN:
                confirmUnknown(serialEntered);
                break;
            default:
                // RELOCATE and any other unhandled type close the dialog without writing anything.
                dismiss(false);
                break;
        }

        // Runs after every accepted value, including after a dismissal. Without this reload,
        // confirmExchange's emptiness check would keep reading the values from before the write
        // and repeat the first step.
        workOrderService.update(dbHelper.getRouteStop(requireContext().getContentResolver(), xref));
    }

    private void confirmDelivery(String serialText) {
        dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 13, serialText);
        dismiss(serialText);
    }

    private void confirmExchange(String serialText) {
        // When the stop has neither a serial nor an out serial, the exchange takes two entries.
        // The first is written with 14 and reported with serialValueUpdateOnly set, the dialog
        // stays open, and the screen moves to live search or manual entry for the second serial.
        if (workOrderService.getSerial().isEmpty() && workOrderService.getOutSerial().isEmpty()) {
            dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, serialText);

            // report the removed serial without closing the dialog
            Bundle result = new Bundle();
            result.putString("serialValueEntered", serialText);
            result.putBoolean("serialValueUpdateOnly", true);
            // listener comes from BaseDialogFragment; the same key "dialogSerial" is used as in
            // dismiss(String), so the receiver tells the two apart by the update-only flag.
            listener.onDialogResult("dialogSerial", result);

            if (workOrderService.isEquipmentCodeValid())
                showLiveSerialSearchFragment();
            else
                showManualSerialEntryFragment();
        } else {
            // An existing serial is written with 14 before the entered one is written with 13;
            // with an empty serial only the second write happens.
            if (!workOrderService.getSerial().isEmpty())
                dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, workOrderService.getSerial());

            dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 13, serialText);
            dismiss(serialText);
        }
    }

    private void confirmRemoval(String serialText) {
        dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, serialText);
        dismiss(serialText);
    }

    private void confirmEmptyAndReturn(String serialText) {
        dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 13, serialText);
        // Empty-and-return writes the same entered value under both 13 and 14.
        dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, serialText);
        dismiss(serialText);
    }

    /**
     * Mirrors ManualSerialEntryFragment.setup's UNKNOWN cases. For example, with in serial "",
     * serial "C3" and out serial "", it writes "C3" with 14 and the entry with 13. When an out
     * serial is already recorded, nothing is written but the result is still reported and the
     * dialog closes.
     */
    private void confirmUnknown(String serialText) {
        if (workOrderService.getSerial().isEmpty() && workOrderService.getInSerial().isEmpty()) {
            dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 13, serialText);
        } else if (workOrderService.getOutSerial().isEmpty()) {
            String inSerialCode = workOrderService.getInSerial().isEmpty() ? workOrderService.getSerial() : workOrderService.getInSerial();
            dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, inSerialCode);
            dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 13, serialText);
        }
        dismiss(serialText);
    }

    /**
     * Both checks always run, so an invalid entry can raise two toasts. The duplicate check only
     * applies to types other than delivery, removal and empty-and-return, e.g. an exchange with
     * serial "A1" rejects an entry of "A1".
     */
    private boolean isValid(String serialText) {
        boolean isValid = true;

        // make sure a serial number was entered
        if (TextUtils.isEmpty(serialText)) {
            isValid = false;

            // The message is built by inserting the localized name of the serial-number field into
            // the required-data template.
            MobilePakToast.makeText(requireContext(), String.format(requireContext().getString(R.string.enterData_required), requireContext().getString(R.string.serialNumber)), Toast.LENGTH_LONG).show();
        }

        // make sure we aren't setting the same serial code
        if (workOrderService.getWorkOrderServiceType() != WorkOrderServiceType.DELIVERY && workOrderService.getWorkOrderServiceType() != WorkOrderServiceType.REMOVAL && workOrderService.getWorkOrderServiceType() != WorkOrderServiceType.EMPTY_AND_RETURN) {
            // The null guard is needed because the empty check above does not return early, and
            // TextUtils.isEmpty also treats null as empty.
            if (serialText != null && (serialText.equals(workOrderService.getSerial()) || serialText.equals(workOrderService.getInSerial()) || serialText.equals(workOrderService.getOutSerial()))) {
                isValid = false;

                MobilePakToast.makeText(requireContext(), String.format(requireContext().getString(R.string.enterDataNew), requireContext().getString(R.string.serialNumber)), Toast.LENGTH_LONG).show();
            }
        }

        return isValid;
    }

    /**
     * Final step for every completed path: reports the entered serial to the inherited listener,
     * then closes the dialog.
     */
    public void dismiss(String serialText) {
        Bundle result = new Bundle();
        result.putString("serialValueEntered", serialText);
        listener.onDialogResult("dialogSerial", result);
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.Theme_Dialog;
    }

    /**
     * Adapter that renders each serial string as a button. The constructor casts its
     * BaseDialogFragment argument to SerialDialogFragment, so any other dialog type fails with
     * ClassCastException.
     */
    static class SerialAdapter extends RecyclerView.Adapter<SerialAdapter.ViewHolder> {
        private final SerialDialogFragment parent;
        private ArrayList<String> arrayList;

        public SerialAdapter(@NonNull BaseDialogFragment parent, ArrayList<String> list) {
            this.parent = (SerialDialogFragment) parent;
            this.arrayList = list;
        }

        /**
         * Only swaps the list reference; RecyclerView redraws rows only after one of the adapter's
         * notify methods is called.
         */
        void setSerialList(ArrayList<String> serialList) {
            this.arrayList = serialList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_live_serial, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String serialText = arrayList.get(position);
            holder.button.setText(serialText);
            // Tapping a row submits that exact string through confirmSerialNumber, so it gets the
            // same validation and writes as a typed entry.
            holder.button.setOnClickListener(v -> parent.confirmSerialNumber(serialText));
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            Button button;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                button = itemView.findViewById(R.id.button_serial);
            }
        }
    }
}
