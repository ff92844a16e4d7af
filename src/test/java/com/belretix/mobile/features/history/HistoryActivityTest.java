package com.belretix.mobile.features.history;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.R;
import com.belretix.mobile.features.core.MainActivity;

import org.junit.Test;

public class HistoryActivityTest extends AppTest {

    @Test
    public void historyListsTheDoneStopsAndShowsOneWithItsCompletionAndWhetherItWasSent() {
        signIn();
        // The server is down for maintenance, so the skip is not sent yet.
        server.maintenance(true);
        host.tap("button_skip");
        host.tap("button_code1");
        // Waits for the one confirmation request to reach the server. The pending icon checked
        // below shows the app still counts the skip as unsent.
        received("receive/confirmation", 1);

        host.menu("history_item");

        assertEquals(HistoryActivity.class, host.top().getClass());
        assertShows("(1 stop completed)");
        assertShows("[text_route_first_field] 10 - Maple Residence");
        assertShows("(field Service) Maple Residence");
        assertShows("(field Skipped) NO - Not out");
        RecyclerView list = (RecyclerView) host.find("recycler_route_list");
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The pending image is looked up on the first row's view, which belongs to the skipped
        // stop.
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_view_pending).getVisibility());

        host.tap("button_history_back");
        assertEquals(MainActivity.class, host.top().getClass());
        // The skipped stop has left the route list, so four stops remain against the one shown as
        // completed.
        assertShows("(4 stops remaining)");
    }
}
