package com.belretix.mobile.features.history;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belretix.mobile.MobilePak;
import com.belretix.mobile.MobilePakApplication;
import com.belretix.mobile.R;
import com.belretix.mobile.features.core.main.MainFragment;
import com.belretix.mobile.features.core.routelist.RouteListFragment;
import com.belretix.mobile.features.core.views.EmptyViewFragment;
import com.belretix.mobile.features.core.views.ViewType;

/**
 * Lists the route stops with status 2 or 3, most recently completed first. The bottom
 * control is replaced by a bar with a back button and a button for adding service notes.
 */
public class HistoryFragment extends MainFragment {
    /**
     * The id for the history loader
     */
    private static final int HISTORY_LOADER = 2;

    /**
     * initLoader reuses a loader already registered under HISTORY_LOADER instead of starting a new
     * query, so results are delivered again to this fragment's callbacks.
     */
    @Override
    protected void loadData() {
        LoaderManager.getInstance(this).initLoader(HISTORY_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the history loader id is answered here; any other id is passed on to the
        // superclass.
        if (id == HISTORY_LOADER) {
            return new CursorLoader(requireContext(),
                    MobilePak.RouteStops.CONTENT_URI, // Table to query
                    null, // All columns
                    "status in (2, 3)",            // Only stops with status 2 or 3
                    null,            // No selection arguments
                    "complete DESC"             // Most recently completed first
            );
        }
        return super.onCreateLoader(id, args);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(ViewType type) {
        switch (type) {
            case INFO:
                FragmentManager fragmentManager = getChildFragmentManager();
                // The cast is unchecked; the result is null while the route list fragment is not
                // attached, and then no row is selected.
                RouteListFragment fragment = (RouteListFragment) fragmentManager.findFragmentById(R.id.fragment_route_list);

                if (fragment != null) {
                    fragment.selectFirst();
                }

                break;
            case EMPTY:
                FragmentManager fragmentViewManager = getChildFragmentManager();
                // The empty view is found by the tag type.toString(), so it must have been added
                // under that tag.
                EmptyViewFragment emptyViewFragment = (EmptyViewFragment) fragmentViewManager.findFragmentByTag(type.toString());

                if (emptyViewFragment != null) {
                    emptyViewFragment.setHistoryMode();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded on every resume, so the name is current again after returning from another
        // screen.
        MobilePakApplication.setCurrentActivity("HistoryActivity");
    }

    /**
     * @see androidx.fragment.app.Fragment#onCreateOptionsMenu(Menu, MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_history, menu);
    }

    /**
     * Replaces the given view with the history bottom bar, placed at the same position.
     */
    @Override
    protected void showBottomControl(View infoBin) {
        // The index must be read before removeView; afterwards indexOfChild would return -1 for
        // the removed view.
        ViewGroup parent = (ViewGroup) infoBin.getParent();

        int position = parent.indexOfChild(infoBin);

        parent.removeView(infoBin);

        // The parent is passed only for layout params; attachToRoot is false because addView
        // inserts the bar at the saved index, keeping sibling order.
        View container = getLayoutInflater().inflate(R.layout.layout_history_bottom_container, parent, false);

        parent.addView(container, position);

        Button back = container.findViewById(R.id.button_history_back);

        // Back finishes the whole hosting activity rather than popping this fragment.
        back.setOnClickListener(v -> requireActivity().finish());

        Button addService = container.findViewById(R.id.button_add_services);

        addService.setOnClickListener(v -> onAddServiceClicked());
    }

    /**
     * If the add services button is hit, then an add service note is attempted.
     */
    @Override
    public void onAddServiceClicked() {
        // The selected stop is made current before addServiceNote is called.
        getWorkflowProcessor().setCurrentRouteStop(super.getSelectedRouteStop());
        getWorkflowProcessor().addServiceNote();
    }

    @Override
    public boolean onBackPressed() {
        // Always false, so this fragment never consumes the back press.
        return false;
    }
}
