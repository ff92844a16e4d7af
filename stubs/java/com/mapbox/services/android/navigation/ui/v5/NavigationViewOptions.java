/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.ui.v5;

import androidx.annotation.Nullable;

import com.mapbox.services.android.navigation.ui.v5.listeners.NavigationListener;
import com.mapbox.services.android.navigation.ui.v5.listeners.RouteListener;
import com.mapbox.services.android.navigation.v5.models.DirectionsRoute;
import com.mapbox.services.android.navigation.v5.navigation.MapboxNavigationOptions;

/**
 * What NavigationView.startNavigation runs: the route, the listeners and the session options.
 */
public class NavigationViewOptions {

    private final DirectionsRoute directionsRoute;
    private final RouteListener routeListener;
    private final NavigationListener navigationListener;
    private final MapboxNavigationOptions navigationOptions;
    private final boolean shouldSimulateRoute;

    private NavigationViewOptions(Builder builder) {
        directionsRoute = builder.directionsRoute;
        routeListener = builder.routeListener;
        navigationListener = builder.navigationListener;
        navigationOptions = builder.navigationOptions;
        shouldSimulateRoute = builder.shouldSimulateRoute;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    DirectionsRoute directionsRoute() {
        return directionsRoute;
    }

    @Nullable
    RouteListener routeListener() {
        return routeListener;
    }

    @Nullable
    NavigationListener navigationListener() {
        return navigationListener;
    }

    @Nullable
    MapboxNavigationOptions navigationOptions() {
        return navigationOptions;
    }

    boolean shouldSimulateRoute() {
        return shouldSimulateRoute;
    }

    public static final class Builder {
        private DirectionsRoute directionsRoute;
        private RouteListener routeListener;
        private NavigationListener navigationListener;
        private MapboxNavigationOptions navigationOptions;
        private boolean shouldSimulateRoute;

        private Builder() {
        }

        public Builder directionsRoute(DirectionsRoute directionsRoute) {
            this.directionsRoute = directionsRoute;
            return this;
        }

        public Builder routeListener(RouteListener routeListener) {
            this.routeListener = routeListener;
            return this;
        }

        public Builder navigationListener(NavigationListener navigationListener) {
            this.navigationListener = navigationListener;
            return this;
        }

        public Builder navigationOptions(MapboxNavigationOptions navigationOptions) {
            this.navigationOptions = navigationOptions;
            return this;
        }

        public Builder shouldSimulateRoute(boolean shouldSimulateRoute) {
            this.shouldSimulateRoute = shouldSimulateRoute;
            return this;
        }

        public NavigationViewOptions build() {
            return new NavigationViewOptions(this);
        }
    }
}
