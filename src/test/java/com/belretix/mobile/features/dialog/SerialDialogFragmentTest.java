package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.values.XREF;

import org.junit.Test;

public class SerialDialogFragmentTest extends AppTest {

    @Test
    public void workOrderSerialsAreChosenFromTheServersTypedInConfirmedAndChanged() {
        signInRollOff();
        // The delivery of a 20 yd container that has no serial yet: the server's 20 yd serials.
        assertShows("(field Service) Lakeside Builders");
        tapSerialField();
        assertShows("[button_serial] (button) RO20-0011");
        host.tap("button_enter");
        host.type("edit_serial", "RO20-0099");
        host.tap("button_ok");
        assertShows("[edit_serial] (field Serial Number) RO20-0099");
        assertEquals("RO20-0099", workOrder("50001").getInSerial());

        // The removal of container RO30-0042, confirmed as it is.
        host.pick("recycler_route_list", "1");
        tapSerialField();
        assertShows("[title] Confirm Removal Serial");
        assertShows("[edit_serial] (field Serial number) RO30-0042");
        host.tap("button_ok");
        assertEquals("RO30-0042", workOrder("50002").getOutSerial());

        // The exchange of RO20-0017: the container found on site is another one.
        host.pick("recycler_route_list", "2");
        tapSerialField();
        host.tap("button_out_serial");
        host.type("edit_serial", "RO20-0023");
        host.tap("button_ok");
        assertShows("[button_out_serial] (button) RO20-0023");
        assertEquals("RO20-0023", workOrder("50003").getSerial());
    }

    private void tapSerialField() {
        host.find("input_serial").findViewById(R.id.text_input_end_icon).performClick();
        host.idle();
    }

    /** The stored stop of this work order. */
    private RouteStop workOrder(String number) {
        MobilePakDb db = MobilePakDb.getInstance();
        for (String xref : db.getActiveStopsXrefs(activity.getContentResolver())) {
            if (xref.contains("W00" + number)) {
                return db.getRouteStop(activity.getContentResolver(), new XREF(xref));
            }
        }
        throw new AssertionError("no work order " + number);
    }
}
