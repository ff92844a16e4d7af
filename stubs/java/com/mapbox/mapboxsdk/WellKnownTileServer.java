/* Stand-in for MapLibre's Android SDK (its map renderer is native code, which can't run here): only the members Mobile-Pak calls. */
package com.mapbox.mapboxsdk;

/** The tile servers the SDK knows how to ask. */
public enum WellKnownTileServer {
    MapLibre,
    MapTiler,
    Mapbox
}
