package com.belretix.mobile.features.workflow.stages;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.features.workflow.WorkflowFlag;
import com.belretix.values.XREF;

/**
 * The 'Start' step of the stop workflow. Starting a stop asks for the odometer when odometers are
 * required and Start is the step chosen to read them; once that is taken, the stop is ready to be
 * started.
 */
public class StartWorkflow {
    /**
     * The inputs the start step asks for, in order. DONE tells the listener to start the stop.
     */
    public enum Stage {
        ODOMETER, DONE
    }

    //for reading the stop's workflow flags
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    //true once the odometer was asked for since the last reset
    private boolean odometerAsked;

    public StartWorkflow() {
        reset();
    }

    /**
     * Forget the steps asked for, as when a new stop is selected or a dialog is cancelled.
     */
    public void reset() {
        odometerAsked = false;
    }

    /**
     * Work out the next input the start step needs. The listener calls next again only once the
     * input was taken (a cancel resets instead), so a step asked for counts as done. The stop's
     * workflow flag keeps the odometer done across the resets MainFragment makes when it refreshes
     * the stop.
     * @param context for reading the preferences and the stop
     * @param xref the stop being started
     * @return ODOMETER while the start odometer is still needed, else DONE
     */
    public Stage next(Context context, XREF xref) {
        RouteStop routeStop = dbHelper.getRouteStop(context.getContentResolver(), xref);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        //the start reading goes to the stop's arrival odometer, so it shares that flag
        boolean odometerNeeded = preferences.getBoolean("require_odometers", false)
                && "Start".equalsIgnoreCase(preferences.getString("preference_complete_odom_source", ""))
                && !routeStop.isWorkflowCompleted(WorkflowFlag.Flag.ODOMETER_ARRIVE);

        if (odometerNeeded && !odometerAsked) {
            odometerAsked = true;
            return Stage.ODOMETER;
        }
        return Stage.DONE;
    }
}
