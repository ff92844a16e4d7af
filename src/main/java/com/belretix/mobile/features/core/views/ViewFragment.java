/*
 * Base for detail-view fragments that a host drives through DetailedView and that report back
 * through OnViewFragmentListener. The host sets the listener, and onDetach clears it, so
 * subclasses can only reach it while attached. A subclass may mark itself route-list aware. The
 * bundle the framework restores is kept for subclasses until the next state save.
 */
package com.belretix.mobile.features.core.views;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belretix.mobile.data.Address;
import com.belretix.mobile.data.RouteStop;

import java.util.List;

public abstract class ViewFragment extends Fragment implements DetailedView {

    protected OnViewFragmentListener viewListener;
    /**
     * Set only by subclasses through setRouteListAware; once true it never returns to false.
     */
    private boolean isRouteListAware;
    /**
     * Bundle from the latest view state restore; null before any restore and after any save.
     */
    private Bundle savedState;

    protected void setRouteListAware() {
        isRouteListAware = true;
    }
    public boolean isRouteListAware() {
        return isRouteListAware;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    @Override
    public abstract void show(RouteStop routeStop);

    @Override
    public abstract void stop();

    @Override
    public abstract void refresh(List<RouteStop> route);

    /**
     * Hook with no default behaviour, for subclasses that restore their own state.
     */
    public void onRestoreInstanceState() {}

    public void setViewListener(OnViewFragmentListener listener) {
        viewListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to its former host.
        viewListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared on save, so getSavedState only returns a bundle between a restore and the next
        // save.
        savedState = null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        savedState = savedInstanceState;
    }

    /**
     * Callbacks a detail view sends to its host: a location request, view creation and display by
     * type, and a route selection by position.
     */
    public interface OnViewFragmentListener{
        void onLocationRequested(Address address);

        void onViewCreated(ViewType viewType);

        void onViewShown(ViewType viewType);

        void onRouteSelectedFromView(long position);
    }
}
