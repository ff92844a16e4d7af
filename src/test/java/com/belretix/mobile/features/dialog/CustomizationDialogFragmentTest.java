/*
 * Changes the odd-row colour and the first text line in the route list customisation, backs out of
 * settings, and checks that the route list redraws with both changes.
 */
package com.belretix.mobile.features.dialog;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.AppTest;
import com.belretix.mobile.R;
import com.google.android.material.card.MaterialCardView;

import org.junit.Test;

public class CustomizationDialogFragmentTest extends AppTest {

    @Test
    public void theChosenColourAndTextsShowInTheRouteList() {
        signIn();
        host.menu("settings_item");
        host.pick("recycler_view", "Route List");
        host.pick("recycler_view", "Customize route list");

        host.tap("button_odd_row_color");
        host.pick("grid_colors", "#F44336");
        host.tap("button_ok");
        host.pick("spinner_first_prefix", "Address");
        host.tap("button_ok");
        host.back();
        host.back();

        assertShows("[text_route_first_field] 134 Maple St - Harper Residence");
        RecyclerView list = activity.findViewById(R.id.recycler_route_list);
        // Position 1 is the second row, which is odd when counting from zero, so it takes the
        // chosen odd-row colour.
        MaterialCardView oddRow = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_route);
        // The expected int is the picked colour label with full alpha added in front.
        assertEquals(0xFFF44336, oddRow.getCardBackgroundColor().getDefaultColor());
    }
}
