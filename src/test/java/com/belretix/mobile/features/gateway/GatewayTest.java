package com.belretix.mobile.features.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.AppTest;
import com.belretix.stubs.device.GatewayStandIn;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;

import java.util.List;

public class GatewayTest extends AppTest {
    private GatewayStandIn gateway;

    @After
    public void unplug() {
        if (gateway != null) {
            host.unplugUsb(gateway.getDevice());
        }
    }

    /** Plugs the gateway in, and waits for the app to authenticate it. */
    private void plugIn() {
        gateway = new GatewayStandIn();
        host.plugUsb(gateway.getDevice());
        waitFor(() -> gateway.isAuthenticated());
    }

    @Test
    public void theGatewayCompletesAndSkipsStopsWithTheDriver() {
        signIn();
        // The company's template gives the driver 30 s to cancel an automatic completion.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("autocompletePauseTimer", 1).apply();
        plugIn();
        host.tap("image_logo");
        assertShows("Gateway: connected");
        host.back();
        waitFor(() -> !gateway.acknowledgements("HB1").isEmpty());

        // The gateway has serviced Oak Terrace (two carts): the stop completes by itself, after the
        // pause the driver could cancel, with the code the driver picks.
        host.pick("recycler_route_list", "2");
        gateway.verifyService(39.7968, -89.6619);
        waitFor(() -> screen().contains("Choose Service Code"));
        host.tap("button_code1");
        JsonObject completion = last("receive/confirmation").getAsJsonObject("data");
        assertEquals("C", completion.get("recordType").getAsString());
        assertEquals("Auto", completion.get("recordSource").getAsString());
        waitFor(() -> gateway.received("SV2").stream().anyMatch(confirm -> confirm.get("statusCode").getAsInt() == 200));
        // Two carts pause the gateway until the driver resumes it.
        waitFor(() -> screen().contains("Gateway Paused"));
        host.tap("button_resume");
        host.tap("image_logo");
        assertShows("Gateway: connected");
        host.back();

        // A skip: the driver picks among the gateway's photos, then the code; the stop is skipped
        // once the gateway confirms the service exception, which carries the truck's position.
        host.location(39.8013, -89.6436);
        host.pick("recycler_route_list", "0");
        host.tap("button_skip");
        waitFor(() -> screen().contains("[button_next]"));
        host.pick("grid_view_photos", "0");
        host.tap("button_next");
        host.tap("button_code1");
        waitFor(() -> received("receive/confirmation").size() == 2);
        JsonObject exception = gateway.received("SE1").get(0);
        assertEquals("1001", exception.get("stopNumber").getAsString());
        assertEquals("Not out", exception.get("reason").getAsString());
        assertEquals(39.8013, exception.get("latitude").getAsDouble(), 1e-6);
        assertTrue(exception.get("requestedMediaIds").getAsJsonArray().get(0).getAsString().startsWith("c2_"));
        JsonObject skip = last("receive/confirmation").getAsJsonObject("data");
        assertEquals("S", skip.get("recordType").getAsString());
        assertTrue(skip.get("xref").getAsString().contains("1001"));
    }

    @Test
    public void aGatewayWithTheWrongKeyIsRefused() {
        signIn();
        gateway = new GatewayStandIn();
        gateway.signWithWrongKey();
        host.plugUsb(gateway.getDevice());
        waitFor(() -> gateway.acknowledgements("HS4").size() >= 3);

        List<JsonObject> answers = gateway.acknowledgements("HS4");
        assertEquals(401, answers.get(0).get("statusCode").getAsInt());
        assertEquals("retry", answers.get(0).get("action").getAsString());
        assertEquals("abort", answers.get(2).get("action").getAsString());
        assertFalse(gateway.isAuthenticated());
        host.tap("image_logo");
        assertFalse(screen().contains("Gateway: connected"));
    }

    @Test
    public void aMissingAnswerTimesOut() {
        signIn();
        plugIn();
        gateway.stopAnswering();
        host.tap("button_skip");
        waitFor(() -> screen().contains("The photos could not be retrieved from the gateway."));
        assertEquals(1, gateway.received("MR1").size());
    }
}
