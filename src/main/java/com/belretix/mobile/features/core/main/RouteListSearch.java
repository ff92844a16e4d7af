/*
 * Drives the route list search bar. A query is matched by address or by serial number, the
 * matching strings are kept in order, and each one is resolved to a route stop whose XREF equals
 * it, which is then selected in MainFragment. The up and down buttons walk the results, and a
 * counter text shows position over total. Opening the bar resets the mode to address, clears the
 * results and the query, and toggles the soft keyboard.
 */
package com.belretix.mobile.features.core.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.databinding.FragmentMainBinding;

import java.util.ArrayList;

public class RouteListSearch {
    private final MainFragment parentFragment;
    private final MainViewModel viewModel;
    private final SearchView searchView;
    /**
     * True searches by address, false by serial; kept in step with the switch button's text.
     */
    private boolean searchByAddress;
    private ArrayList<String> searchResults;
    private int searchIndex;
    protected MobilePakDb dbHelper = MobilePakDb.getInstance();


    public RouteListSearch(MainFragment parentFragment, FragmentMainBinding viewBinding, MainViewModel viewModel) {
        searchByAddress = true;
        this.parentFragment = parentFragment;
        this.viewModel = viewModel;
        searchResults = new ArrayList<>();

        View searchLayout = viewBinding.searchToolbar.findViewById(R.id.layout_search);
        searchView = searchLayout.findViewById(R.id.search_view);
        searchView.setQueryHint("Search by Address...");
        searchView.setSubmitButtonEnabled(true);
        viewModel.searchText.set(searchLayout.findViewById(R.id.text_search));
        viewModel.searchSwitchButton.set(searchLayout.findViewById(R.id.button_search_switch));

        AppCompatAutoCompleteTextView searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        ImageButton backButton = searchLayout.findViewById(R.id.button_search_back);
        Button exitButton = searchLayout.findViewById(R.id.button_search_exit);
        backButton.setOnClickListener((v) -> setVisible(false));
        exitButton.setOnClickListener((v) -> setVisible(false));

        ImageButton upButton = searchLayout.findViewById(R.id.button_search_up);
        ImageButton downButton = searchLayout.findViewById(R.id.button_search_down);
        // Indices are clamped to the results; with no results the down target is -1, which
        // findStop rejects.
        upButton.setOnClickListener((v) -> findStop(Math.max(0, searchIndex - 1)));
        downButton.setOnClickListener((v) -> findStop(Math.min(searchResults.size() - 1,
                searchIndex + 1)));

        Button searchSwitchButton = viewModel.searchSwitchButton.get();
        searchSwitchButton.setOnClickListener((v) -> {
            // The mode is read from the button's current text, so that label and searchByAddress
            // must stay in step.
            if (searchSwitchButton.getText().equals("ADDRESS")) {
                searchView.setQueryHint("Search by Serial#...");
                searchSwitchButton.setText("SERIAL#");
                searchByAddress = false;
            } else {
                searchView.setQueryHint("Search by Address...");
                searchSwitchButton.setText("ADDRESS");
                searchByAddress = true;
            }

            // Switching mode reruns a non-empty query under the new mode at once.
            if (!searchView.getQuery().toString().isEmpty()) {
                searchStop(searchView.getQuery().toString());
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchStop(query);
                // Returning false lets SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query drops the old results, so up and down do nothing until the next
                // search.
                if (newText.isEmpty()) {
                    searchResults.clear();
                    viewModel.searchText.get().setText("0/0");
                }
                return false;
            }
        });


    }

    public void searchStop(String query) {
        boolean sortServiceCashBefore = PreferenceManager.getDefaultSharedPreferences(parentFragment.requireContext()).
                getBoolean("sort_workorder_before", false);

        if (searchByAddress) {
            searchResults = this.dbHelper.findByAddress(parentFragment.requireContext().getContentResolver(), query, sortServiceCashBefore);
        } else {
            // Serial lookup needs a database handle opened on mobilepak.db and closed right after,
            // while address lookup goes through the content resolver.
            SQLiteDatabase db = parentFragment.requireActivity().openOrCreateDatabase("mobilepak.db",
                    Context.MODE_PRIVATE, null);
            searchResults = this.dbHelper.findBySerialNo(db, query, sortServiceCashBefore);
            db.close();
        }
        searchIndex = 0;
        // The counter shows 1/N before the lookup, and NO RESULTS when N is 0; if the first result
        // matches no stop, it still reads 1/N.
        setResult(1, searchResults.size());
        findStop(searchIndex);
    }

    private void findStop(int index) {
        // searchIndex moves only when a result matches a loaded stop, so stepping onto a result
        // with no stop leaves the selection and the counter where they were, and pressing down
        // again retries the same next index.
        if (searchResults != null && searchResults.size() > 0 && index >= 0 && index < searchResults.size()) {
            String addressOrSerial = searchResults.get(index);
            for (RouteStop routeStop : parentFragment.getRouteListData().getAll()) {
                // Linear scan over all loaded stops at each step; the first stop whose XREF string
                // equals the result wins.
                if (routeStop.getXREF().toString().equals(addressOrSerial)) {
                    searchIndex = index;
                    parentFragment.onRouteSelectedFromView(routeStop.getId());
                    setResult(index + 1, searchResults.size());
                    return;
                }
            }
        }
    }


    public void setVisible(boolean visible) {
        if (visible) {
            viewModel.searchVisibility.set(true);
            searchView.requestFocus();
            toggleKeyboard();

            // Opening always restarts in address mode with an empty query and 0/0, whatever the
            // last search was.
            searchResults.clear();
            viewModel.searchText.get().setText("0/0");
            viewModel.searchSwitchButton.get().setText("ADDRESS");
            searchView.setQueryHint("Search by Address...");
            searchView.setQuery("", false);
            searchByAddress = true;
        }
        else {
            viewModel.searchVisibility.set(false);
        }
        viewModel.notifyChange();
    }


    private void setResult(int index, int total) {
        if (total == 0) {
            viewModel.searchText.get().setText("NO RESULTS");
        } else {
            viewModel.searchText.get().setText(index + "/" + total);
        }
    }


    private void toggleKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)parentFragment.requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A SHOW_FORCED toggle hides the keyboard if it is already shown, rather than always
        // showing it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

}
