/*
 * Builds the application settings screen from an XML resource, and locks template-controlled
 * entries when the stored allowDriverUpdateSettings flag is false. It also loads the image_scaling
 * list with a non-empty value and wires a shared change listener to five keys. The listener
 * broadcasts the changed key so other components can react. All steps run once, inside
 * onCreatePreferences, after the XML has been inflated, because each lookup needs the inflated
 * preference tree.
 */
package com.belretix.mobile.features.user.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.belretix.mobile.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationSettingsFragment extends PreferenceFragmentCompat {

    /**
     * androidx calls this before it stores the new value. Returning true lets the store go ahead.
     * The broadcast carries only the key, not newValue.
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
        this.setPreferencesFromResource(R.xml.preferences_application, rootKey);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                this.getContext());
        // A missing flag reads as true, so the screen stays editable until a template has stored
        // false. Items marked not in settings are skipped and keep their current state. Template
        // items are disabled, and any others are enabled.
        if (!preferences.getBoolean("allowDriverUpdateSettings", true)) {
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

        /* If the stored image scaling value is missing or empty, fall back to the default */
        String imageScaling = preferences.getString("image_scaling",
                                                    this.getString(
                                                            R.string.defaultvalue_image_scaling));
        // The fallback in getString only covers a missing key. TemplateManager.parse can store ""
        // here, because optString returns "" when imageScaling is absent.
        if (imageScaling == null || imageScaling.isEmpty()) {
            imageScaling = this.getString(R.string.defaultvalue_image_scaling);
        }
        ((ListPreference) this.findPreference("image_scaling")).setValue(imageScaling);

        final Map<String, Preference.OnPreferenceChangeListener> changeListenerMap = new HashMap<>();
        changeListenerMap.put("use_navigation", this.preferenceChangeListener);
        changeListenerMap.put("signature_capture", this.preferenceChangeListener);
        changeListenerMap.put("image_capture", this.preferenceChangeListener);
        changeListenerMap.put("viewable_history", this.preferenceChangeListener);
        changeListenerMap.put("allow_outgoing_messages", this.preferenceChangeListener);

        // HashMap order is unspecified, which is harmless because each key is set on its own. Keys
        // missing from this screen's XML are skipped.
        for (final Map.Entry<String, Preference.OnPreferenceChangeListener> entry : changeListenerMap.entrySet()) {
            Preference p = this.findPreference(entry.getKey());
            if (p != null) {
                p.setOnPreferenceChangeListener(entry.getValue());
            }
        }
    }
}
