/*
 * Hosts the route list: it creates the view model, inflates the bound layout, attaches a
 * RouteListAdapter to the RecyclerView and forwards row clicks to an OnRouteStopSelectedListener.
 * The host supplies rows through setAdapter and drives selection through the select methods, which
 * delegate to the adapter and can scroll through the view model. The adapter receives
 * isHistoryMode only when it is constructed, so setHistoryMode must be called before onCreateView
 * to take effect.
 */
package com.belretix.mobile.features.core.routelist;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belretix.mobile.R;
import com.belretix.mobile.databinding.FragmentRouteListBinding;

public class RouteListFragment extends Fragment {

    public interface OnRouteStopSelectedListener {
        void onRouteStopSelected(long id);
    }

    private OnRouteStopSelectedListener listener;

    private RouteListViewModel viewModel;
    private RouteListAdapter routeListAdapter;
    private boolean isHistoryMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        viewModel = new ViewModelProvider(this).get(RouteListViewModel.class);
        FragmentRouteListBinding routeListBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_route_list, container, false);
        routeListBinding.setViewmodel(viewModel);
        routeListBinding.setLifecycleOwner(this);

        //RecyclerView
        routeListAdapter = new RouteListAdapter(getContext(), isHistoryMode);
        routeListBinding.recyclerRouteList.setHasFixedSize(true);
        routeListBinding.recyclerRouteList.setLayoutManager(new LinearLayoutManager(getContext()));
        routeListBinding.recyclerRouteList.setAdapter(routeListAdapter);
        // The lambda reads the listener field at click time, so a listener set later through
        // setOnRouteSelectedListener still receives the clicks.
        routeListAdapter.setOnItemClickListener(id -> {
            // Set selected
            listener.onRouteStopSelected(id);
        });

        // Animations
        if (routeListBinding.recyclerRouteList.getItemAnimator() != null) {
            // Change and move animations use the normal duration, and additions and removals use
            // the fast one; this is skipped when no item animator is set.
            routeListBinding.recyclerRouteList.getItemAnimator().setChangeDuration(getResources().getInteger(R.integer.defaultvalue_normal_animation));
            routeListBinding.recyclerRouteList.getItemAnimator().setMoveDuration(getResources().getInteger(R.integer.defaultvalue_normal_animation));
            routeListBinding.recyclerRouteList.getItemAnimator().setAddDuration(getResources().getInteger(R.integer.defaultvalue_fast_animation));
            routeListBinding.recyclerRouteList.getItemAnimator().setRemoveDuration(getResources().getInteger(R.integer.defaultvalue_fast_animation));
        }

        // The list starts visible; setAdapter hides it once a cursor with no rows arrives.
        viewModel.routeListVisibility.set(true);
        viewModel.setRecyclerView(routeListBinding.recyclerRouteList);

        return routeListBinding.getRoot();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selected adapter position, which is -1 when nothing is selected.
        if (routeListAdapter != null)
            outState.putInt("currentSelection", routeListAdapter.getSelectedItemPosition());
    }

    @Override
    public void onDestroy() {
        // Once the adapter is cleared, every select method returns early, and select(long) returns
        // -1.
        if (routeListAdapter != null)
            routeListAdapter = null;
        super.onDestroy();
    }

    public void setOnRouteSelectedListener(OnRouteStopSelectedListener callback) {
        this.listener = callback;
        if (routeListAdapter != null) {
            routeListAdapter.setOnItemClickListener(id -> {
                // Set selected
                listener.onRouteStopSelected(id);
            });
        }
    }

    /**
     * Swaps in the cursor and lets updateCursor keep or move the selection, then hides the list
     * for an empty cursor. notifyChange makes the binding read getRouteListVisibility again, which
     * maps the flag to VISIBLE or GONE.
     */
    public void setAdapter(Cursor cursor) {
        // Set list
        routeListAdapter.updateCursor(cursor);
        // Set visibility
        viewModel.routeListVisibility.set(cursor.getCount() != 0);
        // Force update bindable properties
        viewModel.notifyChange();
    }

    public void select(int position, boolean scrollToSelection) {
        if (routeListAdapter == null)
            return;
        routeListAdapter.select(position);
        // Scrolls to the requested position even when the adapter could not select it.
        if (scrollToSelection)
            viewModel.scrollToPosition(position);
    }

    /**
     * Returns the position found for the id, or -1 when the id is absent or the adapter has been
     * cleared.
     */
    public int select(long id, boolean scrollToSelection) {
        if (routeListAdapter == null)
            return -1;
        int position = routeListAdapter.select(id);
        if (scrollToSelection)
            viewModel.scrollToPosition(position);
        return position;
    }

    public void selectFirst() {
        if (routeListAdapter == null)
            return;
        routeListAdapter.selectFirst();
    }

    public void selectNext() {
        if (routeListAdapter == null)
            return;
        routeListAdapter.selectNext();
    }

    /**
     * Sets the same adapter again on the stored RecyclerView so its rows are laid out and bound
     * again.
     */
    public void updateLayout() {
        viewModel.getRecyclerView().setAdapter(routeListAdapter);
    }

    public void setHistoryMode(boolean historyMode) {
        isHistoryMode = historyMode;
    }
}
