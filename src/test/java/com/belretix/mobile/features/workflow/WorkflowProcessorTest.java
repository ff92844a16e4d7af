/*
 * Drives stops through the workflow steps that the template and preferences ask for. Each test
 * selects a stop, steps through it with the progress, skip, hold and note buttons, and checks the
 * record the server receives. Some tests change preferences after sign-in, to turn steps on or off
 * before the first tap. data unwraps the data object of a received packet. recordLiftWeight
 * records one lift's weight through the number picker.
 */
package com.belretix.mobile.features.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class WorkflowProcessorTest extends AppTest {

    @Test
    public void aStopGoesThroughTheStepsItsTemplateAsksForAndTheValuesEnteredReachTheServer() {
        signInRollOff();
        host.pick("recycler_route_list", "2");
        assertShows("(field Service) Central Storage");

        // The first progress tap starts the stop and sends a work-in-progress record of type I.
        host.tap("button_progress");
        assertEquals("I", data(received("receive/wip", 1).get(0).getAsJsonObject()).get("recordType").getAsString());
        // The second tap arrives and asks for the arrival odometer, 1250.
        host.tap("button_progress");
        host.type("edit_odometer", "1250");
        host.tap("button_ok");
        host.tap("button_progress");
        // After the depart tap the button offers to complete the stop.
        assertShows("[button_progress] (button) Complete Stop");

        // Completing asks for the departure odometer, 1262, and then for the exchange serial.
        host.tap("button_progress");
        host.type("edit_odometer", "1262");
        host.tap("button_ok");
        assertShows("[title] Exchange: Choose New Serial Number");
        assertShows("[button_serial] (button) RO20-0011");
        host.tap("button_serial");
        assertShows("[title] Enter Weight");
        // The keypad taps 5, decimal point, 5 enter the weight 5.5.
        host.tap("button_5");
        host.tap("button_decimal");
        host.tap("button_5");
        host.tap("button_ok");
        // Choosing the first service code sends the completion record.
        host.tap("button_code1");

        JsonObject completion = data(received("receive/confirmation", 1).get(0).getAsJsonObject());
        assertEquals("C", completion.get("recordType").getAsString());
        assertEquals("CO", completion.get("serviceCode").getAsString());
        // The two odometer readings entered above come back as arrival and departure.
        assertEquals(1250, completion.get("odometerCustomerArrival").getAsInt());
        assertEquals(1262, completion.get("odometerCustomerDeparture").getAsInt());
        assertEquals(5.5, completion.get("weight").getAsDouble(), 0);
        assertEquals("RO20-0011", completion.get("serialIn").getAsString());
        assertEquals("RO20-0017", completion.get("serialOut").getAsString());
        // The completed stop leaves the list, so two stops remain.
        assertShows("(2 stops remaining)");
    }

    @Test
    public void aRemovalTakesAPictureOnArrival() {
        signInRollOff();
        host.pick("recycler_route_list", "1");
        assertShows("(field Service) Hilltop Renovation");
        // Start, then arrive with the odometer reading; on this stop, arriving asks for a photo.
        host.tap("button_progress");
        host.tap("button_progress");
        host.type("edit_odometer", "1250");
        host.tap("button_ok");

        assertShows("[title] Photo Required");
        host.tap("button_take_photo");
        host.tap("button_next");
        // After the photo the stop moves on to its depart step.
        assertShows("[button_progress] (button) Depart");
        // The picture record is cross-referenced to this stop's work order.
        assertTrue(data(received("receive/picture/info", 1).get(0).getAsJsonObject()).get("xref").getAsString().contains("W0050002"));
    }

    @Test
    public void aStopWithSeveralCartsTakesTheWeightOfEachLift() {
        signIn();
        // With the start, arrive and depart buttons off and a weight required, the first progress
        // tap goes straight to weighing.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("use_start_button", false)
                .putBoolean("use_arrive_button", false).putBoolean("use_depart_button", false)
                .putBoolean("stop_weight_required", true).apply();
        host.pick("recycler_route_list", "2");
        host.tap("button_progress");
        assertShows("[title] Record Lift Weights");
        // The lift list shows each cart's serial; this one belongs to the selected stop.
        assertShows("SN#: C96-0104");
        recordLiftWeight(1, "button_3");
        recordLiftWeight(2, "button_4");
        // Lifts of 3 and 4 are recorded; the completion checked below carries their sum, 3 + 4 =
        // 7.
        assertShows("Weight: 4.00");
        host.tap("button_ok");
        host.tap("button_code1");

        JsonObject completion = data(received("receive/confirmation", 1).get(0).getAsJsonObject());
        assertEquals(7, completion.get("weight").getAsDouble(), 0);
    }

    @Test
    public void aCompletionOdometerBelowTheArrivalReadingIsRefused() {
        signIn();
        // With odometers required and the completion source set to Arrive, completing a stop
        // checks its reading against the arrival reading.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("require_odometers", true)
                .putString("preference_complete_odom_source", "Arrive").apply();
        host.tap("button_progress");
        host.tap("button_progress");
        host.type("edit_odometer", "1250");
        host.tap("button_ok");
        host.tap("button_progress");
        host.tap("button_progress");
        // The completion prompt is prefilled with the arrival reading of 1250.
        assertShows("[edit_odometer] (field) 1250");

        // A lower reading of 1249 is refused with the arrival value in the message.
        host.type("edit_odometer", "1249");
        host.tap("button_ok");
        assertShows("Entered value should be greater than previous (1250) value");
        // An equal reading passes, so only a lower one is refused.
        host.type("edit_odometer", "1250");
        host.tap("button_ok");
        assertShows("[title] Choose Service Code");
    }

    @Test
    public void aWeightOfZeroIsRefusedUnlessDeliveryWeightsAreAllowed() {
        signIn();
        // Weighing is the first step, and delivery weights are off to start with.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("use_start_button", false)
                .putBoolean("use_arrive_button", false).putBoolean("use_depart_button", false)
                .putBoolean("stop_weight_required", true).putBoolean("allow_delivery_weight", false).apply();
        host.tap("button_progress");
        host.tap("button_0");
        // A zero weight raises a toast and keeps OK disabled.
        assertShows("(toast) A weight of zero is not allowed");
        assertFalse(host.find("button_ok").isEnabled());
        host.tap("button_cancel");

        // With delivery weights allowed, the same zero entry can be confirmed and the service code
        // step follows.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("allow_delivery_weight", true).apply();
        host.tap("button_progress");
        host.tap("button_0");
        assertTrue(host.find("button_ok").isEnabled());
        host.tap("button_ok");
        assertShows("[title] Choose Service Code");
    }

    @Test
    public void skippingAStopSendsTheSkipWithTheCodeChosen() {
        signIn();
        host.tap("button_skip");
        assertShows("[title] Choose Skip Code");
        // The second skip code is sent as BL.
        host.tap("button_code2");

        JsonObject skip = data(received("receive/confirmation", 1).get(0).getAsJsonObject());
        assertEquals("S", skip.get("recordType").getAsString());
        assertEquals("BL", skip.get("serviceCode").getAsString());
        // The skip's cross-reference holds this stop's reference.
        assertTrue(skip.get("xref").getAsString().contains("AC10001001"));
        assertShows("(4 stops remaining)");
        // After the skip, the next stop becomes the selected one.
        assertShows("(field Service) Harper Residence");
    }

    @Test
    public void aStopIsHeldPausedAndUnpaused() {
        signInRollOff();
        host.tap("button_hold");
        assertShows("[title] Choose Hold Code");
        host.tap("button_code1");
        assertEquals("HD", data(received("receive/hold_stop", 1).get(0).getAsJsonObject()).get("holdCode").getAsString());
        // The hold code is sent, and the button then shows the stop as held.
        assertShows("[button_hold] (button) Held");

        // The held stop went to the end of the list.
        host.pick("recycler_route_list", "1");
        assertShows("(field Service) Central Storage");
        // Once the stop has been started, the hold button pauses it instead of holding it.
        host.tap("button_progress");
        host.tap("button_hold");
        host.tap("button_code1");
        assertShows("[button_hold] (button) Unpause");
        host.tap("button_progress");
        // A paused stop refuses to progress and stays at its arrive step.
        assertShows("(toast) This stop is paused. Unpause it before continuing.");
        assertShows("[button_progress] (button) Arrive");

        // Tapping unpause restores the Pause label; one pause record has reached the server,
        // carrying the stop's service code and work order.
        host.tap("button_hold");
        JsonObject pause = data(received("receive/pause", 1).get(0).getAsJsonObject());
        assertEquals("CO", pause.get("serviceCode").getAsString());
        assertEquals(50003, pause.get("workOrder").getAsInt());
        assertShows("[button_hold] (button) Pause");
    }

    @Test
    public void aNoteIsAddedToAStopAndGoesWithIt() {
        signIn();
        host.tap("button_add_note");
        assertShows("[title] Add Note");
        // This button opens a free-text entry for the note.
        host.tap("button_custom_code_right");
        host.type("edit_custom", "Cart behind the gate");
        host.tap("button_ok");
        // Once a note exists, the button offers to change it.
        assertShows("[button_add_note] (button) Change Note");

        host.tap("button_skip");
        host.tap("button_code1");
        // The note goes with the skip uppercased, behind a bracketed prefix.
        assertEquals("[RES1/101] CART BEHIND THE GATE", data(received("receive/confirmation", 1).get(0).getAsJsonObject()).get("note").getAsString());
    }

    private static JsonObject data(JsonObject packet) {
        return packet.getAsJsonObject("data");
    }

    /** Records the weight of a lift (1 is the first) with a single digit of the number picker. */
    private void recordLiftWeight(int lift, String digit) {
        // The lift number chooses which record button is tapped, 1 for the first. A single digit
        // is entered, and OK closes the picker.
        host.tap("button_record_weight", lift);
        host.tap(digit);
        host.tap("button_ok");
    }
}
