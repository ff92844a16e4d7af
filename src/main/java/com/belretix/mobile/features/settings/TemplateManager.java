/*
 * Applies a settings template received as JSON to the app's default shared preferences, and
 * removes template-controlled values again. The static catalogue of PreferenceItem groups is
 * shared with the settings fragments and with clear. The fragments use it to decide which entries
 * to disable, and clear uses it to decide which keys to remove. Both parse and clear start a fresh
 * editor in the editor field that the setPreference overloads write into, so those overloads only
 * work after one of them has run. parse saves once at the end and then broadcasts
 * PREFERENCE_CHANGED with the name "all".
 */
package com.belretix.mobile.features.settings;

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
     * Set fresh by parse and clear. The setPreference overloads write through it, and nothing is
     * saved until apply is called.
     */
    private SharedPreferences.Editor editor;

    public TemplateManager(Context context) {
        this.context = context;
    }

    /**
     * Sent only after a successful parse. It uses "all" in place of the single key the fragments
     * send.
     */
    private void broadcastPreferenceChange() {
        // Broadcast that all preferences were updated
        Intent intent = new Intent();
        intent.setAction("com.belretix.mobile.PREFERENCE_CHANGED");
        intent.putExtra("preferenceName", "all");
        context.sendBroadcast(intent);
    }

    /**
     * Concatenates six groups in a fixed order. termsAndConditionsSettings is not among them, so
     * terms_and_conditions is not in the result and clear keeps it.
     */
    public static List<PreferenceItem> getAllPreferenceItems() {
        List<PreferenceItem> allItems = new ArrayList<>();
        allItems.addAll(getPreferenceItems("gpsSettings"));
        allItems.addAll(getPreferenceItems("applicationSettings"));
        allItems.addAll(getPreferenceItems("routeListSettings"));
        allItems.addAll(getPreferenceItems("weightsSettings"));
        allItems.addAll(getPreferenceItems("disposalSettings"));
        allItems.addAll(getPreferenceItems("inspectionListSettings"));

        return allItems;
    }

    /**
     * Returns a new list on each call. An unrecognised group name matches no case and yields an
     * empty list. Three-argument entries with false are written by parse but skipped by the
     * fragments' locking loops.
     */
    public static List<PreferenceItem> getPreferenceItems(String name) {
        List<PreferenceItem> items = new ArrayList<>();

        switch (name) {
            case "applicationSettings":
                items.add(new PreferenceItem("master_days", true));
                items.add(new PreferenceItem("viewable_history", true));
                items.add(new PreferenceItem("use_navigation", true));
                items.add(new PreferenceItem("allow_outgoing_messages", true));
                items.add(new PreferenceItem("allowDriverUpdateSettings", true, false));
                items.add(new PreferenceItem("signature_capture", true));
                items.add(new PreferenceItem("signature_transparency", true));
                items.add(new PreferenceItem("image_capture", true));
                items.add(new PreferenceItem("image_scaling", true));
                items.add(new PreferenceItem("activeSerialNumberTracking", true, false));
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
                items.add(new PreferenceItem("allowSkipOnRemainingStops", true, false));
                items.add(new PreferenceItem("showSequenceMarker", true));
                items.add(new PreferenceItem("resequence_route_list", true));
                items.add(new PreferenceItem("resequence_unsequenced_only", true));

                // Work order requirements are written by parse as strings but are skipped on the
                // route list screen.
                items.add(new PreferenceItem("requirePictureWo", true, false));
                items.add(new PreferenceItem("requireTermsAndConditionsWo", true, false));
                break;
            case "weightsSettings":
                items.add(new PreferenceItem("stop_weight_required", true));
                items.add(new PreferenceItem("allow_delivery_weight", true));
                items.add(new PreferenceItem("display_partial_lifts", true));
                items.add(new PreferenceItem("use_scales", true));
                // scale_type and scale_device are not marked as in templates. The locking loop
                // pattern therefore enables them rather than disabling them, and clear never
                // removes them; parse still writes scale_type.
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
        }

        return items;
    }

    /**
     * A missing name, gpsSettings, applicationSettings, disposalSettings or routeListSettings
     * makes the get calls throw JSONException. The catch only logs. Because apply is never
     * reached, none of the values already put on the editor are saved and no broadcast is sent.
     */
    public void parse(JSONObject json) {
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        try {
            setPreference("templateName", json.getString("name"));

            // GPS
            JSONObject gpsSettings = json.getJSONObject("gpsSettings");
            // The opt getters fall back when a field is absent: 0 for ints, false for booleans and
            // an empty string for strings, unless a default is given.
            setPreference("gps_ping", gpsSettings.optInt("reportingInterval"));
            // Stored as text, e.g. provider 2 becomes "2", while gps_ping stays an int.
            setPreference("gps_provider", String.valueOf(gpsSettings.optInt("gpsProvider")));

            // Application
            JSONObject settings = json.getJSONObject("applicationSettings");
            setPreference("viewable_history", settings.optBoolean("allowHistory"));
            setPreference("master_days", settings.optInt("masterUpdate"));
            setPreference("use_navigation", settings.optBoolean("allowNavigation"));
            setPreference("allow_outgoing_messages", settings.optBoolean("allowMessages"));
            setPreference("signature_capture", settings.optBoolean("signatureCapture"));
            setPreference("signature_transparency", settings.optBoolean("transparentSignature"));
            setPreference("image_capture", settings.optBoolean("imageCapture"));
            setPreference("image_scaling", settings.optString("imageScaling"));
            // isNull is true for a missing field as well as for an explicit null, so editing stays
            // allowed unless the template says false. An absent field gives true, and false gives
            // false.
            setPreference("allowDriverUpdateSettings", settings.isNull("allowDriverUpdateSettings") || settings.optBoolean("allowDriverUpdateSettings"));
            setPreference("activeSerialNumberTracking", settings.optBoolean("activeSerialNumberTracking"));

            // Autocomplete
            setPreference("preference_autocomplete_range", settings.optInt("autocompleteRange", 50));
            setPreference("autocompletePause", settings.optBoolean("autocompletePause", true));
            setPreference("autocompletePauseTimer", settings.optInt("autocompletePauseTimer", 30));
            setPreference("autocompleteScalePauseTimer", settings.optInt("autocompleteScalePauseTimer", 5));

            // Weight
            setPreference("stop_weight_required", settings.optBoolean("requireWeights"));
            setPreference("allow_delivery_weight", settings.optBoolean("allowZero"));
            setPreference("use_scales", settings.optBoolean("onBoardScales"));
            // scaleType is kept only when on-board scales are on and it is non-empty; otherwise
            // "0" is stored. For example, onBoardScales false with scaleType "3" still stores "0".
            if(settings.optBoolean("onBoardScales") && !settings.optString("scaleType").equals("")) {
                setPreference("scale_type", settings.optString("scaleType"));
            } else {
                setPreference("scale_type", "0");
            }

            // Disposal
            JSONObject disposalSettings = json.getJSONObject("disposalSettings");
            setPreference("use_disposals", disposalSettings.optBoolean("useDisposals"));
            setPreference("disposal_arrivals", disposalSettings.optBoolean("captureDisposalTimes"));
            setPreference("disposal_ticket_required", disposalSettings.optBoolean("ticketRequired"));
            setPreference("disposal_weight_required", disposalSettings.optBoolean("quantityRequired"));
            setPreference("disposal_ticket_alphanumeric", disposalSettings.optBoolean("alphaNumericTicket"));

            // Route List
            JSONObject routeListSettings = json.getJSONObject("routeListSettings");

            // Keys under has() guards keep their previously stored value when the template omits
            // them. Unguarded keys are overwritten with fallbacks.
            if (routeListSettings.has("workflowButtons")) {
                JSONArray workflowButtonsJson = routeListSettings.getJSONArray("workflowButtons");

                // Array slots 0, 1 and 2 map to start, arrive and depart. A short array gives
                // false for the missing slots, e.g. [true] enables only start.
                setPreference("use_start_button", workflowButtonsJson.optBoolean(0));
                setPreference("use_arrive_button", workflowButtonsJson.optBoolean(1));
                setPreference("use_depart_button", workflowButtonsJson.optBoolean(2));
                // The GPS and odometer sources are written only when workflowButtons is present.
                setPreference("preference_complete_gps_source", routeListSettings.optString("gpsSource"));
                setPreference("preference_complete_odom_source", routeListSettings.optString("odomSource"));
            }

            if (routeListSettings.has("require_odometers")) {
                setPreference("require_odometers", routeListSettings.optBoolean("require_odometers"));
            }

            setPreference("allow_add_service", routeListSettings.optBoolean("allowService"));
            setPreference("serial_numbers", routeListSettings.optBoolean("serialNumber"));
            setPreference("allow_locked_completion", routeListSettings.optBoolean("lockedCompletion"));
            setPreference("confirm_singlecode_skips", routeListSettings.optBoolean("singleCodeSkips"));
            setPreference("confirm_singlecode_completions", routeListSettings.optBoolean("singleCodeComplete"));
            setPreference("display_partial_lifts", routeListSettings.optBoolean("partialCompletions"));
            setPreference("resequence_route_list", routeListSettings.optBoolean("allowResequencing"));
            setPreference("resequence_unsequenced_only", routeListSettings.optBoolean("unsequencedOnly"));
            setPreference("sort_workorder_before", routeListSettings.optBoolean("sortWorkOrderFirst"));
            // Defaults to true when absent, unlike its neighbours.
            setPreference("show_remaining_stops", routeListSettings.optBoolean("showRemainingStops", true));
            setPreference("allowSkipOnRemainingStops", routeListSettings.optBoolean("allowSkipOnRemainingStops"));
            setPreference("showSequenceMarker", routeListSettings.optBoolean("showSequenceMarker"));

            // Work Orders
            setPreference("requirePictureWo", routeListSettings.optString("requirePictureWo"));
            setPreference("requireTermsAndConditionsWo", routeListSettings.optString("requireTermsAndConditionsWo"));

            // Terms and Conditions
            if (json.has("termsAndConditionsSettings")) {
                // The whole array is stored as JSON text under one key.
                setPreference("terms_and_conditions", json.getJSONArray("termsAndConditionsSettings").toString());
            }

            // Pre/Post Inspection List
            if (json.has("inspectionListSettings")) {
                JSONObject inspectionListSettings = json.getJSONObject("inspectionListSettings");

                if (inspectionListSettings.has("inspectionList")) {
                    JSONArray inspectionList = inspectionListSettings.getJSONArray("inspectionList");

                    // An empty inspection list writes nothing, so any earlier inspections and
                    // inspectionMode values stay in place. Otherwise the whole
                    // inspectionListSettings object is stored as JSON text.
                    if (inspectionList != null && inspectionList.length() > 0) {
                        setPreference("inspections", inspectionListSettings.toString());
                        setPreference("inspectionMode", inspectionListSettings.optString("prePost"));
                    }
                }
            }

            // Finalize
            editor.apply();
            // apply updates the in-memory preferences before writing to disk, so receivers of the
            // broadcast already read the new values.
            broadcastPreferenceChange();
        } catch (JSONException e) {
            Timber.e(e, "parse()");
        }
    }

    /**
     * The three overloads only stage values on the current editor. They take effect when parse
     * calls apply.
     */
    public void setPreference(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void setPreference(String key, int value) {
        editor.putInt(key, value);
    }

    public void setPreference(String key, String value) {
        editor.putString(key, value);
    }

    /**
     * Removes every template-controlled key in the six catalogue groups, plus the stored
     * inspection data, using its own editor and a single apply. Unlike parse, it sends no
     * broadcast. It also replaces any editor left from an earlier parse.
     */
    public void clear() {
        // Clear our existing preferences
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (PreferenceItem preferenceItem : getAllPreferenceItems()) {
            if (preferenceItem.isInTemplates()) {
                editor.remove(preferenceItem.getKey());
            }
        }
        // Also remove the stored inspection data
        editor.remove("stored_inspection_list");
        editor.remove("stored_inspection_remarks");
        editor.apply();
    }
}
