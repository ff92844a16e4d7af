/*
 * Builds the route list settings screen from an XML resource, and disables template-controlled
 * entries when driver updates are disallowed. Two entries open dialogs when tapped:
 * workflowButtons and preference_customization. Ten boolean keys get a shared listener that
 * broadcasts the changed key. Everything is wired once, in onCreatePreferences, after the XML is
 * inflated.
 */
package com.belretix.mobile.features.user.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.belretix.mobile.R;
import com.belretix.mobile.features.dialog.CustomizationDialogFragment;
import com.belretix.mobile.features.dialog.WorkflowSelectionDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteListSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Runs before androidx stores newValue. Receivers get only the key, and returning true lets
     * the value be stored.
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
        this.setPreferencesFromResource(R.xml.preferences_route_list, rootKey);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                this.getContext());
        // A missing flag reads as true. Every routeListSettings item is in templates, so each one
        // found here is disabled.
        if (!preferences.getBoolean("allowDriverUpdateSettings", true)) {
            final List<PreferenceItem> preferenceItems = TemplateManager.getPreferenceItems(
                    "routeListSettings");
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

        this.findPreference("workflowButtons").setOnPreferenceClickListener(preference -> {
            // The tag lookup keeps repeated taps from stacking a second dialog while one is
            // already shown. Returning true marks the click as handled.
            if (this.requireActivity().getSupportFragmentManager()
                      .findFragmentByTag("dialogWorkflowSelection") == null) {
                final WorkflowSelectionDialogFragment selectionDialogFragment = WorkflowSelectionDialogFragment.newInstance();
                selectionDialogFragment.show(
                        this.requireActivity().getSupportFragmentManager(),
                        "dialogWorkflowSelection");
            }

            return true;
        });

        // Same tag guard as above, using its own tag, so both dialogs can be open independently.
        this.findPreference("preference_customization").setOnPreferenceClickListener(preference -> {
            if (this.requireActivity().getSupportFragmentManager()
                      .findFragmentByTag("dialogCustomization") == null) {
                final CustomizationDialogFragment customizationDialogFragment = CustomizationDialogFragment.newInstance();
                customizationDialogFragment.show(
                        this.requireActivity().getSupportFragmentManager(),
                        "dialogCustomization");
            }

            return true;
        });

        final Map<String, Preference.OnPreferenceChangeListener> changeListenerMap = new HashMap<>();
        changeListenerMap.put("require_odometers", this.preferenceChangeListener);
        changeListenerMap.put("resequence_route_list", this.preferenceChangeListener);
        changeListenerMap.put(
                "resequence_unsequenced_only",
                this.preferenceChangeListener);
        changeListenerMap.put("sort_workorder_before", this.preferenceChangeListener);
        changeListenerMap.put(
                "confirm_singlecode_completions",
                this.preferenceChangeListener);
        changeListenerMap.put("requirePictureOnSkip", this.preferenceChangeListener);
        changeListenerMap.put(
                "confirm_singlecode_skips",
                this.preferenceChangeListener);
        changeListenerMap.put("serial_numbers", this.preferenceChangeListener);
        changeListenerMap.put("show_remaining_stops", this.preferenceChangeListener);
        changeListenerMap.put("showSequenceMarker", this.preferenceChangeListener);

        // Keys absent from the inflated XML are skipped rather than failing.
        for (final Map.Entry<String, Preference.OnPreferenceChangeListener> entry : changeListenerMap.entrySet()) {
            Preference p = this.findPreference(entry.getKey());
            if (p != null) {
                p.setOnPreferenceChangeListener(entry.getValue());
            }
        }
    }
}
