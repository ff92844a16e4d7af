/*
 * Builds the weight settings screen from an XML resource and keeps the scale device entry in step
 * with the scale type, the use-scales switch and Bluetooth state. onCreatePreferences may lock
 * entries controlled by templates, sets the starting state of the scale device entry, then
 * attaches change listeners by key. Both listeners broadcast a PREFERENCE_CHANGED intent naming
 * the changed key and may call enableScaleDevice. That method either disables the scale device and
 * clears its stored value, or enables it from the switch. The scale type listener is attached only
 * when Bluetooth is on when the screen is created.
 */
package com.belretix.mobile.features.settings;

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

    /**
     * Shared by five keys, and every change is broadcast with the key as an extra. Only a
     * use_scales change, and only with Bluetooth on, recomputes the scale device state from the
     * stored scale_type, passing true because the switch still holds its old value. Returning true
     * lets the new value be saved.
     */
    private final Preference.OnPreferenceChangeListener preferenceChangeListener = (preference, newValue) -> {
        Intent intent = new Intent();
        intent.setAction("com.belretix.mobile.PREFERENCE_CHANGED");
        intent.putExtra("preferenceName", preference.getKey());
        requireActivity().sendBroadcast(intent);

        if (preference.getKey().equals("use_scales") && MobilePakTools.isBluetoothEnabled()) {
            enableScaleDevice(ScaleFactory.ScaleType.fromValue(PreferenceManager.getDefaultSharedPreferences(
                    requireContext()).getString("scale_type", ScaleFactory.ScaleType.NONE.toString())), true);
        }
        return true;
    };

    /**
     * Uses newValue instead of the stored scale_type, because the new type is saved only after
     * this listener returns true.
     */
    private final Preference.OnPreferenceChangeListener scaleTypeListener = (preference, newValue) -> {
        enableScaleDevice(ScaleFactory.ScaleType.fromValue((String) newValue), false);

        Intent intent = new Intent();
        intent.setAction("com.belretix.mobile.PREFERENCE_CHANGED");
        intent.putExtra("preferenceName", preference.getKey());
        requireActivity().sendBroadcast(intent);
        return true;
    };


    /**
     * A NONE type disables scale_device and stores null for it, which SharedPreferences treats as
     * removing the key, so no device stays selected. Any other type enables the entry only while
     * use_scales is on. Example: the switch is stored as true and the user turns it off, so
     * useScalesPreferenceChange flips true to false and the entry is disabled.
     */
    private void enableScaleDevice(ScaleFactory.ScaleType scaleType, boolean useScalesPreferenceChange) {
        Preference scaleDevice = getPreferenceScreen().findPreference("scale_device");
        if (scaleDevice == null) return;

        if (scaleType == ScaleFactory.ScaleType.NONE) {
            scaleDevice.setEnabled(false);
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .edit()
                    .putString("scale_device", null)
                    .apply();
        } else {
            boolean enableScale = ((SwitchPreference) getPreferenceScreen()
                    .findPreference("use_scales")).isChecked();

            // The switch value is not yet stored while its change listener runs
            if (useScalesPreferenceChange) enableScale = !enableScale;
            getPreferenceScreen()
                    .findPreference("scale_device").setEnabled(enableScale);
        }
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_weight, rootKey);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // When drivers may not update settings (the default allows it), each template item shown
        // in settings is disabled if templates control it, so its value cannot be edited here.
        if (!prefs.getBoolean("allowDriverUpdateSettings", true)) {
            for (PreferenceItem prefItem : TemplateManager.getPreferenceItems("weightsSettings")) {
                if (!prefItem.isInSettings()) continue;

                Preference settingPref = getPreferenceScreen().findPreference(prefItem.getKey());

                if (settingPref != null) {
                    settingPref.setEnabled(!prefItem.isInTemplates());
                }
            }
        }

        Map<String, Preference.OnPreferenceChangeListener> listeners = new HashMap<>();
        listeners.put("use_scales", preferenceChangeListener);
        listeners.put("scale_device", preferenceChangeListener);
        listeners.put("allow_delivery_weight", preferenceChangeListener);
        listeners.put("display_partial_lifts", preferenceChangeListener);
        listeners.put("stop_weight_required", preferenceChangeListener);

        // Without Bluetooth the scale device is disabled and its stored value cleared, scale_type
        // gets no listener, and a Bluetooth-disabled suffix is added to the title.
        if (MobilePakTools.isBluetoothEnabled()) {
            enableScaleDevice(ScaleFactory.ScaleType.fromValue(prefs.getString("scale_type",
                    ScaleFactory.ScaleType.NONE.toString())), false);

            listeners.put("scale_type", scaleTypeListener);
        } else {
            enableScaleDevice(ScaleFactory.ScaleType.NONE, false);

            Preference scaleDevice = findPreference("scale_device");
            if (scaleDevice != null) {
                String title = getString(R.string.prefTitle_scale_device) + " " +
                        getString(R.string.bluetooth_disabled);

                scaleDevice.setTitle(title);
            }
        }

        // Keys missing from the XML resource are skipped instead of failing.
        for (Map.Entry<String, Preference.OnPreferenceChangeListener> entry : listeners.entrySet()) {
            Preference preference = findPreference(entry.getKey());
            if (preference != null) {
                preference.setOnPreferenceChangeListener(entry.getValue());
            }
        }
    }
}
