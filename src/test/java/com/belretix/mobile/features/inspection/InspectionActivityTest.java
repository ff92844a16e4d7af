/*
 * Covers the pre-trip and post-trip inspections of the roll-off truck. The first test fails one
 * pre-trip item with a reason and reopens the pre-trip read-only from the menu. It then logs out
 * into the post-trip and signs it, and both results go to the server in one inspection record. The
 * second test shows that an unanswered item, or a failed item without a reason, keeps the pre-trip
 * open.
 */
package com.belretix.mobile.features.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.features.core.Navigation.State;
import com.google.gson.JsonObject;

import org.junit.Test;

public class InspectionActivityTest extends AppTest {

    /** Signs in with the roll-off truck, whose template asks for both inspections. */
    private void signInToTheRollOffRoute() {
        // Sign-in goes straight to the pre-trip inspection because this truck's template asks for
        // it.
        signIn("AC", "101", "T30", "ROL1");
        assertShows("== InspectionActivity");
        assertShows("[text_title] Pre-Trip Inspection");
    }

    @Test
    public void thePreTripIsKeptShownReadOnlyAndSentSignedWithThePostTrip() {
        signInToTheRollOffRoute();
        // The index picks the item: 1 is the first, so item 2 is Hoist and cables, which is
        // inspectionDetails index 1 in the record checked below.
        host.tap("radio_positive", 1);
        host.tap("radio_negative", 2);
        // A failed item asks for a reason, and the plain button closes that dialog with the typed
        // text.
        host.type("edit_input", "Frayed cable");
        host.tap("button");
        host.tap("radio_positive", 3);
        host.tap("button_ok");
        // The pre-container step follows; cancelling it leaves no active container.
        assertShows("[text_title] Active Serial Tracking");
        host.tap("button_cancel");
        // Cancelling the container step still ends in the main state, with no container made
        // active.
        assertEquals(State.MAIN, activity.getNavigation().getState());

        host.menu("inspection_item");
        assertShows("[text_title] Pre-Trip Inspection (Read Only)");
        assertShows("[text_inspection_item] Hoist and cables\n  [radio_positive] (off) Pass\n"
                + "  [radio_negative] (on) Fail\n  [button_reason]");
        // The read-only view keeps the earlier answers: Hoist and cables shows Fail, not Pass.
        host.tap("button_ok");

        host.back();
        // Logging out, once confirmed, starts the post-trip inspection instead of ending the
        // session.
        host.tap("button_logout");
        host.tap("button_positive");
        assertShows("[text_title] Post-Trip Inspection");
        host.tap("radio_positive", 1);
        host.tap("radio_positive", 2);
        host.tap("radio_positive", 3);
        host.tap("button_ok");
        host.type("edit_signature_name", "Dana Reyes");
        host.tap("button_ok");

        JsonObject inspection = received("receive/inspection", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Roll-off Inspection", inspection.get("inspectionName").getAsString());
        // The remarks hold the failed pre-trip item with its reason, and "None" for the post-trip,
        // where every item passed.
        assertEquals("Pre - Hoist and cables: Frayed cable\nPost - None", inspection.get("remarks").getAsString());
        assertEquals("{\"description\":\"Hoist and cables\",\"preResult\":\"F\",\"postResult\":\"P\",\"inspectionDetailType\":\"S\"}",
                inspection.getAsJsonArray("inspectionDetails").get(1).toString());
        // The signature image goes in pictureInfo. Only its length is checked, to show that real
        // image data was attached.
        assertTrue(inspection.getAsJsonObject("pictureInfo").get("imageData").getAsString().length() > 100);
        // The session ends only after the signed inspection has been sent.
        assertEquals(State.LOGIN, activity.getNavigation().getState());
    }

    @Test
    public void unansweredItemsAndAMissingReasonKeepTheInspectionOpen() {
        signInToTheRollOffRoute();
        host.tap("radio_positive", 1);
        // Only item 1 is answered, so closing the inspection is refused.
        host.tap("button_ok");
        assertShows("(toast) There are some unchecked fields or unfilled reasons!");

        host.tap("radio_negative", 2);
        // Cancelling the reason dialog leaves item 2 failed with no reason, which is refused just
        // like an unanswered item.
        host.tap("button_cancel");
        host.tap("radio_positive", 3);
        host.tap("button_ok");
        assertShows("(toast) There are some unchecked fields or unfilled reasons!");
        assertShows("[text_title] Pre-Trip Inspection");
        assertEquals(State.PRE_INSPECTION, activity.getNavigation().getState());
    }
}
