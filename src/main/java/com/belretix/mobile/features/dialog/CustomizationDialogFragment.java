/*
 * Lets the user tune the route list's look (seven colors, the row height, and prefix and suffix
 * choices for the first and second data) while a sample list previews each change. Every key lives
 * in a PreferenceValue that remembers the value stored when loaded and writes each new value
 * straight to the default SharedPreferences, so the preview and storage change together.
 * onViewCreated wires the views and fills the spinners, then onStart loads the stored values and
 * paints the fields from them. OK only broadcasts a layout-changed action because the values are
 * already stored; Cancel writes every remembered value back.
 */
package com.belretix.mobile.features.dialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.R;
import com.belretix.mobile.data.KeyedData;
import com.belretix.mobile.data.RouteListItem;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.features.core.routelist.RouteListItemViewHolder;
import com.belretix.mobile.widget.KeyedDataAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CustomizationDialogFragment extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, BaseDialogFragment.DialogListener {

    /**
     * Picks which SharedPreferences getter and setter a PreferenceValue uses; STRING values are
     * stored through String.valueOf, INT values are unboxed from Integer.
     */
    private enum PreferenceType {
        STRING, INT
    }
    private SharedPreferences prefs;
    /**
     * One entry per preference key, filled once by loadSaved; the getters and setPreference
     * dereference the entry directly, so a key not put there fails with a NullPointerException.
     */
    private HashMap<String, PreferenceValue> preferencesMap;
    /**
     * Maps each color button to the key whose color it shows, so populateFields can repaint every
     * swatch in one loop.
     */
    private HashMap<ImageButton, String> buttonColorMap;
    private RecyclerView list;
    private MockRouteListAdapter routeListAdapter;
    private TextView sizeText;
    private Spinner firstPrefixSpinner;
    private Spinner firstSuffixSpinner;
    private Spinner secondPrefixSpinner;
    private Spinner secondSuffixSpinner;
    /**
     * Key chosen when the color picker was opened; onDialogResult stores the picked color under
     * it, since the picker's result carries only the color.
     */
    private String selectedColorKey;
    /**
     * Bounds for the row height, read from integer resources in loadSaved and applied by
     * updateRowHeight.
     */
    private int minHeight;
    private int maxHeight;

    public static CustomizationDialogFragment newInstance() {
        return new CustomizationDialogFragment();
    }

    @Override
    public int getTheme() { return R.style.Theme_Dialog_Large; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_customization, container);
    }

    /**
     * Only sets up views and listeners; stored values are not read until onStart, after the
     * spinners have been given their items here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        setTitle(getString(R.string.titleCustomize));
        setCancellableOnTouchOutside(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        preferencesMap = new HashMap<>();
        buttonColorMap = new HashMap<>();
        list = view.findViewById(R.id.recycler_view);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        sizeText = view.findViewById(R.id.text_size);
        ImageButton selectedRowColorButton = view.findViewById(R.id.button_selected_row_color);
        ImageButton selectedTextColorButton = view.findViewById(R.id.button_selected_text_color);
        ImageButton oddRowColorButton = view.findViewById(R.id.button_odd_row_color);
        ImageButton evenRowColorButton = view.findViewById(R.id.button_even_row_color);
        ImageButton iconColorButton = view.findViewById(R.id.button_icon_color);
        ImageButton mainDataColorButton = view.findViewById(R.id.button_first_color);
        ImageButton secondaryDataColorButton = view.findViewById(R.id.button_second_color);
        firstPrefixSpinner = view.findViewById(R.id.spinner_first_prefix);
        firstSuffixSpinner = view.findViewById(R.id.spinner_first_suffix);
        secondPrefixSpinner = view.findViewById(R.id.spinner_second_prefix);
        secondSuffixSpinner = view.findViewById(R.id.spinner_second_suffix);

        view.findViewById(R.id.button_ok).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_load_defaults).setOnClickListener(this);
        view.findViewById(R.id.button_minus).setOnClickListener(this);
        view.findViewById(R.id.button_plus).setOnClickListener(this);
        selectedRowColorButton.setOnClickListener(this);
        selectedTextColorButton.setOnClickListener(this);
        oddRowColorButton.setOnClickListener(this);
        evenRowColorButton.setOnClickListener(this);
        iconColorButton.setOnClickListener(this);
        mainDataColorButton.setOnClickListener(this);
        secondaryDataColorButton.setOnClickListener(this);
        firstPrefixSpinner.setOnItemSelectedListener(this);
        firstSuffixSpinner.setOnItemSelectedListener(this);
        secondPrefixSpinner.setOnItemSelectedListener(this);
        secondSuffixSpinner.setOnItemSelectedListener(this);

        buttonColorMap.clear();
        buttonColorMap.put(selectedRowColorButton, "routelist_selected_color");
        buttonColorMap.put(selectedTextColorButton, "routelist_selected_text_color");
        buttonColorMap.put(oddRowColorButton, "routelist_odd_color");
        buttonColorMap.put(evenRowColorButton, "routelist_even_color");
        buttonColorMap.put(mainDataColorButton, "data_first_color");
        buttonColorMap.put(secondaryDataColorButton, "data_second_color");
        buttonColorMap.put(iconColorButton, "routelist_icon_color");

        prepareSpinners();

    }

    @Override
    public void onStart() {
        super.onStart();
        // loadSaved must run before populateFields, which reads every entry it creates. It runs
        // only while the map is empty, so the values that Cancel restores are the ones stored when
        // the dialog first started.
        if (preferencesMap.isEmpty()) {
            loadSaved();
        }
        populateFields();
    }

    /**
     * Each change is already written to SharedPreferences by setPreference, so OK only announces
     * it with a broadcast and Cancel has to undo it with restorePreferences.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.button_ok:
                // The broadcast carries no extras; receivers only learn that the layout
                // preferences changed.
                Intent intent = new Intent();
                intent.setAction("com.belretix.mobile.LAYOUT_CHANGED");
                requireContext().sendBroadcast(intent);
                this.dismiss();
                break;


            case R.id.button_cancel:
                restorePreferences();
                this.dismiss();
                break;

            // Writes the resource defaults at once but leaves each saved value alone, so Cancel
            // still brings back what was stored before the dialog opened.
            case R.id.button_load_defaults:
                loadDefaults();
                break;

            case R.id.button_selected_row_color:
                showColorPicker("routelist_selected_color");
                break;

            case R.id.button_selected_text_color:
                showColorPicker("routelist_selected_text_color");
                break;

            case R.id.button_even_row_color:
                showColorPicker("routelist_even_color");
                break;

            case R.id.button_odd_row_color:
                showColorPicker("routelist_odd_color");
                break;

            case R.id.button_first_color:
                showColorPicker("data_first_color");
                break;

            case R.id.button_second_color:
                showColorPicker("data_second_color");
                break;

            case R.id.button_icon_color:
                showColorPicker("routelist_icon_color");
                break;

            // The minus and plus buttons step the height by one unit, clamped in updateRowHeight.
            case R.id.button_minus:
                updateRowHeight(-1);
                break;

            case R.id.button_plus:
                updateRowHeight(1);
                break;

        }

    }

    /**
     * All four spinners get the same five options in the same order; populateFields relies on this
     * when it looks up positions through one spinner's adapter only.
     */
    private void prepareSpinners() {

        ArrayList<KeyedData> items = new ArrayList<>();
        items.add(new KeyedData("none", "*Nothing", false));
        items.add(new KeyedData("sequence", "Sequence", false));
        items.add(new KeyedData("description", "Service Description", false));
        items.add(new KeyedData("name", "Service Name", false));
        items.add(new KeyedData("address", "Address", false));
        setSpinnerData(firstPrefixSpinner, items);
        setSpinnerData(firstSuffixSpinner, items);
        setSpinnerData(secondPrefixSpinner, items);
        setSpinnerData(secondSuffixSpinner, items);

    }

    /**
     * Reuses an existing adapter by clearing it and adding the items, or else creates one over the
     * list; either way the drop-down rows use the same item layout as the adapter.
     */
    private void setSpinnerData(Spinner spinner, ArrayList<KeyedData> items) {

        spinner.setOnItemSelectedListener(this);
        KeyedDataAdapter adapter = (KeyedDataAdapter) spinner.getAdapter();

        if (adapter != null) {
            adapter.clear();
        }

        if (adapter != null) {

            for (KeyedData item : items) {
                adapter.add(item);
            }

        } else {
            adapter = new KeyedDataAdapter(requireContext(), R.layout.item_spinner_dialog, items);
            spinner.setAdapter(adapter);
        }

        adapter.setDropDownViewResource(R.layout.item_spinner_dialog);

    }

    /**
     * Builds one PreferenceValue per key; each constructor reads the stored value, falls back to
     * the resource default given here, and keeps that as both the saved and the current value.
     */
    private void loadSaved() {

        minHeight = getResources().getInteger(R.integer.defaultvalue_routelist_min_height);
        maxHeight = getResources().getInteger(R.integer.defaultvalue_routelist_max_height);
        preferencesMap.put("routelist_selected_color", new PreferenceValue("routelist_selected_color", getResources().getColor(R.color.defaultvalue_routelist_selected_color), PreferenceType.INT));
        preferencesMap.put("routelist_selected_text_color", new PreferenceValue("routelist_selected_text_color", getResources().getColor(R.color.defaultvalue_routelist_selected_text_color), PreferenceType.INT));
        preferencesMap.put("routelist_odd_color", new PreferenceValue("routelist_odd_color", getResources().getColor(R.color.defaultvalue_routelist_odd_color), PreferenceType.INT));
        preferencesMap.put("routelist_even_color", new PreferenceValue("routelist_even_color", getResources().getColor(R.color.defaultvalue_routelist_even_color), PreferenceType.INT));
        preferencesMap.put("data_first_color", new PreferenceValue("data_first_color", getResources().getColor(R.color.defaultvalue_data_first_color), PreferenceType.INT));
        preferencesMap.put("data_second_color", new PreferenceValue("data_second_color", getResources().getColor(R.color.defaultvalue_data_second_color), PreferenceType.INT));
        preferencesMap.put("routelist_icon_color", new PreferenceValue("routelist_icon_color", getResources().getColor(R.color.defaultvalue_routelist_icon_color), PreferenceType.INT));
        // getDimension returns pixels as a float and the cast truncates, so 48.75 px becomes 48.
        preferencesMap.put("routelist_row_height", new PreferenceValue("routelist_row_height", (int) getResources().getDimension(R.dimen.defaultvalue_routelist_height), PreferenceType.INT));
        preferencesMap.put("data_first_prefix", new PreferenceValue("data_first_prefix", getString(R.string.defaultvalue_data_first_prefix), PreferenceType.STRING));
        preferencesMap.put("data_first_suffix", new PreferenceValue("data_first_suffix", getString(R.string.defaultvalue_data_first_suffix), PreferenceType.STRING));
        preferencesMap.put("data_second_prefix", new PreferenceValue("data_second_prefix", getString(R.string.defaultvalue_data_second_prefix), PreferenceType.STRING));
        preferencesMap.put("data_second_suffix", new PreferenceValue("data_second_suffix", getString(R.string.defaultvalue_data_second_suffix), PreferenceType.STRING));

    }

    /**
     * Goes through setPreference, so each default is stored immediately, then repaints the fields
     * and the preview.
     */
    private void loadDefaults() {

        setPreference("routelist_selected_color", getResources().getColor(R.color.defaultvalue_routelist_selected_color));
        setPreference("routelist_selected_text_color", getResources().getColor(R.color.defaultvalue_routelist_selected_text_color));
        setPreference("routelist_odd_color", getResources().getColor(R.color.defaultvalue_routelist_odd_color));
        setPreference("routelist_even_color", getResources().getColor(R.color.defaultvalue_routelist_even_color));
        setPreference("data_first_color", getResources().getColor(R.color.defaultvalue_data_first_color));
        setPreference("data_second_color",  getResources().getColor(R.color.defaultvalue_data_second_color));
        setPreference("routelist_icon_color", getResources().getColor(R.color.defaultvalue_routelist_icon_color));
        setPreference("routelist_row_height", (int) getResources().getDimension(R.dimen.defaultvalue_routelist_height));
        setPreference("data_first_prefix", getResources().getString(R.string.defaultvalue_data_first_prefix));
        setPreference("data_first_suffix", getResources().getString(R.string.defaultvalue_data_first_suffix));
        setPreference("data_second_prefix", getResources().getString(R.string.defaultvalue_data_second_prefix));
        setPreference("data_second_suffix", getResources().getString(R.string.defaultvalue_data_second_suffix));
        populateFields();

    }

    /**
     * Reads only the current values in preferencesMap, so it needs loadSaved to have run; it ends
     * by rebuilding the preview list through showList.
     */
    private void populateFields() {

        sizeText.setText(String.valueOf(getIntPreference("routelist_row_height")));

        for (Map.Entry<ImageButton, String> entry : buttonColorMap.entrySet()) {

            ImageButton button = entry.getKey();
            int imageColor = getIntPreference(entry.getValue());
            // 1600 entries fill a 40 by 40 bitmap, every pixel set to the chosen color.
            int[] colors = new int[1600];

            for (int i = 0; i < colors.length; i++) {
                colors[i] = imageColor;
            }

            // 40x40 swatch of the chosen color
            button.setImageBitmap(Bitmap.createBitmap(colors, 40, 40, Bitmap.Config.ARGB_8888));

        }

        // The first prefix spinner's adapter serves for all four lookups, which holds only while
        // prepareSpinners gives each spinner the same items in the same order.
        KeyedDataAdapter adapter = (KeyedDataAdapter) firstPrefixSpinner.getAdapter();

        firstPrefixSpinner.setSelection(adapter.getPositionByKey(getStringPreference("data_first_prefix")));
        firstSuffixSpinner.setSelection(adapter.getPositionByKey(getStringPreference("data_first_suffix")));
        secondPrefixSpinner.setSelection(adapter.getPositionByKey(getStringPreference("data_second_prefix")));
        secondSuffixSpinner.setSelection(adapter.getPositionByKey(getStringPreference("data_second_suffix")));

        showList();

    }

    /**
     * Builds seven sample rows: the selected stop at sequence 10, then three even/odd pairs. seq
     * advances by 10 before each copy, so the pairs get 20/30, 40/50 and 60/70. Each pair shows
     * one variant: i = 0 adds a work order and action code "L", i = 1 sets status 1 and quantity
     * 2, and i = 2 sets an arrival time of now.
     */
    private void showList() {

        ArrayList<RouteStop> stops = new ArrayList<>();
        RouteStop stopActive = new RouteStop();
        stopActive.setServiceName("Name (Selected)");
        stopActive.setAddress("Address (Selected)");
        stopActive.setDescription("Description (Selected)");
        stopActive.setStatus(0);
        stopActive.setQuantity(1);
        stopActive.setSequence(10);
        RouteStop stopEven = new RouteStop();
        stopEven.setServiceName("Name (Even)");
        stopEven.setAddress("Address (Even)");
        stopEven.setDescription("Description (Even)");
        stopEven.setStatus(0);
        stopEven.setQuantity(1);
        RouteStop stopOdd = new RouteStop();
        stopOdd.setServiceName("Name (Odd)");
        stopOdd.setAddress("Address (Odd)");
        stopOdd.setDescription("Description (Odd)");
        stopOdd.setStatus(0);
        stopOdd.setQuantity(1);
        int seq = stopActive.getSequence();
        stops.add(stopActive);
        for (int i = 0; i < 3; i++) {

            // The copy keeps the even template's names; only sequence, work order, status and
            // arrival change per copy.
            RouteStop stopCopy = new RouteStop(stopEven);
            seq += 10;
            stopCopy.setSequence(seq);
            stopCopy.setWorkOrder((i == 0) ? "123456" : "");
            stopCopy.setStatus((i == 1) ? 1 : 0);
            stopCopy.setArrival((i == 2) ? new Date().getTime() : 0);
            stops.add(stopCopy);
            seq += 10;
            RouteStop stopCopyOdd = new RouteStop(stopOdd);
            stopCopyOdd.setSequence(seq);
            stopCopyOdd.setActionCode((i == 0) ? "L" : "");
            stopCopyOdd.setQuantity((i == 1) ? 2 : 1);
            stops.add(stopCopyOdd);

        }

        // A fresh adapter is made on every call, so routeListAdapter is set from the first
        // populateFields onward.
        routeListAdapter = new MockRouteListAdapter(stops);
        list.setAdapter(routeListAdapter);

    }

    /**
     * Clamps to the resource bounds: at maxHeight, a step of +1 gives maxHeight + 1, which is set
     * back to maxHeight.
     */
    private void updateRowHeight(int direction) {

        int size = getIntPreference("routelist_row_height");
        int newSize = size + (direction);

        if (newSize <= minHeight) {
            newSize = minHeight;
        } else if (newSize >= maxHeight) {
            newSize = maxHeight;
        }

        sizeText.setText(String.valueOf(newSize));
        setPreference("routelist_row_height", newSize);
        // Rebinds every preview row after the stored height changes.
        routeListAdapter.notifyDataSetChanged();

    }

    /**
     * Nothing to do: the stored key stays as last selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Stores the chosen option's key, not its label, under the spinner's preference; setSelection
     * calls in populateFields can also land here, writing back the key just read.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        switch (adapterView.getId()) {

            case R.id.spinner_first_prefix:
                setPreference("data_first_prefix", ((KeyedData)firstPrefixSpinner.getSelectedItem()).getKey());
                break;

            case R.id.spinner_first_suffix:
                setPreference("data_first_suffix", ((KeyedData)firstSuffixSpinner.getSelectedItem()).getKey());
                break;

            case R.id.spinner_second_prefix:
                setPreference("data_second_prefix", ((KeyedData)secondPrefixSpinner.getSelectedItem()).getKey());
                break;

            case R.id.spinner_second_suffix:
                setPreference("data_second_suffix", ((KeyedData)secondSuffixSpinner.getSelectedItem()).getKey());
                break;

        }

        routeListAdapter.notifyDataSetChanged();

    }

    /**
     * Opens at most one picker at a time by checking its fragment tag, seeded with the key's
     * current value; the result comes back to onDialogResult.
     */
    private void showColorPicker(String preferenceName) {

        FragmentManager fm = requireActivity().getSupportFragmentManager();

        if (fm.findFragmentByTag("dialogColorPicker") == null) {

            selectedColorKey = preferenceName;
            ColorPickerDialogFragment colorPicker = ColorPickerDialogFragment.newInstance(getIntPreference(preferenceName));
            colorPicker.setDialogListener(this);
            colorPicker.show(fm, "dialogColorPicker");

        }

    }

    /**
     * The tag is ignored because this dialog only opens the color picker; a null result leaves the
     * color unchanged. populateFields repaints the swatch and rebuilds the preview.
     */
    @Override
    public void onDialogResult(String tag, Bundle result) {

        if (result != null) {

            setPreference(selectedColorKey, result.getInt("colorSelected"));
            populateFields();
            routeListAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Writes back every saved value, which undoes all setNewValue writes made since loadSaved,
     * defaults included.
     */
    private void restorePreferences() {

        for (PreferenceValue preference : preferencesMap.values()) {
            preference.restorePreference();
        }

    }

    /**
     * The cast unboxes an Integer, so calling this for a STRING key throws ClassCastException.
     */
    private int getIntPreference(String preferenceName) {
        return (int) preferencesMap.get(preferenceName).newValue;
    }

    /**
     * Works for either type, since String.valueOf accepts any object.
     */
    private String getStringPreference(String preferenceName) {
        return String.valueOf(preferencesMap.get(preferenceName).newValue);
    }

    /**
     * Changes the current value and stores it right away; the saved value is kept for Cancel.
     */
    private void setPreference(String preferenceName, Object value) {
        preferencesMap.get(preferenceName).setNewValue(value);
    }

    /**
     * Preview adapter over the sample stops, using the real route item layout and
     * RouteListItemViewHolder.
     */
    private class MockRouteListAdapter extends RecyclerView.Adapter<RouteListItemViewHolder> {

        private ArrayList<RouteStop> routeStops;

        MockRouteListAdapter(ArrayList<RouteStop> stops) {
            this.routeStops = stops;
        }

        @Override
        public RouteListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View routeTile = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_route, parent, false);
            return new RouteListItemViewHolder(routeTile, getContext(), false);
        }

        @Override
        public void onBindViewHolder(RouteListItemViewHolder holder, int position) {
            // Row 0 holds the "(Selected)" sample stop and is the only one marked activated.
            holder.itemView.setActivated(holder.getAdapterPosition() == 0);
            holder.setItem(new RouteListItem(routeStops.get(position)));
        }

        @Override
        public int getItemCount() {
            return routeStops.size();
        }

    }

    /**
     * Pairs a key's value as stored when loaded (savedValue) with its current value (newValue);
     * type decides which SharedPreferences methods read and write it.
     */
    class PreferenceValue {

        private String key;
        private Object newValue;
        private Object savedValue;
        private PreferenceType type;

        /**
         * Reads the stored value with defaultValue as fallback; for INT, defaultValue must be an
         * Integer for the cast, and a non-int value stored under the key makes getInt throw
         * ClassCastException.
         */
        PreferenceValue(String key, Object defaultValue, PreferenceType type) {

            this.key = key;
            switch (type) {
                case STRING: savedValue = prefs.getString(key, String.valueOf(defaultValue)); break;
                case INT: savedValue = prefs.getInt(key, (int)defaultValue); break;
            }
            newValue = savedValue;
            this.type = type;

        }

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background, so
         * later reads in this dialog see the value.
         */
        void setNewValue(Object value) {

            this.newValue = value;
            writeToPreferences();

        }

        private void writeToPreferences() {

            switch (type) {
                case STRING: prefs.edit().putString(key, String.valueOf(newValue)).apply(); break;
                case INT: prefs.edit().putInt(key, (int) newValue).apply(); break;
            }

        }

        /**
         * newValue is left as it was; only the stored value returns to savedValue.
         */
        private void restorePreference() {

            switch (type) {
                case STRING: prefs.edit().putString(key, String.valueOf(savedValue)).apply(); break;
                case INT: prefs.edit().putInt(key, (int) savedValue).apply(); break;
            }

        }

    }

}
