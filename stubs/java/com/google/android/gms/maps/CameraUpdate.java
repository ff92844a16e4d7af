/* Stand-in for Google Play services maps (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
