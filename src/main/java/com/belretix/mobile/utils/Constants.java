/*
 * Collects the fixed values the app shares across screens and services: customization field names,
 * inspection codes and text limits, mode numbers, fragment tags, argument keys, broadcast action
 * strings, permission request codes, image sizes and file-name parts, gateway and location
 * settings, and channel ids. Every member is a compile-time constant, so the Java compiler copies
 * each value into the classes that use it, and changing a value means rebuilding those classes as
 * well. Time values are in milliseconds, so the token lifetime is 13 × 60 × 1000 = 780,000. The
 * class keeps no state and needs no call order.
 */
package com.belretix.mobile.utils;

/**
 * Declared final and given only a private constructor, so it can be neither subclassed nor
 * instantiated; all access goes through the static fields.
 */
public final class Constants {
    /**
     * Keeping the only constructor private stops code outside the class from creating instances.
     */
    private Constants() {
        //-- not called
    }

    //-- customization
    public static final String CUSTOMIZATION_OLD_FIELD_NAME = "NAME";
    /**
     * The upper-case codes pair one for one with the lower-case names below: NAME with name, ADDR
     * with address, DESC with description, NONE with none and SEQ with sequence. Because the
     * strings differ in both case and spelling, code that meets an old code has to map it to its
     * pair explicitly.
     */
    public static final String CUSTOMIZATION_OLD_FIELD_ADDRESS = "ADDR";
    public static final String CUSTOMIZATION_OLD_FIELD_DESCRIPTION = "DESC";
    public static final String CUSTOMIZATION_OLD_FIELD_NONE = "NONE";
    public static final String CUSTOMIZATION_OLD_FIELD_SEQUENCE = "SEQ";
    /**
     * These five values equal the ROW_FIELD_* values further down, string for string, so a value
     * checked against one set also matches the other; renaming one set without the other breaks
     * that match.
     */
    public static final String CUSTOMIZATION_FIELD_NAME = "name";
    public static final String CUSTOMIZATION_FIELD_ADDRESS = "address";
    public static final String CUSTOMIZATION_FIELD_DESCRIPTION = "description";
    public static final String CUSTOMIZATION_FIELD_NONE = "none";
    public static final String CUSTOMIZATION_FIELD_SEQUENCE = "sequence";

    //-- codes
    public static final String INSPECTION_BOTH = "B";
    /**
     * Each inspection code is a single letter (B, X, Y), so the three letters must stay distinct,
     * since one character is all that tells both, pre and post apart.
     */
    public static final String INSPECTION_PRE = "X";
    public static final String INSPECTION_POST = "Y";
    /**
     * The minimum and maximum bound a range of 30 to 100 characters; the remarks length of 80
     * falls inside that range.
     */
    public static final int INSPECTION_MIN_CHARS = 30;
    public static final int INSPECTION_MAX_CHARS = 100;
    public static final int INSPECTION_REMARKS_LENGTH = 80;

    //-- signatures
    public static final String SIGNATURE_TYPE = "HmacSHA1";

    //-- submit modes
    public static final int LIVE_MODE = 0;
    /**
     * Submit modes are plain ints rather than an enum, so the compiler will not catch a value from
     * another group passed in their place; LIVE_MODE and LOAD_STOPS, for example, are both 0.
     */
    public static final int HISTORY_MODE = 1;

    //-- refresh modes
    public static final int LOAD_STOPS = 0;
    /**
     * Refresh modes run 0, 1, 2 in order; a new mode has to take a value not already used here,
     * such as 3, to stay distinct.
     */
    public static final int LOAD_NOTES = 1;
    public static final int LOAD_HISTORY = 2;

    //-- dialog fragments
    public static final String DIALOG_ACTIVATE_DEVICE = "dialogActivateDevice";
    /**
     * Every dialog tag here is a different string; code that finds a dialog by its tag relies on
     * that, since a repeated tag would make two dialogs look like one.
     */
    public static final String DIALOG_ADD_SERVICES = "dialogAddServices";
    public static final String DIALOG_ALERT = "dialogAlert";
    public static final String DIALOG_CANCELLED = "dialogCancelled";
    public static final String DIALOG_CODE_SELECTION = "dialogCodeSelection";
    public static final String DIALOG_COLOR_PICKER = "dialogColorPicker";
    public static final String DIALOG_CONTAINER = "dialogContainer";
    public static final String DIALOG_CUSTOM_NOTE = "dialogCustomNote";
    public static final String DIALOG_CUSTOMIZATION = "dialogCustomization";
    public static final String DIALOG_DELAYED_COMPLETION = "dialogDelayedCompletion";
    public static final String DIALOG_DISPLAY_LIFTS = "dialogDisplayLifts";
    public static final String DIALOG_DISPOSAL = "dialogDisposal";
    public static final String DIALOG_DRIVER_ACTIVITY = "dialogDriverActivity";
    public static final String DIALOG_DRIVER_LOGIN = "dialogDriverLogin";
    public static final String DIALOG_FUEL = "dialogFuel";
    public static final String DIALOG_GATEWAY_OUT_OF_RANGE = "dialogGatewayOutOfRange";
    public static final String DIALOG_GATEWAY_PAUSED = "dialogGatewayPaused";
    public static final String DIALOG_HOT_NOTE = "dialogHotNote";
    public static final String DIALOG_INPUT = "dialogInput";
    public static final String DIALOG_MATERIAL_BREAKDOWN = "dialogMaterialBreakdown";
    public static final String DIALOG_MESSAGING = "dialogMessaging";
    public static final String DIALOG_NOTIFICATION = "dialogNotification";
    public static final String DIALOG_NUMBER_PICKER = "dialogNumberPicker";
    public static final String DIALOG_ODOMETER = "dialogOdometer";
    public static final String DIALOG_PACKAGE_UPDATER = "dialogPackageUpdater";
    public static final String DIALOG_PHOTO_SELECTION = "dialogPhotoSelection";
    public static final String DIALOG_PHOTO = "dialogPhoto";
    public static final String DIALOG_ROUTE_INFO = "dialogRouteInfo";
    public static final String DIALOG_SCALE_WEIGHT = "dialogScaleWeight";
    public static final String DIALOG_SERIAL = "dialogSerial";
    public static final String DIALOG_SIGNATURE = "dialogSignature";
    public static final String DIALOG_VERSION = "dialogVersion";
    public static final String DIALOG_VIEW_SERIALS = "dialogViewSerials";
    public static final String DIALOG_VIEW_SERVICES = "dialogViewServices";
    public static final String DIALOG_WORKFLOW_SELECTION = "dialogWorkflowSelection";

    //-- navigation fragments
    public static final String CONFIGURE_FRAGMENT = "configureNavFragment";
    /**
     * Navigation tags all end in "NavFragment" while dialog tags all start with "dialog", so no
     * navigation tag can collide with a dialog tag.
     */
    public static final String LOGIN_FRAGMENT = "loginNavFragment";
    public static final String MAIN_FRAGMENT = "mainNavFragment";
    public static final String LOGOUT_FRAGMENT = "logoutNavFragment";

    //-- intent call respond action tokens
    public static final int ACTION_CONFIGURE = 0;
    /**
     * These tokens run 0 to 3, and the permission request codes further down reuse 1, 2 and 3, so
     * one switch statement cannot hold cases from both groups: Java rejects duplicate case labels
     * such as ACTION_PLAY_SERVICES and PERMISSION_REQUEST_CODE, both 1.
     */
    public static final int ACTION_PLAY_SERVICES = 1;
    public static final int ACTION_CHECK_GPS = 2;
    public static final int ACTION_INSPECTION = 3;

    //-- arguments
    public static final String ACCESS_TOKEN = "accessToken";
    /**
     * ADDRESS is the only key in this group with an all-upper-case value; string keys match
     * case-sensitively, so "ADDRESS" and the "address" of ROW_FIELD_ADDRESS are different keys.
     */
    public static final String ADDRESS = "ADDRESS";
    public static final String COLOR_CURRENT = "colorCurrent";
    public static final String COLOR_PICKED = "colorPicked";
    public static final String COLOR_SELECTED = "colorSelected";
    /**
     * The CODE_SELECTION_* keys share the "codeSelection" prefix, which keeps them apart from the
     * other argument keys in this group.
     */
    public static final String CODE_SELECTION_COMPLETE = "codeSelectionComplete";
    public static final String CODE_SELECTION_CONFIRM_SINGLE = "codeSelectionConfirmSingle";
    public static final String CODE_SELECTION_HOLD = "codeSelectionHold";
    public static final String CODE_SELECTION_NOTE = "codeSelectionNote";
    public static final String CODE_SELECTION_PAUSE = "codeSelectionPause";
    public static final String CODE_SELECTION_PREVIOUS_SELECTION = "codeSelectionPreviousSelection";
    public static final String CODE_SELECTION_RETURN_CODE = "codeSelectionReturnCode";
    public static final String CODE_SELECTION_RETURN_DESCRIPTION = "codeSelectionReturnDescription";
    public static final String CODE_SELECTION_SKIP = "codeSelectionSkip";
    public static final String CODE_SELECTION_TYPE = "codeSelectionType";
    public static final String CODE_SELECTION_USING_GATEWAY = "codeSelectionUsingGateway";
    public static final String CONFIGURE_IS_INIT = "configureIsInit";
    public static final String CONFIGURE_SHOW_TITLE_BAR = "configureShowTitleBar";
    public static final String CONCURRENT_USERS = "concurrentUsers";
    public static final String CONTAINER_MODE = "containerMode";
    public static final String CUSTOM_NOTE = "customNote";
    public static final String DATA = "data";
    public static final String DELAYED_USING_GATEWAY = "delayedUsingGateway";
    public static final String DEVICE_ACTIVATED = "deviceActivated";
    public static final String DIRECTIONS = "directions";
    public static final String DISPLAY_LIFTS_USE_SCALE = "displayLiftsUseScale";
    /**
     * Constant names and values differ here: DRIVER_ACTIVITY_TYPE holds "dacType" and
     * DRIVER_ACTIVITY_TIME holds "dacStartTime", so a search for the key text has to use the
     * value, not the constant name.
     */
    public static final String DRIVER_ACTIVITY_TYPE = "dacType";
    public static final String DRIVER_ACTIVITY_TIME = "dacStartTime";
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String FROM_COMPLETE_BUTTON = "fromCompleteButton";
    public static final String HOT_NOTE = "hotNote";
    /**
     * The *_USING_GATEWAY keys for code selection, delayed completion, hot note, notification and
     * scales share a suffix but each has its own value, so setting one does not set the others.
     */
    public static final String HOT_NOTE_USING_GATEWAY = "hotNoteUsingGateway";
    public static final String INSPECTION_MILEAGE = "inspectionMileage";
    public static final String INSPECTION_MODE = "inspectionMode";
    public static final String INSPECTION_VIEW_ONLY = "inspectionViewOnly";
    public static final String INPUT_BUTTON = "inputButton";
    public static final String INPUT_CHAR_LIMIT = "inputCharLimit";
    public static final String INPUT_EDITABLE = "inputEditable";
    public static final String INPUT_REQUIRED = "inputRequired";
    public static final String INPUT_TEXT = "inputText";
    public static final String INPUT_TITLE = "inputTitle";
    public static final String LAST_XREF_ROUTE = "lastXrefRoute";
    public static final String LATITUDE = "latitude";
    public static final String LOCATION = "location";
    public static final String LONGITUDE = "longitude";
    public static final String MESSAGE = "message";
    public static final String MOBILE_PAK_SERVER_URL = "mobilePakServerUrl";
    public static final String MATERIAL_BREAKDOWN = "materialBreakdown";
    public static final String MATERIAL_BREAKDOWN_COMPANY = "materialBreakdownCompany";
    public static final String MATERIAL_BREAKDOWN_QUANTITY = "materialBreakdownQuantity";
    public static final String MODE = "mode";
    public static final String NAVIGATION_STATUS = "navigationStatus";
    public static final String NOTIFICATION_TYPE = "notificationType";
    public static final String NOTIFICATION_USING_GATEWAY = "notificationUsingGateway";
    public static final String NUMBER_PICKER_ALLOW_DECIMALS = "numberPickerAllowDecimals";
    public static final String NUMBER_PICKER_MAXIMUM = "numberPickerMaximum";
    public static final String NUMBER_PICKER_MINIMUM = "numberPickerMinimum";
    public static final String NUMBER_PICKER_TITLE = "numberPickerTitle";
    public static final String NUMBER_PICKER_VALUE_ENTERED = "numberPickerValueEntered";
    public static final String ODOMETER_CURRENT_VALUE = "odometerCurrentValue";
    public static final String ODOMETER_PREVIOUS_VALUE = "odometerPreviousValue";
    public static final String ODOMETER_STAGE = "odometerStage";
    public static final String ODOMETER_VALUE_ENTERED = "odometerValueEntered";
    public static final String ORIGIN = "origin";
    public static final String PHOTO_FILENAME = "photoFilename";
    public static final String PHOTO_SELECTION_RESULT = "photoSelectionResult";
    public static final String PREFERENCE_NAME = "preferenceName";
    public static final String RESET = "reset";
    public static final String REFRESH_TOKEN = "refreshToken";
    public static final String REQUIRED = "required";
    public static final String ROUTE_INFO_GATEWAY_STATUS = "routeInfoGatewayStatus";
    public static final String ROUTE_STOP = "routeStop";
    public static final String ROW_FIELD_ADDRESS = "address";
    public static final String ROW_FIELD_DESCRIPTION = "description";
    public static final String ROW_FIELD_NAME = "name";
    public static final String ROW_FIELD_NONE = "none";
    public static final String ROW_FIELD_SEQUENCE = "sequence";
    /**
     * The scale keys use short values without a prefix ("useSaved", "weight", "exception"), like
     * DATA, MODE and STATUS; any other key given one of these words would read and write the same
     * entry.
     */
    public static final String SCALE_USE_SAVED = "useSaved";
    public static final String SCALE_WEIGHT = "weight";
    public static final String SCALE_EXCEPTION = "exception";
    public static final String SCALES_USING_GATEWAY = "scalesUsingGateway";
    public static final String SERIAL_ALLOW_LIVE_SEARCH = "serialAllowLiveSearch";
    public static final String SERIAL_SKIP_WORKFLOW = "serialSkipWorkflow";
    public static final String SERIAL_VALUE_ENTERED = "serialValueEntered";
    public static final String SERVICE_CODE = "serviceCode";
    public static final String SERVICE_QUANTITY = "serviceQuantity";
    public static final String SESSION_COMPANY = "sessionCompany";
    public static final String SESSION_DRIVER = "sessionDriver";
    public static final String SESSION_ROUTE = "sessionRoute";
    public static final String SESSION_ROUTE_DATE = "sessionRouteDate";
    public static final String SESSION_VEHICLE = "sessionVehicle";
    /**
     * The value "signame" does not follow the constant name, so the key text cannot be inferred
     * from SIGNATURE_FILENAME.
     */
    public static final String SIGNATURE_FILENAME = "signame";
    public static final String SIGNATURE_MODE = "signatureMode";
    public static final String STATUS = "status";
    public static final String TOKEN_DATE = "tokenDate";
    public static final String UPDATE_FILE = "updateFile";
    public static final String UPDATE_REQUIRED = "updateRequired";
    public static final String UPDATE_SILENT = "updateSilent";
    public static final String VERSION_ALLOW_CHECK_FOR_UPDATES = "versionAllowCheckForUpdates";
    public static final String WORKFLOW = "workflow";
    public static final String XREF = "xref";

    //-- actions
    public static final String ACTION_CHECK_LOCATION_SERVICE = "com.belretix.mobile.checkLocationService";
    /**
     * Most actions share the "com.belretix.mobile." prefix, which keeps them apart from actions of
     * other apps on the same device.
     */
    public static final String ACTION_CHECK_LOCATION_SERVICE_RESPONSE = "com.belretix.mobile.checkLocationServiceResponse";
    /**
     * Each check action has a twin ending in "Response"; the two must stay distinct strings so
     * that a receiver for one does not pick up the other.
     */
    public static final String ACTION_CHECK_NETWORK_SERVICE = "com.belretix.mobile.checkNetworkService";
    public static final String ACTION_CHECK_NETWORK_SERVICE_RESPONSE = "com.belretix.mobile.checkNetworkServiceResponse";
    public static final String ACTION_CHECK_SCALE_SERVICE = "com.belretix.mobile.checkScaleService";
    public static final String ACTION_CHECK_SCALE_SERVICE_RESPONSE = "com.belretix.mobile.checkScaleServiceResponse";
    /**
     * From here most action suffixes are upper case with underscores, unlike the camel-case check
     * and location actions; intent actions match as exact, case-sensitive strings, so each value
     * must be copied exactly.
     */
    public static final String ACTION_CLEAR_SAVED_SCALE_READING = "com.belretix.mobile.CLEAR_SAVED_SCALE_READING";
    public static final String ACTION_CONFIGURATION_CHANGED = "com.belretix.mobile.CONFIGURATION_CHANGED";
    public static final String ACTION_DISPLAY_MESSAGE = "com.belretix.mobile.DISPLAY_MESSAGE";
    public static final String ACTION_GATEWAY_ABORTED = "com.belretix.mobile.GATEWAY_ABORTED";
    public static final String ACTION_GATEWAY_AUTHORIZED = "com.belretix.mobile.GATEWAY_AUTHORIZED";
    public static final String ACTION_GATEWAY_AUTOCOMPLETE = "com.belretix.mobile.GATEWAY_AUTOCOMPLETE";
    public static final String ACTION_GATEWAY_CHECK_CONNECTION = "com.belretix.mobile.GATEWAY_CHECK_CONNECTION";
    public static final String ACTION_GATEWAY_CHECK_STARTED = "com.belretix.mobile.GATEWAY_CHECK_STARTED";
    public static final String ACTION_GATEWAY_CONFIRM_SERVICE_EXCEPTION = "com.belretix.mobile.GATEWAY_CONFIRM_SERVICE_EXCEPTION";
    public static final String ACTION_GATEWAY_CONNECTED = "com.belretix.mobile.GATEWAY_CONNECTED";
    public static final String ACTION_GATEWAY_DISCONNECTED = "com.belretix.mobile.GATEWAY_DISCONNECTED";
    public static final String ACTION_GATEWAY_KEEP_ALIVE_CANCEL = "com.belretix.mobile.GATEWAY_KEEP_ALIVE_CANCEL";
    public static final String ACTION_GATEWAY_KEEP_ALIVE_CONTINUE = "com.belretix.mobile.GATEWAY_KEEP_ALIVE_CONTINUE";
    public static final String ACTION_GATEWAY_MEDIA_CANCEL = "com.belretix.mobile.GATEWAY_MEDIA_CANCEL";
    public static final String ACTION_GATEWAY_MEDIA_RETRIEVED = "com.belretix.mobile.GATEWAY_MEDIA_RETRIEVED";
    public static final String ACTION_GATEWAY_PAUSE = "com.belretix.mobile.GATEWAY_PAUSE";
    public static final String ACTION_GATEWAY_REQUEST_MEDIA = "com.belretix.mobile.GATEWAY_REQUEST_MEDIA";
    public static final String ACTION_GATEWAY_REQUEST_STATUS = "com.belretix.mobile.GATEWAY_REQUEST_STATUS";
    public static final String ACTION_GATEWAY_RESTART = "com.belretix.mobile.GATEWAY_RESTART";
    public static final String ACTION_GATEWAY_RESUME = "com.belretix.mobile.GATEWAY_RESUME";
    public static final String ACTION_GATEWAY_SERVICE_EXCEPTION = "com.belretix.mobile.GATEWAY_SERVICE_EXCEPTION";
    public static final String ACTION_GATEWAY_START = "com.belretix.mobile.GATEWAY_START";
    public static final String ACTION_GATEWAY_UNAUTHORIZED = "com.belretix.mobile.GATEWAY_UNAUTHORIZED";
    public static final String ACTION_LAYOUT_CHANGED = "com.belretix.mobile.LAYOUT_CHANGED";
    public static final String ACTION_LOCATION_CHANGED = "com.belretix.mobile.locationChanged";
    public static final String ACTION_LOG_OFF = "com.belretix.mobile.LOG_OFF";
    /**
     * LOG_OUT carries no package prefix, unlike ACTION_LOG_OFF on the line above, so the two are
     * different actions despite their similar names.
     */
    public static final String ACTION_LOG_OUT = "LOG_OUT";
    public static final String ACTION_MESSAGE_RECEIVED = "com.belretix.mobile.MESSAGE_RECEIVED";
    public static final String ACTION_NETWORK_EXCEPTION = "com.belretix.mobile.NETWORK_EXCEPTION";
    public static final String ACTION_PREFERENCES_CHANGED = "com.belretix.mobile.PREFERENCE_CHANGED";
    public static final String ACTION_READ_SCALE = "com.belretix.mobile.READ_SCALE";
    public static final String ACTION_RESTART_SCALE_SERVICE = "com.belretix.mobile.RESTART_SCALE_SERVICE";
    public static final String ACTION_RESUME_VIEWPORT = "com.belretix.mobile.RESUME_VIEWPORT";
    public static final String ACTION_ROUTE_STOP_CHANGED = "com.belretix.mobile.ROUTE_STOP_CHANGED";
    public static final String ACTION_SCALE_DISCONNECTED = "com.belretix.mobile.SCALE_DISCONNECTED";
    public static final String ACTION_SCALE_READING = "com.belretix.mobile.SCALE_READING";
    public static final String ACTION_SERVICE_CREATE_MORE = "com.belretix.mobile.SERVICE_CREATE_MORE";
    /**
     * The value ends in "INITIAL_STOPS_LOADED" and drops the SERVICE_ part that the constant name
     * carries.
     */
    public static final String ACTION_SERVICE_INITIAL_STOPS_LOADED = "com.belretix.mobile.INITIAL_STOPS_LOADED";
    public static final String ACTION_SERVICE_REQUEST_SYNC = "com.belretix.mobile.SERVICE_REQUEST_SYNC";
    /**
     * Several token actions use shortened values (SERVICE_GET_RTOKEN, SERVICE_SET_TOKENA,
     * SERVICE_SET_ATKNE, SERVICE_SET_RTKNE) that match only as whole strings, so refer to the
     * constant rather than retyping the text.
     */
    public static final String ACTION_SERVICE_RETRIEVE_REFRESH_TOKEN = "com.belretix.mobile.SERVICE_GET_RTOKEN";
    public static final String ACTION_SERVICE_SET_ACCESS_TOKEN = "com.belretix.mobile.SERVICE_SET_TOKENA";
    public static final String ACTION_SERVICE_SET_ACCESS_TOKEN_EXPIRATION = "com.belretix.mobile.SERVICE_SET_ATKNE";
    public static final String ACTION_SERVICE_SET_REFRESH_TOKEN_EXPIRATION = "com.belretix.mobile.SERVICE_SET_RTKNE";
    public static final String ACTION_SERVICE_SET_LOGGED_IN = "com.belretix.mobile.SERVICE_SET_LOGGED_IN";
    public static final String ACTION_SERVICE_SET_LOGGED_OUT = "com.belretix.mobile.SERVICE_SET_LOGGED_OUT";
    /**
     * The value "SERVICE_RESET_TOKENS" does not follow the constant name and differs from the
     * "SERVICE_RESET_ATKNE" on the next line, so these are two separate actions.
     */
    public static final String ACTION_SERVICE_EXPIRE_ACCESS_TOKEN = "com.belretix.mobile.SERVICE_RESET_TOKENS";
    public static final String ACTION_SERVICE_RESET_ACCESS_TOKEN_EXPIRATION = "com.belretix.mobile.SERVICE_RESET_ATKNE";
    public static final String ACTION_SERVICE_UPDATE_MOBILE_PAK_SERVICE = "com.belretix.mobile.SERVICE_UPDATE_MOBILE_PAK_SERVICE";
    public static final String ACTION_SERVICE_VALIDATE_ROUTE = "com.belretix.mobile.SERVICE_VALIDATE_ROUTE";
    public static final String ACTION_START_LOCATION_SERVICE = "com.belretix.mobile.startLocationService";
    public static final String ACTION_STOP_SCALE_SERVICE = "com.belretix.mobile.STOP_SCALE_SERVICE";
    public static final String ACTION_MASTER_DATA_RESET = "com.belretix.mobile.MASTER_DATA_RESET";
    public static final String ACTION_UNREGISTER_BROADCAST = "com.belretix.mobile.UNREGISTER_BROADCAST";
    public static final String ACTION_USB_PERMISSION = "com.belretix.mobile.USB_PERMISSION";
    /**
     * This value sits in the platform's android.hardware.usb namespace rather than under the app
     * prefix, so it names a platform action, not one the app defines.
     */
    public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
    /**
     * REFRESH_VIEWS, REFRESH_STOPS and LOG carry no prefix at all, like LOG_OUT above; their
     * values still have to differ from every other action string here.
     */
    public static final String ACTION_REFRESH_VIEWS = "REFRESH_VIEWS";
    public static final String ACTION_REFRESH_STOPS = "REFRESH_STOPS";
    public static final String ACTION_LOG = "LOG";

    //-- permissions
    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * The request codes 1 to 4 are distinct, so a permission result can be matched to the request
     * that produced it.
     */
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 2;
    public static final int PERMISSION_CAMERA_REQUEST_CODE = 3;
    public static final int PERMISSION_BLUETOOTH_REQUEST_CODE = 4;

    //-- types
    public static final String SERIAL_NO = "SERIAL#";

    //-- image sizes
    public static final int LARGE_IMAGE_WIDTH = 1296;
    /**
     * Widths step down from 1296 to 972 to 648, which are three quarters and one half of the large
     * width; heights of 1022, 879 and 536 do not keep those ratios, so each size has its own
     * aspect ratio (about 1.27, 1.11 and 1.21).
     */
    public static final int LARGE_IMAGE_HEIGHT = 1022;
    public static final int MEDIUM_IMAGE_WIDTH = 972;
    public static final int MEDIUM_IMAGE_HEIGHT = 879;
    public static final int SMALL_IMAGE_WIDTH = 648;
    public static final int SMALL_IMAGE_HEIGHT = 536;
    public static final String IMAGE_PREFIX = "IMG_";
    public static final String PREFIX_ORIGINAL = "OG_";
    public static final String PREFIX_SIGNATURE = "SIG_";
    /**
     * The suffix includes its leading dot, so it can be appended directly to a base name.
     */
    public static final String IMAGE_SUFFIX = ".png";

    //-- gateway
    public static final String GATEWAY_FRONT_CAMERA_ID = "c1";

    //-- time and location intervals
    public static final long TOKEN_EXPIRATION_MINUTES = 13L * 60 * 1000;           //-- 13 minutes

    //-- divers
    public static final String GATEWAY_MANUFACTURER = "Environmental Solutions Group";
    public static final String GATEWAY_MODEL = "3rd Eye Gateway";
    /**
     * Product and vendor ids are decimal ints, 9633 and 1659, meant for integer comparison.
     */
    public static final int GATEWAY_PRODUCT_ID = 9633;
    public static final int GATEWAY_VENDOR_ID = 1659;
    public static final int BATTERY_REPORT_LEVEL = 20;
    public static final int GATEWAY_DEFAULT_COUNTDOWN_TIMER = 5;
    /**
     * U+200E is the Unicode left-to-right mark, which has no visible glyph, so a string holding
     * only it is non-empty yet shows nothing.
     */
    public static final String INVISIBLE_TEXT = "\u200E";
    public static final int SKIP_STOPS_MAXIMUM = 2000;
    /**
     * The default picker maximum of 99999.0 is ten times the sequence maximum of 9999.0; both are
     * doubles so they compare directly with decimal input.
     */
    public static final double NUMBER_PICKER_MAXIMUM_DEFAULT = 99999.0;
    public static final double NUMBER_PICKER_SEQUENCE_MAXIMUM = 9999.0;
    /**
     * Evaluates at compile time to 16 × 1024 = 16384.
     */
    public static final int GATEWAY_MAX_PACKET_SIZE = 16 * 1024;
    public static final String GATEWAY_LOG = "Gateway";

    //**************************************************************************************************/
    //******** Location Settings ********/
    /** Milliseconds per second */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    /** Update frequency in seconds */
    private static final int UPDATE_INTERVAL_IN_SECONDS = 1;
    /** Update frequency in milliseconds */
    public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    /** The fastest update frequency, in seconds */
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    /** A fast frequency ceiling in milliseconds */
    public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    //******** Channel Id's ********/
    public static final String LOCATION_CHANNEL_ID = "location_service";
    /**
     * The two channel ids, "location_service" and "mp_bluetooth_service", differ, which keeps the
     * location and Bluetooth channels separate.
     */
    public static final String BLUETOOTH_CHANNEL_ID = "mp_bluetooth_service";

    //******** Bluetooth ********/
    public static final String BLUETOOTH_DEVICE_TYPE = "deviceType";
    public static final String BLUETOOTH_LOG = "BLUETOOTH";

    //******** Map ********/
    public static final String MAP_CLIENT_ID = "MAP_CLIENT_ID_PLACEHOLDER";

}
