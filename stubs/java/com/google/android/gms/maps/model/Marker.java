/* Stand-in for Google Play services maps (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a GoogleMap. No info window is ever drawn, so isInfoWindowShown() is always false.
 */
public final class Marker {

    private final List<Marker> mapMarkers;
    private final Runnable changed;
    private LatLng position;
    private final String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float zIndex;
    private Object tag;

    /**
     * Used by GoogleMap.addMarker, which sits in another package; remove() takes the marker out of
     * mapMarkers, and every change is told to changed.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers, Runnable changed) {
        this.mapMarkers = mapMarkers;
        this.changed = changed;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        changed.run();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed.run();
    }

    /** Not in the app's calls: a selected marker is drawn above the others. */
    public float getZIndex() {
        return zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isInfoWindowShown() {
        return false;
    }

    public void hideInfoWindow() {
    }

    public void remove() {
        mapMarkers.remove(this);
        changed.run();
    }
}
