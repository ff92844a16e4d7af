/* Stand-in for MapLibre's Android SDK (its map renderer is native code, which can't run here): only the members Mobile-Pak calls. */
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {

    void onMapReady(@NonNull MapboxMap mapboxMap);
}
