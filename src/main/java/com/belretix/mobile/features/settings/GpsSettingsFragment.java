/*
 * Builds the GPS settings screen and, when the stored allowDriverUpdateSettings flag is false,
 * disables the template-controlled gps_provider and gps_ping entries. When the flag is true or has
 * never been written, the screen keeps the enabled states from its layout. No change broadcast is
 * sent from this screen.
 */
package com.belretix.mobile.features.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.R;

public class GpsSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_gps, rootKey);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Check if driver editing is allowed
        boolean allowDriverUpdateSettings = sharedPreferences.getBoolean("allowDriverUpdateSettings", true);

        // If driver update isn't allowed, disable the template-controlled preferences
        if (!allowDriverUpdateSettings) {
            for (PreferenceItem preferenceItem : TemplateManager.getPreferenceItems("gpsSettings")) {
                // Both gpsSettings entries count as in settings, so neither is skipped.
                if (!preferenceItem.isInSettings()) {
                    continue;
                }

                Preference preference = getPreferenceScreen().findPreference(preferenceItem.getKey());
                if (preference != null) {
                    preference.setEnabled(!preferenceItem.isInTemplates());
                }
            }
        }
    }
}
