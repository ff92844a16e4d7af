/*
 * Binds cursor rows to route list items and tracks one selected row by its _id and by its adapter
 * position, both -1 while nothing is selected. Taps, the select methods and updateCursor all
 * change the selection the same way: they refresh the old row and the new row so onBindViewHolder
 * can reset the activated state, then report the new _id to the click listener.
 */
package com.belretix.mobile.features.core.routelist;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.R;
import com.belretix.mobile.data.RouteListItem;

public class RouteListAdapter extends RecyclerViewCursorAdapter<RouteListItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(long id);
    }

    private OnItemClickListener listener;

    private Context context;
    private long selectedId = -1;
    private int selectedPosition = -1;
    private boolean isHistoryMode;

    RouteListAdapter(Context context, boolean isHistoryMode) {
        this.context = context;
        this.isHistoryMode = isHistoryMode;
        setHasStableIds(true);
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RouteListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View mainView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_route, viewGroup, false);
        RouteListItemViewHolder itemViewHolder = new RouteListItemViewHolder(mainView, context, isHistoryMode);
        mainView.setOnClickListener(view -> {
            if (listener != null) {
                long id = itemViewHolder.getItemId();
                // Taps on a row being removed (no adapter position) or on the row already selected
                // are ignored, so the listener fires only when the selection really changes.
                if (itemViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION &&
                        selectedId != id) {

                    // Remove highlight from last item
                    notifyItemChanged(selectedPosition);

                    // Update values
                    selectedId = id;
                    selectedPosition = itemViewHolder.getAdapterPosition();

                    // Add highlight to selected item
                    notifyItemChanged(selectedPosition);

                    listener.onItemClick(selectedId);
                }
            }
        });
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RouteListItemViewHolder routeListItemViewHolder, Cursor cursor) {
        // Set row background color
        routeListItemViewHolder.itemView.setActivated(selectedPosition == routeListItemViewHolder.getAdapterPosition());
        // Set data
        RouteListItem routeListItem = new RouteListItem(cursor);
        routeListItemViewHolder.setItem(routeListItem);
    }

    /**
     * Reads the position and _id from the cursor's current row, so callers must move the cursor
     * there first, and a listener must already be set.
     */
    private void doSelection() {
        Cursor data = getCursor();
        // Remove highlight from last selection
        notifyItemChanged(selectedPosition);
        // Update values
        selectedPosition = data.getPosition();
        selectedId = data.getLong(data.getColumnIndexOrThrow("_id"));
        // Add highlight to selected item
        notifyItemChanged(selectedPosition);
        listener.onItemClick(selectedId);
    }

    void select(int position) {
        Cursor updatedData = getCursor();
        if (updatedData == null)
            return;
        // moveToPosition fails for any out-of-range position, including -1, which leaves the
        // selection as it was.
        if (updatedData.moveToPosition(position))
            doSelection();
    }

    int select(long id) {
        // An absent id gives -1, which select(int) ignores, and that -1 is returned to the caller.
        int position = getItemPosition(id);
        select(position);
        return position;
    }

    void selectFirst() {
        Cursor data = getCursor();
        if (data == null)
            return;
        if (data.moveToFirst())
            doSelection();
    }

    void selectNext() {
        Cursor data = getCursor();
        if (data == null || data.getCount() <= 1)
            return;
        // From the last row this steps back instead of forward: with 5 rows, row 4 selected goes
        // to 3, while nothing selected (-1) goes to 0.
        int nextPosition = selectedPosition + 1 == data.getCount() ? data.getCount() - 2 : selectedPosition + 1;
        if (data.moveToPosition(nextPosition))
            doSelection();
    }

    private int getItemPosition(long id) {
        Cursor data = getCursor();
        if (data != null) {
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                long stopId = data.getLong(data.getColumnIndexOrThrow("_id"));
                if (stopId == id) {
                    return data.getPosition();
                }
            }
        }
        return -1;
    }

    int getItemPosition(String addressXref) {
        Cursor data = getCursor();
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            String currentXref = data.getString(data.getColumnIndexOrThrow("xref"));
            if (currentXref.equals(addressXref)) {
                return data.getPosition();
            }
        }
        return -1;
    }

    void updateCursor(Cursor data) {
        changeCursor(data);
        // If no stop was selected, do nothing
        if (selectedId == -1)
            return;
        // A count equal to the old selected position means the selected last row is gone, so the
        // row before it is selected instead: 5 rows with row 4 selected, then a 4-row cursor,
        // selects row 3. Otherwise the position is looked up again by _id, and becomes -1 if that
        // id is no longer present.
        if (data.getCount() == selectedPosition) {
            if (getCursor().moveToPosition(selectedPosition - 1)) {
                doSelection();
            }
        } else {
            selectedPosition = getItemPosition(selectedId);
        }
    }

    int getSelectedItemPosition() {
        return selectedPosition;
    }

}
