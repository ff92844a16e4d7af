/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.v5.navigation;

import android.app.Notification;

import androidx.annotation.Nullable;

/**
 * Options of a navigation session.
 */
public class MapboxNavigationOptions {

    /** Stand-in default; the app always sets its own value. */
    private static final double DEFAULT_METERS_REMAINING_TILL_ARRIVAL = 40;

    private final double metersRemainingTillArrival;

    private MapboxNavigationOptions(double metersRemainingTillArrival) {
        this.metersRemainingTillArrival = metersRemainingTillArrival;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Distance to the destination, in meters, at which arrival is reported.
     */
    public double metersRemainingTillArrival() {
        return metersRemainingTillArrival;
    }

    public static final class Builder {
        private double metersRemainingTillArrival = DEFAULT_METERS_REMAINING_TILL_ARRIVAL;

        private Builder() {
        }

        /**
         * Custom foreground notification for the session. The stand-in posts no notification, so
         * the value (the app passes null) is ignored.
         */
        public Builder navigationNotification(@Nullable Notification navigationNotification) {
            return this;
        }

        public Builder metersRemainingTillArrival(double metersRemainingTillArrival) {
            this.metersRemainingTillArrival = metersRemainingTillArrival;
            return this;
        }

        public MapboxNavigationOptions build() {
            return new MapboxNavigationOptions(metersRemainingTillArrival);
        }
    }
}
