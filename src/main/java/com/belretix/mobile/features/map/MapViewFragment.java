/*
 * Shows route stops as markers on a Google Map, tracks one selected stop and the vehicle position,
 * and drives a floating notes popup. The map arrives asynchronously in onMapReady; until then most
 * marker methods return early because map is null. refresh and loadMarkers rebuild the markers,
 * keyed by stop id, and show and setCurrentMarker highlight one of them. A broadcast receiver for
 * location changes moves the truck marker. Each stop marker's snippet carries its sequence and
 * lock flag, so its icon can be redrawn later through parseMarkerSnippet. Lifecycle callbacks are
 * forwarded to the MapView, and the receiver is registered on resume or when the fragment is
 * shown, and unregistered on pause or hide.
 */
package com.belretix.mobile.features.map;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.ui.IconGenerator;
import com.belretix.mobile.R;
import com.belretix.mobile.data.Address;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.databinding.FragmentMapViewBinding;
import com.belretix.mobile.features.core.views.ViewFragment;
import com.belretix.mobile.features.core.views.ViewType;
import com.belretix.mobile.features.navigation.FloatingNotesPopupWindow;
import com.belretix.mobile.widget.MobilePakToast;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MapViewFragment extends ViewFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener {
    private MapViewModel viewModel;

    private MapView mapView;
    private GoogleMap map;
    private IconGenerator iconFactory;
    /**
     * The highlighted stop marker. clearCurrentMarker resets its look but keeps the reference;
     * only clearMarkers sets it to null.
     */
    private Marker currentMarker;
    /**
     * Created on the first location broadcast and moved on later ones; it is never stored in
     * markers.
     */
    private Marker currentVehicleMarker;
    /**
     * Stop markers keyed by route stop id, matching the tag set on each marker.
     */
    private LongSparseArray<Marker> markers;
    /**
     * Notes from the last showNotes call; toggleNotes reuses this list.
     */
    private List<String> allNotes;
    private FloatingActionButton floatingNotesFab;
    /**
     * Stays null until the first global layout in onViewCreated, so the notes methods can only run
     * after that.
     */
    private FloatingNotesPopupWindow floatingNotesPopupWindow;
    private RouteStop routeStop;

    private BroadcastReceiver receiver;
    /**
     * Guards register and unregister, so repeated resume/pause and hide/show pairs never register
     * twice or unregister an unregistered receiver.
     */
    private boolean isReceiverRegistered;
    private static final String LOG_TAG = "MapViewFragment";

    private static final float ZINDEX_NORMAL_MARKER = 0.0f;
    /**
     * A higher z-index draws the selected marker above overlapping normal markers.
     */
    private static final float ZINDEX_SELECTED_MARKER = 1.0f;

    // Map view modes cycled by the map switch button
    private static final int MODE_NORMAL = 0;
    private static final int MODE_NIGHT = 1;
    private static final int MODE_SATELLITE = 2;

    private static final int MAP_COLOR_SCHEME_LIGHT = 0;
    private static final int MAP_COLOR_SCHEME_DARK = 1;

    public static MapViewFragment newInstance() {
        MapViewFragment fragment = new MapViewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markers = new LongSparseArray<>();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive before onMapReady are dropped, because setVehicleMarker
                // needs a map to add the marker to.
                if (map == null) return;

                if (intent.getAction().equals("com.belretix.mobile.locationChanged")) {
                    Location location = intent.getParcelableExtra("location");
                    setVehicleMarker(location.getLatitude(), location.getLongitude());
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model has to exist before the binding is created, because binding.setViewmodel
        // needs it straight away.
        viewModel = new ViewModelProvider(this).get(MapViewModel.class);
        FragmentMapViewBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_map_view, container, false);
        binding.setViewmodel(viewModel);
        binding.setLifecycleOwner(getViewLifecycleOwner());

        binding.buttonShowTruck.setOnClickListener(this);
        binding.buttonTraffic.setOnClickListener(this);
        binding.buttonMapSwitch.setOnClickListener(this);
        binding.buttonNavigation.setOnClickListener(this);
        binding.progressBarMap.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(requireContext(), R.color.accent), PorterDuff.Mode.SRC_IN);
        binding.fabNotes.setOnClickListener(this);

        viewModel.mapViewDrawable.set(getDrawable(R.drawable.ic_night));
        viewModel.notesFabDrawable.set(getDrawable(R.drawable.ic_notes));

        mapView = binding.mapView;
        // MapView requires onCreate before getMapAsync; the map is then delivered to onMapReady on
        // this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        setRouteListAware();

        // One generator is shared by every sequence icon, and getMarkerIcon resets its content
        // view and style on each call.
        iconFactory = new IconGenerator(getContext());
        iconFactory.setContentPadding(3, 2, 3, 2);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        viewModel.navigationEnabled.set(preferences.getBoolean("use_navigation", false));

        // The spinner stays up until setCurrentMarker finds a marker to select.
        showLoading();

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatingNotesFab = requireView().findViewById(R.id.fab_notes);
        // Sizes depend on laid-out views, so the popup is built on the first global layout and the
        // listener is then removed so it runs only once.
        floatingNotesFab.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int mapSwitchButtonH = requireView().findViewById(R.id.button_map_switch).getHeight();
                        int margin = 8;
                        int popupMargin = 24;
                        int visualGap = 16;
                        int navBtnsH = mapSwitchButtonH + margin;
                        int notesFabH = floatingNotesFab.getHeight() + popupMargin;

                        // Popup height is the map height minus the switch button plus an 8 margin,
                        // minus the notes FAB plus a 24 margin, minus a 16 gap. For example, with
                        // a 1000 map, a 48 button and a 56 FAB this gives 1000 − 56 − 80 − 16 =
                        // 848.
                        int popupH = requireView().findViewById(R.id.map_view).getHeight() - navBtnsH - notesFabH - visualGap;

                        // Width is 40% of the map width; a 600 wide map gives 240.
                        int popupW = (int) (requireView().findViewById(R.id.map_view).getWidth() * 0.4);

                        View notesPopup = View.inflate(requireContext(), R.layout.layout_floating_notes, null);

                        floatingNotesPopupWindow = new FloatingNotesPopupWindow(notesPopup, floatingNotesFab, popupW, popupH);

                        floatingNotesFab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setInfoWindowAdapter(new MapInfoWindowAdapter(getActivity()));
        map.setOnMarkerClickListener(this);
        map.getUiSettings().setMapToolbarEnabled(false);
        MapsInitializer.initialize(requireContext());
        // Tells the listener the map view is usable only once the map is configured, so later
        // calls to refresh or show find map set.
        if (viewListener != null) viewListener.onViewCreated(ViewType.MAP);

        Timber.d("The Google Map is ready!");
    }

    /**
     * With the showSequenceMarker preference on, builds a bubble that shows the sequence number
     * and, when locked, a lock image. A selected bubble is white-styled and tinted with the
     * preferred selected color; an unselected one is red-styled. With the preference off, a
     * default pin is used, and a selected pin gets the hue of the preferred color.
     */
    private BitmapDescriptor getMarkerIcon(boolean selected, int sequence, boolean locked) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        @ColorInt int selectedColor = preferences.getInt("routelist_selected_color", requireContext().getColor(R.color.defaultvalue_routelist_selected_color));

        if (preferences.getBoolean("showSequenceMarker", false)) {
            View markerView = getLayoutInflater().inflate(R.layout.item_map_marker, null);
            TextView view = markerView.findViewById(R.id.amu_text);
            ImageView lockedMarkerView = markerView.findViewById(R.id.image_marker_lock);
            if (locked && lockedMarkerView != null) {
                lockedMarkerView.setVisibility(View.VISIBLE);
            }
            // The content view must be set before the style and color, and before makeIcon renders
            // the bubble.
            iconFactory.setContentView(markerView);

            if (selected) {
                iconFactory.setStyle(IconGenerator.STYLE_WHITE);
                iconFactory.setColor(selectedColor);
                if (view != null) {
                    view.setTextColor(getResources().getColor(R.color.defaultvalue_routelist_selected_text_color, null));
                }
                if (lockedMarkerView != null) {
                    lockedMarkerView.setColorFilter(getResources().getColor(R.color.defaultvalue_routelist_selected_text_color, null));
                }
                return BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(String.valueOf(sequence)));
            } else {
                iconFactory.setStyle(IconGenerator.STYLE_RED);
                if (lockedMarkerView != null) {
                    lockedMarkerView.setColorFilter(getResources().getColor(R.color.white, null));
                }
                return BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(String.valueOf(sequence)));
            }
        } else {
            if (selected) {
                float[] hsv = new float[3];
                Color.colorToHSV(selectedColor, hsv);
                // Only the hue (0–360) of the preferred color is used, because defaultMarker takes
                // a hue rather than a full color.
                return BitmapDescriptorFactory.defaultMarker(hsv[0]);
            } else {
                return BitmapDescriptorFactory.defaultMarker();
            }
        }

    }

    private float getZoom() {
        // A zoom of 4 or less is treated as too far out and replaced by 16; for example 3.0
        // becomes 16, while 12.0 is kept.
        return map.getCameraPosition().zoom <= 4.0f ? 16.0f : map.getCameraPosition().zoom;
    }

    public void addMarker(RouteStop routeStop) {
        if (map == null) return;

        // A stop with both coordinates at -1 gets no marker.
        if (routeStop.getLatitude() == -1 && routeStop.getLongitude() == -1) return;

        // An action code of exactly "L" marks the stop as locked.
        boolean locked = routeStop.getActionCode().equals("L");

        Marker marker = map.addMarker(new MarkerOptions()
                .icon(getMarkerIcon(false, routeStop.getSequence(), routeStop.getActionCode().equals("L")))
                .position(new LatLng(routeStop.getLatitude(), routeStop.getLongitude()))
                .title(routeStop.getServiceName())
                .snippet(routeStop.getAddress() + "\n" + routeStop.getAddress2())
                .zIndex(ZINDEX_NORMAL_MARKER));

        // The tag holds the stop id, which refresh and onMarkerClick read back as a long.
        marker.setTag(routeStop.getId());

        // This replaces the address snippet set above with the text that parseMarkerSnippet
        // decodes: "7, LOCKED" or "7".
        if (locked) {
            marker.setSnippet(routeStop.getSequence() + ", LOCKED");
        } else {
            marker.setSnippet(String.valueOf(routeStop.getSequence()));
        }

        markers.put(routeStop.getId(), marker);
    }

    /**
     * Removes every stop marker from the map and forgets the selection; the vehicle marker stays.
     */
    private void clearMarkers() {
        currentMarker = null;

        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(markers.keyAt(i));
            if (marker != null) {
                marker.remove();
            }
        }

        markers.clear();
    }

    private void clearCurrentMarker() {
        if (map == null) return;

        if (currentMarker != null) {
            // The sequence and lock flag are recovered from the snippet, because the marker keeps
            // no reference to its RouteStop.
            Pair<Integer, Boolean> data = parseMarkerSnippet(currentMarker.getSnippet());
            currentMarker.hideInfoWindow();
            currentMarker.setIcon(getMarkerIcon(false, data.first, data.second));
            currentMarker.setZIndex(ZINDEX_NORMAL_MARKER);
        }
    }

    public void setCurrentMarker(RouteStop routeStop) {
        if (map == null) return;

        if (routeStop.getLatitude() == -1 && routeStop.getLongitude() == -1) return;

        // Resets the previous highlight first, so at most one stop marker shows the selected icon.
        clearCurrentMarker();

        Marker marker = markers.get(routeStop.getId());

        if (marker != null) {
            marker.setIcon(getMarkerIcon(true, routeStop.getSequence(), routeStop.getActionCode().equals("L")));
            marker.setZIndex(ZINDEX_SELECTED_MARKER);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), getZoom()));
            currentMarker = marker;
            // Loading is hidden only when the stop already has a marker; otherwise the spinner
            // stays up.
            hideLoading();
        }
    }

    /**
     * Must only run with map set; the receiver checks this before calling.
     */
    private void setVehicleMarker(double latitude, double longitude) {
        if (currentVehicleMarker == null) {
            currentVehicleMarker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .title(getString(R.string.currentLocation))
                    .snippet(getString(R.string.youAreHere))
                    .icon(vectorToBitmap(R.drawable.ic_truck, getResources().getColor(R.color.truck))));
        } else {
            // While its info window is open the truck is not moved, and that location update is
            // dropped.
            if (currentVehicleMarker.isInfoWindowShown()) return;
            currentVehicleMarker.setPosition(new LatLng(latitude, longitude));
        }
    }

    /**
     * Decodes the snippet written by addMarker. "7, LOCKED" gives (7, true), "7" gives (7, false),
     * and null gives (-1, false). Any other first part makes Integer.parseInt throw
     * NumberFormatException.
     */
    private Pair<Integer, Boolean> parseMarkerSnippet(String snippet) {
        Integer sequence = -1;
        Boolean locked = false;
        if (snippet == null) return new Pair<>(sequence, locked);
        String[] data = snippet.split(", ");
        if (data.length == 2) {
            sequence = Integer.parseInt(data[0]);
            locked = data[1].equals("LOCKED");
        } else if (data.length == 1) {
            sequence = Integer.parseInt(data[0]);
        }
        return new Pair<>(sequence, locked);
    }

    private void showLoading() {
        viewModel.loadingVisibility.set(true);
        viewModel.notifyChange();
    }

    private void hideLoading() {
        viewModel.loadingVisibility.set(false);
        viewModel.notifyChange();
    }

    @Override
    public void show(RouteStop routeStop) {
        if (routeStop == null) return;
        // Invalid stops clear the highlight and the notes instead of moving the camera.
        if (!isLocationValid(routeStop.getLatitude(), routeStop.getLongitude())) {
            Toast.makeText(requireContext(), "This address could not be found!", Toast.LENGTH_SHORT).show();
            clearCurrentMarker();
            hideNotes();
        } else if (routeStop.getLatitude() != 0.0 && routeStop.getLongitude() != 0.0) {
            this.routeStop = routeStop;
            setCurrentMarker(routeStop);
        } else {
            // The address is handed to the listener to resolve a position; the spinner stays up
            // until a later refresh or show selects the stop.
            viewListener.onLocationRequested(new Address(routeStop.getXREF(), routeStop.getId(), routeStop.getAddress(), routeStop.getAddress2(), routeStop.getAddress3()));
            showLoading();
        }
    }

    @Override
    public void refresh(List<RouteStop> routeStops) {
        // Remembers the selected stop's id, or -1 when none, so the selection survives the
        // rebuild.
        long currentId = currentMarker != null && currentMarker.getTag() != null ? (long) currentMarker.getTag() : -1;
        clearMarkers();
        // Must follow clearMarkers, because addMarker puts new entries into the same array.
        loadMarkers(routeStops, currentId);
    }

    /**
     * Adds markers for stops that pass isLocationValid and have non-zero coordinates, and
     * reselects the stop whose id matches. If the matching stop has a zero coordinate, it requests
     * its location instead. An id of -1 is expected to match no stop.
     */
    public void loadMarkers(List<RouteStop> routeStops, long id) {
        if (map == null) return;

        for (RouteStop routeStop : routeStops) {
            if (isLocationValid(routeStop.getLatitude(), routeStop.getLongitude())) {
                if (routeStop.getLatitude() != 0.0 && routeStop.getLongitude() != 0.0) {
                    addMarker(routeStop);
                    if (routeStop.getId() == id) {
                        this.routeStop = routeStop;
                        setCurrentMarker(routeStop);
                    }
                } else {
                    if (routeStop.getId() == id) {
                        viewListener.onLocationRequested(new Address(routeStop.getXREF(), routeStop.getId(), routeStop.getAddress(), routeStop.getAddress2(), routeStop.getAddress3()));
                        showLoading();
                    }
                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tapping the truck only recentres the camera and leaves the stop selection alone.
        if (marker.equals(currentVehicleMarker)) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), getZoom()));
        } else {
            // The highlight is swapped only when a stop was already selected; the first tap on a
            // stop moves the camera but leaves its icon normal.
            if (currentMarker != null) {
                Pair<Integer, Boolean> data = parseMarkerSnippet(currentMarker.getSnippet());
                currentMarker.setIcon(getMarkerIcon(false, data.first, data.second));
                currentMarker.setZIndex(ZINDEX_NORMAL_MARKER);
                Pair<Integer, Boolean> tappedData = parseMarkerSnippet(marker.getSnippet());
                marker.setIcon(getMarkerIcon(true, tappedData.first, tappedData.second));
                marker.setZIndex(ZINDEX_SELECTED_MARKER);
            }
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), getZoom()));
            if (marker.getTag() != null) {
                viewListener.onRouteSelectedFromView((long) marker.getTag());
            }
            currentMarker = marker;
        }
        // Returning false lets the map also run its default handling, which shows the info window.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_show_truck) {
            if (map != null && currentVehicleMarker != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentVehicleMarker.getPosition(), getZoom()));
            }
        } else if (v.getId() == R.id.button_traffic) {
            viewModel.trafficEnabled.set(!viewModel.trafficEnabled.get());
            if (map != null)
                map.setTrafficEnabled(viewModel.trafficEnabled.get());
        } else if (v.getId() == R.id.button_map_switch) {
            if (map == null) return;
            // Cycles normal → night (dark scheme) → satellite → normal with light scheme. The
            // button icon changes at each step.
            int mode = viewModel.mapViewMode.get();
            if (mode == MODE_NORMAL) {
                map.setMapColorScheme(MAP_COLOR_SCHEME_DARK);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                viewModel.mapViewDrawable.set(getDrawable(R.drawable.ic_explore));
                viewModel.mapViewMode.set(MODE_NIGHT);
            } else if (mode == MODE_NIGHT) {
                // Satellite keeps the dark color scheme set in the previous step.
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                viewModel.mapViewDrawable.set(getDrawable(R.drawable.ic_map));
                viewModel.mapViewMode.set(MODE_SATELLITE);
            } else {
                map.setMapColorScheme(MAP_COLOR_SCHEME_LIGHT);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                viewModel.mapViewDrawable.set(getDrawable(R.drawable.ic_night));
                viewModel.mapViewMode.set(MODE_NORMAL);
            }
            mapView.invalidate();
            viewModel.notifyChange();
        } else if (v.getId() == R.id.button_navigation) {
            // With a selected stop, the button starts turn-by-turn navigation to its position in
            // the Maps app; without one it toggles the notes popup.
            if (currentMarker != null) {
                double lat = currentMarker.getPosition().latitude;
                double lng = currentMarker.getPosition().longitude;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng));
                // Pinning the package means no other app can handle the intent; if Maps is
                // missing, startActivity throws and a toast is shown instead.
                intent.setPackage("com.google.android.apps.maps");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    MobilePakToast.makeText(getActivity(), getString(R.string.noNavigationApps), Toast.LENGTH_LONG).show();
                }
            } else {
                toggleNotes();
            }

        } else if (v.getId() == R.id.fab_notes) {
            toggleNotes();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    private void registerLocationReceiver() {
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belretix.mobile.locationChanged");
            // Not exported, so only broadcasts sent from within this app reach the receiver.
            ContextCompat.registerReceiver(requireContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            isReceiverRegistered = true;
        }
    }

    private void unregisterLocationReceiver() {
        if (isReceiverRegistered) {
            requireContext().unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        registerLocationReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        unregisterLocationReceiver();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A hidden fragment stops tracking location and closes its notes popup; showing it again
        // resumes tracking.
        if (!hidden) {
            registerLocationReceiver();
        } else {
            hideNotes();
            unregisterLocationReceiver();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void stop() {
        // Nothing
    }

    /**
     * Builds the list in a fixed order: hot notes first, then the priority description when it is
     * non-blank, then the stop's regular notes.
     */
    public List<String> getAllNotes(RouteStop routeStop) {
        List<String> allNotes = new ArrayList<>();

        if (routeStop.getHotNotes() != null && !routeStop.getHotNotes().isEmpty()) {
            allNotes.addAll(getHotNotesWithInvisibleText(routeStop));
        }

        if (routeStop.getWorkOrderPriorityDescription() != null && !routeStop.getWorkOrderPriorityDescription().trim().isEmpty()) {
            allNotes.add(getPriorityNoteWithInvisibleText(routeStop));
        }

        allNotes.addAll(routeStop.getNotes());
        return allNotes;
    }

    public List<String> getHotNotesWithInvisibleText(RouteStop routeStop) {
        List<String> hotNotesWithInvisibleText = new ArrayList<>();
        List<String> hotNotes = new ArrayList<>();
        hotNotes.addAll(routeStop.getHotNotes());

        for (int i = 0; i < hotNotes.size(); i++) {
            // Appends U+200E, an invisible left-to-right mark, to each hot note.
            String hotNote = hotNotes.get(i).concat("\u200E");
            hotNotesWithInvisibleText.add(hotNote);
        }

        return hotNotesWithInvisibleText;
    }

    public String getPriorityNoteWithInvisibleText(RouteStop routeStop) {
        return routeStop.getWorkOrderPriorityDescription().concat("\u200E");
    }

    public void showNotes(RouteStop routeStop) {
        allNotes = getAllNotes(routeStop);

        // An open popup with nothing to show is closed and the FAB icon is reset; otherwise the
        // popup content is refreshed and the FAB shown.
        if (floatingNotesPopupWindow.isVisible() && allNotes.isEmpty()) {
            floatingNotesPopupWindow.hide();
            viewModel.notesFabDrawable.set(getDrawable(R.drawable.ic_notes));
        } else {
            floatingNotesPopupWindow.setNotes(allNotes);
            floatingNotesFab.show();
        }

        // The view model's notes visibility follows whether there is any note at all.
        viewModel.setNotesVisibility(!allNotes.isEmpty());
        viewModel.notifyChange();
    }

    private void hideNotes() {
        floatingNotesPopupWindow.hide();
        viewModel.notesFabDrawable.set(getDrawable(R.drawable.ic_notes));
        viewModel.setNotesVisibility(false);
        viewModel.notifyChange();
    }

    /**
     * Opens the popup with the notes from the last showNotes call and switches the FAB to a close
     * icon, or closes the popup and restores the notes icon.
     */
    private void toggleNotes() {
        if (!floatingNotesPopupWindow.isVisible()) {
            floatingNotesPopupWindow.setNotes(allNotes);
            floatingNotesPopupWindow.show();
            viewModel.notesFabDrawable.set(getDrawable(R.drawable.ic_close));
        } else {
            floatingNotesPopupWindow.hide();
            viewModel.notesFabDrawable.set(getDrawable(R.drawable.ic_notes));
        }
        viewModel.notifyChange();
    }

    private Drawable getDrawable(int drawableRes) {
        // Returns null when the fragment is detached instead of throwing from requireContext.
        if (getContext() == null) return null;
        return ContextCompat.getDrawable(requireContext(), drawableRes);
    }

    private BitmapDescriptor vectorToBitmap(@DrawableRes int id, @ColorInt int color) {
        Drawable vectorDrawable = ResourcesCompat.getDrawable(getResources(), id, null);
        // The bitmap is 70% of the drawable's intrinsic size, rounded; a 48×48 drawable gives
        // round(33.6) = 34, so 34×34.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.round(vectorDrawable.getIntrinsicWidth() * 0.7), (int) Math.round(vectorDrawable.getIntrinsicHeight() * 0.7), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        DrawableCompat.setTint(vectorDrawable, color);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private boolean isLocationValid(double latitide, double longitude) {
        // Rejects only the exact pairs (-1, -1) and (-2, -2); a mixed pair such as (-1, 5) counts
        // as valid.
        return (latitide != -1 || longitude != -1) && (latitide != -2 || longitude != -2);
    }
}
