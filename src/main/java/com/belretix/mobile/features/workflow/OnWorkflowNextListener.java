/*
 * Callbacks through which Workflow.next pauses the stop workflow, calling at most one per call to
 * request input or announce a finished stage.
 */
package com.belretix.mobile.features.workflow;

import com.belretix.mobile.features.workflow.stages.ProgressStage;

public interface OnWorkflowNextListener {
    void onStart();
    /**
     * The stage is START, ARRIVE or COMPLETE, naming which step asked for the reading.
     */
    void onOdometerRequired(ProgressStage stage);
    void onArrival();
    void onPictureRequired();
    void onTermsAndConditionsRequired();
    void onDeparture();
    void onComplete();
    void onSerialNumberRequired();
    void onWeightsRequired();
    void onOutOfRange();
    void onDelayedCompletion();
    void onCompletionCodeRequired();
}
