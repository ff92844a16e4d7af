/*
 * Builds the disposal settings screen from an XML resource. When driver updates are disallowed, it
 * disables the disposal entries that templates control. When they are allowed, it instead attaches
 * a broadcasting change listener to use_disposals.
 */
package com.belretix.mobile.features.user.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.belretix.mobile.R;

import java.util.List;

public class DisposalSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Sends the changed key as a PREFERENCE_CHANGED broadcast. Returning true lets androidx store
     * the new value.
     */
    private final Preference.OnPreferenceChangeListener preferenceChangeListener = (preference, newValue) -> {
        Intent i = new Intent();
        i.setAction("com.belretix.mobile.PREFERENCE_CHANGED");
        i.putExtra("preferenceName", preference.getKey());
        this.requireActivity().sendBroadcast(i);

        return true;
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.setPreferencesFromResource(R.xml.preferences_disposal, rootKey);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                this.getContext());
        // A missing flag counts as true. In disposalSettings every item is in templates, so each
        // one found on this screen is disabled.
        if (!preferences.getBoolean("allowDriverUpdateSettings", true)) {
            final List<PreferenceItem> preferenceItems = TemplateManager.getPreferenceItems(
                    "disposalSettings");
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
        } else {
            // The listener is attached only in this branch. While settings are locked, changes to
            // use_disposals are not broadcast from here.
            final Preference p = this.findPreference("use_disposals");
            if (p != null) {
                p.setOnPreferenceChangeListener(this.preferenceChangeListener);
            }
        }
    }
}
