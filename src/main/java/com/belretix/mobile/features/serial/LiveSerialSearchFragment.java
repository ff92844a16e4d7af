/*
 * Screen inside a SerialDialogFragment that lists the serial numbers available for a route stop's
 * company and equipment code, fetched through NetworkClient, so the user can pick one.
 * onViewCreated loads the stop by its XREF and calls setup to set the title and current-serial
 * buttons from the work order type. It keeps the header, available text and search box hidden
 * until the list arrives. The full list lives in serialList: search gives the adapter a filtered
 * copy, and clearSearch puts the full list back. Enter opens manual entry on the parent, and
 * cancel dismisses the parent.
 */
package com.belretix.mobile.features.serial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.NetworkObserver;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.values.XREF;

import java.util.ArrayList;

public class LiveSerialSearchFragment extends Fragment implements View.OnClickListener {

    private ArrayList<String> serialList;
    private SerialDialogFragment.SerialAdapter serialAdapter;
    private ConstraintLayout headerLayout;
    private TextView availableText;
    private TextView inSerialText;
    private TextView outSerialText;
    private Button inSerialButton;
    private Button outSerialButton;
    private XREF xref;
    private WorkOrderService workOrderService;
    private SerialDialogFragment parent;

    /**
     * The XREF is stored as its string form and rebuilt with new XREF(String) in onViewCreated, so
     * the two must round-trip.
     */
    public static LiveSerialSearchFragment newInstance(final XREF xref) {

        final LiveSerialSearchFragment fragment = new LiveSerialSearchFragment();

        final Bundle args = new Bundle();

        args.putString("xref", xref.toString());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // The dialog style is applied to the context theme before inflation so that the inflated
        // views resolve their attributes from it.
        this.requireContext().getTheme().applyStyle(R.style.Theme_Dialog, true);

        return inflater.inflate(R.layout.dialog_live_serial_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {

        final Bundle args = this.getArguments();

        // Without arguments, xref stays null and is still passed to getRouteStop below.
        if (args != null) {

            this.xref = new XREF(args.getString("xref"));
        }

        this.parent = (SerialDialogFragment) this.getParentFragment();

        // Nothing is wired up without a parent fragment, because setup, the adapter and the button
        // actions all use it.
        if (this.parent == null) {
            return;
        }

        this.serialList = new ArrayList<>();

        final RouteStop routeStop = MobilePakDb.getInstance().getRouteStop(this.requireContext().getContentResolver(), this.xref);

        this.workOrderService = new WorkOrderService(routeStop);
        this.headerLayout = view.findViewById(R.id.layout_serial_header);
        this.availableText = view.findViewById(R.id.text_available);
        this.inSerialText = view.findViewById(R.id.text_in_serial);
        this.outSerialText = view.findViewById(R.id.text_out_serial);
        this.inSerialButton = view.findViewById(R.id.button_in_serial);
        this.outSerialButton = view.findViewById(R.id.button_out_serial);

        final SearchView searchView = view.findViewById(R.id.search_view);
        final ContentLoadingProgressBar progressBar = view.findViewById(R.id.progress_loading);
        final RecyclerView serialRecyclerView = view.findViewById(R.id.list_serial_numbers);
        final Button enterButton = view.findViewById(R.id.button_enter);
        final Button cancelButton = view.findViewById(R.id.button_cancel);

        // These stay hidden and enter stays disabled until the network list arrives, or, for
        // enter, until the delayed enable below runs.
        this.headerLayout.setVisibility(View.GONE);
        this.availableText.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        enterButton.setEnabled(false);

        enterButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // setup runs before the adapter and the request exist, because it only reads the work
        // order and sets the title and the in and out rows.
        this.setup();

        // Manual entry becomes available after 3 seconds even if the serial list has not loaded yet
        new Handler(Looper.getMainLooper()).postDelayed(() -> enterButton.setEnabled(true), 3000);

        // The adapter starts empty. onSuccess later gives it the serialList object itself, so
        // clearSearch can show it again without copying.
        this.serialAdapter = new SerialDialogFragment.SerialAdapter(this.parent, new ArrayList<>());
        // A row-direction flexbox lays the serials out left to right and wraps them onto more
        // lines as needed.
        final FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this.requireContext());

        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);

        serialRecyclerView.setLayoutManager(flexboxLayoutManager);
        serialRecyclerView.setAdapter(this.serialAdapter);

        NetworkClient.getInstance().getAvailableSerialNumbers(routeStop.getCompany(), routeStop.getEquipmentCode(), new NetworkObserver() {
            @Override
            public void onSuccess(final NetworkResponse networkResponse) {

                final Bundle data = networkResponse.getResponseData();

                // The response's data list replaces serialList, and then the work order's serial,
                // in serial and out serial are removed. remove(Object) drops only the first equal
                // entry, so [A, B, C] with serial B shows [A, C].
                LiveSerialSearchFragment.this.serialList.clear();
                LiveSerialSearchFragment.this.serialList.addAll(data.getStringArrayList("data"));
                LiveSerialSearchFragment.this.serialList.remove(LiveSerialSearchFragment.this.workOrderService.getSerial());
                LiveSerialSearchFragment.this.serialList.remove(LiveSerialSearchFragment.this.workOrderService.getInSerial());
                LiveSerialSearchFragment.this.serialList.remove(LiveSerialSearchFragment.this.workOrderService.getOutSerial());
                LiveSerialSearchFragment.this.serialAdapter.setSerialList(LiveSerialSearchFragment.this.serialList);
                LiveSerialSearchFragment.this.serialAdapter.notifyDataSetChanged();

                searchView.setVisibility(View.VISIBLE);
                LiveSerialSearchFragment.this.headerLayout.setVisibility(View.VISIBLE);
                LiveSerialSearchFragment.this.availableText.setVisibility(View.VISIBLE);
                enterButton.setEnabled(true);
                progressBar.hide();
            }

            @Override
            public void onError(final Throwable throwable) {}
        });

        final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);

        if (closeButton != null) {

            // Clearing the query with setQuery fires onQueryTextChange with empty text, which
            // restores the full list.
            closeButton.setOnClickListener(v -> searchView.setQuery("", false));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                // Filtering runs only on submit; returning false lets the SearchView do its
                // default submit handling.
                LiveSerialSearchFragment.this.search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {

                // Emptying the box undoes any filter and drops focus. Other edits keep the current
                // results until the next submit.
                if (newText.isEmpty()) {

                    LiveSerialSearchFragment.this.clearSearch();
                    searchView.clearFocus();
                }

                return false;
            }
        });
    }

    /**
     * Only DELIVERY and EXCHANGE change the screen; other types leave the parent's title and both
     * serial rows as inflated. A delivery that is completed or already has a serial shows the in
     * serial on the in button, or the plain serial when the in serial is empty. Otherwise the in
     * row is hidden, and a delivery always hides the out row.
     */
    private void setup() {

        switch (this.workOrderService.getWorkOrderServiceType()) {

            case DELIVERY:

                if (this.workOrderService.isCompleted() || !this.workOrderService.getSerial().isEmpty()) {

                    this.parent.setTitle(this.requireContext().getString(R.string.titleLiveSerialSearchUpdateDelivery));
                    this.inSerialButton.setText(this.workOrderService.getInSerial().isEmpty() ? this.workOrderService.getSerial() : this.workOrderService.getInSerial());
                } else {

                    this.parent.setTitle(this.requireContext().getString(R.string.titleLiveSerialSearchDelivery));
                    this.inSerialText.setVisibility(View.GONE);
                    this.inSerialButton.setVisibility(View.GONE);
                }

                this.outSerialText.setVisibility(View.GONE);
                this.outSerialButton.setVisibility(View.GONE);
                break;
            case EXCHANGE:

                // A completed exchange relabels both rows and shows the in and out serials. An
                // open exchange with neither a serial nor an out serial gets the missing title and
                // no rows. Otherwise only the out row shows, using the out serial or, if that is
                // empty, the serial.
                if (this.workOrderService.isCompleted()) {

                    this.parent.setTitle(this.requireContext().getString(R.string.titleLiveSerialSearchUpdateExchange));
                    this.inSerialText.setText(this.requireContext().getString(R.string.exchanged_with));
                    this.outSerialText.setText(this.requireContext().getString(R.string.replaced));
                    this.inSerialButton.setText(this.workOrderService.getInSerial());
                    this.outSerialButton.setText(this.workOrderService.getOutSerial());
                } else {

                    if (this.workOrderService.getSerial().isEmpty() && this.workOrderService.getOutSerial().isEmpty()) {

                        this.parent.setTitle(this.requireContext().getString(R.string.titleLiveSerialSearchMissing));
                        this.inSerialText.setVisibility(View.GONE);
                        this.inSerialButton.setVisibility(View.GONE);
                        this.outSerialText.setVisibility(View.GONE);
                        this.outSerialButton.setVisibility(View.GONE);
                    } else {

                        this.parent.setTitle(this.requireContext().getString(R.string.titleLiveSerialSearchExchange));
                        final String outSerial = this.workOrderService.getOutSerial().isEmpty() ? this.workOrderService.getSerial() : this.workOrderService.getOutSerial();
                        this.outSerialButton.setText(outSerial);
                        this.inSerialText.setVisibility(View.GONE);
                        this.inSerialButton.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Keeps entries that contain the query as a case-sensitive substring, so "12" matches "A123"
     * but "a1" does not. The results go to the adapter in a new list, leaving serialList whole,
     * and the header and available text are hidden while the filter is on.
     */
    private void search(final String text) {

        final ArrayList<String> searchList = new ArrayList<>();

        for (final String s : this.serialList) {

            if (s.contains(text)) {

                searchList.add(s);
            }
        }

        this.serialAdapter.setSerialList(searchList);
        this.serialAdapter.notifyDataSetChanged();
        this.headerLayout.setVisibility(View.GONE);
        this.availableText.setVisibility(View.GONE);
    }

    private void clearSearch() {

        this.serialAdapter.setSerialList(this.serialList);
        this.serialAdapter.notifyDataSetChanged();
        this.headerLayout.setVisibility(View.VISIBLE);
        this.availableText.setVisibility(View.VISIBLE);
    }

    /**
     * Enter opens the parent's manual entry fragment, and cancel calls the parent's dismiss with
     * true.
     */
    @Override
    public void onClick(final View view) {

        if (view.getId() == R.id.button_enter) {

            this.parent.showManualSerialEntryFragment();
        } else if (view.getId() == R.id.button_cancel) {

            this.parent.dismiss(true);
        }
    }
}
