/*
 * Shows a list of note strings in a popup placed next to a parent view. The constructor finds the
 * list, attaches an adapter built on R.layout.item_note, and computes the screen position once
 * from the parent's location. show draws the popup at that position, and setSize can replace it
 * before a later show. The adapter colours each row from markers in the note text.
 */
package com.belretix.mobile.features.navigation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belretix.mobile.R;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class FloatingNotesPopupWindow extends PopupWindow {

    private final NotesArrayAdapter listAdapter;
    private final ListView listView;
    private final View anchorView;
    /**
     * The screen coordinates passed to showAtLocation, not a size.
     */
    private int x, y;
    /**
     * Only show and hide change this flag.
     */
    private boolean isVisible;

    public FloatingNotesPopupWindow(View contentView, View parent,
                                    int width, int height) {
        super(contentView, width, height);
        this.anchorView = parent;
        setTouchable(true);
        setAnimationStyle(R.style.PopupAnimation);
        listView = contentView.findViewById(R.id.list_notes);
        listAdapter = new FloatingNotesPopupWindow.NotesArrayAdapter(parent.getContext(),
                R.layout.item_note);
        listView.setAdapter(listAdapter);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        // For a parent at (500, 800) measuring 100x80 and a popup of 300x400: x = 500 - 300 + 50 =
        // 250 and y = 800 - 400 - 20 = 380. The popup's right edge then falls on the parent's
        // horizontal centre, and its bottom sits 20 pixels above the parent's top.
        x = location[0] - getWidth() + parent.getWidth() / 2;
        y = location[1] - getHeight() - parent.getHeight() / 4;

    }

    public void show() {
        showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        isVisible = true;
    }

    /**
     * Clears the adapter first, so each call replaces the shown list instead of appending to it.
     */
    public void setNotes(List<String> notes) {
        listAdapter.clear();
        listAdapter.addAll(notes);
        listAdapter.notifyDataSetChanged();
    }

    public void hide() {
        dismiss();
        isVisible = false;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Overwrites the stored show position. It only takes effect on the next show, which reads x
     * and y.
     */
    public void setSize(int x, int y) {
        this.x = x;
        this.y = y;
    }

    private static class NotesArrayAdapter extends ArrayAdapter<String> {
        NotesArrayAdapter(@NonNull Context context, @LayoutRes int resource) {
            super(context, resource);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The cast requires the root of R.layout.item_note to be a TextView.
            TextView view = (TextView) super.getView(position, convertView, parent);
            String note = this.getItem(position);
            // The trailing-marker check runs first, so a note that ends with the marker and also
            // contains "**" is yellow. Null items and unmarked notes are white.
            if (note != null && note.endsWith("\u200e")) {
                view.setTextColor(Color.YELLOW);
            } else if (note != null && note.contains("**")) {
                view.setTextColor(Color.RED);
            } else {
                view.setTextColor(Color.WHITE);
            }
            return view;
        }
    }
}
