package com.belretix.mobile.features.workflow.stages;

import android.content.Context;

/**
 * The 'Depart' step of the stop workflow. Departing asks for no input: the departure odometer is
 * read when the stop is completed (see CompleteWorkflow), so this step is always ready to be
 * recorded.
 */
public class DepartWorkflow {
    /**
     * DONE tells the listener to record the departure.
     */
    public enum Stage {
        DONE
    }

    public DepartWorkflow() {
        reset();
    }

    /**
     * Departing keeps nothing between calls. Reset is kept so Workflow can reset every step alike.
     */
    public void reset() {
    }

    /**
     * @param context unused, the departure depends on no setting
     * @return always DONE
     */
    public Stage next(Context context) {
        return Stage.DONE;
    }
}
