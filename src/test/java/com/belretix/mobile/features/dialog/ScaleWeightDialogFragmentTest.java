package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;

import com.belretix.mobile.AppTest;
import com.belretix.stubs.device.ScaleStandIn;

import org.junit.After;
import org.junit.Test;

public class ScaleWeightDialogFragmentTest extends AppTest {
    private ScaleStandIn scale;

    @After
    public void takeTheScaleAway() {
        if (scale != null) {
            scale.detach();
        }
    }

    @Test
    public void theScalePairedInTheSettingsWeighsTheStop() {
        signIn();
        scale = ScaleStandIn.attach("6", 4520);
        // Settings, Weights: stop weights required, on-board scales of the Metiron type, and the
        // scale paired, then chosen.
        host.menu("settings_item");
        host.pick("recycler_view", "3");
        host.pick("recycler_view", "1");
        host.pick("recycler_view", "5");
        host.pick("recycler_view", "6");
        host.pick("select_dialog_listview", "DigiSense (Metiron printout)");
        host.pick("recycler_view", "7");
        host.tap("button2");
        host.pick("list_devices", "0");
        host.pick("recycler_view", "7");
        host.pick("select_dialog_listview", scale.getName());
        host.back();
        host.back();

        // Start, arrive, depart, complete: the weight step reads the scale.
        for (int step = 0; step < 4; step++) {
            host.tap("button_progress");
        }
        assertShows("[edit_number] (field) 4520");
        host.tap("button_ok");
        host.tap("button_code1");
        waitFor(() -> !received("receive/confirmation").isEmpty());
        assertEquals(4520, last("receive/confirmation").getAsJsonObject("data").get("weight").getAsInt());
        assertEquals("Digi Sense (Metiron printout)", last("receive/service_status").getAsJsonObject("data")
                .getAsJsonObject("data").get("scaleName").getAsString());
    }
}
