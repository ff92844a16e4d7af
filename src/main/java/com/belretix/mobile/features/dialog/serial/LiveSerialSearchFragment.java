/*
 * Shows the serial numbers available for a route stop's equipment inside a parent
 * SerialDialogFragment, and lets the driver pick one, filter the list or switch to manual entry.
 * The stop is looked up from the XREF in the arguments and wrapped in a WorkOrderService. Its type
 * and existing serials decide the parent's title and which in/out serial rows setup shows. The
 * full list arrives asynchronously from NetworkClient, minus the serials already on the work
 * order, and is kept in serialList. search swaps the adapter to a filtered copy and clearSearch
 * swaps serialList back, while clicks are forwarded to the parent to change screens, dismiss or
 * confirm the active serial.
 */
package com.belretix.mobile.features.dialog.serial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.belretix.mobile.features.dialog.SerialDialogFragment;
import com.belretix.mobile.features.serial.WorkOrderService;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.NetworkObserver;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.values.XREF;

import java.util.ArrayList;

public class LiveSerialSearchFragment extends Fragment implements View.OnClickListener {

    private ConstraintLayout headerLayout;
    private TextView availableText, inSerialText, outSerialText;
    private Button inSerialButton, outSerialButton, applyButton;
    /**
     * Unfiltered result of the last successful fetch; the adapter is handed this same instance
     * whenever no filter is active.
     */
    private ArrayList<String> serialList;
    private SerialDialogFragment.SerialAdapter serialAdapter;
    private SerialDialogFragment parent;
    private XREF xref;
    private WorkOrderService workOrderService;
    /**
     * False until the first Apply tap; that tap only relabels the button and later taps confirm.
     */
    private boolean isUsingActiveSerialNumber;

    /**
     * The XREF travels in the arguments as its string form and is rebuilt with the String
     * constructor in onViewCreated.
     */
    public static LiveSerialSearchFragment newInstance(XREF xref) {

        Bundle args = new Bundle();
        LiveSerialSearchFragment fragment = new LiveSerialSearchFragment();
        args.putString("xref", xref.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_live_serial_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle arguments = getArguments();

        if(arguments != null) {
            xref = new XREF(arguments.getString("xref"));
        }
        // This fragment must be nested in a SerialDialogFragment: a parent of another type fails
        // the cast, and with no parent the view is left without listeners or data.
        parent = (SerialDialogFragment) getParentFragment();

        if(parent == null) {
            return;
        }

        serialList = new ArrayList<>();

        RouteStop routeStop = MobilePakDb.getInstance().getRouteStop(requireContext().getContentResolver(), xref);
        workOrderService = new WorkOrderService(routeStop);

        headerLayout = view.findViewById(R.id.layout_serial_header);
        availableText = view.findViewById(R.id.text_available);
        inSerialText = view.findViewById(R.id.text_in_serial);
        outSerialText = view.findViewById(R.id.text_out_serial);
        inSerialButton = view.findViewById(R.id.button_in_serial);
        outSerialButton = view.findViewById(R.id.button_out_serial);
        applyButton = view.findViewById(R.id.button_apply);

        SearchView searchView = view.findViewById(R.id.search_view);
        ContentLoadingProgressBar loadingProgressBar = view.findViewById(R.id.progress_loading);
        RecyclerView recyclerView = view.findViewById(R.id.list_serial_numbers);
        Button enterButton = view.findViewById(R.id.button_enter);
        Button cancelButton = view.findViewById(R.id.button_cancel);

        headerLayout.setVisibility(View.GONE);
        availableText.setVisibility(View.GONE);

        // Apply is only offered when the parent already holds an active serial; setup may hide it
        // again for completed or already-serialised work orders.
        if(parent.getActiveSerialNumber().isEmpty()) {
            applyButton.setVisibility(View.GONE);
        }
        // Search stays hidden and Enter disabled until the fetch finishes, so filtering is not
        // offered before the list exists.
        searchView.setVisibility(View.GONE);
        enterButton.setEnabled(false);
        enterButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        outSerialButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        setup();

        // Enter becomes usable after 3000 ms even if the request has not returned, so manual entry
        // stays reachable on a slow network; the callbacks can enable it sooner.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> enterButton.setEnabled(true), 3000);

        serialAdapter = new SerialDialogFragment.SerialAdapter(parent, new ArrayList<>());
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(requireContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.setAdapter(serialAdapter);

        // On error the progress bar is hidden, the header is shown, search stays hidden, and Enter
        // is unlocked for manual entry.
        NetworkClient.getInstance().getAvailableSerialNumbers(routeStop.getCompany(), routeStop.getEquipmentCode(), new NetworkObserver() {
            @Override
            public void onSuccess(NetworkResponse networkResponse) {

                Bundle bundle = networkResponse.getResponseData();
                serialList.clear();
                // remove(Object) drops only the first equal entry and ignores absent values, so
                // serials already assigned to this stop are not offered again; e.g. data [A1, B2,
                // C3] with serial B2 leaves [A1, C3].
                serialList.addAll(bundle.getStringArrayList("data"));
                serialList.remove(workOrderService.getSerial());
                serialList.remove(workOrderService.getInSerial());
                serialList.remove(workOrderService.getOutSerial());

                // The adapter gets serialList itself, so clearSearch can restore the full list by
                // handing back the same instance.
                serialAdapter.setSerialList(serialList);
                serialAdapter.notifyDataSetChanged();
                searchView.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
                availableText.setVisibility(View.VISIBLE);
                enterButton.setEnabled(true);
                loadingProgressBar.hide();

            }

            @Override
            public void onError(Throwable throwable) {

                headerLayout.setVisibility(View.VISIBLE);
                enterButton.setEnabled(true);
                loadingProgressBar.hide();
            }
        });

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        if (closeButton != null) {
            // Setting an empty query fires onQueryTextChange with an empty string, which restores
            // the full list.
            closeButton.setOnClickListener(view1 -> searchView.setQuery("", false));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search(s);
                // Filtering runs only on submit; returning false leaves SearchView's default
                // submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Typing alone does not filter; only an emptied query resets the list and drops
                // focus.
                if(s.isEmpty()) {
                    clearSearch();
                    searchView.clearFocus();
                }
                return false;
            }
        });
    }

    private void setup() {

        // Service types other than DELIVERY and EXCHANGE leave the title and rows as inflated.
        switch (workOrderService.getWorkOrderServiceType()) {
            case DELIVERY:

                if(workOrderService.isCompleted() || !workOrderService.getSerial().isEmpty()) {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchUpdateDelivery));
                    // The in-serial is preferred and the plain serial is the fallback; e.g. empty
                    // inSerial with serial X shows X.
                    String serialNumber = workOrderService.getInSerial().isEmpty() ? workOrderService.getSerial() : workOrderService.getInSerial();
                    inSerialButton.setText(serialNumber);
                    applyButton.setVisibility(View.GONE);

                } else {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchDelivery));
                    inSerialText.setVisibility(View.GONE);
                    inSerialButton.setVisibility(View.GONE);
                }
                // Deliveries never show an out serial.
                outSerialText.setVisibility(View.GONE);
                outSerialButton.setVisibility(View.GONE);

                break;
            case EXCHANGE:

                // A completed exchange relabels both rows and shows the recorded in serial, plus
                // the out serial, falling back to the plain serial when none was recorded.
                if(workOrderService.isCompleted()) {
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchUpdateExchange));
                    inSerialText.setText(requireContext().getString(R.string.exchanged_with));
                    outSerialText.setText(requireContext().getString(R.string.replaced));
                    inSerialButton.setText(workOrderService.getInSerial());
                    String outSerial = workOrderService.getOutSerial().isEmpty() ? workOrderService.getSerial() : workOrderService.getOutSerial();
                    outSerialButton.setText(outSerial);
                    applyButton.setVisibility(View.GONE);

                } else if(workOrderService.getSerial().isEmpty() && workOrderService.getOutSerial().isEmpty()) {
                    // Missing equipment
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchMissing));
                    inSerialText.setVisibility(View.GONE);
                    inSerialButton.setVisibility(View.GONE);
                    outSerialText.setVisibility(View.GONE);
                    outSerialButton.setVisibility(View.GONE);

                } else {
                    // For an open exchange only the unit being replaced is shown, and tapping it
                    // opens the parent's serial change screen through onClick.
                    parent.setTitle(requireContext().getString(R.string.titleLiveSerialSearchExchange));
                    String outSerial = workOrderService.getOutSerial().isEmpty() ? workOrderService.getSerial() : workOrderService.getOutSerial();
                    outSerialButton.setText(outSerial);
                    inSerialText.setVisibility(View.GONE);
                    inSerialButton.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Case-sensitive substring match over the unfiltered list, so "12" matches "A123" but "a1"
     * does not match "A123"; no matches shows an empty list. Headers are hidden while a filter is
     * shown.
     */
    private void search(String query) {

        ArrayList<String> filteredList = new ArrayList<>();
        for(String serialNumber : serialList) {
            if(serialNumber.contains(query)){
                filteredList.add(serialNumber);
            }
        }

        serialAdapter.setSerialList(filteredList);
        serialAdapter.notifyDataSetChanged();
        headerLayout.setVisibility(View.GONE);
        availableText.setVisibility(View.GONE);
    }

    private void clearSearch() {

        serialAdapter.setSerialList(serialList);
        serialAdapter.notifyDataSetChanged();
        headerLayout.setVisibility(View.VISIBLE);
        availableText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.button_enter) {
            parent.showManualSerialEntryFragment();
        }
        else if(view.getId() == R.id.button_cancel) {
            parent.dismiss(true);
        } else if(view.getId() == R.id.button_out_serial) {
            parent.showSerialChangeFragment();

        } else if (view.getId() == R.id.button_apply){
            // Two-step confirm: the first tap shows the confirm label followed by "SERIAL#: X" on
            // the button, and every later tap confirms X with the parent because the flag is never
            // cleared in this class.
            if(isUsingActiveSerialNumber) {
                parent.confirmSerialNumber(parent.getActiveSerialNumber());
            } else {
                String buttonText = String.format("%s SERIAL#: %s", getString(R.string.confirm), parent.getActiveSerialNumber());
                applyButton.setText(buttonText);
            }

            isUsingActiveSerialNumber = true;

        }
    }
}
