/*
 * Builds the application settings screen from its XML layout, disables template-controlled entries
 * when the stored allowDriverUpdateSettings flag is false, fills the image scaling list with a
 * usable value, and attaches one shared listener to five keys. That listener sends a
 * PREFERENCE_CHANGED broadcast naming the changed key. TemplateManager sends the same action with
 * the name "all" after it applies a whole template.
 */
package com.belretix.mobile.features.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.belretix.mobile.R;

import java.util.HashMap;
import java.util.Map;

public class ApplicationSettingsFragment extends PreferenceFragmentCompat {
    /**
     * Returning true accepts the edit, so the preference keeps the new value. The broadcast
     * carries only the key, not the new value.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = (preference, o) -> {
        Intent intent = new Intent();
        intent.setAction("com.belretix.mobile.PREFERENCE_CHANGED");
        intent.putExtra("preferenceName", preference.getKey());
        requireActivity().sendBroadcast(intent);

        return true;
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_application, rootKey);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Check if driver editing is allowed
        boolean allowDriverUpdateSettings = sharedPreferences.getBoolean("allowDriverUpdateSettings", true);

        // If driver update isn't allowed, disable the template-controlled preferences
        if (!allowDriverUpdateSettings) {
            // Entries marked as not in settings are skipped. Every applicationSettings entry is
            // marked as in templates, so each one found on this screen ends up disabled. A missing
            // allowDriverUpdateSettings value counts as true, so this loop does not run.
            for (PreferenceItem preferenceItem : TemplateManager.getPreferenceItems("applicationSettings")) {
                if (!preferenceItem.isInSettings()) {
                    continue;
                }

                Preference preference = getPreferenceScreen().findPreference(preferenceItem.getKey());
                if (preference != null) {
                    preference.setEnabled(!preferenceItem.isInTemplates());
                }
            }
        }

        String preference_value = sharedPreferences.getString("image_scaling", getString(R.string.defaultvalue_image_scaling));
        // A template without imageScaling stores an empty string, which the default passed to
        // getString would not replace. Empty is therefore mapped to the resource default here too.
        if (preference_value == null || preference_value.isEmpty()) {
            preference_value = getString(R.string.defaultvalue_image_scaling);
        }
        ListPreference preference = findPreference("image_scaling");
        preference.setValue(preference_value);

        Map<String, Preference.OnPreferenceChangeListener> preferenceChangeNotificationMap = new HashMap<>();
        preferenceChangeNotificationMap.put("use_navigation", preferenceChangeListener);
        preferenceChangeNotificationMap.put("signature_capture", preferenceChangeListener);
        preferenceChangeNotificationMap.put("image_capture", preferenceChangeListener);
        preferenceChangeNotificationMap.put("viewable_history", preferenceChangeListener);
        preferenceChangeNotificationMap.put("allow_outgoing_messages", preferenceChangeListener);

        for (Map.Entry<String, Preference.OnPreferenceChangeListener> entry : preferenceChangeNotificationMap.entrySet()) {
            Preference p = findPreference(entry.getKey());

            if (p != null) {
                p.setOnPreferenceChangeListener(entry.getValue());
            }
        }
    }
}
