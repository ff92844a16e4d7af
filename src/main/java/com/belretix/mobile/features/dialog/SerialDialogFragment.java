/*
 * Hosts the screens for capturing equipment serial numbers at one route stop, which is identified
 * by an XREF passed as a string. The dialog loads the stop into a WorkOrderService and picks a
 * starting child screen by service type. Child screens call back into changeSerialNumber or
 * confirmSerialNumber, which validate the serial, write it to the stop through MobilePakDb in slot
 * 13 (marked OUT) or slot 14 (marked IN) depending on the type, and report it to the listener
 * under "dialogSerial". When tracking is enabled in default shared preferences, an active serial
 * number is kept there and shown in the title. Each show method reloads the stop first so the next
 * screen sees current data.
 */
package com.belretix.mobile.features.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.features.dialog.serial.LiveSerialSearchFragment;
import com.belretix.mobile.features.dialog.serial.ManualSerialEntryFragment;
import com.belretix.mobile.features.dialog.serial.SerialChangeFragment;
import com.belretix.mobile.features.dialog.serial.SerialConfirmFragment;
import com.belretix.mobile.features.serial.WorkOrderService;
import com.belretix.mobile.features.serial.WorkOrderServiceType;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.XREF;

import java.util.ArrayList;

public class SerialDialogFragment extends BaseDialogFragment {

    /**
     * The shared database instance used for every stop read and serial write.
     */
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();

    /**
     * Rebuilt from the stop in onViewCreated and in every show method; confirmSerialNumber also
     * updates it after its writes.
     */
    private WorkOrderService workOrderService;
    /**
     * Identifies the stop for every lookup and write.
     */
    private XREF xref;

    // region Init

    public static SerialDialogFragment newInstance(XREF xref) {
        SerialDialogFragment fragment = new SerialDialogFragment();

        Bundle args = new Bundle();
        // The XREF travels as its string form and is rebuilt with the XREF(String) constructor in
        // onViewCreated.
        args.putString("xref", xref.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_live_serial, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // dismiss dialog on touching outside
        setCancellableOnTouchOutside(true);

        // get data from bundle
        Bundle arguments = getArguments();
        if (arguments != null) {
            xref = new XREF(arguments.getString("xref"));
        }

        // setup
        RouteStop routeStop = dbHelper.getRouteStop(requireContext().getContentResolver(), xref);
        workOrderService = new WorkOrderService(routeStop);

        // Chooses the starting screen by type. DELIVERY goes to live search when the stop has no
        // serial yet and to the confirm screen when it has one. EXCHANGE goes to live search.
        // Either type falls back to manual entry when the equipment code is invalid. REMOVAL and
        // EMPTY_AND_RETURN go to the confirm screen, and any type not listed gets manual entry.
        switch (workOrderService.getWorkOrderServiceType()) {
            case DELIVERY:
                if (workOrderService.isEquipmentCodeValid()) {
                    if (workOrderService.getSerial().isEmpty()) {
                        showLiveSerialSearchFragment();
                    } else {
                        showSerialDeliveryConfirmFragment();
                    }
                } else {
                    showManualSerialEntryFragment();
                }
                break;
            case EXCHANGE:
                if (workOrderService.isEquipmentCodeValid()) {
                    showLiveSerialSearchFragment();
                } else {
                    showManualSerialEntryFragment();
                }
                break;
            case REMOVAL:
                showSerialRemovalConfirmFragment();
                break;
            case EMPTY_AND_RETURN:
                showSerialEmptyAndReturnConfirmFragment();
                break;
            case RELOCATE:
                // RELOCATE has no serial to capture, so the dialog closes as cancelled.
                dismiss(true);
                break;
            default:
                showManualSerialEntryFragment();
                break;
        }
    }

    // endregion

    // region Fragment Interaction

    @Override
    public void setTitle(String title) {
        // The active serial is appended only when tracking is on and a value is stored. For
        // example, title "Delivery" with stored "A1" becomes "Delivery — Active Serial#: A1".
        String activeSerialNumber = getActiveSerialNumber();

        if (!activeSerialNumber.isEmpty()) {
            super.setTitle(title + " — Active Serial#: " + activeSerialNumber);
        } else {
            super.setTitle(title);
        }
    }

    /**
     * Re-reads the stop so that serials written in earlier steps are reflected in the state used
     * by the next screen.
     */
    private void refresh() {
        RouteStop routeStop = dbHelper.getRouteStop(requireContext().getContentResolver(), xref);
        workOrderService = new WorkOrderService(routeStop);
    }

    // region Fragment Switching

    public void showLiveSerialSearchFragment() {
        refresh();

        // replace swaps out whatever child sits in layout_live_serial, so only one serial screen
        // is shown at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_live_serial,
                LiveSerialSearchFragment.newInstance(xref)).commit();
    }

    public void showSerialDeliveryConfirmFragment() {
        refresh();

        // The delivery confirm screen gets true; the removal and empty-and-return confirm screens
        // get false.
        getChildFragmentManager().beginTransaction().replace(
                R.id.layout_live_serial, SerialConfirmFragment.newInstance(xref, true)
        ).commit();
    }

    public void showSerialRemovalConfirmFragment() {
        refresh();

        getChildFragmentManager().beginTransaction().replace(
                R.id.layout_live_serial, SerialConfirmFragment.newInstance(xref, false)
        ).commit();
    }

    public void showSerialEmptyAndReturnConfirmFragment() {
        refresh();

        getChildFragmentManager().beginTransaction().replace(
                R.id.layout_live_serial, SerialConfirmFragment.newInstance(xref, false)
        ).commit();
    }

    public void showManualSerialEntryFragment() {
        refresh();

        getChildFragmentManager().beginTransaction().replace(
                R.id.layout_live_serial, ManualSerialEntryFragment.newInstance(xref)
        ).commit();
    }

    public void showSerialChangeFragment() {
        refresh();

        getChildFragmentManager().beginTransaction().replace(
                R.id.layout_live_serial, SerialChangeFragment.newInstance(xref)
        ).commit();
    }

    // endregion

    public void changeSerialNumber(String serial) {
        // isValid has already shown the reason in a toast when it returns false.
        if (!isValid(serial)) return;

        switch (workOrderService.getWorkOrderServiceType()) {
            case EXCHANGE:
                // For EXCHANGE the new serial is written to slots 1 and 14; every other type
                // closes the dialog without writing.
                dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 1, serial);
                dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, serial);

                // This checks the in serial as it was before the writes above, because
                // workOrderService is not reloaded until the show method runs. The serial is
                // reported with serialSkipWorkflow set, and the dialog stays open.
                if (workOrderService.getInSerial().isEmpty()) {
                    // set read serial
                    Bundle bundle = new Bundle();
                    bundle.putString("serialValueEntered", serial);
                    bundle.putBoolean("serialSkipWorkflow", true);
                    listener.onDialogResult("dialogSerial", bundle);
                }

                // return to serial page if valid equipment code, otherwise return to manual screen
                if (workOrderService.isEquipmentCodeValid()) {
                    showLiveSerialSearchFragment();
                } else {
                    showManualSerialEntryFragment();
                }
                break;
            case DELIVERY:
            case EMPTY_AND_RETURN:
            case REMOVAL:
            case UNKNOWN:
            default:
                dismiss(false);
                break;
        }
    }

    public void confirmSerialNumber(String serial) {
        if (!isValid(serial)) return;

        switch (workOrderService.getWorkOrderServiceType()) {
            case DELIVERY:
                confirmDelivery(serial);
                break;
            case EXCHANGE:
                confirmExchange(serial);
                break;
            case REMOVAL:
                confirmRemoval(serial);
                break;
            case EMPTY_AND_RETURN:
                confirmEmptyAndReturn(serial);
                break;
            case UNKNOWN:
                confirmUnknown(serial);
                break;
            default:
                dismiss(false);
                break;
        }

        // Re-syncs the service with the stop after the writes; in most branches this runs after
        // dismiss has already been called.
        workOrderService.update(dbHelper.getRouteStop(requireContext().getContentResolver(), xref));
    }

    private void confirmDelivery(String serial) {
        // Delivery records the serial as OUT, clears the active serial while the work order is not
        // completed, and then returns the serial.
        dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 13, serial); // Yes: OUT

        if (!workOrderService.isCompleted()) {
            clearActiveSerialNumber();
        }

        dismiss(serial);
    }

    private void confirmExchange(String serial) {
        // First exchange step: with neither a serial nor an out serial on the stop, the scanned
        // serial is stored as IN and reported with the skip flag. The dialog stays open to capture
        // the outgoing serial.
        if (workOrderService.getSerial().isEmpty() && workOrderService.getOutSerial().isEmpty()) {
            dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, serial); // Yes: IN

            if (!workOrderService.isCompleted()) {
                clearActiveSerialNumber();
            }

            // set read serial
            Bundle bundle = new Bundle();
            bundle.putString("serialValueEntered", serial);
            bundle.putBoolean("serialSkipWorkflow", true);
            listener.onDialogResult("dialogSerial", bundle);

            // return to serial page if valid equipment code, otherwise return to manual screen
            if (workOrderService.isEquipmentCodeValid()) {
                showLiveSerialSearchFragment();
            } else {
                showManualSerialEntryFragment();
            }
        } else {
            // check for original serial
            if (!workOrderService.getSerial().isEmpty() && workOrderService.getOutSerial().isEmpty()) {
                dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, workOrderService.getSerial()); // Yes: IN
            }

            // change serial number out
            dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 13, serial); // Yes: OUT
            // The outgoing serial becomes the active serial; setActiveSerialNumber stores it only
            // when tracking is enabled.
            setActiveSerialNumber(serial);

            dismiss(serial);
        }
    }

    private void confirmRemoval(String serial) {
        // Removal records only the IN slot.
        dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, serial); // Yes: IN
        dismiss(serial);
    }

    private void confirmEmptyAndReturn(String serial) {
        // Empty and return writes the same serial to both the OUT and IN slots.
        dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 13, serial); // Yes: OUT
        dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, serial); // Yes: IN
        dismiss(serial);
    }

    private void confirmUnknown(String serial) {
        // With no serial and no in serial on the stop, the scanned serial is stored only as OUT.
        // Otherwise, when no out serial exists, the in serial (or the stop serial if the in serial
        // is empty) goes IN and the scanned serial goes OUT. For example, serial "S1" with an
        // empty in serial stores S1 as IN. When an out serial already exists, nothing is written,
        // but the serial is still returned.
        if (workOrderService.getSerial().isEmpty() && workOrderService.getInSerial().isEmpty()) {
            dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 13, serial); // Yes: OUT
        } else if (workOrderService.getOutSerial().isEmpty()) {
            String firstNonEmptySerial = workOrderService.getInSerial().isEmpty() ? workOrderService.getSerial() : workOrderService.getInSerial();
            dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 14, firstNonEmptySerial); // Yes: IN
            dbHelper.changeRouteStopSerial(requireContext().getContentResolver(), xref, 13, serial); // Yes: OUT
        }

        dismiss(serial);
    }

    private boolean isValid(String serial) {
        boolean isValid = true;

        if (TextUtils.isEmpty(serial)) {
            isValid = false;
            MobilePakToast.makeText(requireContext(), String.format(requireContext().getString(R.string.enterData_required),
                    requireContext().getString(R.string.serialNumber)), Toast.LENGTH_LONG).show();
        }

        // if not delivery, removal, empty&return, then need to validate the serial number
        if (workOrderService.getWorkOrderServiceType() != WorkOrderServiceType.DELIVERY
                && workOrderService.getWorkOrderServiceType() != WorkOrderServiceType.REMOVAL
                && workOrderService.getWorkOrderServiceType() != WorkOrderServiceType.EMPTY_AND_RETURN) {
            // For types other than those three, a serial equal to any serial already on the stop
            // is rejected. For example, with stop serial "X1", entering "X1" during an exchange
            // shows the enterDataNew toast and returns false.
            if (serial != null && (serial.equals(workOrderService.getSerial())
                    || serial.equals(workOrderService.getInSerial())
                    || serial.equals(workOrderService.getOutSerial()))) {
                isValid = false;
                MobilePakToast.makeText(requireContext(), String.format(requireContext().getString(R.string.enterDataNew),
                        requireContext().getString(R.string.serialNumber)), Toast.LENGTH_LONG).show();
            }
        }

        return isValid;
    }

    /**
     * Reports the entered serial to the listener and then closes the dialog; every confirm branch
     * that ends the dialog goes through here.
     */
    public void dismiss(String serial) {
        // return value
        Bundle bundle = new Bundle();
        bundle.putString("serialValueEntered", serial);
        listener.onDialogResult("dialogSerial", bundle); // always successful serial dialog

        dismiss();
    }

    public String getActiveSerialNumber() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Tracking defaults to off, in which case no active serial is reported, even if one is
        // stored.
        boolean activeSerialNumberTracking = sharedPreferences.getBoolean("activeSerialNumberTracking", false);
        if (!activeSerialNumberTracking) {
            return "";
        }

        return sharedPreferences.getString("active_serial_number", "");
    }

    public void setActiveSerialNumber(String newSerialNumber) {
        // A null value clears the stored serial regardless of the tracking flag; a non-null value
        // is stored only while tracking is enabled.
        if (newSerialNumber == null) {
            clearActiveSerialNumber();
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        boolean activeSerialNumberTracking = sharedPreferences.getBoolean("activeSerialNumberTracking", false);
        if (!activeSerialNumberTracking) {
            return;
        }

        sharedPreferences.edit().putString("active_serial_number", newSerialNumber).apply();
    }

    public void clearActiveSerialNumber() {
        // Clears the stored value whether or not tracking is enabled.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putString("active_serial_number", "").apply();
    }

    // endregion

    @Override
    public int getTheme() {
        return R.style.Theme_Dialog;
    }

    // region RecyclerView Adapter

    public static class SerialAdapter extends RecyclerView.Adapter<SerialAdapter.ViewHolder> {

        /**
         * The constructor casts its BaseDialogFragment argument, so it must be given a
         * SerialDialogFragment at runtime or the cast throws ClassCastException.
         */
        private final SerialDialogFragment parent;
        private ArrayList<String> arrayList;

        public SerialAdapter(BaseDialogFragment parent, ArrayList<String> arrayList) {
            this.parent = (SerialDialogFragment) parent;
            this.arrayList = arrayList;
        }

        /**
         * Only swaps the list reference; this method makes no notify call itself.
         */
        public void setSerialList(ArrayList<String> arrayList) {
            this.arrayList = arrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_serial, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String serial = arrayList.get(position);

            holder.button.setText(serial);
            // Tapping a serial sends it straight to confirmSerialNumber, so it passes the same
            // validation as any other entry.
            holder.button.setOnClickListener(view -> parent.confirmSerialNumber(serial));
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            Button button;

            public ViewHolder(View itemView) {
                super(itemView);
                button = itemView.findViewById(R.id.button_serial);
            }

        }

    }

    // endregion

}
