package com.belretix.mobile.features.workflow;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.features.workflow.stages.ArriveWorkflow;
import com.belretix.mobile.features.workflow.stages.CompleteWorkflow;
import com.belretix.mobile.features.workflow.stages.DepartWorkflow;
import com.belretix.mobile.features.workflow.stages.ProgressStage;
import com.belretix.mobile.features.workflow.stages.StartWorkflow;
import com.belretix.values.XREF;
import com.belretix.values.mobile.request.WorkOrderRequest;

/**
 * This class handles the necessary logic for processing a stop/work order action.
 * It provides a 'next' method for progressing through the complete stop workflow, listens for
 * the completion of individual stages within the workflow and at that point, determines the
 * following stage.
 */
public class Workflow {
    //the listener to be notified
    private final OnWorkflowNextListener listener;
    //the currently processing XREF
    private XREF selectedXref;
    //the current stage of the 'Complete' workflow
    private ProgressStage progressStage;
    //the operation mode of the workflow
    private WorkflowMode mode;
    //the source of the completion, AUTO when auto completing
    private WorkOrderRequest.RecordSource completeSource;
    //individual workflow steps
    private final StartWorkflow startWorkflow;
    private final ArriveWorkflow arriveWorkflow;
    private final DepartWorkflow departWorkflow;
    private final CompleteWorkflow completeWorkflow;
    //for reading stop status/processing data
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();

    /**
     * Constructor for the Workflow class initializes and resets workflow state
     * @param listener listener that is notified when the workflow requires input or finishes a stage
     */
    public Workflow(OnWorkflowNextListener listener) {
        this.listener = listener;
        this.startWorkflow = new StartWorkflow();
        this.arriveWorkflow = new ArriveWorkflow();
        this.departWorkflow = new DepartWorkflow();
        this.completeWorkflow = new CompleteWorkflow();
        // Resetting here means progressStage starts at NONE and every stage component starts from
        // its initial state.
        reset();
    }

    /**
     * Reset does exactly that, a complete workflow reset
     */
    public void reset() {
        this.progressStage = ProgressStage.NONE;
        //set all individual workflow components to their initial state
        this.startWorkflow.reset();
        this.arriveWorkflow.reset();
        this.departWorkflow.reset();
        this.completeWorkflow.reset();
    }

    /**
     * Cancel triggers a process cancellation within the current stage of workflow handling
     */
    public void cancel() {
        // A stop already at COMPLETE keeps that stage. Any other stage falls back to NONE, though
        // next() recomputes it anyway.
        if (this.progressStage != ProgressStage.COMPLETE) {
            this.progressStage = ProgressStage.NONE;
        }
        //cancel the current components to their initial state
        this.startWorkflow.reset();
        this.arriveWorkflow.reset();
        this.departWorkflow.reset();
        this.completeWorkflow.reset();
    }

    /**
     * Update progress stage determines where in the stop workflow the stop currently is.
     * The workflow typically starts with either Start or Arrive.
     */
    private void updateProgressStage(Context context) {
        //if the workflow is autocompleting, just short circuit to the 'Complete' step
        if (isAutoCompleting()) {
            // Auto completion skips the database read and the preference checks entirely.
            progressStage = ProgressStage.COMPLETE;
            return;
        }

        // selectedXref must name an existing route stop, because the result is dereferenced below
        // without a null check.
        RouteStop routeStop = dbHelper.getRouteStop(context.getContentResolver(), selectedXref);
        //check if start/depart/arrive workflow steps are enabled/disabled
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A disabled step counts as done. These keys default to false when unset.
        boolean startEnabled = preferences.getBoolean("use_start_button", false);
        boolean arriveEnabled = preferences.getBoolean("use_arrive_button", false);
        boolean departEnabled = preferences.getBoolean("use_depart_button", false);

        //always check for start first, or if start is disabled, check arrive
        if (startEnabled && routeStop.getStart() == 0) {
            // Order is start, then arrive, then depart. A step is pending while its value is 0.
            // For example, start set, arrive disabled and depart 0 gives DEPART.
            progressStage = ProgressStage.START;
        }
        else if (arriveEnabled && routeStop.getArrival() == 0) {
            progressStage = ProgressStage.ARRIVE;
        }
        //check departure step
        else if (departEnabled && routeStop.getDepart() == 0) {
            progressStage = ProgressStage.DEPART;
        }
        //if all steps are handled, then this stop should be completed
        else {
            progressStage = ProgressStage.COMPLETE;
        }
    }

    /**
     * Set functions to handle some workflow variables that are processed outside of 'next'
     */
    public void updateSelectedXref(XREF xref) {
        // Switching stops resets every stage, so progress from the previous stop never carries
        // over.
        selectedXref = xref;
        this.reset();
    }
    public void updateMode(WorkflowMode mode) {
        this.mode = mode;
    }
    public void updateCompleteSource(WorkOrderRequest.RecordSource source) {
        completeSource = source;
    }
    //updating is out of range must occur outside of the 'next' function, later in workflow
    public void setOutOfRange() {
        completeWorkflow.setOutOfRange();
    }

    /**
     * Some getters, for workflow variable accessing
     */
    public XREF getSelectedXref() {
        return selectedXref;
    }
    public WorkOrderRequest.RecordSource getCompleteSource() {
        return completeSource;
    }
    public RouteStop getSelectedRouteStop(Context context) {
        return dbHelper.getRouteStop(context.getContentResolver(), selectedXref);
    }
    /**
     * A null source counts as not auto completing.
     */
    public boolean isAutoCompleting() {
        return (completeSource == WorkOrderRequest.RecordSource.AUTO);
    }
    public boolean isUsingGateway() {
        // Returns false until updateMode has been called.
        return (this.mode == WorkflowMode.GATEWAY);
    }


    /**
     * Proceed from the current workflow step to the next. The current stage is determined first,
     * then the matching stage component is advanced and the listener is notified of the result,
     * causing a natural pause in the workflow.
     * @param context Allows database access and completion of workflow steps.
     */
    public void next(Context context) {
        // The stage is recomputed from the stored stop and preferences on every call. The NONE
        // left by reset or cancel is overwritten here, so the switch below never sees NONE.
        updateProgressStage(context);

        switch(progressStage) {
            case START:
                StartWorkflow.Stage startEnumStage = startWorkflow.next(context, selectedXref);

                // A component returns the next input it needs, and only DONE means the step
                // finished. A stage with no case here notifies nothing.
                switch (startEnumStage) {
                    case ODOMETER:
                        listener.onOdometerRequired(ProgressStage.START);
                        break;
                    case DONE:
                        listener.onStart();
                        break;
                }
                break;
            case ARRIVE:
                ArriveWorkflow.Stage arriveEnumStage = arriveWorkflow.next(context, selectedXref);

                switch (arriveEnumStage) {
                    case ODOMETER:
                        listener.onOdometerRequired(ProgressStage.ARRIVE);
                        break;
                    case PICTURE:
                        listener.onPictureRequired();
                        break;
                    case TERMS_AND_CONDITIONS:
                        listener.onTermsAndConditionsRequired();
                        break;
                    case DONE:
                        listener.onArrival();
                        break;
                }
                break;
            case DEPART:
                // Departure needs no xref, and only DONE is reported.
                DepartWorkflow.Stage departEnumStage = departWorkflow.next(context);

                switch (departEnumStage) {
                    case DONE:
                        listener.onDeparture();
                        break;
                }
                break;
            case COMPLETE:
                // When auto completing, the stage was forced to COMPLETE above, and the flag is
                // passed on.
                CompleteWorkflow.Stage completeEnumStage = completeWorkflow.next(context, selectedXref, isAutoCompleting());

                switch (completeEnumStage) {
                    // VERIFY is the result reported as onComplete.
                    case VERIFY:
                        listener.onComplete();
                        break;
                    case ODOMETER:
                        listener.onOdometerRequired(ProgressStage.COMPLETE);
                        break;
                    case OUT_OF_RANGE:
                        listener.onOutOfRange();
                        break;
                    case SERIAL_NUMBER:
                        listener.onSerialNumberRequired();
                        break;
                    case WEIGHTS:
                        listener.onWeightsRequired();
                        break;
                    case DELAYED_COMPLETION:
                        listener.onDelayedCompletion();
                        break;
                    case COMPLETION_CODE:
                        listener.onCompletionCodeRequired();
                        break;
                }
                break;
        }
    }
}
