/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.ui.v5;

/**
 * Called by NavigationView.initialize once the view is ready (posted, so after the first layout).
 */
public interface OnNavigationReadyCallback {

    void onNavigationReady(boolean isRunning);
}
