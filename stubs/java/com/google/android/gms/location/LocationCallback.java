/* Stand-in for Google Play services location (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.location;

/**
 * Receives the fixes and availability changes of a FusedLocationProviderClient request.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
