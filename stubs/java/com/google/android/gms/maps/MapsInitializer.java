/* Stand-in for Google Play services maps (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Nothing to set up in the stand-in. */
    public static void initialize(Context context) {
    }
}
