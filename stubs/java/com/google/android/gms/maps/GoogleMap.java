/* Stand-in for Google Play services maps (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the markers, camera, map type, traffic flag, colour scheme and listeners. Nothing is drawn
 * (MapView lists what the map holds); camera moves take effect at once. A tap on a marker is
 * clickMarker, which hands it to the OnMarkerClickListener the app registered.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private int mapColorScheme;
    private boolean trafficEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    /** Told of every change, by MapView. */
    Runnable onChange = () -> { };

    GoogleMap() {
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {

        /** Returns true if the click was handled. */
        boolean onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, () -> onChange.run());
        markers.add(marker);
        onChange.run();
        return marker;
    }

    /**
     * Not in the app's calls: the markers now on the map, in the order added, so a run can find
     * them (e.g. to pass one to the OnMarkerClickListener).
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /**
     * Not in the app's calls: a tap on the marker, handed to the OnMarkerClickListener; true if
     * the listener handled it.
     */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        onChange.run();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMapType(int type) {
        mapType = type;
        onChange.run();
    }

    public void setMapColorScheme(int scheme) {
        mapColorScheme = scheme;
        onChange.run();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        onChange.run();
    }

    public int getMapType() {
        return mapType;
    }

    /** Not in the app's calls: the colour scheme set last (0 light, 1 dark). */
    public int getMapColorScheme() {
        return mapColorScheme;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
