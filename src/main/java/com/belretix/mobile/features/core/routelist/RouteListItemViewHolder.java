/*
 * Fills one route list row from a RouteListItem: setItem applies the colors and text sizes, writes
 * the two text lines and shows the indicator icons. Colors, sizes, the item fields shown in each
 * line and the icon tint come from default shared preferences, with resource values as fallbacks.
 * Row colors are ColorStateLists keyed on the activated state, so the adapter's setActivated call
 * switches a row to its selected colors. Indicator icons fill four shared slots in a fixed order,
 * and a separate pending icon is used in history mode.
 */
package com.belretix.mobile.features.core.routelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.belretix.mobile.MobilePak;
import com.belretix.mobile.R;
import com.belretix.mobile.data.RouteListItem;

public class RouteListItemViewHolder extends RecyclerView.ViewHolder {

    //Generic Layout
    private final TextView firstField;
    private final TextView secondField;
    private Context context;

    //Icons
    private final AppCompatImageView status1ImageView;
    private final AppCompatImageView status2ImageView;
    private final AppCompatImageView status3ImageView;
    private final AppCompatImageView status4ImageView;
    private final AppCompatImageView pendingImageView;
    /**
     * Counts the slots handed out during the current bind; setStatusIcons resets it to 0 at its
     * start.
     */
    private int statusIndex = 0;

    //Running Variables
    private boolean isConfigured;
    /**
     * Records whether the colors last applied were for an even position. A recycled holder bound
     * to a row of the other parity must be recolored, because even and odd rows use different
     * backgrounds.
     */
    private boolean isEvenRow;
    private boolean isHistoryMode;

    public RouteListItemViewHolder(View itemView, Context context, boolean isHistoryMode) {
        super(itemView);
        this.context = context;
        firstField = itemView.findViewById(R.id.text_route_first_field);
        secondField = itemView.findViewById(R.id.text_route_second_field);
        status1ImageView = itemView.findViewById(R.id.image_view_status1);
        status2ImageView = itemView.findViewById(R.id.image_view_status2);
        status3ImageView = itemView.findViewById(R.id.image_view_status3);
        status4ImageView = itemView.findViewById(R.id.image_view_status4);
        pendingImageView = itemView.findViewById(R.id.image_view_pending);
        this.isHistoryMode = isHistoryMode;
    }

    private void setItemCustomization() {
        // Preferences are read only on the first bind or when the row parity has changed. A holder
        // already configured for the same parity therefore keeps its old colors and sizes after
        // preferences are edited.
        if (!isConfigured || isEvenRow != (getAdapterPosition() % 2 == 0)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            int evenColor = settings.getInt("routelist_even_color", context.getResources().getColor(R.color.defaultvalue_routelist_even_color));
            int oddColor = settings.getInt("routelist_odd_color", context.getResources().getColor(R.color.defaultvalue_routelist_odd_color));
            int selectedColor = settings.getInt("routelist_selected_color", context.getResources().getColor(R.color.defaultvalue_routelist_selected_color));
            int firstColor = settings.getInt("data_first_color", context.getResources().getColor(R.color.defaultvalue_data_first_color));
            int secondColor = settings.getInt("data_second_color", context.getResources().getColor(R.color.defaultvalue_data_second_color));
            int firstSelectedColor = settings.getInt("routelist_selected_text_color", context.getResources().getColor(R.color.defaultvalue_routelist_selected_text_color));
            int height = settings.getInt("routelist_row_height", (int) context.getResources().getDimension(R.dimen.defaultvalue_routelist_height));
            // The activated entry must come before the wildcard, because a ColorStateList uses the
            // first state set that matches and the wildcard matches every state.
            final int[][] states = new int[][]{
                    new int[]{android.R.attr.state_activated}, // activated
                    StateSet.WILD_CARD, // not activated
            };
            final ColorStateList evenColors = new ColorStateList(
                    states,
                    new int[]{selectedColor, evenColor}
            );
            final ColorStateList oddColors = new ColorStateList(
                    states,
                    new int[]{selectedColor, oddColor}
            );
            MaterialCardView card = itemView.findViewById(R.id.card_route);

            if (getAdapterPosition() % 2 == 0)
                card.setCardBackgroundColor(evenColors);
            else
                card.setCardBackgroundColor(oddColors);

            // Stores the parity just applied, so the check at the top can skip later binds at the
            // same parity.
            isEvenRow = (getAdapterPosition() % 2 == 0);

            final ColorStateList firstFieldColor = new ColorStateList(
                    states,
                    new int[]{firstSelectedColor, firstColor}
            );
            firstField.setTextColor(firstFieldColor);
            final ColorStateList secondFieldColor = new ColorStateList(
                    states,
                    new int[]{firstSelectedColor, secondColor}
            );
            secondField.setTextColor(secondFieldColor);
            // The row height preference becomes the text size in scaled pixels, and the second
            // line uses 85% of it: a height of 20 gives sizes of 20 and 17.
            firstField.setTextSize(height);
            secondField.setTextSize((float) (height * 0.85));

            isConfigured = true;
        }
    }

    /**
     * Turns a preference value that names a field into that item's text, with the sequence number
     * converted to a string; any unrecognized value gives an empty string.
     */
    private String getFieldData(RouteListItem data, String prefix) {
        switch (prefix) {
            case "sequence":
                return String.valueOf(data.getSequence());

            case "name":
                return data.getServiceName();

            case "address":
                return data.getAddress();

            case "description":
                return data.getDescription();

            default:
                return "";
        }
    }

    private void setFields(RouteListItem data) {
        // Set fields
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String firstPrefix = settings.getString("data_first_prefix", context.getString(R.string.defaultvalue_data_first_prefix));
        String firstSuffix = settings.getString("data_first_suffix", context.getString(R.string.defaultvalue_data_first_suffix));
        String secondPrefix = settings.getString("data_second_prefix", context.getString(R.string.defaultvalue_data_second_prefix));
        String secondSuffix = settings.getString("data_second_suffix", context.getString(R.string.defaultvalue_data_second_suffix));
        // A suffix of none shows the prefix field alone; otherwise the two fields are joined with
        // a dash. For example, prefix sequence and suffix name on sequence 12 show 12, a dash,
        // then the service name.
        if (!firstSuffix.equals("none")) {
            // Display single line
            String singleText = getFieldData(data, firstPrefix) + " - " + getFieldData(data, firstSuffix);
            firstField.setText(singleText);
        } else {
            // Display first prefix
            firstField.setText(getFieldData(data, firstPrefix));
        }
        if (!secondSuffix.equals("none")) {
            // Display second prefix and suffix
            String singleText = getFieldData(data, secondPrefix) + " - " + getFieldData(data, secondSuffix);
            secondField.setText(singleText);
        } else {
            // Display second prefix
            secondField.setText(getFieldData(data, secondPrefix));
        }
    }

    private void setStatusIcons(RouteListItem data) {
        // Set colors
        int iconColor = PreferenceManager.getDefaultSharedPreferences(context).getInt("routelist_icon_color", (ContextCompat.getColor(context, R.color.defaultvalue_routelist_icon_color)));
        ColorStateList tintList = ColorStateList.valueOf(iconColor);

        // Reset icons
        statusIndex = 0;
        // Resetting statusIndex and hiding every slot and the pending icon clears whatever a
        // recycled holder showed for its previous row. The four slots then take the preferred icon
        // color through a color filter.
        status1ImageView.setVisibility(View.GONE);
        status2ImageView.setVisibility(View.GONE);
        status3ImageView.setVisibility(View.GONE);
        status4ImageView.setVisibility(View.GONE);
        pendingImageView.setVisibility(View.GONE);
        status1ImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        status2ImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        status3ImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        status4ImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        // Work Order Indicator
        if (!TextUtils.isEmpty(data.getWorkOrder()) && !data.getWorkOrder().equals("0")){
            // Set icon
            AppCompatImageView imageView = getNextStatusView();
            // A work order counts only when it is neither empty nor 0; TextUtils.isEmpty treats
            // null as empty.
            if (imageView != null)
                imageView.setImageResource(R.drawable.ic_workorder);
        }

        // Locked/Vacation Indicator
        if (data.getActionCode().equals("L") || data.getActionCode().equals("V")) {
            // Set icon
            AppCompatImageView imageView = getNextStatusView();
            if (imageView != null)
                imageView.setImageResource(data.getActionCode().equals("L") ? R.drawable.ic_locked : R.drawable.ic_vacation);
        }

        // Status Indicator
        if (data.getStatus() == MobilePak.RouteStops.STATUS_ACTIVE || data.getStatus() == MobilePak.RouteStops.STATUS_HELD || data.getStatus() == MobilePak.RouteStops.STATUS_PAUSE) {
            // Set icon
            AppCompatImageView imageView = getNextStatusView();
            // Active stops show the active icon, while held and paused stops share the paused
            // icon.
            if (imageView != null)
                imageView.setImageResource(data.getStatus() == MobilePak.RouteStops.STATUS_ACTIVE ? R.drawable.ic_active_stop : R.drawable.ic_paused);
        }

        // VIP Indicator
        if (data.getVIP() != null && data.getVIP().equals("Y")) {
            // Set icon
            AppCompatImageView imageView = getNextStatusView();
            if (imageView != null)
                imageView.setImageResource(R.drawable.ic_vip);
        }

        // Quantity Indicator
        if (data.getQuantity() > 1) {
            // Set icon
            AppCompatImageView imageView = getNextStatusView();
            // Slots are claimed in the order work order, locked or vacation, status, VIP,
            // quantity. The quantity icon is therefore the only one that can find all four slots
            // taken, and it is dropped when all four earlier indicators apply.
            if (imageView != null)
                imageView.setImageResource(R.drawable.ic_quantity);
        }

        // Sent Indicator
        if (isHistoryMode && data.getSentFlag() == 0) {
            // The pending icon sits outside the four slots and appears only in history mode, for
            // items whose sent flag is 0. It is tinted through a tint list rather than the color
            // filter used on the slots.
            pendingImageView.setVisibility(View.VISIBLE);
            ImageViewCompat.setImageTintList(pendingImageView, tintList);
        }
    }

    /**
     * Hands out slots 1 to 4 in turn and makes each visible as it is claimed; from the fifth call
     * on it returns null.
     */
    private AppCompatImageView getNextStatusView() {
        statusIndex++;
        if (statusIndex == 1) {
            status1ImageView.setVisibility(View.VISIBLE);
            return status1ImageView;
        } else if (statusIndex == 2) {
            status2ImageView.setVisibility(View.VISIBLE);
            return status2ImageView;
        } else if (statusIndex == 3) {
            status3ImageView.setVisibility(View.VISIBLE);
            return status3ImageView;
        } else if (statusIndex == 4) {
            status4ImageView.setVisibility(View.VISIBLE);
            return status4ImageView;
        }
        return null;
    }

    /**
     * Colors are reapplied only when needed, but fields and icons are rewritten on every bind
     * because the holder is reused across rows.
     */
    public void setItem(RouteListItem data) {
        setItemCustomization();
        setFields(data);
        setStatusIcons(data);
    }
}
