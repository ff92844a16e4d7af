/*
 * Checks that the start, arrive and depart settings decide which steps the progress button walks
 * through. With only arrive turned on, the button goes from Arrive straight to Complete Stop, and
 * then to choosing a service code.
 */
package com.belretix.mobile.features.workflow;

import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.AppTest;

import org.junit.Test;

public class WorkflowTest extends AppTest {

    @Test
    public void aStopTakesOnlyTheStepsWhoseButtonsTheSettingsTurnOn() {
        signIn();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("use_start_button", false)
                .putBoolean("use_arrive_button", true).putBoolean("use_depart_button", false).apply();
        host.pick("recycler_route_list", "2");
        assertShows("[button_progress] (button) Arrive");

        host.tap("button_progress");
        assertShows("[button_progress] (button) Complete Stop");
        host.tap("button_progress");
        assertShows("[title] Choose Service Code");
        // The server's receive/wip list stays empty through both taps.
        assertTrue(received("receive/wip").isEmpty());
    }
}
