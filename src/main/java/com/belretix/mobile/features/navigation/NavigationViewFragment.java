/*
 * Shows turn-by-turn navigation to a route stop inside a Mapbox NavigationView, along with a notes
 * popup and a street/satellite map toggle. A stop passed to show is rejected as not found, is sent
 * to the view listener for a location lookup, or becomes the destination for fetchRoute, whose
 * directions response feeds startNavigation. Position and bearing are seeded from the stored
 * location and then updated by a local broadcast receiver that is registered only while the
 * fragment is resumed and not hidden. Failed reroutes, fetch errors and stop all end in
 * onCancelNavigation, which clears the destination and resets the view model's flags. Each
 * lifecycle callback is passed on to the NavigationView.
 */
package com.belretix.mobile.features.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.WellKnownTileServer;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.services.android.navigation.ui.v5.NavigationView;
import com.mapbox.services.android.navigation.ui.v5.NavigationViewOptions;
import com.mapbox.services.android.navigation.ui.v5.OnNavigationReadyCallback;
import com.mapbox.services.android.navigation.ui.v5.instruction.InstructionView;
import com.mapbox.services.android.navigation.ui.v5.listeners.InstructionListListener;
import com.mapbox.services.android.navigation.ui.v5.listeners.NavigationListener;
import com.mapbox.services.android.navigation.ui.v5.listeners.RouteListener;
import com.mapbox.services.android.navigation.ui.v5.map.NavigationMapboxMap;
import com.mapbox.services.android.navigation.v5.models.DirectionsResponse;
import com.mapbox.services.android.navigation.v5.models.DirectionsRoute;
import com.mapbox.services.android.navigation.v5.navigation.MapboxNavigationOptions;
import com.belretix.mobile.R;
import com.belretix.mobile.data.Address;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.databinding.FragmentNavigationViewBinding;
import com.belretix.mobile.features.core.views.ViewFragment;
import com.belretix.mobile.features.core.views.ViewType;
import com.belretix.mobile.services.network.NetworkClient;
import com.belretix.mobile.services.network.NetworkObserver;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.mobile.request.LogDataRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

/**
 * Serves as its own route, navigation, click, navigation-ready and map-ready listener, so the
 * NavigationView and the network callbacks all call back into this one instance and share its
 * fields.
 */
public class NavigationViewFragment extends ViewFragment implements RouteListener, NavigationListener,
        View.OnClickListener, OnNavigationReadyCallback, OnMapReadyCallback {

    private NavigationViewModel viewModel;

    /**
     * Prevents registering the receiver twice or unregistering it when it is not registered;
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver it does not know.
     */
    private boolean isReceiverRegistered;

    /**
     * Origin for every route fetch except reroutes; seeded in onCreate and overwritten by each
     * location broadcast.
     */
    private Point currentLocation;
    private float currentBearing;

    /**
     * Null while no navigation is active; show compares against it to skip refetching the same
     * point, and startNavigation drops a route that arrives after it was cleared.
     */
    private Point currentDestination;

    /**
     * The last stop passed to show, kept even when its route fetch is skipped, so the start button
     * and the instruction list listener reuse it.
     */
    private RouteStop routeStop;

    public static NavigationViewFragment newInstance() {
        return new NavigationViewFragment();
    }

    private NavigationView navigationView;
    private NetworkClient client;

    private BroadcastReceiver receiver;

    /**
     * True from a route request until its success or error callback, so onOffRoute does not start
     * a second fetch in the meantime.
     */
    private boolean isFetching;

    /**
     * Stays false until the first route starts; until then the instruction list listener ignores
     * visibility changes.
     */
    private boolean isInit;
    /**
     * Limits the arrival tone to once per started route; startNavigation resets it.
     */
    private boolean isArrived;
    private ToneGenerator toneGenerator;

    /**
     * Null until showNotes first runs; toggleNotes hands this list to the popup.
     */
    private List<String> allNotes;

    private FloatingActionButton floatingNotesFab;
    private FloatingNotesPopupWindow floatingNotesPopupWindow;

    /**
     * Tracks which style is shown; it is flipped only after the new style has been applied.
     */
    private boolean isSatelliteMode;
    private InstructionView instructionView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = NetworkClient.getInstance();

        // The receiver only updates the position and bearing fields and starts no fetch itself, so
        // new values take effect on the next fetchRoute call.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("com.belretix.mobile.locationChanged")){
                    Location location = intent.getParcelableExtra("location");
                    currentLocation = Point.fromLngLat(
                            location.getLongitude(),
                            location.getLatitude()
                    );
                    currentBearing = location.getBearing();
                }
            }
        };

        // Seeds the position from the stored location, so the initial camera in onViewCreated and
        // the first fetch have an origin before any broadcast arrives.
        Location location = MobilePakDb.getInstance().getCurrentLocation(requireContext().getContentResolver());
        currentLocation = Point.fromLngLat(
                location.getLongitude(),
                location.getLatitude()
        );
        currentBearing = location.getBearing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Mapbox instance is set up with the access token before the layout that holds the
        // NavigationView is inflated.
        Mapbox.getInstance(requireContext(), getString(R.string.belretix_access_token), WellKnownTileServer.Mapbox);

        viewModel = new ViewModelProvider(this).get(NavigationViewModel.class);
        FragmentNavigationViewBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_navigation_view, container, false);
        binding.setViewmodel(viewModel);
        binding.setLifecycleOwner(getViewLifecycleOwner());

        binding.progressBarNavigation.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(requireContext(), R.color.accent), PorterDuff.Mode.SRC_IN);

        binding.fabNotes.setOnClickListener(this);
        binding.fabSatellite.setOnClickListener(this);

        binding.buttonStart.setOnClickListener(this);

        navigationView = binding.navigationView;
        viewModel.notesFabDrawable.set(getDrawable(R.drawable.ic_notes));
        viewModel.satelliteFabDrawable.set(getDrawable(R.drawable.ic_explore));

        // NavigationView needs every lifecycle call passed on to it, starting with onCreate here
        // and continuing in the overrides below.
        navigationView.onCreate(savedInstanceState);

        floatingNotesFab = binding.fabNotes;
        // The heights of the header, bottom sheet and FAB are known only after layout, so the
        // popup is built in the first global layout pass and the listener then removes itself.
        // showNotes, hideNotes and toggleNotes use the popup and so depend on this pass having
        // run.
        floatingNotesFab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int instructionLayoutTextHeight = requireView().findViewById(R.id.instructionLayoutText).getHeight();
                int bottomSheetViewHeight = requireView().findViewById(R.id.routeInfoBottomSheetView).getHeight();
                int floatingButtonHeight = floatingNotesFab.getHeight();

                // Popup height is what remains of the navigation view after the instruction text,
                // bottom sheet and FAB. For example, 2000 - (200 + 300 + 150) gives 1350 pixels,
                // and a view width of 1080 gives a popup width of 432 pixels at 40%.
                int viewHeight = navigationView.getHeight() - (instructionLayoutTextHeight + bottomSheetViewHeight + floatingButtonHeight);
                int viewWidth = (int) (navigationView.getWidth() * 0.4);

                View floatingContentView = View.inflate(requireContext(), R.layout.layout_floating_notes, null);
                floatingNotesPopupWindow = new FloatingNotesPopupWindow(
                        floatingContentView,
                        floatingNotesFab,
                        viewWidth,
                        viewHeight
                );

                floatingNotesFab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        instructionView = navigationView.findViewById(R.id.instructionView);
        // While navigation is visible, opening the instruction list hides the notes popup and the
        // satellite FAB, and closing the list brings both back. While navigation is hidden, both
        // stay hidden.
        instructionView.setInstructionListListener(new InstructionListListener() {
            @Override
            public void onInstructionListVisibilityChanged(boolean shown) {
                // Ignores events that fire before the first route starts.
                if(!isInit){
                    return;
                }

                if(viewModel.getNavigationVisibility() == View.VISIBLE){
                    if(!shown){
                        showNotes(routeStop);
                        viewModel.setSatelliteVisibility(true);
                    }
                    else {
                        hideNotes();
                        viewModel.setSatelliteVisibility(false);
                    }
                }
                else{
                    hideNotes();
                    viewModel.setSatelliteVisibility(false);
                }
                viewModel.notifyChange();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The camera starts on the seeded current location at zoom 15; initialize later reports
        // back through onNavigationReady.
        CameraPosition initialPosition = new CameraPosition.Builder()
                .target(new LatLng(currentLocation.latitude(), currentLocation.longitude()))
                .zoom(15d)
                .build();

        navigationView.initialize(this, initialPosition);
        navigationView.retrieveAlertView().updateEnabled(false);

        // Loading stays on until a route starts or navigation is cancelled.
        showLoading();
    }

    private void registerLocationReceiver() {
        if(!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belretix.mobile.locationChanged");
            // Registered as not exported, so broadcasts from other apps are not delivered to it.
            ContextCompat.registerReceiver(requireContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            isReceiverRegistered = true;
        }
    }

    private void unregisterLocationReceiver(){
        if(isReceiverRegistered) {
            requireContext().unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        navigationView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        navigationView.onResume();

        // Location updates arrive only between onResume and onPause, and only while the fragment
        // is not hidden.
        registerLocationReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        navigationView.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores NavigationView state only when a bundle was saved.
        if (savedInstanceState != null) {
            navigationView.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment also closes the notes popup; the receiver is registered again when
        // the fragment is shown.
        if(!hidden){
            registerLocationReceiver();
        }
        else{
            hideNotes();

            unregisterLocationReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        navigationView.onPause();

        unregisterLocationReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        navigationView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        navigationView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The NavigationView receives onDestroy here because it ends with the fragment's view. The
        // tone generator is released here and recreated lazily by onArrival.
        navigationView.onDestroy();
        if(toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.fab_notes){
            toggleNotes();
        }
        else if(id == R.id.button_start){
            // Restarts the flow for the last stored stop; show returns early if that stop's
            // destination is already the current one.
            show(routeStop);
        }
        else if(id == R.id.fab_satellite){
            toggleSatelliteMode();
        }
    }

    private void showLoading(){
        viewModel.setLoadingVisibility(true);
    }

    private void hideLoading(){
        viewModel.setLoadingVisibility(false);
    }

    @Override
    public void show(RouteStop routeStop) {
        if(routeStop == null){
            return;
        }

        // instructionView is null until onCreateView runs.
        if(instructionView != null) {
            instructionView.hideInstructionList();
        }
        this.routeStop = routeStop;

        // Coordinates fall into three cases. Both -1 means the address was not found, both
        // non-zero means route to the stop, and anything else (either value exactly 0) asks the
        // listener for a lookup. For example, (0, 12.5) goes to lookup, while (-1, 12.5) is
        // routed.
        if(routeStop.getLatitude() == -1 && routeStop.getLongitude() == -1){
            Toast.makeText(requireContext(), "This address could not be found!", Toast.LENGTH_SHORT).show();

            hideNotes();
            onCancelNavigation();
        }
        else if(routeStop.getLatitude() != 0 && routeStop.getLongitude() != 0) {
            Point destination = Point.fromLngLat(
                    routeStop.getLongitude(),
                    routeStop.getLatitude()
            );

            // If the destination matches the active one, return without refetching; the stop
            // itself was still stored above.
            if(currentDestination != null){
                if(currentDestination.equals(destination)){
                    return;
                }
            }

            currentDestination = destination;
            fetchRoute(currentLocation, destination);

            hideNotes();
        }
        else {
            if (viewListener != null) {
                viewListener.onLocationRequested(
                        new Address(
                                routeStop.getXREF(),
                                routeStop.getId(),
                                routeStop.getAddress(),
                                routeStop.getAddress2(),
                                routeStop.getAddress3()
                        )
                );
            }
            // Loading stays on after the lookup request; this method does nothing more for the
            // stop.
            showLoading();
        }
    }

    @Override
    public void refresh(List<RouteStop> routeStops) {

    }

    /**
     * Builds the popup list in display order: hot notes first, then the work order priority
     * description if it has non-blank text, then the stop's regular notes. Null or empty hot notes
     * and a blank priority add nothing, while getNotes is added without a check.
     */
    public List<String> getAllNotes(RouteStop stop){
        List<String> notes = new ArrayList<>();
        if (stop.getHotNotes() != null && !stop.getHotNotes().isEmpty()) {
            notes.addAll(getHotNotesWithInvisibleText(stop));
        }
        if(stop.getWorkOrderPriorityDescription() != null && !stop.getWorkOrderPriorityDescription().trim().isEmpty()){
            notes.add(getPriorityNoteWithInvisibleText(stop));
        }
        notes.addAll(stop.getNotes());
        return notes;
    }

    /**
     * Copies each hot note with an invisible U+200E left-to-right mark appended. Each copy looks
     * the same on screen but no longer equals the raw string, and the stop's own list is left
     * unchanged.
     */
    public List<String> getHotNotesWithInvisibleText(RouteStop stop) {
        List<String> hotNotes = new ArrayList<>();
        List<String> parsedHotNotes = new ArrayList<>();
        hotNotes.addAll(stop.getHotNotes());

        for (int i = 0; i < hotNotes.size(); i++) {
            parsedHotNotes.add(hotNotes.get(i).concat("\u200E"));
        }

        return parsedHotNotes;
    }

    /**
     * Appends the same suffix to the priority description; callers pass only a stop whose
     * description is non-null.
     */
    public String getPriorityNoteWithInvisibleText(RouteStop stop){
        String priorityDescription = stop.getWorkOrderPriorityDescription();
        return priorityDescription.concat("\u200E");
    }

    public void showNotes(RouteStop stop){
        if(stop == null){
            return;
        }

        // allNotes is replaced on every call, so a later toggleNotes shows the latest stop's
        // notes.
        allNotes = getAllNotes(stop);

        // Check if notes are visible and a new set of notes are empty. Close it if true
        if(floatingNotesPopupWindow.isVisible()){
            if(allNotes.isEmpty()){
                floatingNotesPopupWindow.hide();
                viewModel.notesFabDrawable.set(getDrawable(R.drawable.ic_notes));
            }
        }

        // Notes are set even when the list is empty. The FAB is shown, and its bound visibility
        // then depends on whether any note exists.
        floatingNotesPopupWindow.setNotes(allNotes);
        floatingNotesFab.show();

        viewModel.setNotesVisibility(!allNotes.isEmpty());
        viewModel.notifyChange();
    }

    private void hideNotes(){
        floatingNotesPopupWindow.hide();
        viewModel.notesFabDrawable.set(getDrawable(R.drawable.ic_notes));

        viewModel.setNotesVisibility(false);
        viewModel.notifyChange();
    }

    /**
     * If the popup is closed, it loads allNotes, opens, and the icon switches to close; if it is
     * open, it closes and the notes icon returns.
     */
    private void toggleNotes(){
        if(!floatingNotesPopupWindow.isVisible()){
            floatingNotesPopupWindow.setNotes(allNotes);
            floatingNotesPopupWindow.show();

            viewModel.notesFabDrawable.set(getDrawable(R.drawable.ic_close));
        }
        else{
            floatingNotesPopupWindow.hide();
            viewModel.notesFabDrawable.set(getDrawable(R.drawable.ic_notes));
        }

        viewModel.notifyChange();
    }

    private void toggleSatelliteMode(){
        // Does nothing until the NavigationView has a map.
        if(navigationView.retrieveNavigationMapboxMap() != null) {
            MapboxMap mapboxMap = Objects.requireNonNull(navigationView.retrieveNavigationMapboxMap()).retrieveMap();
            if (isSatelliteMode) {
                InputStream stream = getResources().openRawResource(R.raw.mapbox_style_streets);
                Scanner scanner = new Scanner(stream);
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // raw style JSON as one token.
                String style = scanner.useDelimiter("\\A").next();
                scanner.close();

                viewModel.satelliteFabDrawable.set(getDrawable(R.drawable.ic_explore));
                mapboxMap.setStyle(new Style.Builder().fromJson(style));
                // The streets style allows zoom up to 18, and the satellite style up to 16.
                mapboxMap.setMaxZoomPreference(18);
            }
            else {
                InputStream stream = getResources().openRawResource(R.raw.mapbox_style_satellite);
                Scanner scanner = new Scanner(stream);
                String style = scanner.useDelimiter("\\A").next();
                scanner.close();

                viewModel.satelliteFabDrawable.set(getDrawable(R.drawable.ic_explore_off));
                mapboxMap.setStyle(new Style.Builder().fromJson(style));
                mapboxMap.setMaxZoomPreference(16);

            }
            isSatelliteMode = !isSatelliteMode;
            viewModel.notifyChange();
        }
    }

    /**
     * Returns null when the fragment is detached, where requireContext would throw.
     */
    private Drawable getDrawable(int id) {
        if(getContext() == null){
            return null;
        }

        return ContextCompat.getDrawable(requireContext(), id);
    }

    @Override
    public void stop() {
        onCancelNavigation();
    }

    @Override
    public void onArrival() {
        // The first call per route plays a 200 ms tone at volume 100 on the music stream; later
        // calls are ignored until startNavigation resets isArrived.
        if(!isArrived) {
            if(toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            }
            toneGenerator.startTone(44, 200);
            isArrived = true;
        }
    }

    @Override
    public boolean allowRerouteFrom(Point offRoutePoint) {
        // Every off-route point is accepted, so each off-route event reaches onOffRoute.
        return true;
    }

    @Override
    public void onOffRoute(Point offRoutePoint) {
        // Skips the reroute while a fetch is in flight; otherwise it fetches a new route from the
        // off-route point to the current destination.
        if(isFetching){
            return;
        }

        fetchRoute(offRoutePoint, currentDestination);
    }

    @Override
    public void onRerouteAlong(DirectionsRoute directionsRoute) {

    }

    @Override
    public void onFailedReroute(String errorMessage) {
        // A failed reroute ends navigation entirely through onCancelNavigation.
        MobilePakToast.makeText(requireContext(), "Failed re-routing.\nPlease retry in a moment.").show();
        stop();
    }

    @Override
    public void onCancelNavigation() {
        // stopNavigation is called only when a destination is set and the NavigationView holds a
        // MapboxNavigation instance.
        if (currentDestination != null && navigationView != null && navigationView.retrieveMapboxNavigation() != null) {
            navigationView.stopNavigation();
        }

        // Clearing the destination lets show fetch the same stop again, and makes startNavigation
        // ignore a route that arrives late.
        currentDestination = null;

        viewModel.setNavigationVisibility(false);
        viewModel.setSatelliteVisibility(false);

        hideNotes();
        hideLoading();
    }

    @Override
    public void onNavigationReady(boolean isRunning) {
        // Applies the streets style to the navigation map, then tells the listener the navigation
        // view is ready.
        NavigationMapboxMap map = navigationView.retrieveNavigationMapboxMap();
        if(map != null) {
            MapboxMap mapboxMap = map.retrieveMap();
            if(mapboxMap != null) {
                InputStream stream = getResources().openRawResource(R.raw.mapbox_style_streets);
                Scanner scanner = new Scanner(stream);
                String style = scanner.useDelimiter("\\A").next();
                scanner.close();
                mapboxMap.setStyle(new Style.Builder().fromJson(style));
            }
        }

        if(viewListener != null){
            viewListener.onViewCreated(ViewType.NAVIGATION);
        }
    }

    private void startNavigation(DirectionsRoute directionsRoute){
        // A route that arrives after cancellation finds currentDestination null and is dropped.
        if(navigationView == null || currentDestination == null){
            return;
        }
        hideLoading();

        // Navigation runs without a notification, reports arrival with 50 meters left, and follows
        // the real location rather than a simulated one.
        NavigationViewOptions extendedOptions = NavigationViewOptions.builder()
                .directionsRoute(directionsRoute)
                .routeListener(this)
                .navigationOptions(MapboxNavigationOptions.builder()
                        .navigationNotification(null)
                        .metersRemainingTillArrival(50)
                        .build())
                .navigationListener(this)
                .shouldSimulateRoute(false)
                .build();

        NavigationMapboxMap map = navigationView.retrieveNavigationMapboxMap();
        if(map != null) {
            map.clearMarkers();
        }

        navigationView.startNavigation(extendedOptions);

        viewModel.setNavigationVisibility(true);

        // allNotes stays null until showNotes first runs.
        viewModel.setNotesVisibility(allNotes != null && !allNotes.isEmpty());
        viewModel.setSatelliteVisibility(true);

        // From here on the instruction list listener reacts to changes, and the next arrival plays
        // the tone again.
        isInit = true;
        isArrived = false;
    }

    private void fetchRoute(Point origin, Point destination){
        // The bearing is read when the fetch starts and sent with the request.
        double bearing = Float.valueOf(currentBearing).doubleValue();

        showLoading();

        // Loading is shown even when validation fails, and stop then hides it. An origin of
        // exactly (0, 0) counts as invalid.
        if(origin == null || destination == null || (origin.latitude() == 0 && origin.longitude() == 0)){
            MobilePakToast.makeText(requireContext(), "Current location invalid.\nPlease retry again in a moment.").show();
            stop();
            return;
        }

        isFetching = true;
        client.getDirections(origin, destination, bearing, new NetworkObserver() {
            @Override
            public void onSuccess(NetworkResponse response) {
                isFetching = false;
                String responseData = response.getResponseData().getString("directions");
                // A missing "directions" entry leaves loading shown and navigation not started.
                if(responseData == null){
                    return;
                }

                try {
                    DirectionsResponse directionsResponse = DirectionsResponse.fromJson(responseData);
                    if(directionsResponse != null) {
                        // Navigation starts on the first route in the response.
                        startNavigation(directionsResponse.routes().get(0));
                    }
                }
                catch (Exception exception){
                    log("Get Directions: " + exception);

                    if(exception.getMessage() != null) {
                        log(exception.getMessage());
                    }

                    if(getContext() != null) {
                        MobilePakToast.makeText(requireContext(), "Error with directions").show();
                    }
                    stop();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                isFetching = false;
                log("Get Directions 2: " + throwable);

                String message = throwable.getMessage();
                if(message != null) {
                    log(message);
                }

                // Transient transport errors are retried
                if(message != null && (message.contains("CRC") || message.contains("ID1ID2") || message.contains("unexpected"))){
                    // Retries with the same origin and destination; isFetching was cleared above
                    // and is set again by the new call.
                    fetchRoute(origin, destination);
                }
                else{
                    if(getContext() != null) {
                        // Other errors are shown by their message, or by the throwable's text when
                        // the message is null, and then navigation stops.
                        MobilePakToast.makeText(requireContext(), message != null ? message : throwable.toString()).show();
                    }
                    stop();
                }
            }
        });
    }

    private void log(String message){
        FragmentActivity activity = getActivity();
        // Empty messages and calls made while detached are dropped; entries are logged under tag
        // "TBT" at INFO level.
        if(!message.isEmpty() && activity != null) {
            MobilePakTools.log(activity,
                    message,
                    "TBT",
                    LogDataRequest.LogLevel.INFO
            );
        }
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        InputStream stream = getResources().openRawResource(R.raw.mapbox_style_streets);
        Scanner scanner = new Scanner(stream);
        String style = scanner.useDelimiter("\\A").next();
        scanner.close();
        // Applies the streets style as soon as the map is ready.
        mapboxMap.setStyle(new Style.Builder().fromJson(style));
    }

    @Override
    public void onNavigationRunning() {

    }

    @Override
    public void onNavigationFinished() {

    }
}
