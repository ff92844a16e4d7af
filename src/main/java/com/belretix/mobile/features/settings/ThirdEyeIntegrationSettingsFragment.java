/*
 * Builds the ThirdEye integration settings screen. When the stored allowDriverUpdateSettings flag
 * is false, it applies the applicationSettings group of the catalogue to this screen. Any entry
 * from that group found here is disabled, and entries not found are ignored. No change broadcast
 * is sent from this screen.
 */
package com.belretix.mobile.features.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.belretix.mobile.R;

public class ThirdEyeIntegrationSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_3rd_eye, rootKey);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Check if driver editing is allowed
        boolean allowDriverUpdateSettings = sharedPreferences.getBoolean("allowDriverUpdateSettings", true);

        // If driver update isn't allowed, disable the template-controlled preferences
        if (!allowDriverUpdateSettings) {
            for (PreferenceItem preferenceItem : TemplateManager.getPreferenceItems("applicationSettings")) {
                if (!preferenceItem.isInSettings()) {
                    continue;
                }

                Preference preference = getPreferenceScreen().findPreference(preferenceItem.getKey());
                if (preference != null) {
                    // Every applicationSettings entry is marked as in templates, so every match
                    // found here is disabled.
                    preference.setEnabled(!preferenceItem.isInTemplates());
                }
            }
        }
    }
}
