/*
 * Builds the route list settings screen. When the stored allowDriverUpdateSettings flag is false,
 * it disables the template-controlled route list entries. It then wires two entries that open
 * dialogs instead of holding a value, and attaches a shared listener to nine keys. That listener
 * sends a PREFERENCE_CHANGED broadcast naming the changed key. The click handlers are attached
 * whether or not the lock is on.
 */
package com.belretix.mobile.features.settings;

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
import java.util.Map;

public class RouteListSettingsFragment extends PreferenceFragmentCompat {
    /**
     * Returning true accepts the edit. Only the key is broadcast, not the new value.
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
        setPreferencesFromResource(R.xml.preferences_route_list, rootKey);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Check if driver editing is allowed
        boolean allowDriverUpdateSettings = sharedPreferences.getBoolean("allowDriverUpdateSettings", true);

        // If driver update isn't allowed, disable the template-controlled preferences
        if (!allowDriverUpdateSettings) {
            for (PreferenceItem preferenceItem : TemplateManager.getPreferenceItems("routeListSettings")) {
                // allowSkipOnRemainingStops, requirePictureWo and requireTermsAndConditionsWo are
                // marked as not in settings, so they are skipped and never looked up on this
                // screen.
                if (!preferenceItem.isInSettings()) {
                    continue;
                }

                Preference preference = getPreferenceScreen().findPreference(preferenceItem.getKey());
                if (preference != null) {
                    preference.setEnabled(!preferenceItem.isInTemplates());
                }
            }
        }

        // The layout must define workflowButtons and preference_customization, since both results
        // are used without a null check.
        Preference workflowButtons = findPreference("workflowButtons");
        workflowButtons.setOnPreferenceClickListener(preference -> {
            // The tag lookup stops a second copy of the dialog from being shown when the entry is
            // tapped again while one is still attached to the activity's fragment manager.
            if (requireActivity().getSupportFragmentManager().findFragmentByTag("dialogWorkflowSelection") == null) {
                WorkflowSelectionDialogFragment.newInstance().show(requireActivity().getSupportFragmentManager(), "dialogWorkflowSelection");
            }

            // Returning true marks the click as handled.
            return true;
        });

        Preference preferenceCustomization = findPreference("preference_customization");
        preferenceCustomization.setOnPreferenceClickListener(preference -> {
            // Same guard as above with its own tag, so the two dialogs are tracked separately.
            if (requireActivity().getSupportFragmentManager().findFragmentByTag("dialogCustomization") == null) {
                CustomizationDialogFragment.newInstance().show(requireActivity().getSupportFragmentManager(), "dialogCustomization");
            }

            return true;
        });

        // Keys absent from the layout are skipped below. HashMap order does not matter, because
        // each key gets its listener independently.
        Map<String, Preference.OnPreferenceChangeListener> preferenceChangeNotificationMap = new HashMap<>();
        preferenceChangeNotificationMap.put("require_odometers", preferenceChangeListener);
        preferenceChangeNotificationMap.put("resequence_route_list", preferenceChangeListener);
        preferenceChangeNotificationMap.put("resequence_unsequenced_only", preferenceChangeListener);
        preferenceChangeNotificationMap.put("sort_workorder_before", preferenceChangeListener);
        preferenceChangeNotificationMap.put("confirm_singlecode_completions", preferenceChangeListener);
        preferenceChangeNotificationMap.put("confirm_singlecode_skips", preferenceChangeListener);
        preferenceChangeNotificationMap.put("serial_numbers", preferenceChangeListener);
        preferenceChangeNotificationMap.put("show_remaining_stops", preferenceChangeListener);
        preferenceChangeNotificationMap.put("showSequenceMarker", preferenceChangeListener);

        for (Map.Entry<String, Preference.OnPreferenceChangeListener> entry : preferenceChangeNotificationMap.entrySet()) {
            Preference p = findPreference(entry.getKey());

            if (p != null) {
                p.setOnPreferenceChangeListener(entry.getValue());
            }
        }
    }
}
