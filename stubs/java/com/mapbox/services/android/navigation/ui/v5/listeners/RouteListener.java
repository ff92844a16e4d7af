/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.ui.v5.listeners;

import com.mapbox.geojson.Point;
import com.mapbox.services.android.navigation.v5.models.DirectionsRoute;

/**
 * Route progress events. The stand-in has no location engine, so it never calls these.
 */
public interface RouteListener {

    boolean allowRerouteFrom(Point offRoutePoint);

    void onOffRoute(Point offRoutePoint);

    void onRerouteAlong(DirectionsRoute directionsRoute);

    void onFailedReroute(String errorMessage);

    void onArrival();
}
