package com.belretix.mobile.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.belretix.mobile.data.KeyedData;

import java.util.List;

/**
 * Spinner and filter-list adapter over KeyedData. Each row shows the entry's toString, so the code
 * is shown before the text unless the entry hides it.
 *
 * A list may end in the KeyedData.SELECTION placeholder. That entry is left out of getCount, so the
 * drop-down never offers it, while the spinner can still show it: callers select position
 * getCount() to show "Make Selection" as "nothing chosen yet".
 */
public class KeyedDataAdapter extends ArrayAdapter<KeyedData> {

    public KeyedDataAdapter(Context context, int resource, List<KeyedData> objects) {
        super(context, resource, objects);
    }

    /**
     * The number of entries a user can pick: all of them, less a trailing SELECTION placeholder.
     * The placeholder is found by identity, since the callers add the shared instance.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        if (count > 0 && getItem(count - 1) == KeyedData.SELECTION) {
            return count - 1;
        }
        return count;
    }

    /**
     * Finds the first entry with the given key, for selecting a stored code in a spinner.
     *
     * @param key the code to look for
     * @return its position, or -1 when no entry has that key
     */
    public int getPositionByKey(String key) {
        for (int i = 0; i < getCount(); i++) {
            if (TextUtils.equals(getItem(i).getKey(), key)) {
                return i;
            }
        }
        return -1;
    }
}
