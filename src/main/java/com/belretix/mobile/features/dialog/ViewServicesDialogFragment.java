/*
 * Lists the services recorded for one route xref, each as a charge-code description with its
 * quantity. onViewCreated queries the Extras content provider for rows whose routeXref equals the
 * xref passed to newInstance. It looks up each row's code description through the database helper
 * and adds (description, quantity) pairs to ViewServicesArrayAdapter. The adapter binds each pair
 * to the two text views of an item_service row. With no xref argument or a null cursor, nothing is
 * listed and OK gets no listener.
 */
package com.belretix.mobile.features.dialog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belretix.mobile.MobilePak;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.values.XREF;

public class ViewServicesDialogFragment extends BaseDialogFragment
{
    /**
     * Shared database helper instance, used only for the charge-code description lookups.
     */
    private final MobilePakDb dbHelper = MobilePakDb.getInstance();
    public static ViewServicesDialogFragment newInstance(XREF xref)
    {
        ViewServicesDialogFragment frag = new ViewServicesDialogFragment();
        Bundle args = new Bundle();
        args.putString("xref", xref.toString());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        return inflater.inflate(R.layout.dialog_view_services, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle state)
    {
        setTitle(R.string.titleViewServices);

        Bundle args = getArguments();

        // Get a cursor of all the services at the current position
        if (args != null && args.containsKey("xref"))
        {
            String xrefString = args.getString("xref");
            String selection = "routeXref = ?";
            String[] selectionArgs = new String[] { String.valueOf(xrefString) };
            Uri uri = MobilePak.Extras.CONTENT_URI;
            Cursor cursor = requireContext().getContentResolver().query(uri, null, selection, selectionArgs, null);

            if (cursor == null) return;

            ViewServicesArrayAdapter arrayAdapter = new ViewServicesArrayAdapter(requireContext(), R.layout.item_service);

            while (cursor.moveToNext())
            {
                double quantity = cursor.getDouble(cursor.getColumnIndexOrThrow("quantity"));
                String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                // One description lookup per row, made while the cursor is still open.
                String codeDescription = dbHelper.getChargeCodeDescription(requireContext().getContentResolver(), code);
                // first holds the description and second holds the quantity, which is how getView
                // reads them.
                Pair<String, Double> servicePair = new Pair<>(codeDescription, quantity);
                arrayAdapter.add(servicePair);
            }

            view.findViewById(R.id.button_ok).setOnClickListener(v -> dismiss());
            ((ListView) view.findViewById(R.id.list_services)).setAdapter(arrayAdapter);

            // The adapter holds copied pairs, so the cursor can be closed once they are added.
            cursor.close();
        }
    }

    @Override
    public int getTheme()
    {
        return R.style.Theme_Dialog_Small;
    }

    /**
     * Overrides getView because item_service holds two text views, while ArrayAdapter's default
     * binding fills a single TextView with toString().
     */
    private class ViewServicesArrayAdapter extends ArrayAdapter<Pair<String, Double>>
    {
        ViewServicesArrayAdapter(Context context, int viewID)
        {
            super(context, viewID);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Reuses the recycled row when given one. Otherwise it inflates against parent without
            // attaching, because the ListView attaches the row itself.
            if (v == null)
            {
                LayoutInflater vi = LayoutInflater.from(requireContext());

                v = vi.inflate(R.layout.item_service, parent, false);
            }

            TextView textDescription = v.findViewById(R.id.text_description);
            TextView textQuantity = v.findViewById(R.id.text_quantity);
            Pair<String, Double> servicePair = getItem(position);

            // Guards against a null item, in which case the row is returned with whatever text it
            // last held.
            if (servicePair != null)
            {
                textDescription.setText(servicePair.first);
                // Shows the quantity through Double's string form, so 2 displays as "2.0" and 1.25
                // as "1.25".
                textQuantity.setText(String.valueOf(servicePair.second.doubleValue()));
            }

            return v;
        }
    }
}
