package com.belretix.mobile.features.workflow.stages;

/**
 * Where a stop stands in its workflow, as Workflow.updateProgressStage works it out. NONE is the
 * state after a reset, before next() has looked at the stop. The name travels through the odometer
 * dialog's bundle (toString there, valueOf in WorkflowProcessor), so the constants must keep their
 * names.
 */
public enum ProgressStage {
    NONE, START, ARRIVE, DEPART, COMPLETE
}
