/* Stand-in for MapLibre's Android SDK (its map renderer is native code, which can't run here): only the members Mobile-Pak calls. */
package com.mapbox.mapboxsdk;

import android.content.Context;

/**
 * The SDK's entry point, which the app sets up before it inflates a map. The stand-in keeps the
 * key and the tile server; there is no native library to load.
 */
public final class Mapbox {

    private static Mapbox instance;

    private final String apiKey;
    private final WellKnownTileServer tileServer;

    private Mapbox(String apiKey, WellKnownTileServer tileServer) {
        this.apiKey = apiKey;
        this.tileServer = tileServer;
    }

    public static synchronized Mapbox getInstance(Context context, String apiKey, WellKnownTileServer tileServer) {
        if (instance == null || !instance.apiKey.equals(apiKey) || instance.tileServer != tileServer) {
            instance = new Mapbox(apiKey, tileServer);
        }
        return instance;
    }
}
