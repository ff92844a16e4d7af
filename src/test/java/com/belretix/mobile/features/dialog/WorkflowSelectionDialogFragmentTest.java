/*
 * Changes the workflow buttons in the settings and checks that the stop's first button and the
 * stored data sources follow the choices.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.AppTest;

import org.junit.Test;

public class WorkflowSelectionDialogFragmentTest extends AppTest {

    @Test
    public void theChosenStepsAndSourcesDriveTheStopsWorkflow() {
        signIn();
        host.menu("settings_item");
        host.pick("recycler_view", "Route List");
        host.pick("recycler_view", "Require odometer readings");
        host.pick("recycler_view", "Workflow buttons");

        // Turning off the start step leaves Arrive as the only odometer source.
        host.tap("toggle_start");
        assertShows("[spinner_odometer_source] (spinner) Arrive of 1");
        host.pick("spinner_gps_source", "Depart");
        host.tap("button_ok");
        host.back();
        host.back();

        // With the start step off, the stop's first workflow button is Arrive.
        assertShows("[button_progress] (button) Arrive");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Depart", settings.getString("preference_complete_gps_source", ""));
        assertEquals("Arrive", settings.getString("preference_complete_odom_source", ""));
    }
}
