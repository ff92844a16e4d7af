/*
 * Exposes the app's SQLite database mobilepak.db as a ContentProvider, mapping each content URI
 * under one authority to a table. A static UriMatcher turns the URI into an integer code, and
 * query, getType, insert, bulkInsert, delete and update each switch on that code to pick a table
 * name; any URI they do not list is rejected with IllegalArgumentException. All of them share the
 * DatabaseHelper built in onCreate, which Android runs before the other callbacks. The helper
 * creates the tables from MobilePak's create queries and, when the version changes, drops and
 * rebuilds them and then applies upgrade actions to the sharedPreferences table and to the Android
 * SharedPreferences store. Writes call notifyChange so that cursors returned by query, which
 * register their URI, are told to reload.
 */
package com.belretix.mobile.services.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.belretix.mobile.MobilePak;
import com.belretix.mobile.MobilePakApplication;
import com.belretix.mobile.features.upgrade.MobilePakVersioning;
import com.belretix.mobile.features.upgrade.UpgradeAction;

import java.util.HashMap;
import java.util.Map;

/**
 * A table is reachable through a method only if that method's switch lists its URI code. For
 * example, bulkInsert accepts three codes and insert has no ROUTESTOP_ID case, so other URIs sent
 * to those methods throw.
 */
public class MobilePakProvider extends ContentProvider {
    /**
     * Tag for the warning that DatabaseHelper.onUpgrade logs; getSimpleName gives
     * MobilePakProvider.
     */
    private static final String LOG_TAG = MobilePakProvider.class.getSimpleName();
    /**
     * Codes returned by uriMatcher.match. Each is registered for one path in the static block and
     * used as a case label in the CRUD switches, so the values must stay distinct; 18 is not
     * assigned.
     */
    private static final int ROUTESTOPS        = 1;
    private static final int ROUTESTOP_ID      = 2;
    private static final int ROUTESTOPNOTES    = 3;
    private static final int SETTINGS          = 4;
    private static final int COMPANIES         = 5;
    private static final int DRIVERS           = 6;
    private static final int ROUTES            = 7;
    private static final int VEHICLES          = 8;
    private static final int MATERIALS         = 9;
    private static final int FACILITIES        = 10;
    private static final int DELAYCODES        = 11;
    private static final int NOTECODES         = 12;
    private static final int CHARGECODES       = 13;
    private static final int SERVICECODES      = 14;
    private static final int SESSIONDATA       = 15;
    private static final int GPSLOCATION       = 16;
    private static final int SERIALNUMBERS     = 17;
    private static final int YARDACCOUNTS      = 19;
    private static final int QUEUEDTASKS       = 20;
    private static final int SHAREDPREFERENCES = 21;
    private static final int MESSAGES          = 22;
    private static final int ROUTE_STOP_ITEMS  = 23;
    private static final int EXTRAS            = 24;
    private static final int FUELS             = 25;

    /**
     * Built once in the static initializer and shared by all provider instances; after that block
     * it is only read.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Column-name maps, one per table, in which every key maps to the identical string. The keys
     * name that table's columns; for example, fuelsProjectionMap holds only _id and fuel.
     */
    private static final HashMap<String, String> routeStopsProjectionMap,
                                                 settingsProjectionMap,
                                                 companiesProjectionMap,
                                                 driversProjectionMap,
                                                 routesProjectionMap,
                                                 vehiclesProjectionMap,
                                                 materialsProjectionMap,
                                                 facilitiesProjectionMap,
                                                 delayCodesProjectionMap,
                                                 noteCodesProjectionMap,
                                                 chargeCodesProjectionMap,
                                                 serviceCodesProjectionMap,
                                                 sessionDataProjectionMap,
                                                 routeStopNotesProjectionMap,
                                                 GPSLocationProjectionMap,
                                                 serialNumbersProjectionMap,
                                                 yardAccountsProjectionMap,
                                                 queuedTasksProjectionMap,
                                                 sharedPreferencesProjectionMap,
                                                 messagesProjectionMap,
                                                 routeStopItemsProjectionMap,
                                                 extrasProjectionMap,
                                                 fuelsProjectionMap;

    /**
     * Set in onCreate and used by every CRUD method to open the readable or writable database; it
     * is null until onCreate runs.
     */
    private DatabaseHelper dbHelper;

    static {
        // NO_MATCH is the code returned for the root and for any URI not added below, which sends
        // every CRUD method to its default branch and an IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // All paths share this single authority. A URI with a different authority or an extra path
        // segment matches nothing, so only the exact paths below resolve to codes.
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "routeStops", ROUTESTOPS);
        // The # wildcard matches one numeric segment only, so routeStops/12 yields ROUTESTOP_ID
        // and routeStops/abc yields NO_MATCH. That is why query, delete and update can append the
        // last segment to SQL as a number.
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "routeStops/#", ROUTESTOP_ID);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "routeStopNotes", ROUTESTOPNOTES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "settings", SETTINGS);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "companies", COMPANIES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "drivers", DRIVERS);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "routes", ROUTES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "vehicles", VEHICLES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "materials", MATERIALS);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "facilities", FACILITIES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "delayCodes", DELAYCODES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "noteCodes", NOTECODES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "chargeCodes", CHARGECODES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "serviceCodes", SERVICECODES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "sessionData", SESSIONDATA);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "gps", GPSLOCATION);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "serialNumbers", SERIALNUMBERS);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "yardAccounts", YARDACCOUNTS);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "queuedTasks", QUEUEDTASKS);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "sharedPreferences", SHAREDPREFERENCES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "messages", MESSAGES);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "routeStopItems", ROUTE_STOP_ITEMS);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "extras", EXTRAS);
        uriMatcher.addURI("com.belretix.mobile.provider.MobilePakProvider", "fuels", FUELS);

        // routeStops has the widest column set here, 43 entries, which covers stop identity,
        // address, timing, odometer and send-tracking columns.
        routeStopsProjectionMap = new HashMap<>();
        routeStopsProjectionMap.put("_id"                , "_id");
        routeStopsProjectionMap.put("xref"               , "xref");
        routeStopsProjectionMap.put("account"            , "account");
        routeStopsProjectionMap.put("sequence"           , "sequence");
        routeStopsProjectionMap.put("desc"               , "desc");
        routeStopsProjectionMap.put("name"               , "name");
        routeStopsProjectionMap.put("address1"           , "address1");
        routeStopsProjectionMap.put("address2"           , "address2");
        routeStopsProjectionMap.put("address3"           , "address3");
        routeStopsProjectionMap.put("quantity"           , "quantity");
        routeStopsProjectionMap.put("schedule"           , "schedule");
        routeStopsProjectionMap.put("workOrder"          , "workOrder");
        routeStopsProjectionMap.put("priorityCode"       , "priorityCode");
        routeStopsProjectionMap.put("priorityDescription", "priorityDescription");
        routeStopsProjectionMap.put("workOrderUser1"     , "workOrderUser1");
        routeStopsProjectionMap.put("workOrderUser2"     , "workOrderUser2");
        routeStopsProjectionMap.put("status"             , "status");
        routeStopsProjectionMap.put("serviceNote"        , "serviceNote");
        routeStopsProjectionMap.put("latitude"           , "latitude");
        routeStopsProjectionMap.put("longitude"          , "longitude");
        routeStopsProjectionMap.put("oldSequence"        , "oldSequence");
        routeStopsProjectionMap.put("start"              , "start");
        routeStopsProjectionMap.put("arrival"            , "arrival");
        routeStopsProjectionMap.put("depart"             , "depart");
        routeStopsProjectionMap.put("complete"           , "complete");
        routeStopsProjectionMap.put("pause"              , "pause");
        routeStopsProjectionMap.put("pauseCode"          , "pauseCode");
        routeStopsProjectionMap.put("newLatitude"        , "newLatitude");
        routeStopsProjectionMap.put("newLongitude"       , "newLongitude");
        routeStopsProjectionMap.put("serviceCode"        , "serviceCode");
        routeStopsProjectionMap.put("weight"             , "weight");
        routeStopsProjectionMap.put("actionCode"         , "actionCode");
        routeStopsProjectionMap.put("primaryMaterial"    , "primaryMaterial");
        routeStopsProjectionMap.put("leedCustomer"       , "leedCustomer");
        routeStopsProjectionMap.put("serialNo"           , "serialNo");
        routeStopsProjectionMap.put("inSerialNo"         , "inSerialNo");
        routeStopsProjectionMap.put("outSerialNo"        , "outSerialNo");
        routeStopsProjectionMap.put("odometerCD"         , "odometerCD");
        routeStopsProjectionMap.put("odometerLD"         , "odometerLD");
        routeStopsProjectionMap.put("odometerLA"         , "odometerLA");
        routeStopsProjectionMap.put("odometerCA"         , "odometerCA");
        routeStopsProjectionMap.put("sentFlag"           , "sentFlag");
        routeStopsProjectionMap.put("packetNumber"       , "packetNumber");

        routeStopNotesProjectionMap = new HashMap<>();
        routeStopNotesProjectionMap.put("_id"      , "_id");
        routeStopNotesProjectionMap.put("xref"     , "xref");
        routeStopNotesProjectionMap.put("note"     , "note");
        routeStopNotesProjectionMap.put("isHotNote", "isHotNote");

        settingsProjectionMap = new HashMap<>();
        settingsProjectionMap.put("_id"  , "_id");
        settingsProjectionMap.put("key"  , "key");
        settingsProjectionMap.put("value", "value");

        companiesProjectionMap = new HashMap<>();
        companiesProjectionMap.put("_id"   , "_id");
        companiesProjectionMap.put("id"    , "id");
        companiesProjectionMap.put("desc"  , "desc");
        companiesProjectionMap.put("master", "master");

        driversProjectionMap = new HashMap<>();
        driversProjectionMap.put("_id"    , "_id");
        driversProjectionMap.put("id"     , "id");
        driversProjectionMap.put("company", "company");
        driversProjectionMap.put("name"   , "name");

        routesProjectionMap = new HashMap<>();
        routesProjectionMap.put("_id"    , "_id");
        routesProjectionMap.put("company", "company");
        routesProjectionMap.put("id"     , "id");
        routesProjectionMap.put("desc"   , "desc");

        vehiclesProjectionMap = new HashMap<>();
        vehiclesProjectionMap.put("_id"    , "_id");
        vehiclesProjectionMap.put("company", "company");
        vehiclesProjectionMap.put("id"     , "id");
        vehiclesProjectionMap.put("desc"   , "desc");
        vehiclesProjectionMap.put("license", "license");
        vehiclesProjectionMap.put("type"   , "type");

        materialsProjectionMap = new HashMap<>();
        materialsProjectionMap.put("_id"           , "_id");
        materialsProjectionMap.put("company"       , "company");
        materialsProjectionMap.put("id"            , "id");
        materialsProjectionMap.put("desc"          , "desc");
        materialsProjectionMap.put("seq"           , "seq");
        materialsProjectionMap.put("allocationType", "allocationType");
        materialsProjectionMap.put("leedMethod"    , "leedMethod");
        materialsProjectionMap.put("materialType"  , "materialType");

        facilitiesProjectionMap = new HashMap<>();
        facilitiesProjectionMap.put("_id"    , "_id");
        facilitiesProjectionMap.put("company", "company");
        facilitiesProjectionMap.put("id"     , "id");
        facilitiesProjectionMap.put("desc"   , "desc");
        facilitiesProjectionMap.put("seq"    , "seq");

        delayCodesProjectionMap = new HashMap<>();
        delayCodesProjectionMap.put("_id" , "_id");
        delayCodesProjectionMap.put("id"  , "id");
        delayCodesProjectionMap.put("desc", "desc");

        noteCodesProjectionMap = new HashMap<>();
        noteCodesProjectionMap.put("_id"    , "_id");
        noteCodesProjectionMap.put("company", "company");
        noteCodesProjectionMap.put("id"     , "id");
        noteCodesProjectionMap.put("desc"   , "desc");
        noteCodesProjectionMap.put("seq"    , "seq");

        chargeCodesProjectionMap = new HashMap<>();
        chargeCodesProjectionMap.put("_id"    , "_id");
        chargeCodesProjectionMap.put("company", "company");
        chargeCodesProjectionMap.put("id"     , "id");
        chargeCodesProjectionMap.put("desc"   , "desc");
        chargeCodesProjectionMap.put("seq"    , "seq");

        serviceCodesProjectionMap = new HashMap<>();
        serviceCodesProjectionMap.put("_id"         , "_id");
        serviceCodesProjectionMap.put("id"          , "id");
        serviceCodesProjectionMap.put("desc"        , "desc");
        serviceCodesProjectionMap.put("vehicle_type", "vehicle_type");
        serviceCodesProjectionMap.put("type"        , "type");
        serviceCodesProjectionMap.put("sequence"    , "sequence");

        sessionDataProjectionMap = new HashMap<>();
        sessionDataProjectionMap.put("_id", "_id");
        sessionDataProjectionMap.put("date", "date");
        sessionDataProjectionMap.put("company", "company");
        sessionDataProjectionMap.put("driver", "driver");
        sessionDataProjectionMap.put("vehicle", "vehicle");
        sessionDataProjectionMap.put("route", "route");

        GPSLocationProjectionMap = new HashMap<>();
        GPSLocationProjectionMap.put("_id", "_id");
        GPSLocationProjectionMap.put("key", "key");
        GPSLocationProjectionMap.put("latitude", "latitude");
        GPSLocationProjectionMap.put("longitude", "longitude");
        GPSLocationProjectionMap.put("time", "time");
        GPSLocationProjectionMap.put("provider", "provider");

        serialNumbersProjectionMap = new HashMap<>();
        serialNumbersProjectionMap.put("_id", "_id");
        serialNumbersProjectionMap.put("serialNumber", "serialNumber");
        serialNumbersProjectionMap.put("rfidNumber", "rfidNumber");
        serialNumbersProjectionMap.put("xRef", "xRef");
        serialNumbersProjectionMap.put("isWorkOrder", "isWorkOrder");

        yardAccountsProjectionMap = new HashMap<>();
        yardAccountsProjectionMap.put("_id", "_id");
        yardAccountsProjectionMap.put("id", "id");
        yardAccountsProjectionMap.put("name", "name");

        // queuedTasks columns. query's default order uses timeAdded and packet from this set.
        queuedTasksProjectionMap = new HashMap<>();
        queuedTasksProjectionMap.put("_id", "_id");
        queuedTasksProjectionMap.put("url", "url");
        queuedTasksProjectionMap.put("packet", "packet");
        queuedTasksProjectionMap.put("type", "type");
        queuedTasksProjectionMap.put("packetType", "packetType");
        queuedTasksProjectionMap.put("filename", "filename");
        queuedTasksProjectionMap.put("followup", "followup");
        queuedTasksProjectionMap.put("followupPacket", "followupPacket");
        queuedTasksProjectionMap.put("followupType", "followupType");
        queuedTasksProjectionMap.put("followupPacketType", "followupPacketType");
        queuedTasksProjectionMap.put("timeAdded", "timeAdded");

        sharedPreferencesProjectionMap = new HashMap<>();
        sharedPreferencesProjectionMap.put("_id", "_id");
        sharedPreferencesProjectionMap.put("key", "key");
        sharedPreferencesProjectionMap.put("value", "value");

        messagesProjectionMap = new HashMap<>();
        messagesProjectionMap.put("_id", "_id");
        messagesProjectionMap.put("timeStamp", "timeStamp");
        messagesProjectionMap.put("type", "type");
        messagesProjectionMap.put("message", "message");
        messagesProjectionMap.put("sentFlag", "sentFlag");
        messagesProjectionMap.put("packetNumber", "packetNumber");

        routeStopItemsProjectionMap = new HashMap<>();
        routeStopItemsProjectionMap.put("_id", "_id");
        routeStopItemsProjectionMap.put("charge", "charge");
        routeStopItemsProjectionMap.put("size", "size");
        routeStopItemsProjectionMap.put("lift", "lift");
        routeStopItemsProjectionMap.put("serialNo", "serialNo");
        routeStopItemsProjectionMap.put("status", "status");
        routeStopItemsProjectionMap.put("lat", "lat");
        routeStopItemsProjectionMap.put("lon", "lon");
        routeStopItemsProjectionMap.put("groupXref", "groupXref");
        routeStopItemsProjectionMap.put("groupId", "groupId");
        routeStopItemsProjectionMap.put("weight", "weight");
        routeStopItemsProjectionMap.put("serviceCode", "serviceCode");
        routeStopItemsProjectionMap.put("packetNumber", "packetNumber");
        routeStopItemsProjectionMap.put("sentFlag", "sentFlag");

        extrasProjectionMap = new HashMap<>();
        extrasProjectionMap.put("_id", "_id");
        extrasProjectionMap.put("routeXref", "routeXref");
        extrasProjectionMap.put("code", "code");
        extrasProjectionMap.put("quantity", "quantity");
        extrasProjectionMap.put("sentFlag", "sentFlag");
        extrasProjectionMap.put("packetNumber", "packetNumber");

        // fuels has only two columns and is the one table for which insert passes no
        // nullColumnHack.
        fuelsProjectionMap = new HashMap<>();
        fuelsProjectionMap.put("_id", "_id");
        fuelsProjectionMap.put("fuel", "fuel");
    }

    /**
     * This method creates the DatabaseHelper used to access the tables
     *
     * @return true
     */
    @Override
    public boolean onCreate() {
        // This only builds the helper. SQLiteOpenHelper opens or creates mobilepak.db lazily on
        // the first getReadableDatabase or getWritableDatabase call, so schema creation and
        // upgrades run during the first CRUD call rather than here.
        dbHelper = new DatabaseHelper(getContext());
        // Returning true reports that the provider loaded.
        return true;
    }

    /**
     * This method queries the selected Table
     *
     * @param uri the MobilePak uri
     * @param projection the column fields
     * @param selection the query selection
     * @param selectionArgs the query arguments
     * @param sortOrder the order to sort the result (if any)
     * @return the results of the query as a cursor
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The builder holds the table and an optional fixed WHERE clause; qb.query adds the
        // caller's selection and joins it to any appended clause with AND.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Assigned in every branch that does not throw. A null value leaves SQLite's row order
        // unspecified.
        String orderBy;

        switch (uriMatcher.match(uri)) {
            case ROUTESTOPS:
                qb.setTables("routeStops");
                // When no sortOrder is passed, route stops come back in sequence order (1, 2, 3
                // …). An explicit sortOrder replaces this default entirely.
                orderBy = sortOrder == null ? "sequence ASC" : sortOrder;
                break;
            case ROUTESTOP_ID:
                qb.setTables("routeStops");
                // The segment is all digits because of the # pattern, so routeStops/12 adds
                // _id=12, combined with any caller selection by AND.
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                orderBy = sortOrder;
                break;
            case ROUTESTOPNOTES:
                qb.setTables("routeStopNotes");
                orderBy = sortOrder;
                break;
            case SETTINGS:
                qb.setTables("settings");
                orderBy = sortOrder;
                break;
            case COMPANIES:
                qb.setTables("companies");
                orderBy = sortOrder;
                break;
            case DRIVERS:
                qb.setTables("drivers");
                // Lookup lists get a default order when the caller passes none: drivers by id;
                // materials, facilities, note codes and charge codes by seq; service codes by
                // sequence; yard accounts by name.
                orderBy = sortOrder == null ? "id ASC" : sortOrder;
                break;
            case ROUTES:
                qb.setTables("routes");
                orderBy = sortOrder;
                break;
            case VEHICLES:
                qb.setTables("vehicles");
                orderBy = sortOrder;
                break;
            case MATERIALS:
                qb.setTables("materials");
                orderBy = sortOrder == null ? "seq ASC" : sortOrder;
                break;
            case FACILITIES:
                qb.setTables("facilities");
                orderBy = sortOrder == null ? "seq ASC" : sortOrder;
                break;
            case DELAYCODES:
                qb.setTables("delayCodes");
                orderBy = sortOrder;
                break;
            case NOTECODES:
                qb.setTables("noteCodes");
                orderBy = sortOrder == null ? "seq ASC" : sortOrder;
                break;
            case CHARGECODES:
                qb.setTables("chargeCodes");
                orderBy = sortOrder == null ? "seq ASC" : sortOrder;
                break;
            case SERVICECODES:
                qb.setTables("serviceCodes");
                orderBy = sortOrder == null ? "sequence ASC" : sortOrder;
                break;
            case SESSIONDATA:
                qb.setTables("sessionData");
                orderBy = sortOrder;
                break;
            case GPSLOCATION:
                qb.setTables("gps");
                orderBy = sortOrder;
                break;
            case SERIALNUMBERS:
                qb.setTables("serialNumbers");
                orderBy = sortOrder;
                break;
            case YARDACCOUNTS:
                qb.setTables("yardAccounts");
                orderBy = sortOrder == null ? "name ASC" : sortOrder;
                break;
            case QUEUEDTASKS:
                qb.setTables("queuedTasks");
                // Queued tasks come back with the earliest timeAdded first, and rows with the same
                // timeAdded are ordered by packet, so the first row is the oldest task.
                orderBy = sortOrder == null ? "timeAdded ASC, packet ASC" : sortOrder;
                break;
            case SHAREDPREFERENCES:
                qb.setTables("sharedPreferences");
                orderBy = sortOrder;
                break;
            case MESSAGES:
                qb.setTables("messages");
                // Messages default to oldest timeStamp first.
                orderBy = sortOrder == null ? "timeStamp ASC" : sortOrder;
                break;
            case ROUTE_STOP_ITEMS:
                qb.setTables("routeStopItems");
                // Route stop items default to ascending lift.
                orderBy = sortOrder == null ? "lift ASC" : sortOrder;
                break;
            case EXTRAS:
                qb.setTables("extras");
                orderBy = sortOrder;
                break;
            case FUELS:
                qb.setTables("fuels");
                orderBy = sortOrder;
                break;
            default:
                // Unknown URIs, including NO_MATCH, fail here before any database is opened.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // There is no GROUP BY or HAVING. The caller's projection is passed as given, so a null
        // projection returns every column, and opening the readable database here may run the
        // helper's onCreate or onUpgrade.
        Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
        // Registers the cursor on the request URI. insert notifies the row URI with the new id,
        // which is a descendant of the table URI, while bulkInsert, delete and update notify the
        // URI they were given, so observers of this cursor learn when to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * This method returns the MIME type of the given uri
     *
     * @param uri the MobilePak uri
     * @return the MIME type of the uri
     */
    @Override
    public String getType(Uri uri) {
        // Every table path maps to a directory MIME type; only routeStops/# returns an item type,
        // because it names a single row.
        switch (uriMatcher.match(uri)) {
            case ROUTESTOPS:
                return "vnd.android.cursor.dir/vnd.belretix.routeStops";
            case ROUTESTOP_ID:
                return "vnd.android.cursor.item/vnd.belretix.routeStops";
            case ROUTESTOPNOTES:
                return "vnd.android.cursor.dir/vnd.belretix.routeStopNotes";
            case SETTINGS:
                return "vnd.android.cursor.dir/vnd.belretix.settings";
            case COMPANIES:
                return "vnd.android.cursor.dir/vnd.belretix.companies";
            case DRIVERS:
                return "vnd.android.cursor.dir/vnd.belretix.drivers";
            case ROUTES:
                return "vnd.android.cursor.dir/vnd.belretix.routes";
            case VEHICLES:
                return "vnd.android.cursor.dir/vnd.belretix.vehicles";
            case MATERIALS:
                return "vnd.android.cursor.dir/vnd.belretix.materials";
            case FACILITIES:
                return "vnd.android.cursor.dir/vnd.belretix.facilities";
            case DELAYCODES:
                return "vnd.android.cursor.dir/vnd.belretix.delayCodes";
            case NOTECODES:
                return "vnd.android.cursor.dir/vnd.belretix.noteCodes";
            case CHARGECODES:
                return "vnd.android.cursor.dir/vnd.belretix.chargeCodes";
            case SERVICECODES:
                return "vnd.android.cursor.dir/vnd.belretix.serviceCodes";
            case SESSIONDATA:
                return "vnd.android.cursor.dir/vnd.belretix.sessionData";
            case GPSLOCATION:
                return "vnd.android.cursor.dir/vnd.belretix.gps";
            case SERIALNUMBERS:
                return "vnd.android.cursor.dir/vnd.belretix.serialNumbers";
            case YARDACCOUNTS:
                return "vnd.android.cursor.dir/vnd.belretix.yardAccounts";
            case QUEUEDTASKS:
                return "vnd.android.cursor.dir/vnd.belretix.queuedTasks";
            case SHAREDPREFERENCES:
                return "vnd.android.cursor.dir/vnd.belretix.sharedPreferences";
            case MESSAGES:
                return "vnd.android.cursor.dir/vnd.belretix.messages";
            case ROUTE_STOP_ITEMS:
                return "vnd.android.cursor.dir/vnd.belretix.routeStopItems";
            case EXTRAS:
                return "vnd.android.cursor.dir/vnd.belretix.extras";
            case FUELS:
                return "vnd.android.cursor.dir/vnd.belretix.fuels";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * This method inserts a single Uri with given Content Values
     *
     * @param uri the selected Uri to insert a row
     * @param initialValues the values to insert into the table row
     * @return the uri that was inserted
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // On first use, getting the writable database can trigger DatabaseHelper.onCreate or
        // onUpgrade.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values;
        long rowID;

        // A null initialValues becomes an empty ContentValues, which then depends on the
        // nullColumnHack column below to form a valid row; a non-null one is copied with the
        // ContentValues copy constructor.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Each case names the target table and a nullColumnHack column. SQLiteDatabase.insert
        // reports failure by returning -1 rather than throwing, and that value goes into rowID.
        switch (uriMatcher.match(uri)) {
            case ROUTESTOPS:
                // The second argument is the nullColumnHack. When values is empty, SQLite inserts
                // NULL into that column, because an INSERT with no columns is not valid SQL; when
                // any value is present the argument has no effect.
                rowID = db.insert("routeStops", "xref", values);
                break;
            case ROUTESTOPNOTES:
                rowID = db.insert("routeStopNotes", "xref", values);
                break;
            case SETTINGS:
                rowID = db.insert("settings", "key", values);
                break;
            case COMPANIES:
                rowID = db.insert("companies", "id", values);
                break;
            case DRIVERS:
                rowID = db.insert("drivers", "id", values);
                break;
            case ROUTES:
                rowID = db.insert("routes", "id", values);
                break;
            case VEHICLES:
                rowID = db.insert("vehicles", "id", values);
                break;
            case MATERIALS:
                rowID = db.insert("materials", "id", values);
                break;
            case FACILITIES:
                rowID = db.insert("facilities", "id", values);
                break;
            case DELAYCODES:
                rowID = db.insert("delayCodes", "id", values);
                break;
            case NOTECODES:
                rowID = db.insert("noteCodes", "id", values);
                break;
            case CHARGECODES:
                rowID = db.insert("chargeCodes", "id", values);
                break;
            case SERVICECODES:
                rowID = db.insert("serviceCodes", "id", values);
                break;
            case SESSIONDATA:
                rowID = db.insert("sessionData", "date", values);
                break;
            case GPSLOCATION:
                rowID = db.insert("gps", "key", values);
                break;
            case SERIALNUMBERS:
                rowID = db.insert("serialNumbers", "key", values);
                break;
            case YARDACCOUNTS:
                rowID = db.insert("yardAccounts", "id", values);
                break;
            case QUEUEDTASKS:
                rowID = db.insert("queuedTasks", "url", values);
                break;
            case SHAREDPREFERENCES:
                rowID = db.insert("sharedPreferences", "key", values);
                break;
            case MESSAGES:
                rowID = db.insert("messages", "timeStamp", values);
                break;
            case ROUTE_STOP_ITEMS:
                rowID = db.insert("routeStopItems", "groupXref", values);
                break;
            case EXTRAS:
                rowID = db.insert("extras", "routeXref", values);
                break;
            case FUELS:
                // With no nullColumnHack, an empty values set makes the insert fail and return -1,
                // which leads to the SQLException below.
                rowID = db.insert("fuels", null, values);
                break;
            default:
                // routeStops/# has no case here, so an insert against a single-row URI is
                // rejected.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // A new row gets a positive rowid. For example, rowid 12 turns the table URI into
        // .../routeStops/12; -1 means the insert failed, for instance on a constraint.
        if (rowID > 0) {
            uri = ContentUris.withAppendedId(uri, rowID);
            // The change is published on the row URI, which is a descendant of the table URI that
            // query cursors register.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        // A failed insert raises SQLException instead of returning null, so callers have to catch
        // it; the message includes the values for logging.
        throw new SQLException("Failed to insert row into '" + uri + "' with values (" + values + ") " +
                "probably because the row already exists.");
    }

    /**
     * This method inserts all rows uri values in one transaction
     *
     * @param uri the selected Uri to insert a row
     * @param values the values to insert into the table
     * @return the number of items inserted into the database
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // values must be non-null, because its length is read before the transaction begins.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // This is the count returned: the number of rows attempted. Each db.insert result goes
        // unread, so a row whose insert returns -1 still counts.
        final int numInserted = values.length;
        String tableName = "";
        try {
            // A single transaction for the whole batch makes the rows commit together and avoids
            // SQLite's per-statement implicit transaction for every row.
            db.beginTransaction();

            // Only routeStops, routeStopNotes and routeStopItems set a table name. Any other URI
            // is rejected.
            switch (uriMatcher.match(uri)) {
                case ROUTESTOPS:
                    tableName = "routeStops";
                    break;
                case ROUTESTOPNOTES:
                    tableName = "routeStopNotes";
                    break;
                case ROUTE_STOP_ITEMS:
                    tableName = "routeStopItems";
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
            }

            // The nullColumnHack is null, so an empty ContentValues entry makes its insert return
            // -1. SQLiteDatabase.insert catches the error and does not throw, and the loop moves
            // on to the next row.
            for (int i = 0; i < numInserted; i++) {
                db.insert(tableName,null, values[i]);
            }
            // Marks the batch to commit when endTransaction runs. It is reached only if the switch
            // did not throw.
            db.setTransactionSuccessful();
            // One notification covers the whole batch on the table URI, whereas insert sends one
            // per row on the row URI.
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            // Runs in every case. If setTransactionSuccessful was not reached, as with an
            // unsupported URI, ending the transaction rolls it back.
            db.endTransaction();
        }
        return numInserted;
    }

    /**
     * This method removes/deletes rows in the table
     *
     * @param uri the selected Uri to delete rows from
     * @param selection the query selection
     * @param selectionArgs the query arguments
     * @return the number of rows affected
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Getting the writable database may trigger schema creation or an upgrade on first use, as
        // in insert.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Every table notifies observers after a delete except queuedTasks, which clears this
        // flag.
        boolean modified = true;

        // Each case deletes from the table for the URI code and passes the caller's selection
        // unchanged.
        switch (uriMatcher.match(uri)) {
            case ROUTESTOPS:
                // A null selection deletes every row in the table, as SQLiteDatabase.delete
                // defines.
                count = db.delete("routeStops", selection, selectionArgs);
                break;
            case ROUTESTOP_ID:
                String noteId = uri.getLastPathSegment();
                // Limits the delete to the row named in the URI and adds any caller selection in
                // parentheses. For example, routeStops/7 with selection status=? becomes _id=7 AND
                // (status=?), and selectionArgs fill the placeholders.
                count = db.delete("routeStops", "_id=" + noteId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case ROUTESTOPNOTES:
                count = db.delete("routeStopNotes", selection, selectionArgs);
                break;
            case SETTINGS:
                count = db.delete("settings", selection, selectionArgs);
                break;
            case COMPANIES:
                count = db.delete("companies", selection, selectionArgs);
                break;
            case DRIVERS:
                count = db.delete("drivers", selection, selectionArgs);
                break;
            case ROUTES:
                count = db.delete("routes", selection, selectionArgs);
                break;
            case VEHICLES:
                count = db.delete("vehicles", selection, selectionArgs);
                break;
            case MATERIALS:
                count = db.delete("materials", selection, selectionArgs);
                break;
            case FACILITIES:
                count = db.delete("facilities", selection, selectionArgs);
                break;
            case DELAYCODES:
                count = db.delete("delayCodes", selection, selectionArgs);
                break;
            case NOTECODES:
                count = db.delete("noteCodes", selection, selectionArgs);
                break;
            case CHARGECODES:
                count = db.delete("chargeCodes", selection, selectionArgs);
                break;
            case SERVICECODES:
                count = db.delete("serviceCodes", selection, selectionArgs);
                break;
            case SESSIONDATA:
                count = db.delete("sessionData", selection, selectionArgs);
                break;
            case GPSLOCATION:
                count = db.delete("gps", selection, selectionArgs);
                break;
            case SERIALNUMBERS:
                count = db.delete("serialNumbers", selection, selectionArgs);
                break;
            case YARDACCOUNTS:
                count = db.delete("yardAccounts", selection, selectionArgs);
                break;
            case QUEUEDTASKS:
                count = db.delete("queuedTasks", selection, selectionArgs);
                // Deleting queued tasks sends no notification, so cursors on queuedTasks are not
                // told to reload by this call.
                modified = false;
                break;
            case SHAREDPREFERENCES:
                count = db.delete("sharedPreferences", selection, selectionArgs);
                break;
            case MESSAGES:
                count = db.delete("messages", selection, selectionArgs);
                break;
            case ROUTE_STOP_ITEMS:
                count = db.delete("routeStopItems", selection, selectionArgs);
                break;
            case EXTRAS:
                count = db.delete("extras", selection, selectionArgs);
                break;
            case FUELS:
                count = db.delete("fuels", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // The notification fires even when count is 0.
        if (modified) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // The number of rows removed, as returned by SQLiteDatabase.delete.
        return count;
    }

    /**
     * This method updates rows in the selected table
     *
     * @param uri the selected Uri to update rows in
     * @param values the values to update rows in a table
     * @param selection the query selection
     * @param selectionArgs the query arguments
     * @return the number of rows affected
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Notification is on by default; the routeStops and sharedPreferences cases narrow it
        // based on the request.
        boolean modified = true;

        switch (uriMatcher.match(uri)) {
            case ROUTESTOPS:
                // Observers of routeStops are notified only when the values text mentions status
                // or sequence. The test is a substring search over ContentValues.toString(), which
                // prints key=value pairs: {sequence=4} notifies, {arrival=1200} does not, and a
                // value containing the word status also notifies. values must be non-null here.
                modified = values.toString().indexOf("status") != -1 || values.toString().indexOf("sequence") != -1;
                count = db.update("routeStops", values, selection, selectionArgs);
                break;
            case ROUTESTOP_ID:
                String noteId = uri.getLastPathSegment();
                // As in delete, the row id from the URI is joined with any caller selection by
                // AND. For example, routeStops/7 with status=? updates only row 7 when its status
                // matches. This path always notifies.
                count = db.update("routeStops", values, "_id=" + noteId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case ROUTESTOPNOTES:
                count = db.update("routeStopNotes", values, selection, selectionArgs);
                break;
            case SETTINGS:
                count = db.update("settings", values, selection, selectionArgs);
                break;
            case COMPANIES:
                count = db.update("companies", values, selection, selectionArgs);
                break;
            case DRIVERS:
                count = db.update("drivers", values, selection, selectionArgs);
                break;
            case ROUTES:
                count = db.update("routes", values, selection, selectionArgs);
                break;
            case VEHICLES:
                count = db.update("vehicles", values, selection, selectionArgs);
                break;
            case MATERIALS:
                count = db.update("materials", values, selection, selectionArgs);
                break;
            case FACILITIES:
                count = db.update("facilities", values, selection, selectionArgs);
                break;
            case DELAYCODES:
                count = db.update("delayCodes", values, selection, selectionArgs);
                break;
            case NOTECODES:
                count = db.update("noteCodes", values, selection, selectionArgs);
                break;
            case CHARGECODES:
                count = db.update("chargeCodes", values, selection, selectionArgs);
                break;
            case SERVICECODES:
                count = db.update("serviceCodes", values, selection, selectionArgs);
                break;
            case SESSIONDATA:
                count = db.update("sessionData", values, selection, selectionArgs);
                break;
            case GPSLOCATION:
                count = db.update("gps", values, selection, selectionArgs);
                break;
            case SERIALNUMBERS:
                count = db.update("serialNumbers", values, selection, selectionArgs);
                break;
            case YARDACCOUNTS:
                count = db.update("yardAccounts", values, selection, selectionArgs);
                break;
            case QUEUEDTASKS:
                count = db.update("queuedTasks", values, selection, selectionArgs);
                break;
            case SHAREDPREFERENCES:
                // An update whose selection contains the text odometer sends no notification; any
                // other selection does. The selection must be non-null here, because indexOf is
                // called on it.
                modified = selection.indexOf("odometer") == -1;
                count = db.update("sharedPreferences", values, selection, selectionArgs);
                break;
            case MESSAGES:
                count = db.update("messages", values, selection, selectionArgs);
                break;
            case ROUTE_STOP_ITEMS:
                count = db.update("routeStopItems", values, selection, selectionArgs);
                break;
            case EXTRAS:
                count = db.update("extras", values, selection, selectionArgs);
                break;
            case FUELS:
                count = db.update("fuels", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (modified) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // The number of rows changed, as returned by SQLiteDatabase.update.
        return count;
    }

    /**
     * Manages the schema of mobilepak.db. SQLiteOpenHelper calls onCreate for a new file, and
     * onUpgrade or onDowngrade when the stored version differs from the one passed to super.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "mobilepak.db";
        /**
         * Supplies the list of upgrade actions that applyBreakingChanges runs after a rebuild.
         */
        private MobilePakVersioning mobilePakVersioning;

        private DatabaseHelper(Context context) {
            // Version 42 is compared with the file's stored version. Raising it makes existing
            // installs run onUpgrade: the listed tables are dropped and recreated, then the
            // versioning actions are applied.
            super(context, DATABASE_NAME, null, 42);
            mobilePakVersioning = new MobilePakVersioning();
        }

        /**
         * IF EXISTS lets a missing table be skipped without error. sharedPreferences is not among
         * these drops, so this method leaves that table in place.
         */
        private void dropDatabase(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS routeStops");
            db.execSQL("DROP TABLE IF EXISTS routeStopNotes");
            db.execSQL("DROP TABLE IF EXISTS settings");
            db.execSQL("DROP TABLE IF EXISTS companies");
            db.execSQL("DROP TABLE IF EXISTS drivers");
            db.execSQL("DROP TABLE IF EXISTS routes");
            db.execSQL("DROP TABLE IF EXISTS vehicles");
            db.execSQL("DROP TABLE IF EXISTS materials");
            db.execSQL("DROP TABLE IF EXISTS facilities");
            db.execSQL("DROP TABLE IF EXISTS delayCodes");
            db.execSQL("DROP TABLE IF EXISTS noteCodes");
            db.execSQL("DROP TABLE IF EXISTS chargeCodes");
            db.execSQL("DROP TABLE IF EXISTS serviceCodes");
            db.execSQL("DROP TABLE IF EXISTS sessionData");
            db.execSQL("DROP TABLE IF EXISTS gps");
            db.execSQL("DROP TABLE IF EXISTS serialNumbers");
            db.execSQL("DROP TABLE IF EXISTS yardAccounts");
            db.execSQL("DROP TABLE IF EXISTS queuedTasks");
            db.execSQL("DROP TABLE IF EXISTS messages");
            db.execSQL("DROP TABLE IF EXISTS routeStopItems");
            db.execSQL("DROP TABLE IF EXISTS extras");
            db.execSQL("DROP TABLE IF EXISTS fuels");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Holds one create statement per table served by the URI matcher. Adding a table takes
            // a line here, a drop in dropDatabase, a match code, and a case in each CRUD switch
            // that should serve it.
            db.execSQL(MobilePak.RouteStops.getCreateQuery());
            db.execSQL(MobilePak.RouteStopNotes.getCreateQuery());
            db.execSQL(MobilePak.Settings.getCreateQuery());
            db.execSQL(MobilePak.Companies.getCreateQuery());
            db.execSQL(MobilePak.Drivers.getCreateQuery());
            db.execSQL(MobilePak.Routes.getCreateQuery());
            db.execSQL(MobilePak.Vehicles.getCreateQuery());
            db.execSQL(MobilePak.Materials.getCreateQuery());
            db.execSQL(MobilePak.Facilities.getCreateQuery());
            db.execSQL(MobilePak.DelayCodes.getCreateQuery());
            db.execSQL(MobilePak.NoteCodes.getCreateQuery());
            db.execSQL(MobilePak.ChargeCodes.getCreateQuery());
            db.execSQL(MobilePak.ServiceCodes.getCreateQuery());
            db.execSQL(MobilePak.SessionData.getCreateQuery());
            db.execSQL(MobilePak.GPSLocation.getCreateQuery());
            db.execSQL(MobilePak.SerialNumbers.getCreateQuery());
            db.execSQL(MobilePak.YardAccounts.getCreateQuery());
            db.execSQL(MobilePak.QueuedTasks.getCreateQuery());
            db.execSQL(MobilePak.SharedPreferences.getCreateQuery());
            db.execSQL(MobilePak.Messages.getCreateQuery());
            db.execSQL(MobilePak.RouteStopItems.getCreateQuery());
            db.execSQL(MobilePak.Extras.getCreateQuery());
            db.execSQL(MobilePak.Fuels.getCreateQuery());
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade drops the listed tables and recreates them empty; no upgrade actions run
            // on this path.
            dropDatabase(db);
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Logs both versions, for example from 41 to 42, before the rebuild discards rows in
            // the dropped tables.
            Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + "!");
            // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this
            // condition holds on every call from it.
            if (oldVersion < newVersion) {
                dropDatabase(db);
                onCreate(db);
                // Runs after onCreate because the SET and REMOVE actions read and write the
                // sharedPreferences table, which must exist by then; the version pair selects
                // which actions apply.
                applyBreakingChanges(db, oldVersion, newVersion);
            }
        }

        private void applyBreakingChanges(SQLiteDatabase db, int oldVersion, int newVersion) {
            // getUpgradeActions decides which actions apply between the two versions, and they run
            // in the order it returns them.
            for (UpgradeAction action : mobilePakVersioning.getUpgradeActions(oldVersion, newVersion)) {
                switch (action.getType()) {
                    // SET writes the action's value for its field, inserting a row or updating an
                    // existing one.
                    case SET:
                        setPreference(db, action.getField(), action.getValue());
                        break;
                    case REMOVE:
                        // REMOVE deletes every sharedPreferences row whose key equals the action's
                        // field.
                        removePreference(db, action.getField());
                        break;
                    // RUN_FUNCTION dispatches by field name. Only convertOldPreferences has a
                    // case, and other names do nothing; after the inner switch, control falls
                    // through into default, which is empty.
                    case RUN_FUNCTION:
                        switch (action.getField()) {
                            case "convertOldPreferences":
                                convertOldPreferences();
                                break;
                        }
                    // Covers any action type without a case above.
                    default:
                        // no-op
                }

            }
        }

        private void convertOldPreferences() {
            // Works on the app's default Android SharedPreferences, obtained through
            // MobilePakApplication's context, not on the sharedPreferences table in this database.
            Context context = MobilePakApplication.getMobilePakContext();
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // This editor collects the type conversions below and is committed once by the final
            // apply; the renames in the loop use their own editors.
            SharedPreferences.Editor editor = sharedpreferences.edit();

            final String dataFirstPrefix = "data_first_prefix";
            final String dataFirstSuffix = "data_first_suffix";
            final String dataSecondPrefix = "data_second_prefix";
            final String dataSecondSuffix = "data_second_suffix";
            // Four settings whose old upper-case codes are renamed to lower-case words.
            final String[] numbersKeys = { dataFirstPrefix, dataFirstSuffix, dataSecondPrefix, dataSecondSuffix };

            for (String key : numbersKeys) {
                // getString throws ClassCastException if a key holds a non-String value. A missing
                // key returns the default, which matches no case below and is left as it is.
                String value = sharedpreferences.getString(key, "");
                if (value != null) {
                    // Maps each old code to its new word; for example, SEQ becomes sequence and
                    // ADDR becomes address. Values already in the new form, or unknown ones, match
                    // no case and are unchanged.
                    switch(value) {
                        case "NONE":
                            // Each rename is applied at once through a fresh editor. apply updates
                            // the in-memory preferences immediately, so the getAll snapshot below
                            // already sees it.
                            sharedpreferences.edit().putString(key, "none").apply();
                            break;
                        case "SEQ":
                            sharedpreferences.edit().putString(key, "sequence").apply();
                            break;
                        case "NAME":
                            sharedpreferences.edit().putString(key, "name").apply();
                            break;
                        case "ADDR":
                            sharedpreferences.edit().putString(key, "address").apply();
                            break;
                        case "DESC":
                            sharedpreferences.edit().putString(key, "description").apply();
                            break;
                    }
                }
            }

            // A snapshot of all entries, used to check each setting's stored type. The converters
            // read from this map, not from the live preferences.
            Map<String, ?> allEntries = sharedpreferences.getAll();

            // If settings are still stored as String switch them to int
            convertToInteger(editor, allEntries, "master_days");

            // If settings are still stored as Strings switch them to boolean
            convertToBoolean(editor, allEntries, "allow_locked_completion");
            // Each of these flags is converted the same way: the text 1 becomes true and any other
            // text becomes false.
            convertToBoolean(editor, allEntries, "allow_add_service");
            convertToBoolean(editor, allEntries, "use_start_button");
            convertToBoolean(editor, allEntries, "use_arrive_button");
            convertToBoolean(editor, allEntries, "use_depart_button");
            // gps_ping is converted like master_days; for example, "30" becomes 30.
            convertToInteger(editor, allEntries, "gps_ping");

            // Commits the removes and puts from both converters together, asynchronously.
            editor.apply();
        }

        private void convertToInteger(SharedPreferences.Editor preferenceEditor, Map<String, ?> allEntries, String preferenceName) {
            // Only a String value is converted. An Integer already stored, or an absent key,
            // leaves the preference alone, so a second run changes nothing further.
            Object setting = allEntries.get(preferenceName);
            if (setting != null && setting.getClass().equals(String.class)) {
                preferenceEditor.remove(preferenceName);
                // For example "15" becomes 15. Text that is not numeric, such as "", is only
                // removed, so the setting's default applies. The later put on the same key is what
                // gets written.
                try {
                    preferenceEditor.putInt(preferenceName, Integer.parseInt(setting.toString()));
                } catch (NumberFormatException ignored) {}
            }
        }

        private void convertToBoolean(SharedPreferences.Editor preferenceEditor, Map<String, ?> allEntries, String preferenceName) {
            Object setting = allEntries.get(preferenceName);
            // Converted only when stored as a String; a Boolean already in place is left alone.
            if (setting != null && setting.getClass().equals(String.class)) {
                // Per the SharedPreferences.Editor contract, removals run before puts at commit
                // time, so the boolean below replaces the stored string.
                preferenceEditor.remove(preferenceName);
                // Only the exact text 1 gives true; "0", "true" or any other text gives false.
                preferenceEditor.putBoolean(preferenceName, setting.toString().equals("1"));
            }
        }

        /**
         * Reads the value of the first row whose key matches, with the key bound as a ? argument.
         * Returns null when no row matches or when the stored value is NULL.
         */
        private String getPreference(SQLiteDatabase db, String key) {
            String value = null;
            // A null column list returns every column of the sharedPreferences table.
            Cursor cursor = db.query("sharedPreferences", null, "key = ?", new String[]{key}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the result has no value
                // column.
                value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            }
            if (cursor != null) {
                // The cursor is closed on both paths, whether or not a row was found, so it does
                // not stay open during the upgrade.
                cursor.close();
            }
            return value;
        }

        /**
         * Upserts by key: it inserts a new key/value row when getPreference finds nothing, and
         * otherwise updates the value column.
         */
        private void setPreference(SQLiteDatabase db, String key, String value) {
            // Only value is put on the update path, so the existing key column is kept.
            ContentValues values = new ContentValues();
            String preference = getPreference(db, key);
            if (preference == null) {
                values.put("key", key);
                values.put("value", value);
                db.insert("sharedPreferences", null, values);
            } else {
                values.put("value", value);
                // The key = ? clause matches every row with that key, so if several rows share it,
                // all of them get the new value.
                db.update("sharedPreferences", values, "key = ?", new String[]{key});
            }
        }

        /**
         * Deletes every row with the given key; a key that is not present deletes nothing and
         * raises no error.
         */
        private void removePreference(SQLiteDatabase db, String key) {
            String where = "key = ?";
            String[] whereArgs = {key};
            db.delete("sharedPreferences", where, whereArgs);
        }
    }
}
