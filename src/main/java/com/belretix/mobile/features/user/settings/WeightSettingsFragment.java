/*
 * Shows the weight preference screen from an XML resource and keeps the scale-device entry enabled
 * only when a scale type is chosen, Bluetooth is on and the use-scales switch is set.
 * onCreatePreferences locks template-controlled entries when drivers may not change settings, sets
 * the first scale-device state, then attaches listeners from a key-to-listener map. Each listener
 * broadcasts a PREFERENCE_CHANGED intent carrying the changed key. The use-scales and scale-type
 * listeners also recompute the scale-device state through enableScaleDevice.
 */
package com.belretix.mobile.features.user.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.belretix.mobile.R;
import com.belretix.mobile.services.scale.ScaleFactory;
import com.belretix.mobile.utils.MobilePakTools;

import java.util.HashMap;
import java.util.Map;

public class WeightSettingsFragment extends PreferenceFragmentCompat {
    private static final String KEY_USE_SCALES = "use_scales";
    private static final String KEY_SCALE_DEVICE = "scale_device";
    private static final String KEY_SCALE_TYPE = "scale_type";
    private static final String KEY_ALLOW_DELIVERY_WEIGHT = "allow_delivery_weight";
    private static final String KEY_DISPLAY_PARTIAL_LIFTS = "display_partial_lifts";
    private static final String KEY_STOP_WEIGHT_REQUIRED = "stop_weight_required";
    private static final String KEY_ALLOW_DRIVER_UPDATE_SETTINGS = "allowDriverUpdateSettings";

    /**
     * Shared by the use-scales, scale-device, delivery-weight, partial-lifts and stop-weight
     * entries; returning true lets the preference framework store the new value. Only a use-scales
     * change with Bluetooth on re-evaluates the scale-device entry, using the stored scale type,
     * or NONE when none is stored.
     */
    private final Preference.OnPreferenceChangeListener preferenceChangeListener
            = (preference, o) -> {
        Intent intent = new Intent();
        intent.setAction("com.belretix.mobile.PREFERENCE_CHANGED");
        intent.putExtra("preferenceName", preference.getKey());
        requireActivity().sendBroadcast(intent);
        if(preference.getKey().equals(KEY_USE_SCALES) && MobilePakTools.isBluetoothEnabled()){
            ScaleFactory.ScaleType scaleType = ScaleFactory.ScaleType.fromValue(PreferenceManager
                    .getDefaultSharedPreferences(requireContext())
                    .getString(KEY_SCALE_TYPE, ScaleFactory.ScaleType.NONE.toString()));
            // Passes true because the switch value has not been saved yet, so enableScaleDevice
            // inverts isChecked to get the value being set.
            enableScaleDevice(scaleType, true);
        }
        return true;
    };
    /**
     * Registered only when Bluetooth is on. The type comes from the new value o, because the
     * stored value still holds the old type; choosing NONE disables the device entry and clears
     * its stored value.
     */
    private final Preference.OnPreferenceChangeListener scaleTypeListener
            = (preference, o) -> {
        ScaleFactory.ScaleType scaleType = ScaleFactory.ScaleType.fromValue((String) o);
        enableScaleDevice(scaleType, false);
        Intent intent = new Intent();
        intent.setAction("com.belretix.mobile.PREFERENCE_CHANGED");
        intent.putExtra("preferenceName", preference.getKey());
        requireActivity().sendBroadcast(intent);
        return true;
    };

    /**
     * With type NONE, disables the scale-device entry and stores null for it; otherwise enables it
     * to match the use-scales switch. Example: the switch is off and the user turns it on, so
     * bUseScalesChanged is true, isChecked still reads false, and the entry is enabled with
     * !false. Does nothing if the screen has no scale-device entry.
     */
    private void enableScaleDevice(ScaleFactory.ScaleType type, boolean bUseScalesChanged){
        Preference scaleDevice = getPreferenceScreen().findPreference(KEY_SCALE_DEVICE);
        if(scaleDevice == null){
            return;
        }
        if (type == ScaleFactory.ScaleType.NONE){
            scaleDevice.setEnabled(false);
            // A null string removes the stored device, so a later getString returns its default.
            PreferenceManager
                    .getDefaultSharedPreferences(requireContext())
                    .edit()
                    .putString(KEY_SCALE_DEVICE, null)
                    .apply();
        }else {
            // while the switch is being changed it still holds its previous state
            if(bUseScalesChanged){
                // The cast requires the use-scales entry to be a SwitchPreference on this screen.
                boolean scalesSwitch = ((SwitchPreference) getPreferenceScreen()
                        .findPreference(KEY_USE_SCALES))
                        .isChecked();
                getPreferenceScreen().findPreference(KEY_SCALE_DEVICE).setEnabled(!scalesSwitch);
            }else{
                boolean scalesSwitch = ((SwitchPreference) getPreferenceScreen()
                        .findPreference(KEY_USE_SCALES))
                        .isChecked();
                getPreferenceScreen().findPreference(KEY_SCALE_DEVICE).setEnabled(scalesSwitch);
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_weight, rootKey);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When allowDriverUpdateSettings is stored as false (absent counts as true), each
        // weightsSettings template item shown in settings and found here is disabled if it is in
        // templates and enabled otherwise.
        if (!sharedPrefs.getBoolean(KEY_ALLOW_DRIVER_UPDATE_SETTINGS, true)) {
            for (PreferenceItem item : TemplateManager.getPreferenceItems("weightsSettings")){
                if (!item.isInSettings())
                    continue;
                Preference preferenceItem = getPreferenceScreen().findPreference(item.getKey());
                if(preferenceItem == null){
                    continue;
                }
                preferenceItem.setEnabled(!item.isInTemplates());
            }
        }

		/* Set OnPreferenceChangeListener for each entry in the map.
		 * The listeners send a broadcast to refresh activities
		 */
        Map<String, Preference.OnPreferenceChangeListener> preferenceChangeListenerMap = new HashMap<>();
        preferenceChangeListenerMap.put(KEY_USE_SCALES, preferenceChangeListener);
        preferenceChangeListenerMap.put(KEY_SCALE_DEVICE, preferenceChangeListener);
        preferenceChangeListenerMap.put(KEY_ALLOW_DELIVERY_WEIGHT, preferenceChangeListener);
        preferenceChangeListenerMap.put(KEY_DISPLAY_PARTIAL_LIFTS, preferenceChangeListener);
        preferenceChangeListenerMap.put(KEY_STOP_WEIGHT_REQUIRED, preferenceChangeListener);

        // Without Bluetooth the scale-type entry gets no listener, the device entry is disabled
        // with its stored value cleared, and its title gets a Bluetooth-disabled suffix.
        if(MobilePakTools.isBluetoothEnabled()){
            ScaleFactory.ScaleType scaleType = ScaleFactory.ScaleType.fromValue(sharedPrefs
                    .getString(KEY_SCALE_TYPE, ScaleFactory.ScaleType.NONE.toString()));
            enableScaleDevice(scaleType, false);
            preferenceChangeListenerMap.put(KEY_SCALE_TYPE, scaleTypeListener);
        }else{
            enableScaleDevice(ScaleFactory.ScaleType.NONE, false);
            Preference scaleType = findPreference(KEY_SCALE_DEVICE);
            if(scaleType != null){
                scaleType.setTitle(getString(R.string.prefTitle_scale_device) +
                        " " + getString(R.string.bluetooth_disabled));
            }
        }

        // Keys with no matching preference on the screen are skipped.
        for (Map.Entry<String, Preference.OnPreferenceChangeListener> entry : preferenceChangeListenerMap
                .entrySet()) {
            Preference preferenceEntry = findPreference(entry.getKey());
            if (preferenceEntry != null) {
                preferenceEntry.setOnPreferenceChangeListener(entry.getValue());
            }
        }
    }

}
