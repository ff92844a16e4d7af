/* Stand-in for Google Play services maps (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.maps.model;

/**
 * Where the camera looks and how far it is zoomed in.
 */
public final class CameraPosition {

    /** Not read by the app: kept so a run can see where the camera went. */
    public final LatLng target;
    public final float zoom;

    /** Used by GoogleMap, which sits in another package. */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
