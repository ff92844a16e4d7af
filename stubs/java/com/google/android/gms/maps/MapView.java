/* Stand-in for Google Play services maps (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

/**
 * A plain FrameLayout holding one GoogleMap, which it shows as text where the map would be drawn:
 * the map type and traffic, the camera, and a line per marker (title and position; the selected
 * one, drawn on top, marked). The lifecycle calls are accepted and ignored, except that no map is
 * handed out after onDestroy.
 */
public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap();
    private final TextView text;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8EAED);
        text = new TextView(context);
        text.setTextColor(Color.DKGRAY);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        map.onChange = this::describe;
        describe();
    }

    private void describe() {
        StringBuilder out = new StringBuilder(String.format(Locale.ROOT, "Map: %s%s, traffic %s",
                map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? "satellite" : "normal",
                map.getMapColorScheme() == 1 ? " (night)" : "", map.isTrafficEnabled() ? "on" : "off"));
        LatLng target = map.getCameraPosition().target;
        out.append(String.format(Locale.ROOT, "\nCamera: %.5f, %.5f zoom %.0f", target.latitude, target.longitude,
                map.getCameraPosition().zoom));
        for (Marker marker : map.getMarkers()) {
            out.append(String.format(Locale.ROOT, "\n%s %s at %.5f, %.5f", marker.getZIndex() > 0 ? "[selected]" : "marker",
                    marker.getTitle(), marker.getPosition().latitude, marker.getPosition().longitude));
        }
        text.setText(out);
    }

    /** Posts callback.onMapReady(map) to the main looper; the map is the same on every call. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
