/*
 * Sends driver messages from the messaging dialog and checks that a dispatcher's reply, fetched by
 * a refresh, opens the dialog. The driver's own lines show on the right and the replies on the
 * left. The tests also cover a receiver registered a second time and an empty message that must
 * not be sent.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.features.core.MainBroadcastReceiver;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MessagingDialogFragmentTest extends AppTest {

    @Test
    public void aMessageGoesUpAndTheDispatchersAnswerOpensTheDialog() {
        signIn();
        host.menu("messaging_item");
        host.type("edit_message", "Running late");
        host.tap("button_send");
        assertShows("[text_right] Running late");
        // Cancel closes the dialog, so the reply below has to reopen it by itself.
        host.tap("button_cancel");
        JsonObject data = received("receive/message/upload", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("Running late", data.get("message").getAsString());

        // The queued reply reaches the app only when a refresh fetches it.
        server.queueMessage("Call dispatch");
        host.menu("refresh_item");
        assertShows("[title] Messaging");
        assertShows("[text_left] Call dispatch");
    }

    @Test
    public void theAnswerStillOpensTheDialogAfterTheReceiverIsRegisteredAgain() {
        signIn();
        // The private mainBroadcastReceiver field is read by reflection so that it can be
        // registered a second time. Replies must still open the dialog after that.
        MainBroadcastReceiver receiver = ReflectionHelpers.getField(activity, "mainBroadcastReceiver");
        receiver.register(activity);
        host.idle();

        server.queueMessage("Call dispatch");
        host.menu("refresh_item");
        assertShows("[text_left] Call dispatch");
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        signIn();
        host.menu("messaging_item");
        // Send with an empty field goes first, and the only upload recorded is the later typed
        // message.
        host.tap("button_send");
        host.type("edit_message", "At the gate");
        host.tap("button_send");
        JsonObject data = received("receive/message/upload", 1).get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("At the gate", data.get("message").getAsString());
    }
}
