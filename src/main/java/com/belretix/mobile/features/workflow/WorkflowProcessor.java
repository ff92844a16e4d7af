/*
 * Connects the selected route stop's Workflow to the screen owned by a MainFragment. Public
 * actions such as progress, skip, hold and the note buttons first check the selected stop. They
 * then either call workflow.next or open a dialog. The Workflow is built with this processor as
 * its listener, and the on...Required and on...Processed methods answer it: they open dialogs, or
 * write times, statuses and locations to MobilePakDb and submit packets through MobilePakTools.
 * Some dialogs report to the parent fragment and come back through onActionResult. Others report
 * straight to onDialogListener. For a gateway skip the order is skip, photo selection,
 * continueGatewaySkip, skip code dialog, onActionResult and later finishGatewaySkip. The
 * gatewayPhotos, lastSelectedCode and lastXREF fields carry data between those steps.
 */
package com.belretix.mobile.features.workflow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.MobilePak;
import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.data.RouteStopItem;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.features.core.main.MainFragment;
import com.belretix.mobile.features.core.routelist.RouteListFragment;
import com.belretix.mobile.features.core.views.ViewType;
import com.belretix.mobile.features.dialog.AddServiceDialogFragment;
import com.belretix.mobile.features.dialog.AlertDialogFragment;
import com.belretix.mobile.features.dialog.CodeSelectionDialogFragment;
import com.belretix.mobile.features.dialog.DelayedCompletionDialogFragment;
import com.belretix.mobile.features.dialog.DisplayLiftsDialogFragment;
import com.belretix.mobile.features.dialog.GatewayOutOfRangeDialogFragment;
import com.belretix.mobile.features.dialog.NumberPickerDialogFragment;
import com.belretix.mobile.features.dialog.OdometerDialogFragment;
import com.belretix.mobile.features.dialog.PhotoDialogFragment;
import com.belretix.mobile.features.dialog.PhotoSelectionDialogFragment;
import com.belretix.mobile.features.dialog.ScaleWeightDialogFragment;
import com.belretix.mobile.features.dialog.SerialDialogFragment;
import com.belretix.mobile.features.dialog.SignatureDialogFragment;
import com.belretix.mobile.features.dialog.ViewServicesDialogFragment;
import com.belretix.mobile.features.gateway.state.StateType;
import com.belretix.mobile.features.serial.WorkOrderService;
import com.belretix.mobile.features.serial.WorkOrderServiceType;
import com.belretix.mobile.features.workflow.stages.ProgressStage;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.services.scale.ScaleFactory;
import com.belretix.mobile.utils.Constants;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.XREF;
import com.belretix.values.mobile.request.MobilePakRequest;
import com.belretix.values.mobile.request.WorkOrderRequest;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Implements both workflow listener interfaces so that the Workflow created in the constructor can
 * report stage events back here. Most callbacks act on whichever stop the Workflow currently
 * reports as selected.
 */
public class WorkflowProcessor implements OnWorkflowProcessedListener, OnWorkflowNextListener {

    /**
     * Set from the MobilePakDb singleton in the constructor. Every database read and write in this
     * class goes through it together with the fragment's content resolver.
     */
    protected MobilePakDb dbHelper;
    private final MainFragment parentFragment;
    private final Workflow workflow;

    /**
     * Photos chosen in the gateway skip flow. They are held here until a skip code is chosen, then
     * sent in the gateway exception broadcast and reset to null. An empty skip code also clears
     * them.
     */
    private ArrayList<String> gatewayPhotos;
    /**
     * Written on every code selection result that has a non-null selection type, whatever that
     * type is, and again by onSkipProcessed. finishGatewaySkip reads it together with lastXREF.
     */
    private String lastSelectedCode;
    /**
     * XREF of the stop that was selected when the last code selection result arrived. It stays
     * null until the first such result, and finishGatewaySkip then broadcasts an abort instead of
     * skipping.
     */
    private XREF lastXREF;

    /**
     * The Workflow receives this instance before parentFragment is assigned, so it must not call
     * back during its own construction.
     */
    public WorkflowProcessor(MainFragment parentFragment) {
        dbHelper = MobilePakDb.getInstance();
        workflow = new Workflow(this);
        this.parentFragment = parentFragment;
    }

    /**
     * Dispatches a dialog result by its "origin" string and tells the caller how to refresh: NONE
     * when there is no selected stop or the origin is unknown, UPDATE_ONLY to redraw, and
     * UPDATE_SELECT_NEXT after a stop has been finished.
     */
    public WorkflowFragment.RefreshType onActionResult(Bundle data) {
        RouteStop selectedRouteStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        if (selectedRouteStop == null) {
            return WorkflowFragment.RefreshType.NONE;
        }
        // Captured once so that every branch below works on the stop that was selected when the
        // result arrived.
        XREF xref = selectedRouteStop.getXREF();

        String origin = data.getString("origin");
        if (origin == null) {
            return WorkflowFragment.RefreshType.NONE;
        }

        switch (origin) {
            case "dialogCodeSelection": {
                WorkflowFragment.RefreshType refreshType;

                String codeSelectionType = data.getString("codeSelectionType");
                String code = data.getString("codeSelectionReturnCode");
                String desc = data.getString("codeSelectionReturnDescription");

                // Without a selection type nothing is recorded, and lastSelectedCode and lastXREF
                // keep their earlier values.
                if (codeSelectionType == null) {
                    return WorkflowFragment.RefreshType.UPDATE_ONLY;
                }

                // Recorded before the switch, so a complete, pause, hold or note result also
                // overwrites the code that finishGatewaySkip would later use for a skip.
                lastSelectedCode = code;
                lastXREF = xref;
                switch (codeSelectionType) {
                    case "codeSelectionSkip": {
                        // An empty code ends the skip with no packet or broadcast and drops the
                        // gathered photos. A null code does not match this test and continues into
                        // the skip path.
                        if (code != null && code.isEmpty()) {
                            gatewayPhotos = null;
                            return WorkflowFragment.RefreshType.UPDATE_ONLY;
                        }

                        // In gateway mode the skip is not written locally here. Two broadcasts go
                        // out instead: first the changed route stop, then a service exception that
                        // carries the photos. The local skip is recorded later by
                        // finishGatewaySkip from the saved code and XREF.
                        if (workflow.isUsingGateway()) {
                            Intent intent;

                            intent = new Intent("com.belretix.mobile.ROUTE_STOP_CHANGED");
                            intent.putExtra("routeStop", selectedRouteStop);
                            parentFragment.requireActivity().sendBroadcast(intent);

                            Bundle bundle = new Bundle();
                            // The code's description, not the code itself, is sent under the
                            // "codeSelectionReturnCode" key.
                            bundle.putString("codeSelectionReturnCode", desc);
                            bundle.putStringArrayList("photoSelectionResult", gatewayPhotos);

                            intent = new Intent("com.belretix.mobile.GATEWAY_SERVICE_EXCEPTION");
                            intent.putExtra("data", bundle);
                            parentFragment.requireActivity().sendBroadcast(intent);

                            gatewayPhotos = null;

                            refreshType = WorkflowFragment.RefreshType.UPDATE_ONLY;
                        } else {
                            // Without a gateway the skip is recorded and submitted at once, and
                            // onSkipProcessed returns UPDATE_SELECT_NEXT.
                            refreshType = onSkipProcessed(code, xref);
                        }
                        return refreshType;
                    }
                    case "codeSelectionComplete":
                        // Completes the stop, then stores the stop's XREF text under
                        // "lastXrefRoute" in the default preferences before asking the caller to
                        // select the next stop.
                        onCompleteProcessed(code);
                        PreferenceManager.getDefaultSharedPreferences(parentFragment.requireContext()).edit().putString("lastXrefRoute", xref.toString()).apply();
                        return WorkflowFragment.RefreshType.UPDATE_SELECT_NEXT;
                    case "codeSelectionPause":
                        // Pause, hold and note results only change the current stop, so the list
                        // is redrawn without moving the selection.
                        onPauseProcessed(code);
                        return WorkflowFragment.RefreshType.UPDATE_ONLY;
                    case "codeSelectionHold":
                        onHoldProcessed(code);
                        return WorkflowFragment.RefreshType.UPDATE_ONLY;
                    case "codeSelectionNote":
                        onNoteProcessed(code);
                        return WorkflowFragment.RefreshType.UPDATE_ONLY;
                    default:
                        return WorkflowFragment.RefreshType.NONE;
                }
            }
            // Signature, serial and photo dialogs only need to finish before the stage can move
            // on, so each of them simply advances the workflow.
            case "dialogSignature":
            case "dialogSerial":
            case "dialogPhoto":
                workflow.next(parentFragment.requireContext());
                return WorkflowFragment.RefreshType.UPDATE_ONLY;
            case "dialogAddServices": {
                String serviceCode = data.getString("serviceCode");
                // Bundle.getDouble returns 0.0 when the key is absent, so a missing quantity is
                // submitted as 0.0.
                double quantity = data.getDouble("serviceQuantity");
                onServiceProcessed(serviceCode, quantity);
                return WorkflowFragment.RefreshType.UPDATE_ONLY;
            }
            default:
                return WorkflowFragment.RefreshType.NONE;
        }
    }

    /**
     * Looks up completion codes for the session's vehicle type. An empty list blocks starting and
     * completing stops.
     */
    private boolean hasCompletionCodes() {
        ArrayList<KeyedData> completionCodes = dbHelper.getCompletionCodes(parentFragment.requireContext().getContentResolver(),
                dbHelper.getSession(parentFragment.requireContext()).getVehicleType());
        return !completionCodes.isEmpty();
    }

    /**
     * Compares the stage name case-insensitively with the GPS source preference, which defaults to
     * "Complete". For example, a preference of "start" with stage "Start" gives true, and with the
     * default only "Complete" matches.
     */
    private boolean isLocationUpdateRequired(String stage) {
        String gpsUpdate = PreferenceManager.getDefaultSharedPreferences(parentFragment.requireContext()).getString("preference_complete_gps_source", "Complete");
        return stage.equalsIgnoreCase(gpsUpdate);
    }

    private boolean isConfirmSingleCodeSkip() {
        return PreferenceManager.getDefaultSharedPreferences(parentFragment.requireContext()).getBoolean("confirm_singlecode_skips", false);
    }

    /**
     * The single-code confirmation preference counts only when the start, arrive and depart
     * buttons are all off. For example, confirm true with depart true gives false, while confirm
     * true with all three off gives true.
     */
    private boolean isConfirmSingleCodeCompletion() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parentFragment.requireContext());
        boolean confirm = preferences.getBoolean("confirm_singlecode_completions", false);
        boolean depart = preferences.getBoolean("use_depart_button", false);
        boolean start = preferences.getBoolean("use_start_button", false);
        boolean arrive = preferences.getBoolean("use_arrive_button", false);

        return !start && !arrive && !depart ? confirm : false;
    }

    /**
     * Reads the selected stop without a null check, so callers must confirm a stop is selected
     * first, as the public actions do.
     */
    private boolean isRouteStopPaused() {
        RouteStop routeStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        return routeStop.getStatus() == MobilePak.RouteStops.STATUS_PAUSE;
    }

    /**
     * A dialog counts as shown while any fragment with its tag is in the activity's fragment
     * manager. The show methods use this to avoid stacking duplicates when an action is triggered
     * twice.
     */
    private boolean isDialogShown(String tag) {
        Fragment fragment = parentFragment.requireActivity().getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null;
    }

    /**
     * Dialogs given parentFragment as listener return through the fragment, and from there to
     * onActionResult. Dialogs given this::onDialogListener report directly to this class.
     */
    private void showCodeSelectionDialog(String selectionType) {
        if (!isDialogShown("dialogCodeSelection")) {
            CodeSelectionDialogFragment dialog = CodeSelectionDialogFragment.newInstance(selectionType);
            dialog.setDialogListener(parentFragment);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogCodeSelection");
        }
    }

    /**
     * Same as the one-argument overload, but passes an initial code, which addNote uses to prefill
     * an existing service note.
     */
    private void showCodeSelectionDialog(String selectionType, String code) {
        if (!isDialogShown("dialogCodeSelection")) {
            CodeSelectionDialogFragment dialog = CodeSelectionDialogFragment.newInstance(selectionType, code);
            dialog.setDialogListener(parentFragment);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogCodeSelection");
        }
    }

    /**
     * The dialog's extra add button is offered only in gateway mode, and confirmation of a single
     * skip code follows the "confirm_singlecode_skips" preference.
     */
    private void showSkipCodeSelectionDialog() {
        if (!isDialogShown("dialogCodeSelection")) {
            boolean showAddButton = workflow.isUsingGateway();
            boolean confirmSingleCodes = isConfirmSingleCodeSkip();

            CodeSelectionDialogFragment dialog = CodeSelectionDialogFragment.newInstance("codeSelectionSkip", confirmSingleCodes, showAddButton);
            dialog.setDialogListener(parentFragment);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogCodeSelection");
        }
    }

    /**
     * Used for both completion and pause selections. The add button is always off, and single-code
     * confirmation depends on the button preferences checked in isConfirmSingleCodeCompletion.
     */
    private void showCompletionCodeSelectionDialog(String selectionType) {
        if (!isDialogShown("dialogCodeSelection")) {
            boolean confirmSingleCodes = isConfirmSingleCodeCompletion();

            CodeSelectionDialogFragment dialog = CodeSelectionDialogFragment.newInstance(selectionType, confirmSingleCodes, false);
            dialog.setDialogListener(parentFragment);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogCodeSelection");
        }
    }

    private void showPhotoDialog() {
        if (!isDialogShown("dialogPhoto")) {
            PhotoDialogFragment dialog = PhotoDialogFragment.newInstance(workflow.getSelectedXref());
            dialog.setDialogListener(parentFragment);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogPhoto");
        }
    }

    /**
     * Its result goes to onDialogListener, which passes the photo list on to continueGatewaySkip.
     */
    private void showPhotoSelectionDialog() {
        if (!isDialogShown("dialogPhotoSelection")) {
            PhotoSelectionDialogFragment dialog = PhotoSelectionDialogFragment.newInstance();
            dialog.setDialogListener(this::onDialogListener);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogPhotoSelection");
        }
    }

    private void showAddServicesDialog() {
        if (!isDialogShown("dialogAddServices")) {
            AddServiceDialogFragment dialog = AddServiceDialogFragment.newInstance();
            dialog.setDialogListener(parentFragment);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogAddServices");
        }
    }

    private void showViewServicesDialog() {
        if (!isDialogShown("dialogViewServices")) {
            ViewServicesDialogFragment dialog = ViewServicesDialogFragment.newInstance(workflow.getSelectedXref());
            dialog.setDialogListener(parentFragment);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogViewServices");
        }
    }

    private void showDelayedCompletionDialog() {
        if (!isDialogShown("dialogDelayedCompletion")) {
            DelayedCompletionDialogFragment dialog = DelayedCompletionDialogFragment.newInstance();
            dialog.setDialogListener(this::onDialogListener);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogDelayedCompletion");
        }
    }

    /**
     * Allows values from 0.001 up to the default maximum. It is added with commitAllowingStateLoss
     * rather than show, so the transaction is still committed if the activity has already saved
     * its state.
     */
    private void showWeightNumberPickerDialog() {
        if (!isDialogShown("dialogNumberPicker")) {
            String title = parentFragment.getResources().getString(R.string.enterWeight);
            NumberPickerDialogFragment dialog = NumberPickerDialogFragment.newInstance(title, 0.001d, Constants.NUMBER_PICKER_MAXIMUM_DEFAULT, true);
            dialog.setDialogListener(this::onDialogListener);
            FragmentTransaction transaction = parentFragment.requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "dialogNumberPicker");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The gateway flag is passed into the dialog, and the entered weight comes back as
     * "numberPickerValueEntered" like the number picker's.
     */
    private void showScaleWeightDialog() {
        if (!isDialogShown("dialogScaleWeight")) {
            boolean usingGateway = workflow.isUsingGateway();
            String message = parentFragment.getResources().getString(R.string.enterWeight_readScale);
            ScaleWeightDialogFragment dialog = ScaleWeightDialogFragment.newInstance(message, usingGateway);
            dialog.setDialogListener(this::onDialogListener);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogScaleWeight");
        }
    }

    /**
     * Used when each lift needs its own weight. The flag tells the dialog whether weights come
     * from a scale.
     */
    private void showDisplayLiftsDialog(boolean readWeightFromScale) {
        if (!isDialogShown("dialogDisplayLifts")) {
            DisplayLiftsDialogFragment dialog = DisplayLiftsDialogFragment.newInstance(workflow.getSelectedXref(), readWeightFromScale);
            dialog.setDialogListener(this::onDialogListener);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogDisplayLifts");
        }
    }

    /**
     * For COMPLETE the two values are the depart and arrive readings. Otherwise the second value
     * is 0.
     */
    private void showOdometerDialog(ProgressStage stage, int firstValue, int secondValue) {
        if (!isDialogShown("dialogOdometer")) {
            OdometerDialogFragment dialog = OdometerDialogFragment.newInstance(stage, firstValue, secondValue);
            dialog.setDialogListener(this::onDialogListener);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogOdometer");
        }
    }

    private void showSerialNumberDialog() {
        if (!isDialogShown("dialogSerial")) {
            SerialDialogFragment dialog = SerialDialogFragment.newInstance(workflow.getSelectedXref());
            dialog.setDialogListener(parentFragment);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogSerial");
        }
    }

    private void showSignatureDialog() {
        if (!isDialogShown("dialogSignature")) {
            // Takes the XREF as text, unlike the other dialogs, which take the XREF object.
            SignatureDialogFragment dialog = SignatureDialogFragment.newInstance(workflow.getSelectedXref().toString(), true);
            dialog.setDialogListener(parentFragment);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogSignature");
        }
    }

    /**
     * Its result goes to onDialogListener, which simply advances the workflow, so the stop
     * proceeds after the out-of-range notice.
     */
    private void showOutOfRangeDialog() {
        if (!isDialogShown("dialogGatewayOutOfRange")) {
            GatewayOutOfRangeDialogFragment dialog = GatewayOutOfRangeDialogFragment.newInstance();
            dialog.setDialogListener(this::onDialogListener);
            dialog.show(parentFragment.requireActivity().getSupportFragmentManager(), "dialogGatewayOutOfRange");
        }
    }

    private void showRouteStopPausedToast() {
        Toast.makeText(parentFragment.requireActivity(), R.string.pauseError, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles a dialog cancel event if the bundle contains the appropriate flag.
     * @param data The bundle.
     * @return True if handled, else false.
     */
    public boolean handleDialogCancel(Bundle data) {
        // Cancels the workflow when the bundle carries "dialogCancelled". In gateway mode it also
        // broadcasts a keep-alive cancel. A null bundle counts as not cancelled.
        if (data != null && data.getBoolean("dialogCancelled", false)) {
            workflow.cancel();
            if(workflow.isUsingGateway()) {
                Intent i = new Intent("com.belretix.mobile.GATEWAY_KEEP_ALIVE_CANCEL");
                parentFragment.requireActivity().sendBroadcast(i);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles results from the dialogs that report straight to this class. A cancelled dialog
     * stops here, and every other origin either advances the workflow or stores the entered data
     * before advancing.
     */
    private void onDialogListener(String origin, Bundle data) {
        if (handleDialogCancel(data)) {
            return;
        }

        RouteStop selectedRouteStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        switch (origin) {
            case "dialogDisplayLifts":
            case "dialogDelayedCompletion":
            case "dialogGatewayOutOfRange":
                workflow.next(parentFragment.requireContext());
                break;
            case "dialogPhotoSelection": {
                // The photo list may be null if the dialog supplied none. It is stored as given
                // and carried into the exception broadcast.
                ArrayList<String> photos = data.getStringArrayList("photoSelectionResult");
                continueGatewaySkip(photos);
                break;
            }
            case "dialogOdometer": {
                XREF xref = workflow.getSelectedXref();
                String stageName = data.getString("odometerStage");
                // ProgressStage.valueOf throws if the stored stage name is missing or unknown.
                ProgressStage stage = ProgressStage.valueOf(stageName);
                int odometerValue = data.getInt("odometerValueEntered");

                // START and ARRIVE both update the in-memory arrive reading and mark
                // ODOMETER_ARRIVE done, but write to odometer slots 0 and 1 respectively. A stage
                // without a case here leaves the workflow where it is.
                switch (stage) {
                    case START: {
                        selectedRouteStop.setOdometerCustomerArrive(odometerValue);
                        dbHelper.setOdometerOnStop(parentFragment.requireContext().getContentResolver(), xref, 0, odometerValue);
                        dbHelper.setWorkflowFlagComplete(parentFragment.requireContext().getContentResolver(), xref, WorkflowFlag.Flag.ODOMETER_ARRIVE);
                        workflow.next(parentFragment.requireContext());
                        break;
                    }
                    case ARRIVE: {
                        selectedRouteStop.setOdometerCustomerArrive(odometerValue);
                        dbHelper.setOdometerOnStop(parentFragment.requireContext().getContentResolver(), xref, 1, odometerValue);
                        dbHelper.setWorkflowFlagComplete(parentFragment.requireContext().getContentResolver(), xref, WorkflowFlag.Flag.ODOMETER_ARRIVE);
                        workflow.next(parentFragment.requireContext());
                        break;
                    }
                    case COMPLETE: {
                        int previousOdometer = selectedRouteStop.getOdometerCustomerArrive();
                        // The departure reading must not be below the arrive reading. For example,
                        // arrive 1200 with 1150 entered shows a toast and returns without
                        // advancing, while 1200 is accepted.
                        if (odometerValue < previousOdometer){
                            MobilePakToast.makeText(parentFragment.requireActivity(), "Entered odometer value is less than previous. Stop not completed!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        selectedRouteStop.setOdometerCustomerDepart(odometerValue);
                        dbHelper.setOdometerOnStop(parentFragment.requireContext().getContentResolver(), xref, 4, odometerValue);
                        dbHelper.setWorkflowFlagComplete(parentFragment.requireContext().getContentResolver(), xref, WorkflowFlag.Flag.ODOMETER_DEPART);
                        workflow.next(parentFragment.requireContext());
                        break;
                    }
                }
                break;
            }
            case "dialogNumberPicker":
            case "dialogScaleWeight": {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parentFragment.requireContext());

                double enteredWeight = data.getDouble("numberPickerValueEntered");
                boolean allowZeroWeight = preferences.getBoolean("allow_delivery_weight", false);

                // Accepts positive weights, and zero only when "allow_delivery_weight" is on. For
                // example, 0.0 with the preference off, or any negative value, returns without
                // saving, so the workflow stays on the weight stage.
                if (!(enteredWeight > 0d) && !(enteredWeight == 0d && allowZeroWeight)) {
                    return;
                }

                dbHelper.setStopWeight(parentFragment.requireContext().getContentResolver(), selectedRouteStop.getXREF(), enteredWeight);
                workflow.next(parentFragment.requireContext());
                break;
            }
        }
    }

    /**
     * Sets the completion source as either MANUAL or AUTO.
     * <p/>
     * The value set here is used when building completion, skip, and WIP packets.
     * <p/>
     * MANUAL - Completion was triggered manually.
     * AUTO   - Completion was triggered automatically.
     * @param completionSource The completion source.
     */
    public void setCompleteSource(WorkOrderRequest.RecordSource completionSource) {
        workflow.updateCompleteSource(completionSource);
    }

    /**
     * Sets the workflow mode.
     * @param mode The workflow mode.
     */
    public void setWorkflowMode(WorkflowMode mode) {
        workflow.updateMode(mode);
    }

    /**
     * Sets the current route stop.
     * <p/>
     * This value is used as a reference when building packets for the transmission queue.
     * @param routeStop The route stop.
     */
    public void setCurrentRouteStop(RouteStop routeStop) {
        workflow.updateSelectedXref(routeStop.getXREF());
    }

    /**
     * Shows a missing-codes alert when no completion codes exist for the vehicle type. Otherwise
     * it advances the workflow.
     */
    private void completeStop() {
        if (!hasCompletionCodes()) {
            new AlertDialogFragment.AlertBuilder(parentFragment.requireActivity().getSupportFragmentManager())
                    .setTitle(parentFragment.getString(R.string.titleMissingCodes))
                    .setMessage(parentFragment.getString(R.string.noDATACodesExist, parentFragment.getString(R.string.complete)))
                    .setPositiveButton(parentFragment.getString(R.string.OK), null)
                    .build()
                    .show();
        } else {
            workflow.next(parentFragment.requireContext());
        }
    }

    /**
     * Attempts to complete the currently selected stop if the stop is not paused.
     * <p/>
     * The status of the stop will be incremented based on the associated progress stages.
     */
    public void progress() {
        // Returns quietly when nothing is selected, and refuses with a toast when the stop is
        // paused.
        RouteStop selectedRouteStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        if (selectedRouteStop == null) {
            return;
        }

        if (isRouteStopPaused()) {
            showRouteStopPausedToast();
            return;
        }

        // Set before next so that any packet built during this step carries the MANUAL source.
        setCompleteSource(WorkOrderRequest.RecordSource.MANUAL);
        workflow.next(parentFragment.requireContext());
    }

    /**
     * Progresses the currently selected stop automatically, marking it out of range first if the device is not within range of the location.
     * <p/>
     * The range specifies the number of feet between the current device location and the location associated with the selected stop.
     * <p/>
     * The status of the stop will be incremented based on the associated progress stages.
     * @param lat    The latitude.
     * @param lon    The longitude.
     * @param stopLat The latitude of the location associated with the stop.
     * @param stopLon The longitude of the location associated with the stop.
     */
    public void progressWithAutocomplete(double lat, double lon, double stopLat, double stopLon) {
        RouteStop selectedRouteStop = workflow.getSelectedRouteStop(parentFragment.requireContext());

        if (selectedRouteStop == null) {
            return;
        }

        setCompleteSource(WorkOrderRequest.RecordSource.AUTO);
        // Range is in feet, read from preferences with a default of 50.
        int completeGpsRange = PreferenceManager.getDefaultSharedPreferences(parentFragment.requireContext()).getInt("preference_autocomplete_range", 50);

        double distance = MobilePakTools.getGpsDistanceInFeet(lat, lon, stopLat, stopLon);
        // A stop at one of the coordinate pairs (0,0), (-1,-1) or (-2,-2) skips the distance
        // check. Otherwise the stop is in range when the distance does not exceed the setting, for
        // example 50 feet against 50, but not 80 against 50. A NaN distance also counts as in
        // range.
        if ((stopLat == 0 && stopLon == 0) || (stopLat == -1 && stopLon == -1) || (stopLat == -2 && stopLon == -2) || !(distance > completeGpsRange)) {
            Timber.tag("Gateway").d("Completing stop within range" + "\n>> Distance: " + distance + "\n>> Range in Settings: " + completeGpsRange);

            workflow.next(parentFragment.requireContext());
        } else {
            Timber.tag("Gateway").d("Not within range" + "\n>> Distance: " + distance + "\n>> Range in Settings: " + completeGpsRange);
            // An out-of-range stop still advances. setOutOfRange comes first so the Workflow can
            // route the step through onOutOfRange.
            workflow.setOutOfRange();
            workflow.next(parentFragment.requireContext());
        }
    }

    /**
     * Attempts to add a note to the currently selected stop.
     */
    public void addNote() {
        RouteStop selectedRouteStop = workflow.getSelectedRouteStop(parentFragment.requireContext());

        if (selectedRouteStop == null) {
            return;
        }

        if (isRouteStopPaused()) {
            showRouteStopPausedToast();
            return;
        }

        // An existing note is passed in so the note dialog opens with it. Otherwise the dialog
        // starts empty.
        String serviceNote = selectedRouteStop.getServiceNote();
        if (!serviceNote.isEmpty()) {
            showCodeSelectionDialog("codeSelectionNote", serviceNote);
        } else {
            showCodeSelectionDialog("codeSelectionNote");
        }
    }

    /**
     * Handle the add service note button click.
     * <p/>
     * This is for creating/viewing service notes.
     */
    public void addServiceNote() {
        RouteStop routeStop = workflow.getSelectedRouteStop(parentFragment.requireContext());

        if (routeStop == null) {
            return;
        }

        if (isRouteStopPaused()) {
            showRouteStopPausedToast();
            return;
        }

        // When the stop already has services, they are shown for viewing. Otherwise adding one
        // needs at least one charge code, and an alert is shown when none exist.
        int length = dbHelper.getServiceCount(parentFragment.requireContext().getContentResolver(), routeStop.getXREF());

        if (length > 0) {
            showViewServicesDialog();
        } else {
            ArrayList<KeyedData> chargeCodes = dbHelper.getChargeCodes(parentFragment.requireContext().getContentResolver());
            if (!chargeCodes.isEmpty()) {
                showAddServicesDialog();
            } else {
                new AlertDialogFragment.AlertBuilder(parentFragment.requireActivity().getSupportFragmentManager())
                        .setTitle(parentFragment.getString(R.string.titleMissingCodes))
                        .setMessage(parentFragment.getString(R.string.noDATACodesExist, parentFragment.getString(R.string.charge)))
                        .setPositiveButton(parentFragment.getString(R.string.OK), null)
                        .build()
                        .show();
            }
        }
    }

    /**
     * Attempts to put the currently selected stop on hold.
     * <p/>
     * If the stop is paused, code selection will be skipped, the stop's status is reset and a pause packet is sent.
     */
    public void hold() {
        RouteStop selectedRouteStop = workflow.getSelectedRouteStop(parentFragment.requireContext());

        if (selectedRouteStop == null) {
            return;
        }

        // Behaviour depends on status. An active stop with a non-zero work order asks for a pause
        // code. An open stop asks for a hold code. A paused stop is set back to active. Any other
        // status does nothing.
        switch (selectedRouteStop.getStatus()) {
            case MobilePak.RouteStops.STATUS_ACTIVE:
                if (selectedRouteStop.getXREF().getWorkOrder() != 0) {
                    showCompletionCodeSelectionDialog("codeSelectionPause");
                }
                break;
            case MobilePak.RouteStops.STATUS_OPEN:
                showCodeSelectionDialog("codeSelectionHold");
                break;
            case MobilePak.RouteStops.STATUS_PAUSE:
                // The route list, when present, is asked to update its layout before the status is
                // written back to active.
                RouteListFragment routeListFragment = ((RouteListFragment) parentFragment.getChildFragmentManager().findFragmentById(R.id.fragment_route_list));
                if (routeListFragment != null) {
                    routeListFragment.updateLayout();
                }

                dbHelper.changeRouteStopStatus(parentFragment.requireContext().getContentResolver(), selectedRouteStop.getXREF(), MobilePak.RouteStops.STATUS_ACTIVE);

                SessionData session = dbHelper.getSession(parentFragment.requireContext());
                // Resuming a paused stop is what submits the pause packet. onPauseProcessed only
                // stores the pause data locally.
                MobilePakRequest packet = PacketBuilder.createPause(parentFragment.requireContext(), session, selectedRouteStop.getXREF());
                MobilePakTools.submitNetworkRequest(parentFragment.requireContext().getContentResolver(), dbHelper, packet);
                break;
        }
    }

    /**
     * Attempts to skip the currently selected stop if the stop is not paused.
     * <p/>
     * If the gateway is not enabled, a {@link CodeSelectionDialogFragment} will be shown.
     * <p/>
     * If the gateway is enabled, a {@link PhotoSelectionDialogFragment} will be displayed allowing photos to be taken.
     * Once the photo selection is resolved, the {@link CodeSelectionDialogFragment} will be displayed.
     */
    public void skip() {
        RouteStop selectedRouteStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        if (selectedRouteStop == null) {
            return;
        }

        if (isRouteStopPaused()) {
            showRouteStopPausedToast();
            return;
        }

        boolean usingGateway = workflow.isUsingGateway();
        // Gateway skips are recorded as AUTO and the others as MANUAL. The source is read later
        // when onSkipProcessed builds the packet.
        setCompleteSource(usingGateway ? WorkOrderRequest.RecordSource.AUTO : WorkOrderRequest.RecordSource.MANUAL);

        ArrayList<KeyedData> skipCodes = dbHelper.getSkipCodes(parentFragment.requireContext().getContentResolver(), dbHelper.getSession(parentFragment.requireContext()).getVehicleType());
        if (skipCodes.isEmpty()) {
            new AlertDialogFragment.AlertBuilder(parentFragment.requireActivity().getSupportFragmentManager())
                    .setTitle(parentFragment.getString(R.string.titleMissingCodes))
                    .setMessage(parentFragment.getString(R.string.noDATACodesExist, parentFragment.getString(R.string.skip)))
                    .setPositiveButton(parentFragment.getString(R.string.OK), null)
                    .build()
                    .show();
        } else if (usingGateway) {
            // The gateway path gathers photos first. The skip code dialog follows from
            // continueGatewaySkip.
            showPhotoSelectionDialog();
        } else {
            showSkipCodeSelectionDialog();
        }
    }

    /**
     * Starts the currently selected stop if completion codes exist.
     */
    @Override
    public void onStart() {
        // Starting needs completion codes because onStartProcessed uses the first one in the WIP
        // packet.
        if (!hasCompletionCodes()) {
            new AlertDialogFragment.AlertBuilder(parentFragment.requireActivity().getSupportFragmentManager())
                    .setTitle(parentFragment.getString(R.string.titleMissingCodes))
                    .setMessage(parentFragment.getString(R.string.noDATACodesExist, parentFragment.getString(R.string.complete)))
                    .setPositiveButton(parentFragment.getString(R.string.OK), null)
                    .build()
                    .show();
            return;
        }

        onStartProcessed();
    }

    @Override
    public void onStartProcessed() {
        XREF xref = workflow.getSelectedXref();
        // Marks the stop active and stamps the start time before any packet is built.
        dbHelper.changeRouteStopStatus(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.STATUS_ACTIVE);
        dbHelper.setWorkflowTime(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.WORKFLOW_START);

        if (isLocationUpdateRequired("Start")) {
            dbHelper.setNewLocation(parentFragment.requireContext().getContentResolver(), xref);
        }

        SessionData session = dbHelper.getSession(parentFragment.requireContext());
        ArrayList<KeyedData> completionCodes = dbHelper.getCompletionCodes(parentFragment.requireContext().getContentResolver(), session.getVehicleType());
        // Needs at least one completion code for the vehicle type, since get(0) throws on an empty
        // list. onStart checks this before calling here.
        String completionCode = completionCodes.get(0).getKey();

        // The WIP packet carries the first completion code and the complete source set by the last
        // user action.
        MobilePakRequest packet = PacketBuilder.createWIP(parentFragment.requireContext(), session, workflow.getSelectedXref(), completionCode, WorkOrderRequest.RecordType.START, workflow.getCompleteSource());
        packet.setData(packet.getData());
        MobilePakTools.submitNetworkRequest(parentFragment.requireContext().getContentResolver(), dbHelper, packet);
    }

    @Override
    public void onArrival() {
        onArrivalProcessed();
    }

    @Override
    public void onArrivalProcessed() {
        // Stamps the arrive time and makes the stop active. The location is saved only when the
        // GPS source preference is "Arrive".
        XREF xref = workflow.getSelectedXref();
        dbHelper.setWorkflowTime(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.WORKFLOW_ARRIVE);
        dbHelper.changeRouteStopStatus(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.STATUS_ACTIVE);

        if (isLocationUpdateRequired("Arrive")) {
            dbHelper.setNewLocation(parentFragment.requireContext().getContentResolver(), xref);
        }
    }

    @Override
    public void onDeparture() {
        onDepartureProcessed();
    }

    @Override
    public void onDepartureProcessed() {
        // Like arrival, but stamps the depart time and uses "Depart" as the location trigger.
        XREF xref = workflow.getSelectedXref();
        dbHelper.setWorkflowTime(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.WORKFLOW_DEPART);
        dbHelper.changeRouteStopStatus(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.STATUS_ACTIVE);

        if (isLocationUpdateRequired("Depart")) {
            dbHelper.setNewLocation(parentFragment.requireContext().getContentResolver(), xref);
        }
    }

    /**
     * Advances the workflow of the currently selected stop if completion codes exist.
     */
    @Override
    public void onComplete() {
        // Shows the same missing-codes alert as onStart. Otherwise the workflow moves past the
        // complete stage.
        if (!hasCompletionCodes()) {
            new AlertDialogFragment.AlertBuilder(parentFragment.requireActivity().getSupportFragmentManager())
                    .setTitle(parentFragment.getString(R.string.titleMissingCodes))
                    .setMessage(parentFragment.getString(R.string.noDATACodesExist, parentFragment.getString(R.string.complete)))
                    .setPositiveButton(parentFragment.getString(R.string.OK), null)
                    .build()
                    .show();
            return;
        }

        workflow.next(parentFragment.requireContext());
    }

    @Override
    public void onOutOfRange() {
        showOutOfRangeDialog();
    }

    @Override
    public void onOdometerRequired(ProgressStage stage) {
        // Reads the selected stop without a null check, so it relies on the Workflow having a stop
        // selected.
        RouteStop routeStop = workflow.getSelectedRouteStop(parentFragment.requireContext());

        switch (stage) {
            case START:
                showOdometerDialog(ProgressStage.START, routeStop.getOdometerCustomerArrive(), 0);
                break;
            case ARRIVE:
                showOdometerDialog(ProgressStage.ARRIVE, routeStop.getOdometerCustomerArrive(), 0);
                break;
            case COMPLETE:
                // Completion shows the depart reading first and passes the arrive reading as the
                // second value. onDialogListener checks the entered value against the arrive
                // reading.
                showOdometerDialog(ProgressStage.COMPLETE, routeStop.getOdometerCustomerDepart(), routeStop.getOdometerCustomerArrive());
                break;
        }
    }

    @Override
    public void onSerialNumberRequired() {
        showSerialNumberDialog();
    }

    @Override
    public void onPictureRequired() {
        // The photo view is stopped before the photo dialog opens.
        parentFragment.stopView(ViewType.PHOTOS);
        showPhotoDialog();
    }

    @Override
    public void onTermsAndConditionsRequired() {
        showSignatureDialog();
    }

    @Override
    public void onWeightsRequired() {
        RouteStop routeStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        if (routeStop == null) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parentFragment.requireContext());

        // A weight for each lift is asked for only when "display_partial_lifts" is on and the stop
        // has more than one lift. For a single lift, one weight is entered.
        boolean displayAllWeights = preferences.getBoolean("display_partial_lifts", false);
        boolean readWeightFromScale = preferences.getBoolean("use_scales", false);

        if (readWeightFromScale) {
            String scaleType = preferences.getString("scale_type", ScaleFactory.ScaleType.NONE.toString());
            // The scale is used only if a scale type other than NONE is configured and a scale
            // device is stored. Otherwise the weight is typed into the number picker.
            readWeightFromScale = !scaleType.equals(ScaleFactory.ScaleType.NONE.toString()) && preferences.getString("scale_device", null) != null;
        }

        if (displayAllWeights && routeStop.getQuantity() > 1) {
            //Weight for each lift must be set
            showDisplayLiftsDialog(readWeightFromScale);
        } else {
            //A single weight is sufficient
            if (!readWeightFromScale) {
                showWeightNumberPickerDialog();
            } else {
                //Read the weight from the scale
                showScaleWeightDialog();
            }
        }
    }

    @Override
    public void onDelayedCompletion() {
        showDelayedCompletionDialog();
    }

    @Override
    public void onCompletionCodeRequired() {
        // The code returned by this dialog reaches onCompleteProcessed through onActionResult.
        showCompletionCodeSelectionDialog("codeSelectionComplete");
    }

    @Override
    public void onCompleteProcessed(String code) {
        // Records completion: the complete time, an optional location, serial resets, one lift
        // detail for each item, and the packet. The stop status is written last, with the submit
        // result.
        RouteStop routeStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        if (routeStop == null) {
            return;
        }

        XREF xref = routeStop.getXREF();
        SessionData session = dbHelper.getSession(parentFragment.requireContext());

        dbHelper.setWorkflowTime(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.WORKFLOW_COMPLETE);
        if (isLocationUpdateRequired("Complete")) {
            dbHelper.setNewLocation(parentFragment.requireContext().getContentResolver(), xref);
        }

        WorkOrderService service = new WorkOrderService(routeStop);
        // For an exchange service that is not yet completed, serial fields 13 and 14 are cleared
        // before the packet is built.
        if (service.getWorkOrderServiceType() == WorkOrderServiceType.EXCHANGE && !service.isCompleted()) {
            dbHelper.changeRouteStopSerial(parentFragment.requireContext().getContentResolver(), xref, 13, "");
            dbHelper.changeRouteStopSerial(parentFragment.requireContext().getContentResolver(), xref, 14, "");
        }

        MobilePakRequest request = PacketBuilder.createCompletion(parentFragment.requireContext(), session, xref, code, WorkOrderRequest.RecordType.COMPLETE, workflow.getCompleteSource());
        // The packet's data is cast to a WorkOrderRequest so lift details can be added, then set
        // back on the request before submission.
        WorkOrderRequest workOrderRequest = (WorkOrderRequest) request.getData();

        // With more than one lift, each item gets a lift completion detail, using its own code or
        // the stop's code when the item code is empty. Each item status is stored with the
        // stop-level code and the packet number.
        if (routeStop.getQuantity() > 1) {
            ArrayList<RouteStopItem> itemList = dbHelper.getRouteStopItemList(parentFragment.requireContext().getContentResolver(), xref);
            for (RouteStopItem i : itemList) {
                int lift = i.getLiftId();
                String lc = i.getCode();
                if (lc.isEmpty()) {
                    lc = code;
                }
                workOrderRequest.addLiftDetail(PacketBuilder.createLiftCompletion(parentFragment.requireContext(), session, xref, lift, lc));
                dbHelper.changeRouteStopItemStatus(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStopItems.STATUS_COMPLETE, lift, code, (int) request.getPacket());
            }

            if (workflow.isUsingGateway()) {
                parentFragment.pauseGateway();
            }
        }

        // When an automatic gateway completion finishes, a keep-alive continue broadcast is sent
        // through the main activity.
        if(workflow.isUsingGateway() && workflow.isAutoCompleting()) {
            Intent i = new Intent("com.belretix.mobile.GATEWAY_KEEP_ALIVE_CONTINUE");
            parentFragment.getMainActivity().sendBroadcast(i);
        }

        request.setData(workOrderRequest);

        int submitResult = MobilePakTools.submitNetworkRequest(parentFragment.requireContext().getContentResolver(), dbHelper, request);

        // The stop becomes complete with the chosen code and the submit result. Status is written
        // only after the packet has been queued.
        dbHelper.changeRouteStopStatus(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.STATUS_COMPLETE, code, submitResult);
    }

    @Override
    public WorkflowFragment.RefreshType onSkipProcessed(String code, XREF xref) {
        SessionData session = dbHelper.getSession(parentFragment.requireContext());

        dbHelper.setWorkflowTime(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.WORKFLOW_COMPLETE);
        dbHelper.setNewLocation(parentFragment.requireContext().getContentResolver(), xref);

        MobilePakRequest packet = PacketBuilder.createCompletion(parentFragment.requireContext(), session, xref, code, WorkOrderRequest.RecordType.SKIP, workflow.getCompleteSource());
        int submitResult = MobilePakTools.submitNetworkRequest(parentFragment.requireContext().getContentResolver(), dbHelper, packet);
        dbHelper.changeRouteStopStatus(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.STATUS_SKIPPED, code, submitResult);

        // Stored again so a later finishGatewaySkip resends this code. lastXREF is not changed
        // here.
        lastSelectedCode = code;
        return WorkflowFragment.RefreshType.UPDATE_SELECT_NEXT;
    }

    @Override
    public void onNoteProcessed(String code) {
        RouteStop routeStop = workflow.getSelectedRouteStop(parentFragment.requireContext());

        if (routeStop == null) {
            return;
        }

        routeStop.setServiceNote(code);
        // The note is set on the in-memory stop and also stored in the database against the
        // selected XREF.
        dbHelper.addServiceNote(parentFragment.requireContext().getContentResolver(), workflow.getSelectedXref(), code);
    }

    @Override
    public void onHoldProcessed(String code) {
        RouteStop routeStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        if (routeStop == null) {
            return;
        }

        XREF xref = routeStop.getXREF();
        // The hold packet is submitted first. The in-memory status and then the database status
        // are set to held afterwards.
        MobilePakRequest packet = PacketBuilder.createHold(parentFragment.requireContext(), dbHelper.getSession(parentFragment.requireContext()), xref, code);

        MobilePakTools.submitNetworkRequest(parentFragment.requireContext().getContentResolver(), dbHelper, packet);

        routeStop.setStatus(MobilePak.RouteStops.STATUS_HELD);

        dbHelper.changeRouteStopStatus(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.STATUS_HELD);
    }

    @Override
    public void onPauseProcessed(String code) {
        RouteStop routeStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        if (routeStop == null) {
            return;
        }

        XREF xref = routeStop.getXREF();
        // Pause stores its code and status locally and submits nothing. The pause packet is sent
        // by hold() when the stop is resumed.
        dbHelper.setPauseInformation(parentFragment.requireContext().getContentResolver(), xref, code);
        dbHelper.changeRouteStopStatus(parentFragment.requireContext().getContentResolver(), xref, MobilePak.RouteStops.STATUS_PAUSE);
    }

    @Override
    public void onServiceProcessed(String code, double quantity) {
        RouteStop routeStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        if (routeStop == null) {
            return;
        }

        SessionData session = dbHelper.getSession(parentFragment.requireContext());
        // The quantity is sent as text built by concatenation, so 2.0 becomes "2.0". The stop's
        // work order goes with it.
        MobilePakRequest packet = PacketBuilder.createExtraService(parentFragment.requireContext(), session, routeStop.getXREF(), code, "" + quantity, routeStop.getWorkOrder());

        int submitResult = MobilePakTools.submitNetworkRequest(parentFragment.requireContext().getContentResolver(), dbHelper, packet);
        // The extra service is stored with the submit result of its packet.
        dbHelper.addExtraService(parentFragment.requireContext().getContentResolver(), routeStop.getXREF(), code, quantity, submitResult);
    }

    /**
     * Continues a gateway skip once photos are chosen. The photos are stored before any check, so
     * they are kept even if the method returns early. With skip codes present, the skip code
     * dialog opens.
     */
    public void continueGatewaySkip(ArrayList<String> photos) {
        gatewayPhotos = photos;
        RouteStop routeStop = workflow.getSelectedRouteStop(parentFragment.requireContext());
        if (routeStop == null) {
            return;
        }

        if (isRouteStopPaused()) {
            showRouteStopPausedToast();
            return;
        }

        ArrayList<KeyedData> skipCodes = dbHelper.getSkipCodes(parentFragment.requireContext().getContentResolver(), dbHelper.getSession(parentFragment.requireContext()).getVehicleType());
        if (skipCodes.isEmpty()) {
            new AlertDialogFragment.AlertBuilder(parentFragment.requireActivity().getSupportFragmentManager())
                    .setTitle(parentFragment.getString(R.string.titleMissingCodes))
                    .setMessage(parentFragment.getString(R.string.noDATACodesExist, parentFragment.getString(R.string.skip)))
                    .setPositiveButton(parentFragment.getString(R.string.OK), null)
                    .build()
                    .show();
        } else {
            showSkipCodeSelectionDialog();
        }
    }

    public void finishGatewaySkip() {
        // Records the saved skip locally once both the code and XREF exist. Otherwise it
        // broadcasts a gateway abort carrying the SERVICE_EXCEPTION state name.
        if(lastSelectedCode != null && lastXREF != null) {
            onSkipProcessed(lastSelectedCode, lastXREF);
        } else {
            Intent i = new Intent("com.belretix.mobile.GATEWAY_ABORTED");
            i.putExtra("data", StateType.SERVICE_EXCEPTION.toString());
            parentFragment.requireActivity().sendBroadcast(i);
        }
    }
}
