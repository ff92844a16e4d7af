/* Stand-in for MapLibre's Android SDK (its map renderer is native code, which can't run here): only the members Mobile-Pak calls. */
package com.mapbox.mapboxsdk.maps;

/**
 * A map style, as the style JSON it was built from. Nothing is drawn.
 */
public class Style {

    private final String json;

    Style(Builder builder) {
        json = builder.json;
    }

    /** The style JSON. */
    public String getJson() {
        return json;
    }

    public static class Builder {
        private String json;

        public Builder fromJson(String styleJson) {
            json = styleJson;
            return this;
        }

        public String getJson() {
            return json;
        }
    }
}
