package com.belretix.mobile.features.workflow.stages;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.features.serial.WorkOrderService;
import com.belretix.mobile.features.workflow.WorkflowFlag;
import com.belretix.mobile.services.scale.ScaleFactory;
import com.belretix.values.XREF;

import java.util.EnumSet;

/**
 * The 'Complete' step of the stop workflow. Completing first verifies that the stop can be
 * completed at all, then asks, in this order, for the departure odometer, a confirmation when the
 * gateway found the truck out of the stop's range, the serial numbers, the weight and (for an
 * automatic completion) a delay the driver can cancel. The completion code comes last, and choosing
 * it completes the stop.
 * <p/>
 * An automatic (gateway) completion skips the inputs only the driver could give: the odometer and
 * the serial numbers, and the weight unless the scale reads it.
 */
public class CompleteWorkflow {
    /**
     * The steps of completing a stop, in order. VERIFY is reported to the listener as onComplete.
     */
    public enum Stage {
        VERIFY, ODOMETER, OUT_OF_RANGE, SERIAL_NUMBER, WEIGHTS, DELAYED_COMPLETION, COMPLETION_CODE
    }

    //for reading the stop, its workflow flags and the completion codes
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    //the steps asked for since the last reset
    private final EnumSet<Stage> asked = EnumSet.noneOf(Stage.class);
    //set when the gateway completes the stop away from its location
    private boolean outOfRange;

    public CompleteWorkflow() {
        reset();
    }

    /**
     * Forget the steps asked for and the range, as when a new stop is selected or a dialog is
     * cancelled.
     */
    public void reset() {
        asked.clear();
        outOfRange = false;
    }

    /**
     * Mark the completion as made out of the stop's range, so the next call asks the driver to
     * confirm it.
     */
    public void setOutOfRange() {
        outOfRange = true;
    }

    /**
     * Work out the next step of completing the stop.
     * <p/>
     * Steps that leave no trace on the stop (VERIFY, OUT_OF_RANGE, DELAYED_COMPLETION) count as done
     * once asked for: the listener calls next again only when they passed, and a cancel resets.
     * The odometer, serial numbers and weight are done only when the stop holds them, because the
     * listener may refuse an entry (an odometer below the arrival reading, a zero weight) without
     * calling next, and they must then be asked for again.
     * @param context for reading the preferences and the stop
     * @param xref the stop being completed
     * @param auto true when the gateway completes the stop automatically
     * @return the first step still needed; COMPLETION_CODE once all the others are done
     */
    public Stage next(Context context, XREF xref, boolean auto) {
        RouteStop routeStop = dbHelper.getRouteStop(context.getContentResolver(), xref);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Stage stage;
        if (!asked.contains(Stage.VERIFY) || !hasCompletionCodes(context)) {
            //without completion codes the listener stops here, so verifying repeats until they exist
            stage = Stage.VERIFY;
        }
        else if (!auto && preferences.getBoolean("require_odometers", false)
                && !routeStop.isWorkflowCompleted(WorkflowFlag.Flag.ODOMETER_DEPART)) {
            stage = Stage.ODOMETER;
        }
        else if (outOfRange && !asked.contains(Stage.OUT_OF_RANGE)) {
            stage = Stage.OUT_OF_RANGE;
        }
        else if (!auto && preferences.getBoolean("serial_numbers", false)
                && !new WorkOrderService(routeStop).isAllowedToComplete()) {
            stage = Stage.SERIAL_NUMBER;
        }
        else if (preferences.getBoolean("stop_weight_required", false)
                && !routeStop.isWorkflowCompleted(WorkflowFlag.Flag.WEIGHTS)
                && (!auto || isWeightReadFromScale(preferences, routeStop))) {
            stage = Stage.WEIGHTS;
        }
        else if (auto && preferences.getBoolean("autocompletePause", true)
                && !asked.contains(Stage.DELAYED_COMPLETION)) {
            stage = Stage.DELAYED_COMPLETION;
        }
        else {
            stage = Stage.COMPLETION_CODE;
        }

        asked.add(stage);
        return stage;
    }

    /**
     * Completion codes are looked up for the session's vehicle type, as WorkflowProcessor does.
     */
    private boolean hasCompletionCodes(Context context) {
        return !dbHelper.getCompletionCodes(context.getContentResolver(), dbHelper.getSession(context).getVehicleType()).isEmpty();
    }

    /**
     * True when WorkflowProcessor.onWeightsRequired would read a single stop weight from a set up
     * scale, which the scale dialog accepts by itself during a gateway completion. Weights per
     * lift, or typed in, need the driver.
     */
    private boolean isWeightReadFromScale(SharedPreferences preferences, RouteStop routeStop) {
        boolean weightPerLift = preferences.getBoolean("display_partial_lifts", false) && routeStop.getQuantity() > 1;
        String scaleType = preferences.getString("scale_type", ScaleFactory.ScaleType.NONE.toString());

        return !weightPerLift
                && preferences.getBoolean("use_scales", false)
                && !scaleType.equals(ScaleFactory.ScaleType.NONE.toString())
                && preferences.getString("scale_device", null) != null;
    }
}
