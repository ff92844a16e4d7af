/*
 * Builds the GPS settings screen from an XML resource. When the stored allowDriverUpdateSettings
 * flag is false, it disables the gps_provider and gps_ping entries, which templates control.
 */
package com.belretix.mobile.features.user.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.R;

import java.util.List;

public class GpsSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.setPreferencesFromResource(R.xml.preferences_gps, rootKey);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                this.getContext());
        // Defaults to true, so the lock applies only after a stored false. A key not present in
        // the XML is ignored through the null check.
        if (!preferences.getBoolean("allowDriverUpdateSettings", true)) {
            final List<PreferenceItem> preferenceItems = TemplateManager.getPreferenceItems(
                    "gpsSettings");
            for (final PreferenceItem item : preferenceItems) {
                if (!item.isInSettings()) {
                    continue;
                }

                final Preference preference = this.getPreferenceScreen().findPreference(
                        item.getKey());
                if (preference != null) {
                    preference.setEnabled(!item.isInTemplates());
                }
            }
        }
    }
}
