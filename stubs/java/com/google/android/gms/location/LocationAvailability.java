/* Stand-in for Google Play services location (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.location;

public class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
