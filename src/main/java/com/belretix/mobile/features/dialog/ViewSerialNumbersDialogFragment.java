/*
 * Lists the serial numbers recorded for one xref in a small dialog. onViewCreated queries the
 * serial numbers content provider for rows whose xRef column equals the string passed to
 * newInstance. It copies each row's serialNumber into an ArrayAdapter, binds the list, and then
 * closes the cursor. Without an xref argument, or when the query returns null, the list stays
 * empty and OK gets no listener.
 */
package com.belretix.mobile.features.dialog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.belretix.mobile.MobilePak;
import com.belretix.mobile.R;
import com.belretix.values.XREF;

public class ViewSerialNumbersDialogFragment extends BaseDialogFragment
{
	public static ViewSerialNumbersDialogFragment newInstance(XREF xref)
	{
		ViewSerialNumbersDialogFragment frag = new ViewSerialNumbersDialogFragment();
		Bundle args = new Bundle();
		// Stored as its string form, which is also the value matched against the xRef column.
		args.putString("xref", xref.toString());
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		return inflater.inflate(R.layout.dialog_view_serial_numbers, container);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle state)
	{
		setTitle(R.string.titleViewSerialNumbers);

		Bundle args = getArguments();

		// Get a cursor of all the serial numbers at the current position
		if (args != null && args.containsKey("xref"))
		{
			String xrefString = args.getString("xref");
			String selection = "xRef = ?";
			String[] selectionArgs = new String[] { String.valueOf(xrefString) };
			Uri uri = MobilePak.SerialNumbers.CONTENT_URI;
			Cursor sernoCursor = requireContext().getContentResolver().query(uri, null, selection, selectionArgs, null);

			// Returns before the OK listener is attached.
			if (sernoCursor == null) return;

			Context context = requireContext();
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.item_serial);

			while (sernoCursor.moveToNext())
			{
				// getColumnIndexOrThrow throws IllegalArgumentException if the provider's rows
				// have no serialNumber column.
				String serialNumber = sernoCursor.getString(sernoCursor.getColumnIndexOrThrow("serialNumber"));
				arrayAdapter.add(serialNumber);
			}

			view.findViewById(R.id.button_ok).setOnClickListener(v -> dismiss());
			((ListView) view.findViewById(R.id.list_serial_numbers)).setAdapter(arrayAdapter);

			// Closing here is fine because the adapter holds copied strings, not the cursor.
			sernoCursor.close();
		}
	}

	@Override
	public int getTheme()
	{
		return R.style.Theme_Dialog_Small;
	}
}
