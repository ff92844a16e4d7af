package com.belretix.mobile.features.core.routelist;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Cursor, as CursorAdapter is for list views: one item per row, and
 * each row's id is its "_id" column, so subclasses that turn on stable ids get the row ids. The
 * cursor starts out null, which shows an empty list.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;
    /**
     * Index of the "_id" column in the current cursor, looked up once per cursor.
     */
    private int rowIdColumn = -1;

    public RecyclerViewCursorAdapter() {
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Puts a new cursor in place, closes the old one and redraws the list. Passing the current
     * cursor again does nothing, so it is not closed under the list; passing null empties the list.
     */
    public void changeCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        rowIdColumn = newCursor != null ? newCursor.getColumnIndexOrThrow("_id") : -1;
        notifyDataSetChanged();
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * Binds the row the cursor has been moved to.
     *
     * @param viewHolder the holder to fill
     * @param cursor     the adapter's cursor, already at the holder's position
     */
    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(@NonNull VH viewHolder, int position) {
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move the cursor to position " + position);
        }
        onBindViewHolder(viewHolder, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }
        return RecyclerView.NO_ID;
    }
}
