/*
 * String keys for settings and stored app state, plus the names of settings categories, held as
 * constants in one final class. Callers look entries up by the string, not by the constant name,
 * and the two often differ. No two values here are the same. The keys mix snake_case and
 * camelCase, so any new or changed key must be copied exactly.
 */
package com.belretix.mobile.utils;

public final class Preferences {
    /**
     * The tracking key is camelCase while its sibling is snake_case; they name separate entries.
     */
    public static final String ACTIVE_SERIAL_NUMBER = "active_serial_number";
    public static final String ACTIVE_SERIAL_NUMBER_TRACKING = "activeSerialNumberTracking";
    /**
     * The value says pause timer while the name says delay seconds. ALLOW_AUTOCOMPLETE_DELAY
     * further down is a separate key, autocompletePause.
     */
    public static final String AUTOCOMPLETE_DELAY_SECONDS = "autocompletePauseTimer";
    public static final String AUTOCOMPLETE_RANGE = "preference_autocomplete_range";
    public static final String AUTOCOMPLETE_SCALE_DELAY_SECONDS = "autocompleteScalePauseTimer";
    /**
     * The CATEGORY_ values name groups of settings rather than single settings.
     */
    public static final String CATEGORY_APPLICATION = "applicationSettings";
    public static final String CATEGORY_DISPOSAL = "disposalSettings";
    public static final String CATEGORY_INSPECTIONS = "inspectionListSettings";
    public static final String CATEGORY_TERMS_CONDITIONS = "termsAndConditionsSettings";
    public static final String CATEGORY_WEIGHTS = "weightsSettings";
    public static final String CATEGORY_ROUTE_LIST = "routeListSettings";
    public static final String CATEGORY_GPS = "gpsSettings";
    /**
     * The odometer counterpart shortens its value to odom.
     */
    public static final String COMPLETE_GPS_SOURCE = "preference_complete_gps_source";
    public static final String COMPLETE_ODOM_SOURCE = "preference_complete_odom_source";
    public static final String CONFIRM_SINGLECODE_COMPLETIONS = "confirm_singlecode_completions";
    public static final String CONFIRM_SINGLECODE_SKIPS = "confirm_singlecode_skips";
    /**
     * The first and second data slots each have a color, prefix and suffix key built on the same
     * pattern.
     */
    public static final String DATA_FIRST_COLOR = "data_first_color";
    public static final String DATA_FIRST_PREFIX = "data_first_prefix";
    public static final String DATA_FIRST_SUFFIX = "data_first_suffix";
    public static final String DATA_SECOND_COLOR = "data_second_color";
    public static final String DATA_SECOND_PREFIX = "data_second_prefix";
    public static final String DATA_SECOND_SUFFIX = "data_second_suffix";
    public static final String DISPOSAL_ARRIVALS = "disposal_arrivals";
    public static final String GPS_PROVIDER = "gps_provider";
    public static final String IMAGE_CAPTURE = "image_capture";
    public static final String IMAGE_SCALING = "image_scaling";
    /**
     * INSPECTION_MODE and INSPECTION are separate keys, inspectionMode and inspections.
     */
    public static final String INSPECTION_MODE = "inspectionMode";
    public static final String INSPECTION = "inspections";
    /**
     * The pre-inspection odometer and timestamp have their own keys, apart from
     * STORED_ODOMETER_READING.
     */
    public static final String INSPECTION_PRE_ODOMETER_READING = "inspection_pre_odometer_reading";
    public static final String INSPECTION_PRE_TIMESTAMP = "inspection_pre_timestamp";
    public static final String IS_INITIAL_STOPS_LOADED = "isInitialStopsLoaded";
    public static final String MASTER_DAYS = "master_days";
    public static final String PREVIOUS_STOP_ID = "previous_stop_id";
    public static final String PREVIOUS_VEHICLE = "previous_vehicle";
    public static final String PRE_CONTAINER_COMPLETED = "pre_container_completed";
    public static final String REQUIRE_ODOMETERS = "require_odometers";
    public static final String REQUIRE_PICTURE_WO = "requirePictureWo";
    public static final String REQUIRE_TERMS_AND_CONDITIONS_WO = "requireTermsAndConditionsWo";
    public static final String RESEQUENCE_UNSEQUENCED_ONLY = "resequence_unsequenced_only";
    public static final String RESEQUENCING_ROUTE_LIST = "resequence_route_list";
    /**
     * The route list display keys all share the routelist_ prefix.
     */
    public static final String ROUTELIST_EVEN_COLOR = "routelist_even_color";
    public static final String ROUTELIST_ICON_COLOR = "routelist_icon_color";
    public static final String ROUTELIST_ODD_COLOR = "routelist_odd_color";
    public static final String ROUTELIST_ROW_HEIGHT = "routelist_row_height";
    public static final String ROUTELIST_SELECTED_COLOR = "routelist_selected_color";
    public static final String ROUTELIST_SELECTED_TEXT_COLOR = "routelist_selected_text_color";
    public static final String SCALE_DEVICE = "scale_device";
    public static final String SCALE_TYPE = "scale_type";
    public static final String SERIAL_NUMBERS = "serial_numbers";
    public static final String GATEWAY_EXTENSIVE_LOGGING = "gatewayExtensiveLogging";
    public static final String SHOW_REMAINING_STOPS = "show_remaining_stops";
    public static final String SHOW_SEQUENCE_MARKER = "showSequenceMarker";
    public static final String SIGNATURE_CAPTURE = "signature_capture";
    public static final String SIGNATURE_TRANSPARENCY = "signature_transparency";
    /**
     * The name says skip, but the value is allowSkipOnRemainingStops.
     */
    public static final String SKIP_REMAINING_STOPS = "allowSkipOnRemainingStops";
    public static final String SORT_WORKORDER_BEFORE = "sort_workorder_before";
    /**
     * Stored as networkDownTimeStart, which the constant name does not reveal.
     */
    public static final String START_TIME = "networkDownTimeStart";
    public static final String STOP_WEIGHT_REQUIRED = "stop_weight_required";
    /**
     * The value is stored_odometer, without reading.
     */
    public static final String STORED_ODOMETER_READING = "stored_odometer";
    public static final String STORED_INSPECTION_LIST = "stored_inspection_list";
    public static final String STORED_INSPECTION_REMARKS = "stored_inspection_remarks";
    public static final String TEMPLATE_NAME = "templateName";
    public static final String TERMS_AND_CONDITIONS = "terms_and_conditions";
    /**
     * The two TICKET_ keys and WEIGHT_REQUIRED all carry a disposal_ prefix in their values.
     */
    public static final String TICKET_ALPHANUMERIC = "disposal_ticket_alphanumeric";
    public static final String TICKET_REQUIRED = "disposal_ticket_required";
    public static final String ALLOW_LOCKED_COMPLETION = "allow_locked_completion";
    public static final String USE_ARRIVE_BUTTON = "use_arrive_button";
    public static final String USE_DEPART_BUTTON = "use_depart_button";
    public static final String USE_DISPOSALS = "use_disposals";
    public static final String USE_NAVIGATION = "use_navigation";
    public static final String USE_SCALES = "use_scales";
    public static final String USE_START_BUTTON = "use_start_button";
    public static final String USING_TEMPLATES = "usingTemplates";
    public static final String GPS_PING = "gps_ping";
    public static final String VIEWABLE_HISTORY = "viewable_history";
    public static final String WEIGHT_REQUIRED = "disposal_weight_required";
    public static final String ALLOW_UPDATE_SETTINGS = "allowDriverUpdateSettings";
    /**
     * ALL and the single-word keys after it are short, generic strings; a new key must not repeat
     * any of them exactly.
     */
    public static final String ALL = "all";
    public static final String CUSTOMER_KEY = "customerKey";
    public static final String SERVER = "server";
    public static final String DRIVER = "driver";
    public static final String VEHICLE = "vehicle";
    public static final String ROUTE = "route";
    public static final String COMPANY = "company";
    public static final String DEVICE_ID = "deviceId";
    public static final String VERSION = "version";
    public static final String ALLOW_DELIVERY_WEIGHT = "allow_delivery_weight";
    public static final String ALLOW_AUTOCOMPLETE_DELAY = "autocompletePause";
    /**
     * The value spells out display_partial_lifts.
     */
    public static final String DISPLAY_PARTIALS = "display_partial_lifts";
    public static final String ALLOW_ADD_SERVICE = "allow_add_service";
    public static final String ALLOW_OUTGOING_MESSAGES = "allow_outgoing_messages";
    public static final String PACKET = "packet";

}
