/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.ui.v5.listeners;

/**
 * Navigation session events of NavigationView: running after startNavigation, finished after
 * stopNavigation, cancel when the user taps the cancel button.
 */
public interface NavigationListener {

    void onCancelNavigation();

    void onNavigationFinished();

    void onNavigationRunning();
}
