/*
 * Holds the list's visibility flag, which the layout binding reads as VISIBLE or GONE, and a
 * reference to the RecyclerView so that selection can scroll it.
 */
package com.belretix.mobile.features.core.routelist;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.utils.ObservableViewModel;

public class RouteListViewModel extends ObservableViewModel {

    ObservableBoolean routeListVisibility;
    private RecyclerView recyclerView;

    public RouteListViewModel() {
        this.routeListVisibility = new ObservableBoolean(true);
    }

    @Bindable
    public int getRouteListVisibility() {
        return routeListVisibility.get() ? View.VISIBLE : View.GONE;
    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Does nothing until a RecyclerView with a layout manager has been set.
     */
    void scrollToPosition(int position) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null)
            recyclerView.getLayoutManager().scrollToPosition(position);
    }
}
