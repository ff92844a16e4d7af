/*
 * Maps a settings template, given as a JSONObject, onto the default SharedPreferences, and can
 * later remove those template values again. The static group tables list each key per settings
 * group. The fragments read them to decide what to disable, and clear() reads them to decide what
 * to delete. parse and clear each open a fresh editor in the shared editor field. The
 * setPreference overloads stage writes on that editor, so they work only after one of those two
 * calls. parse broadcasts a PREFERENCE_CHANGED intent for "all" after committing, while clear
 * sends no broadcast.
 */
package com.belretix.mobile.features.user.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class TemplateManager {

    private final Context context;
    /**
     * Null until parse or clear runs, so calling setPreference first throws NullPointerException.
     * Each of those two calls replaces the editor, dropping any writes that were staged but not
     * applied.
     */
    private SharedPreferences.Editor editor;

    public TemplateManager(final Context context) {
        this.context = context;
    }

    /**
     * The key "all" tells receivers that any preference may have changed, unlike the single key
     * the fragments send.
     */
    private void broadcastPreferenceChange() {
        final Intent i = new Intent();
        i.setAction("com.belretix.mobile.PREFERENCE_CHANGED");
        i.putExtra("preferenceName", "all");

        this.context.sendBroadcast(i);
    }

    /**
     * Concatenates six groups in a fixed order. termsAndConditionsSettings is not among them, so
     * clear() leaves terms_and_conditions in place.
     */
    public static List<PreferenceItem> getAllPreferenceItems() {
        final List<PreferenceItem> items = new ArrayList<>();
        items.addAll(TemplateManager.getPreferenceItems("gpsSettings"));
        items.addAll(TemplateManager.getPreferenceItems("applicationSettings"));
        items.addAll(TemplateManager.getPreferenceItems("routeListSettings"));
        items.addAll(TemplateManager.getPreferenceItems("weightsSettings"));
        items.addAll(TemplateManager.getPreferenceItems("disposalSettings"));
        items.addAll(TemplateManager.getPreferenceItems("inspectionListSettings"));

        return items;
    }

    /**
     * Returns a new list on each call, so callers may change it. An unknown group yields an empty
     * list, and a null group throws NullPointerException from the string switch.
     */
    public static List<PreferenceItem> getPreferenceItems(final String group) {
        final List<PreferenceItem> items = new ArrayList<>();

        /* A "false" second argument marks an item that is not controlled by templates: it is
           not removed by clear() and stays editable when driver updates are not allowed. */
        switch (group) {
            case "applicationSettings":
                items.add(new PreferenceItem("master_days", true));
                items.add(new PreferenceItem("viewable_history", true));
                items.add(new PreferenceItem("use_navigation", true));
                items.add(new PreferenceItem("allow_outgoing_messages", true));
                // The only item with isInSettings false. Locked screens skip it, but clear() still
                // removes it, so afterwards the flag reads back as its true default.
                items.add(new PreferenceItem("allowDriverUpdateSettings", true, false));
                items.add(new PreferenceItem("signature_capture", true));
                items.add(new PreferenceItem("signature_transparency", true));
                items.add(new PreferenceItem("image_capture", true));
                items.add(new PreferenceItem("image_scaling", true));
                items.add(new PreferenceItem("preference_autocomplete_range", true));
                items.add(new PreferenceItem("autocompletePause", true));
                items.add(new PreferenceItem("autocompletePauseTimer", true));
                items.add(new PreferenceItem("autocompleteScalePauseTimer", true));
                break;

            case "gpsSettings":
                items.add(new PreferenceItem("gps_provider", true));
                items.add(new PreferenceItem("gps_ping", true));
                break;

            case "routeListSettings":
                items.add(new PreferenceItem("use_start_button", true));
                items.add(new PreferenceItem("use_arrive_button", true));
                items.add(new PreferenceItem("use_depart_button", true));
                items.add(new PreferenceItem("preference_complete_gps_source", true));
                items.add(new PreferenceItem("preference_complete_odom_source", true));
                items.add(new PreferenceItem("require_odometers", true));
                items.add(new PreferenceItem("serial_numbers", true));
                items.add(new PreferenceItem("allow_add_service", true));
                items.add(new PreferenceItem("allow_locked_completion", true));
                items.add(new PreferenceItem("confirm_singlecode_skips", true));
                items.add(new PreferenceItem("confirm_singlecode_completions", true));
                items.add(new PreferenceItem("sort_workorder_before", true));
                items.add(new PreferenceItem("show_remaining_stops", true));
                items.add(new PreferenceItem("showSequenceMarker", true));
                items.add(new PreferenceItem("resequence_route_list", true));
                items.add(new PreferenceItem("resequence_unsequenced_only", true));
                break;

            case "weightsSettings":
                items.add(new PreferenceItem("stop_weight_required", true));
                items.add(new PreferenceItem("allow_delivery_weight", true));
                items.add(new PreferenceItem("display_partial_lifts", true));
                items.add(new PreferenceItem("use_scales", true));
                // Because these two keys are not in templates, clear() keeps the chosen scale
                // settings. A locked screen would re-enable them rather than disable them.
                items.add(new PreferenceItem("scale_type", false));
                items.add(new PreferenceItem("scale_device", false));
                break;

            case "termsAndConditionsSettings":
                items.add(new PreferenceItem("terms_and_conditions", true));
                break;

            case "disposalSettings":
                items.add(new PreferenceItem("use_disposals", true));
                items.add(new PreferenceItem("disposal_arrivals", true));
                items.add(new PreferenceItem("disposal_weight_required", true));
                items.add(new PreferenceItem("disposal_ticket_required", true));
                items.add(new PreferenceItem("disposal_ticket_alphanumeric", true));
                break;

            case "inspectionListSettings":
                items.add(new PreferenceItem("inspections", true));
                items.add(new PreferenceItem("inspectionMode", true));
                break;

            default:
                break;
        }

        return items;
    }

    public void parse(final JSONObject json) {
        // Each parse stages all of its writes on one new editor, and they take effect together
        // only at apply().
        this.editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();

        try {
            // getJSONObject throws when gpsSettings, applicationSettings, disposalSettings or
            // routeListSettings is missing. apply() is then never reached, so no value from this
            // call is saved.
            final JSONObject gpsSettings = json.getJSONObject("gpsSettings");
            // optInt returns 0 for a missing key, so an absent reportingInterval stores 0.
            this.setPreference("gps_ping", gpsSettings.optInt("reportingInterval"));
            // Stored as text, for example 2 becomes "2". Missing becomes "0".
            this.setPreference("gps_provider", String.valueOf(gpsSettings.optInt("gpsProvider")));

            final JSONObject appSettings = json.getJSONObject("applicationSettings");
            // optBoolean gives false when a key is missing. It also accepts the strings "true" and
            // "false".
            this.setPreference("viewable_history", appSettings.optBoolean("allowHistory"));
            this.setPreference("master_days", appSettings.optInt("masterUpdate"));
            this.setPreference("use_navigation", appSettings.optBoolean("allowNavigation"));
            this.setPreference("allow_outgoing_messages", appSettings.optBoolean("allowMessages"));
            this.setPreference("signature_capture", appSettings.optBoolean("signatureCapture"));
            this.setPreference("signature_transparency", appSettings.optBoolean("transparentSignature"));
            this.setPreference("image_capture", appSettings.optBoolean("imageCapture"));
            this.setPreference("image_scaling", appSettings.optString("imageScaling"));

            /* Driver updates are allowed when the value is missing or null */
            this.setPreference("allowDriverUpdateSettings",
                               appSettings.isNull("allowDriverUpdateSettings") ||
                                       appSettings.optBoolean("allowDriverUpdateSettings"));

            /* Use defaults for autocompleteRange, autocompletePause, autocompletePauseTimer, and
               autocompleteScalePauseTimer when they are missing */
            this.setPreference("preference_autocomplete_range", appSettings.optInt("autocompleteRange", 50));
            this.setPreference("autocompletePause", appSettings.optBoolean("autocompletePause", true));
            this.setPreference("autocompletePauseTimer", appSettings.optInt("autocompletePauseTimer", 30));
            this.setPreference("autocompleteScalePauseTimer", appSettings.optInt("autocompleteScalePauseTimer", 5));

            this.setPreference("stop_weight_required", appSettings.optBoolean("requireWeights"));
            this.setPreference("allow_delivery_weight", appSettings.optBoolean("allowZero"));
            this.setPreference("use_scales", appSettings.optBoolean("onBoardScales"));
            // Any other case stores "0". For example, onBoardScales false with scaleType "3"
            // stores "0", and so does onBoardScales true with scaleType missing. scale_device is
            // never written here.
            if (appSettings.optBoolean("onBoardScales") && !appSettings.optString("scaleType").equals("")) {
                this.setPreference("scale_type", appSettings.optString("scaleType"));
            } else {
                this.setPreference("scale_type", "0");
            }

            final JSONObject disposalSettings = json.getJSONObject("disposalSettings");
            this.setPreference("use_disposals", disposalSettings.optBoolean("useDisposals"));
            this.setPreference("disposal_arrivals", disposalSettings.optBoolean("captureDisposalTimes"));
            this.setPreference("disposal_ticket_required", disposalSettings.optBoolean("ticketRequired"));
            this.setPreference("disposal_weight_required", disposalSettings.optBoolean("quantityRequired"));
            this.setPreference("disposal_ticket_alphanumeric", disposalSettings.optBoolean("alphaNumericTicket"));

            final JSONObject routeListSettings = json.getJSONObject("routeListSettings");
            // Positions 0, 1 and 2 map to the start, arrive and depart buttons, and a shorter
            // array leaves the rest false. The gps and odometer sources are written only when this
            // array is present. A workflowButtons value that is not an array throws and aborts the
            // whole parse.
            if (routeListSettings.has("workflowButtons")) {
                final JSONArray array = routeListSettings.getJSONArray("workflowButtons");
                this.setPreference("use_start_button", array.optBoolean(0));
                this.setPreference("use_arrive_button", array.optBoolean(1));
                this.setPreference("use_depart_button", array.optBoolean(2));

                this.setPreference("preference_complete_gps_source", routeListSettings.optString("gpsSource"));
                this.setPreference("preference_complete_odom_source", routeListSettings.optString("odomSource"));
            }

            // When absent, the previously stored require_odometers value is kept instead of being
            // reset to false.
            if (routeListSettings.has("require_odometers")) {
                this.setPreference("require_odometers", routeListSettings.optBoolean("require_odometers"));
            }

            this.setPreference("allow_add_service", routeListSettings.optBoolean("allowService"));
            this.setPreference("serial_numbers", routeListSettings.optBoolean("serialNumber"));
            this.setPreference("allow_locked_completion", routeListSettings.optBoolean("lockedCompletion"));
            this.setPreference("confirm_singlecode_skips", routeListSettings.optBoolean("singleCodeSkips"));
            this.setPreference("confirm_singlecode_completions", routeListSettings.optBoolean("singleCodeComplete"));
            this.setPreference("display_partial_lifts", routeListSettings.optBoolean("partialCompletions"));
            this.setPreference("resequence_route_list", routeListSettings.optBoolean("allowResequencing"));
            this.setPreference("resequence_unsequenced_only", routeListSettings.optBoolean("unsequencedOnly"));
            this.setPreference("sort_workorder_before", routeListSettings.optBoolean("sortWorkOrderFirst"));
            // Unlike its neighbours, a missing showRemainingStops defaults to true.
            this.setPreference("show_remaining_stops", routeListSettings.optBoolean("showRemainingStops", true));
            this.setPreference("showSequenceMarker", routeListSettings.optBoolean("showSequenceMarker"));

            if (json.has("termsAndConditionsSettings")) {
                // The whole array is stored as its JSON text. A non-array value throws and aborts
                // the parse before apply().
                final JSONArray termsAndConditions = json.getJSONArray("termsAndConditionsSettings");
                this.setPreference("terms_and_conditions", termsAndConditions.toString());
            }

            if (json.has("inspectionListSettings")) {
                final JSONObject inspectionListSettings = json.getJSONObject("inspectionListSettings");

                /* Save the inspection settings only when the list has entries */
                boolean containsData = false;
                if (inspectionListSettings.has("inspectionList")) {
                    final JSONArray inspections = inspectionListSettings.getJSONArray("inspectionList");
                    if (inspections != null && inspections.length() > 0) {
                        containsData = true;
                    }
                }

                if (containsData) {
                    // The whole inspectionListSettings object is saved as JSON text. When the list
                    // is missing or empty, earlier stored inspection values stay as they were.
                    this.setPreference("inspections", inspectionListSettings.toString());
                    this.setPreference("inspectionMode", inspectionListSettings.optString("prePost"));
                }
            }

            // apply() updates the in-memory preferences before it returns, so receivers of the
            // broadcast read the new values even though the write to disk may still be pending.
            this.editor.apply();
            this.broadcastPreferenceChange();

        } catch (final JSONException e) {
            // Logs the failure and returns. Staged writes stay on the editor object, but the next
            // parse or clear replaces that editor, so they are never saved.
            Timber.e(e, "parse()");
        }
    }

    /**
     * Requires an editor from parse or clear. Nothing is saved until that caller runs apply().
     */
    public void setPreference(String key, boolean value) {
        this.editor.putBoolean(key, value);
    }

    public void setPreference(String key, int value) {
        this.editor.putInt(key, value);
    }

    public void setPreference(String key, String value) {
        this.editor.putString(key, value);
    }

    public void clear() {
        this.editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();

        // Removes only keys marked in templates across the six groups. For example,
        // allowDriverUpdateSettings is removed, so every screen reads the true default and becomes
        // editable again, while scale_type and scale_device stay.
        final List<PreferenceItem> items = TemplateManager.getAllPreferenceItems();
        for (final PreferenceItem item : items) {
            if (item.isInTemplates()) {
                this.editor.remove(item.getKey());
            }
        }

        // These two keys belong to no group, so they are removed by name.
        this.editor.remove("stored_inspection_list");
        this.editor.remove("stored_inspection_remarks");
        // No broadcast follows, so listeners are not told about the removed values.
        this.editor.apply();
    }
}
