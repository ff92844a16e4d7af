/* Stand-in for MapLibre's Android SDK (its map renderer is native code, which can't run here): only the members Mobile-Pak calls. */
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.Nullable;

/**
 * The map a view draws. The stand-in draws nothing: it keeps the style and the zoom bounds that
 * were set, the style taking effect at once.
 */
public final class MapboxMap {

    private Style style;
    private double maxZoom = 25.5;

    /** Made by the navigation stand-in's NavigationMapboxMap, which sits in another package. */
    public MapboxMap() {
    }

    public void setStyle(Style.Builder builder) {
        style = new Style(builder);
    }

    /** The style set last, or null before the first. */
    @Nullable
    public Style getStyle() {
        return style;
    }

    public void setMaxZoomPreference(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }
}
