/*
 * Placeholder detail view with a message and one button that hands off to the activity's back
 * handling. Once its view exists, it reports ViewType.EMPTY to the view listener. setHistoryMode
 * swaps its texts for the history case, and the view ignores every DetailedView call.
 */
package com.belretix.mobile.features.core.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belretix.mobile.R;
import com.belretix.mobile.data.RouteStop;

import java.util.List;

public class EmptyViewFragment extends ViewFragment {
    private TextView textView;
    private Button button;

    public static EmptyViewFragment newInstance() {
        return new EmptyViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_empty_view, container, false);
        textView = v.findViewById(R.id.text_no_stops_remaining);
        button = v.findViewById(R.id.button_log_off);
        // The button does nothing itself beyond triggering the activity's back handling.
        button.setOnClickListener((btn) -> requireActivity().onBackPressed());
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view listener must be set before the view is created, because it is used here
        // without a null check.
        viewListener.onViewCreated(ViewType.EMPTY);
    }

    /**
     * Only valid after onCreateView, which assigns both widgets; it switches the texts to the
     * no-stops-completed message and Back.
     */
    public void setHistoryMode(){
        textView.setText(R.string.no_stops_completed);
        button.setText(R.string.btnBack);
    }

    @Override
    public void show(RouteStop routeStop) {
        // This view does not do interaction while being shown
    }

    @Override
    public void stop() {
        // This view does not do interaction while being shown, so here's no need to do anything about it
    }

    /**
     * The message doesn't depend on the route, so a new route list is ignored.
     */
    @Override
    public void refresh(List<RouteStop> route) {
    }
}
