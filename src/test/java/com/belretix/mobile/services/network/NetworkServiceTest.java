package com.belretix.mobile.services.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.values.XREF;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * The network classes are instrumented here so that they read Robolectric's clock: a jump of the
 * clock then lets the access token's 13 minutes pass at once.
 */
@Config(instrumentedPackages = "com.belretix.mobile.services.network")
public class NetworkServiceTest extends AppTest {

    @Test
    public void whatIsQueuedWhileTheTokenIsRenewedGoesOutInOrderWithTheNewToken() {
        signIn();
        // Idling 14 minutes takes the clock past the token's 13 minutes, so the next confirmations
        // must wait for a refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        host.tap("button_skip");
        host.tap("button_code1");
        host.tap("button_skip");
        host.tap("button_code1");

        // Two confirmations are queued, yet only one refresh request is made.
        assertEquals(1, received("refresh", 1).size());
        // Having asked for the new token, the service waits 15 seconds before it sends again.
        host.settle(15_000);
        List<JsonElement> sent = received("receive/confirmation", 2);
        // The confirmations leave in queue order, first stop then second, after the wait.
        assertTrue(xref(sent.get(0)).contains("AC10001001"));
        assertTrue(xref(sent.get(1)).contains("AC10001002"));
        assertEquals(1, stop(sent.get(1)).getSentFlag());
    }

    @Test
    public void aPacketAnsweredWithMoreDataIsSentAndTheStopsWaitingComeWithMore() {
        signIn();
        server.addStopWithMoreData("RES1");
        host.tap("button_skip");
        host.tap("button_code1");

        received("receive/more", 1);
        // Lets the new stops reach the screen before it is checked.
        host.idle();
        assertEquals(1, stop(received("receive/confirmation").get(0)).getSentFlag());
        assertShows("(5 stops remaining)");
        assertShows("New route stops have been received.");
    }

    @Test
    public void anUnreadableReplyAsksForAResendAndMaintenanceKeepsThePacketQueued() {
        signIn();
        server.cutNextReply("CON");
        host.tap("button_skip");
        host.tap("button_code1");
        JsonObject resend = received("receive/resend", 1).get(0).getAsJsonObject();
        assertEquals(received("receive/confirmation").get(0).getAsJsonObject().get("packet").getAsInt(),
                resend.getAsJsonObject("data").get("packet").getAsInt());

        // Once the service has sent what it held, the server goes down for maintenance.
        for (int waited = 0; waited < 10_000 && MobilePakDb.getInstance().getQueuedTaskCount(activity.getContentResolver()) > 0; waited += 200) {
            host.settle(200);
        }
        // Maintenance is switched on only once the queued-task count reaches zero, or after 10
        // seconds in 200 ms steps. That way it affects just the next confirmation.
        server.maintenance(true);
        host.tap("button_skip");
        host.tap("button_code1");
        JsonElement refused = received("receive/confirmation", 2).get(1);
        host.settle(500);
        // The refused packet stays at the head of the queue, and its stop's sent flag stays 0.
        assertEquals(refused.getAsJsonObject().get("packet").getAsInt(),
                MobilePakDb.getInstance().getNextQueuedTask(activity.getContentResolver()).getPacket());
        assertEquals(0, stop(refused).getSentFlag());
    }

    private static String xref(JsonElement packet) {
        return packet.getAsJsonObject().getAsJsonObject("data").get("xref").getAsString();
    }

    private com.belretix.mobile.data.RouteStop stop(JsonElement packet) {
        return MobilePakDb.getInstance().getRouteStop(activity.getContentResolver(), new XREF(xref(packet)));
    }
}
