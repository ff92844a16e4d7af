/* Stand-in for the Mapbox/MapLibre Navigation SDK (not served anywhere reachable): only the members Mobile-Pak calls. */
package com.mapbox.services.android.navigation.ui.v5.listeners;

/**
 * Told when InstructionView's step list opens or closes.
 */
public interface InstructionListListener {

    void onInstructionListVisibilityChanged(boolean shown);
}
