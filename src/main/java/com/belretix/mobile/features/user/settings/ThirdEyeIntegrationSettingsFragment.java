/*
 * Builds the third-eye integration settings screen from an XML resource. When the stored
 * allowDriverUpdateSettings flag is false, it applies the applicationSettings lock rules to any
 * matching entries on this screen.
 */
package com.belretix.mobile.features.user.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.belretix.mobile.R;

import java.util.List;

public class ThirdEyeIntegrationSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.setPreferencesFromResource(R.xml.preferences_3rd_eye, rootKey);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                this.getContext());
        if (!preferences.getBoolean("allowDriverUpdateSettings", true)) {
            // Only keys from this group that also appear in this screen's XML are affected. Any
            // others return null and are skipped.
            final List<PreferenceItem> preferenceItems = TemplateManager.getPreferenceItems(
                    "applicationSettings");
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
