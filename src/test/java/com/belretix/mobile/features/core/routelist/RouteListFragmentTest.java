/*
 * Checks that the route list follows the driver's display preferences and picks up stops the
 * server adds later. Preferences written before sign-in choose the row text and the even-row
 * colour, and the first three rows are then inspected for card colour and status icon. The server
 * then gains a stop, a refresh asks for more, and once the notice is dismissed the remaining count
 * rises by one.
 */
package com.belretix.mobile.features.core.routelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.R;
import com.google.android.material.card.MaterialCardView;

import org.junit.Test;

public class RouteListFragmentTest extends AppTest {

    @Test
    public void theListShowsTheStopsAsCustomisedAndTakesTheStopsTheServerAdds() {
        // The activity must exist before its default preferences can be edited, and the edit must
        // land before signIn so the list is first drawn with it.
        start();
        // The driver's customisation: the stop's name alone on the first line, a yellow even row.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("data_first_prefix", "name").putString("data_first_suffix", "none")
                .putInt("routelist_even_color", Color.YELLOW).apply();
        signIn();

        assertShows("(5 stops remaining)");
        assertShows("[text_route_first_field] Maple Residence\n  [text_route_second_field] 120 Maple St");
        RecyclerView list = (RecyclerView) host.find("recycler_route_list");
        // Adapter position 0 is the first row, and it takes the even-row colour, so rows count as
        // even from zero.
        View maple = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(Color.YELLOW, ((MaterialCardView) maple.findViewById(R.id.card_route)).getCardBackgroundColor().getDefaultColor());
        // The first stop shows no status icon, while positions 1 and 2 carry the VIP and quantity
        // drawables, checked by the resource each drawable was created from.
        assertEquals(View.GONE, maple.findViewById(R.id.image_view_status1).getVisibility());
        ImageView harpersIcon = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_view_status1);
        assertEquals(R.drawable.ic_vip, shadowOf(harpersIcon.getDrawable()).getCreatedFromResId());
        ImageView oakTerracesIcon = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_view_status1);
        assertEquals(R.drawable.ic_quantity, shadowOf(oakTerracesIcon.getDrawable()).getCreatedFromResId());

        // The app only learns of the added RES1 stop when the refresh posts receive/more, and idle
        // lets the answer be handled before the notice is looked for.
        server.addStop("RES1");
        host.menu("refresh_item");
        received("receive/more", 1);
        host.idle();

        assertShows("New route stops have been received.");
        host.tap("button_ok");
        // Dismissing the notice brings the new stop into the count, from 5 to 6.
        assertShows("(6 stops remaining)");
    }
}
