/*
 * Callbacks reporting that a stop action was processed, each carrying that action's data, such as
 * notes, hold types or service quantities.
 */
package com.belretix.mobile.features.workflow;

import com.belretix.values.XREF;

public interface OnWorkflowProcessedListener {
    void onStartProcessed();
    void onArrivalProcessed();
    void onDepartureProcessed();
    void onCompleteProcessed(String note);
    void onHoldProcessed(String holdType);
    void onPauseProcessed(String note);
    /**
     * Only this callback returns a value, a WorkflowFragment.RefreshType for the caller.
     */
    WorkflowFragment.RefreshType onSkipProcessed(String skipType, XREF xref);
    void onServiceProcessed(String serviceCode, double quantity);
    void onNoteProcessed(String note);
}
