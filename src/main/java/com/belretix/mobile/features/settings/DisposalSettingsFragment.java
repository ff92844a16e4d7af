/*
 * Builds the disposal settings screen and, when the stored allowDriverUpdateSettings flag is
 * false, disables the template-controlled disposal entries (a missing flag counts as true). The
 * change broadcast for use_disposals is attached only when editing is allowed. In the locked state
 * no listener is attached to it.
 */
package com.belretix.mobile.features.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.belretix.mobile.R;

public class DisposalSettingsFragment extends PreferenceFragmentCompat {
    /**
     * Sends PREFERENCE_CHANGED with the changed key and returns true, so the new value is kept.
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
        setPreferencesFromResource(R.xml.preferences_disposal, rootKey);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Check if driver editing is allowed
        boolean allowDriverUpdateSettings = sharedPreferences.getBoolean("allowDriverUpdateSettings", true);

        // If driver update isn't allowed, disable the template-controlled preferences
        if (!allowDriverUpdateSettings) {
            for (PreferenceItem preferenceItem : TemplateManager.getPreferenceItems("disposalSettings")) {
                if (!preferenceItem.isInSettings()) {
                    continue;
                }

                Preference preference = getPreferenceScreen().findPreference(preferenceItem.getKey());
                if (preference != null) {
                    // All five disposal entries are marked as in templates, so each one present on
                    // the screen is disabled.
                    preference.setEnabled(!preferenceItem.isInTemplates());
                }
            }
        } else {
            Preference preference = findPreference("use_disposals");
            if (preference != null) {
                preference.setOnPreferenceChangeListener(preferenceChangeListener);
            }
        }
    }
}
