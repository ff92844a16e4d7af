/* Stand-in for Google Play services location (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    /** A client backed by Android's LocationManager. */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
