package com.belretix.mobile.features.workflow.stages;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.features.workflow.WorkflowFlag;
import com.belretix.values.XREF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumSet;

import timber.log.Timber;

/**
 * The 'Arrive' step of the stop workflow. Arriving can ask, in this order, for the odometer (when
 * odometers are required and Arrive is the step chosen to read them), a picture and a signed terms
 * and conditions (when the template requires them for the stop's work order type). Once those are
 * taken, the arrival is ready to be recorded.
 */
public class ArriveWorkflow {
    /**
     * The inputs the arrive step asks for, in order. DONE tells the listener to record the arrival.
     */
    public enum Stage {
        ODOMETER, PICTURE, TERMS_AND_CONDITIONS, DONE
    }

    //for reading the stop's data and workflow flags
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    //the steps asked for since the last reset
    private final EnumSet<Stage> asked = EnumSet.noneOf(Stage.class);

    public ArriveWorkflow() {
        reset();
    }

    /**
     * Forget the steps asked for, as when a new stop is selected or a dialog is cancelled.
     */
    public void reset() {
        asked.clear();
    }

    /**
     * Work out the next input the arrive step needs. The listener calls next again only once the
     * input was taken (the odometer stored, the photo taken, the terms signed; a cancel resets
     * instead), so a step asked for counts as done. The stop's workflow flags, set by whoever takes
     * each input, keep a step done across the resets MainFragment makes when it refreshes the stop.
     * @param context for reading the preferences and the stop
     * @param xref the stop being arrived at
     * @return the first step still needed, or DONE
     */
    public Stage next(Context context, XREF xref) {
        RouteStop routeStop = dbHelper.getRouteStop(context.getContentResolver(), xref);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Stage stage;
        if (isOdometerNeeded(preferences, routeStop)) {
            stage = Stage.ODOMETER;
        }
        else if (isPictureNeeded(preferences, routeStop)) {
            stage = Stage.PICTURE;
        }
        else if (isTermsAndConditionsNeeded(preferences, routeStop)) {
            stage = Stage.TERMS_AND_CONDITIONS;
        }
        else {
            stage = Stage.DONE;
        }

        asked.add(stage);
        return stage;
    }

    private boolean isOdometerNeeded(SharedPreferences preferences, RouteStop routeStop) {
        return !asked.contains(Stage.ODOMETER)
                && preferences.getBoolean("require_odometers", false)
                && "Arrive".equalsIgnoreCase(preferences.getString("preference_complete_odom_source", ""))
                && !routeStop.isWorkflowCompleted(WorkflowFlag.Flag.ODOMETER_ARRIVE);
    }

    private boolean isPictureNeeded(SharedPreferences preferences, RouteStop routeStop) {
        return !asked.contains(Stage.PICTURE)
                && isRequiredForWorkOrder(preferences.getString("requirePictureWo", ""), routeStop)
                && !routeStop.isWorkflowCompleted(WorkflowFlag.Flag.PICTURE);
    }

    /**
     * The signature dialog only marks the terms accepted when it had terms to show, so without any
     * stored terms this step is skipped rather than asked for again and again.
     */
    private boolean isTermsAndConditionsNeeded(SharedPreferences preferences, RouteStop routeStop) {
        return !asked.contains(Stage.TERMS_AND_CONDITIONS)
                && isRequiredForWorkOrder(preferences.getString("requireTermsAndConditionsWo", ""), routeStop)
                && hasTermsAndConditions(preferences)
                && !routeStop.isWorkflowCompleted(WorkflowFlag.Flag.TERMS_AND_CONDITIONS);
    }

    /**
     * The template lists the work order service types (e.g. "DELV,EXCHG") a requirement applies
     * to. Stops without a work order are never concerned.
     */
    private boolean isRequiredForWorkOrder(String workOrderTypes, RouteStop routeStop) {
        String type = routeStop.getWorkOrderServiceType().toString();
        if (!routeStop.hasWorkOrder() || type.isEmpty()) {
            return false;
        }

        for (String listedType : workOrderTypes.split(",")) {
            if (listedType.trim().equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the stored terms hold an entry the signature dialog would show: one with a name or
     * a description, as SignatureDialogFragment filters them.
     */
    private boolean hasTermsAndConditions(SharedPreferences preferences) {
        String termsJson = preferences.getString("terms_and_conditions", null);
        if (termsJson == null) {
            return false;
        }

        try {
            JSONArray terms = new JSONArray(termsJson);
            for (int i = 0; i < terms.length(); i++) {
                JSONObject term = terms.getJSONObject(i);
                if (!term.optString("name").isEmpty() || !term.optString("description").isEmpty()) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Timber.e(e, "hasTermsAndConditions()");
        }
        return false;
    }
}
