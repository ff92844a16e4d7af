/*
 * Callback contract for the results of workflow actions: start, arrival, departure, complete,
 * skip, hold, pause, service and note. Most carry the order selection key; skip returns the
 * refresh type the workflow screen should apply.
 */
package com.belretix.mobile.features.workflow;

import com.belretix.values.XREF;

public interface OnWorkflowProcessed {
    void onStartProcessed();
    void onArrivalProcessed();
    void onDepartureProcessed();
    void onCompleteProcessed(String orderSelectionKey, XREF xref);

    /**
     * Overload for callers without an xref; it passes null.
     */
    default void onCompleteProcessed(String orderSelectionKey) {
        onCompleteProcessed(orderSelectionKey, null);
    }

    WorkflowFragment.RefreshType onSkipProcessed(String orderSelectionKey, XREF xref);
    void onHoldProcessed(String orderSelectionKey, XREF xref);
    void onPauseProcessed(String orderSelectionKey, XREF xref);
    void onServiceProcessed(String orderSelectionKey, double weight);
    void onNoteProcessed(String orderSelectionKey, XREF xref);
}
