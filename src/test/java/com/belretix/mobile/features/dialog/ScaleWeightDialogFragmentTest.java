/*
 * Pairs a scale in the settings and runs a stop's workflow to the weight step, checking which
 * reading reaches the confirmation. The first test takes the scale's starting weight. The second
 * connects a USB gateway and sets a pause timer, then weighs while the app is away, and expects
 * that reading to be ignored in favour of the one taken after return. The scale and the gateway
 * are kept in fields so the @After method can release them whatever the outcome.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.AppTest;
import com.belretix.stubs.device.GatewayStandIn;
import com.belretix.stubs.device.ScaleStandIn;

import org.junit.After;
import org.junit.Test;

public class ScaleWeightDialogFragmentTest extends AppTest {
    /**
     * Set only by tests that use it, hence the null checks when the test ends.
     */
    private ScaleStandIn scale;
    private GatewayStandIn gateway;

    @After
    public void takeTheScaleAway() {
        // Detaching and unplugging after every test keeps a scale or gateway from staying attached
        // into the next test.
        if (scale != null) {
            scale.detach();
        }
        if (gateway != null) {
            host.unplugUsb(gateway.getDevice());
        }
    }

    @Test
    public void theScalePairedInTheSettingsWeighsTheStop() {
        signIn();
        pairTheScale();

        // Start, arrive, depart, complete: the weight step reads the scale.
        for (int step = 0; step < 4; step++) {
            host.tap("button_progress");
        }
        // The scale was attached reading 4520, and the weight dialog opens with that value.
        assertShows("[edit_number] (field) 4520");
        host.tap("button_ok");
        host.tap("button_code1");
        // The confirmation arrives asynchronously, so the test polls until one is recorded before
        // reading it.
        waitFor(() -> !received("receive/confirmation").isEmpty());
        assertEquals(4520, last("receive/confirmation").getAsJsonObject("data").get("weight").getAsInt());
        // The scale's name is reported nested under data twice in the service status.
        assertEquals("Digi Sense (Metiron printout)", last("receive/service_status").getAsJsonObject("data")
                .getAsJsonObject("data").get("scaleName").getAsString());
    }

    @Test
    public void aReadingWhileTheAppIsAwayIsNotTakenUnseen() {
        signIn();
        pairTheScale();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("autocompleteScalePauseTimer", 5).apply();
        // With the gateway, a reading counts down to OK by itself.
        gateway = new GatewayStandIn();
        host.plugUsb(gateway.getDevice());
        // The gateway must finish authenticating before the workflow runs, because the countdown
        // to OK relies on it.
        waitFor(() -> gateway.isAuthenticated());
        for (int step = 0; step < 4; step++) {
            host.tap("button_progress");
        }
        assertShows("Read the weight from the scale");

        host.home();
        scale.weigh(4700);
        // Time passes while the app is away, long enough for the reading taken meanwhile to have
        // been acted on.
        host.settle(7000);
        // Back in the app, the dialog still waits, and the next reading counts down to OK.
        host.comeBack();
        assertTrue(screen().contains("Read the weight from the scale"));
        scale.weigh(4800);
        waitFor(() -> screen().contains("Choose Service Code"));
        host.tap("button_code1");
        waitFor(() -> !received("receive/confirmation").isEmpty());
        // 4800 rather than 4700 shows that the reading taken while away was not used.
        assertEquals(4800, last("receive/confirmation").getAsJsonObject("data").get("weight").getAsInt());
    }

    /**
     * Settings, Weights: stop weights required, on-board scales of the Metiron type, and the scale
     * paired, then chosen.
     */
    private void pairTheScale() {
        // Attaches the scale with a starting weight of 4520, which the first test expects to see
        // in the weight dialog.
        scale = ScaleStandIn.attach("6", 4520);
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
        // The scale is chosen by the name it reports itself.
        host.pick("select_dialog_listview", scale.getName());
        // Two backs leave the settings and return to the route.
        host.back();
        host.back();
    }
}
