/*
 * Supplies the popup shown when a map marker is tapped. It inflates a fresh layout on each call
 * and fills it with the marker's title and snippet. Because getInfoWindow always returns a view,
 * Google Maps uses that as the whole window and never falls back to getInfoContents.
 */
package com.belretix.mobile.features.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.belretix.mobile.R;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Used to look up the inflater service, so it must stay valid for as long as the map can show
     * info windows.
     */
    private Context context;
    private LayoutInflater inflater;

    MapInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view;
        // The inflater is fetched again on every call rather than once in the constructor.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent means the layout's root layout params are not applied; the map measures
        // the returned view itself.
        view = inflater.inflate(R.layout.layout_marker_info_window, null);
        TextView nameTv = view.findViewById(R.id.text_info_window_name);
        nameTv.setText(marker.getTitle());
        TextView addressTv = view.findViewById(R.id.text_info_window_address);
        // The snippet goes into the address field. For stop markers the snippet holds the sequence
        // text that MapViewFragment writes, such as "7" or "7, LOCKED".
        addressTv.setText(marker.getSnippet());

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Only reached when getInfoWindow returns null, which it never does here.
        return null;
    }
}
