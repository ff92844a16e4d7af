/*
 * Selects a stop, closes its hot note, and checks its details. It then resequences the stop from
 * the keypad and opens its full serial list through the serial field's end icon.
 */
package com.belretix.mobile.features.info;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.R;

import org.junit.Test;

public class InfoViewFragmentTest extends AppTest {

    @Test
    public void aSelectedStopShowsItsDetailsAndNotesAndCanBeResequencedAndItsSerialsSeen() {
        signIn();
        host.pick("recycler_route_list", "1");
        // The hot note dialog appears before the stop's details and must be dismissed first.
        assertShows("[title] Hot Note\n  [text_hot_notes] Dog in the yard - do not enter");
        host.tap("button_ok");
        assertShows("(field Service) Harper Residence");
        assertShows("(field Notes) Dog in the yard - do not enter\nBill to property manager");

        tapEndIcon("input_sequence");
        assertShows("Resequence from 20");
        // Typing 3 then 5 builds the new sequence 35, which moves the stop below Oak Terrace at
        // 30.
        host.tap("button_3");
        host.tap("button_5");
        host.tap("button_ok");
        assertShows("[edit_sequence] (field Sequence) 35");
        assertShows("[text_route_first_field] 30 - Oak Terrace Apartments\n  [text_route_second_field] 455 Elm Ave\n"
                + "  [text_route_first_field] 35 - Harper Residence");

        host.pick("recycler_route_list", "1");
        // The serial field shows only the first serial and an ellipsis; the end icon lists every
        // serial.
        assertShows("[edit_serial] (field Serial Number) C96-0103, ...");
        tapEndIcon("input_serial");
        assertShows("C96-0103");
        assertShows("C96-0104");
    }

    /** Taps the icon at the end of an info field. */
    private void tapEndIcon(String field) {
        // The icon is found inside the given field's own view, so fields that share the icon id
        // are not confused. Idling lets the click's dialog appear before the caller asserts.
        host.find(field).findViewById(R.id.text_input_end_icon).performClick();
        host.idle();
    }
}
