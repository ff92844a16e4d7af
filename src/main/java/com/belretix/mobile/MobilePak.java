/*
 * Defines the contract for a content provider's SQLite store. Each nested holder describes one
 * table: its name, a content URI under AUTHORITY, a directory MIME type, column-name constants,
 * optional sort orders and projections, and a getCreateQuery method that returns the CREATE TABLE
 * statement. Every table gets an autoincrement _id primary key from BaseColumns. Several tables
 * share the sentFlag and packetNumber column names kept in CommonDataKinds. Queries that use these
 * constants get the same column names the create statements produced. Where a table has a UNIQUE
 * constraint, its ON CONFLICT IGNORE or REPLACE clause decides what a duplicate insert does.
 */
package com.belretix.mobile;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class MobilePak
{
  /**
   * Every CONTENT_URI below is built on this authority. A ContentResolver routes a URI to the
   * provider registered under the same authority, so it must match the provider's manifest entry
   * exactly, or no provider is found for any of these URIs.
   */
  public static final String AUTHORITY = "com.belretix.mobile.provider.MobilePakProvider";

  /**
   * The class holds only constants and nested table holders, so it is never instantiated.
   */
  private MobilePak() {}

  /**
   * This is the shared middle part of every MIME type. Joined with the directory base type and a
   * table name it gives, for example, vnd.android.cursor.dir/vnd.belretix.routeStops. It is a
   * compile-time constant, so the nested classes can use it no matter where it is declared.
   */
  private static final String CONTENT_TYPE_PREFIX = "/vnd.belretix.";

  /**
   * Session rows holding a date, company, driver, vehicle and route. The table has no unique
   * constraint, so each insert adds a new row under a fresh _id.
   */
  public static final class SessionData implements BaseColumns
  {
    /**
     * TABLE_NAME and the FIELD_ strings are compile-time constants. Code in other classes gets
     * their values inlined and must be recompiled after any change here.
     */
    public static final String TABLE_NAME = "sessionData";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * The directory MIME type concatenates to vnd.android.cursor.dir/vnd.belretix.sessionData.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_ROUTE_DATE = "date";
    public static final String FIELD_COMPANY = "company";
    public static final String FIELD_DRIVER = "driver";
    public static final String FIELD_VEHICLE = "vehicle";
    public static final String FIELD_ROUTE = "route";

    private SessionData() {}

    /**
     * Only the statement is returned. Running it against a database that already has the table
     * fails, because it uses CREATE TABLE without IF NOT EXISTS. Editing a column here does not
     * change tables already created on a device.
     */
    public static String getCreateQuery()
    {
      // Under SQLite affinity rules the declared type LONG contains none of INT, CHAR, CLOB, TEXT,
      // BLOB, REAL, FLOA or DOUB. The column therefore gets NUMERIC affinity, and whole-number
      // timestamps are stored as integers.
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_ROUTE_DATE+" LONG"
              +","+FIELD_COMPANY+" TEXT"
              +","+FIELD_DRIVER+" TEXT"
              +","+FIELD_VEHICLE+" TEXT"
              +","+FIELD_ROUTE+" TEXT"
              +");";
    }
  }

  /**
   * Lookup table of service codes, unique on the text id and read in sequence order through
   * DEFAULT_SORT_ORDER.
   */
  public static final class ServiceCodes implements BaseColumns
  {
    public static final String TABLE_NAME = "serviceCodes";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    /**
     * This text code is separate from the _id primary key. The unique constraint in getCreateQuery
     * is on this column, not on _id.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_DESCRIPTION = "desc";
    public static final String FIELD_VEHICLE_TYPE = "vehicle_type";
    public static final String FIELD_TYPE = "type";					// Complete (C), Hold (H), Skip (S)
    public static final String FIELD_SEQUENCE = "sequence";

    /**
     * The TYPE_ values are stored in the TEXT type column. SQLite compares text with binary
     * collation by default, so a stored "c" does not match TYPE_COMPLETE in an = test.
     */
    public static final String TYPE_COMPLETE = "C";
    public static final String TYPE_HOLD = "H";
    public static final String TYPE_SKIP = "S";

    /**
     * The sequence column is declared INTEGER, so this orders numerically: sequence 2 comes before
     * 10.
     */
    public static final String DEFAULT_SORT_ORDER = FIELD_SEQUENCE + " ASC";

    private ServiceCodes() {}

    /**
     * Because of ON CONFLICT IGNORE, inserting a code whose id already exists is dropped without
     * an error, and the stored row keeps its old description and sequence. Loading the same code
     * list twice therefore leaves one row per id. Rows with a NULL id are never merged, since
     * SQLite treats NULLs as distinct in a UNIQUE constraint.
     */
    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_DESCRIPTION+" TEXT"
              +","+FIELD_VEHICLE_TYPE+" TEXT"
              +","+FIELD_TYPE+" TEXT"
              +","+FIELD_SEQUENCE+" INTEGER"
              +", CONSTRAINT serviceCodeUniqueCK UNIQUE ("+FIELD_ID+") ON CONFLICT IGNORE"
              +");";
    }
  }


  /**
   * Per-stop table. Besides the account, address and work-order text it holds the status,
   * workflow-flag, timestamp and new-coordinate columns, plus the shared sentFlag and packetNumber
   * columns.
   */
  public static final class RouteStops implements BaseColumns
  {
    public static final String TABLE_NAME = "routeStops";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;
    /**
     * The single-row type is vnd.android.cursor.item/vnd.belretix.routeStops. Only this table
     * defines one.
     */
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + CONTENT_TYPE_PREFIX+TABLE_NAME;

    /**
     * The value equals BaseColumns._ID ("_id"), so FIELD_ID and _ID name the same autoincrement
     * primary key. It is not xref, which is the column the unique constraint covers.
     */
    public static final String FIELD_ID = "_id";
    /**
     * The unique constraint in getCreateQuery is on this column. A second insert with an xref that
     * already exists is ignored and leaves the first row as it was.
     */
    public static final String FIELD_XREF = "xref";
    public static final String FIELD_THIRD_EYE_STOP_ID = "thirdEyeStopId";
    public static final String FIELD_COMPANY = "company";
    public static final String FIELD_ACCOUNT = "account";
    public static final String FIELD_VIP = "vip";
    public static final String FIELD_SEQUENCE = "sequence";
    public static final String FIELD_DESCRIPTION = "desc";
    public static final String FIELD_SERVICE_NAME = "name";
    public static final String FIELD_ADDRESS_1 = "address1";
    public static final String FIELD_ADDRESS_2 = "address2";
    public static final String FIELD_ADDRESS_3 = "address3";
    public static final String FIELD_QUANTITY = "quantity";
    public static final String FIELD_SCHEDULE = "schedule";
    public static final String FIELD_WORK_ORDER = "workOrder";
    public static final String FIELD_WORK_ORDER_PRIORITY_CODE = "priorityCode";
    public static final String FIELD_WORK_ORDER_PRIORITY_DESCRIPTION = "priorityDescription";
    public static final String FIELD_WORK_ORDER_USER_1 = "workOrderUser1";
    public static final String FIELD_WORK_ORDER_USER_2 = "workOrderUser2";
    public static final String FIELD_WORK_ORDER_USER_1_DESCRIPTION = "workOrderUser1Description";
    public static final String FIELD_WORK_ORDER_USER_2_DESCRIPTION = "workOrderUser2Description";
    public static final String FIELD_WORK_ORDER_SERVICE_TYPE = "workOrderServiceType";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_SERVICE_NOTE = "serviceNote";
    /**
     * Stored as REAL and kept apart from newLatitude and newLongitude, which
     * PROJECTION_NEW_LOCATION reads.
     */
    public static final String FIELD_LATITUDE = "latitude";
    public static final String FIELD_LONGITUDE = "longitude";
    public static final String FIELD_OLD_SEQUENCE = "oldSequence";
    /**
     * The start through pause columns are declared LONG and get NUMERIC affinity. SORT_ROUTE_LIST
     * and SORT_HISTORY order by pause, arrival and complete.
     */
    public static final String FIELD_START = "start";
    public static final String FIELD_ARRIVAL = "arrival";
    public static final String FIELD_DEPART = "depart";
    public static final String FIELD_COMPLETE = "complete";
    public static final String FIELD_PAUSE = "pause";
    public static final String FIELD_PAUSE_CODE = "pauseCode";
    public static final String FIELD_NEW_LATITUDE = "newLatitude";
    public static final String FIELD_NEW_LONGITUDE = "newLongitude";
    public static final String FIELD_SERVICE_CODE = "serviceCode";
    public static final String FIELD_WEIGHT = "weight";
    public static final String FIELD_ACTION_CODE = "actionCode";
    public static final String FIELD_PRIMARY_MATERIAL = "primaryMaterial";
    public static final String FIELD_LEED_CUSTOMER = "leedCustomer";
    public static final String FIELD_SERIAL_NO = "serialNo";
    public static final String FIELD_IN_SERIAL_NO = "inSerialNo";
    public static final String FIELD_OUT_SERIAL_NO = "outSerialNo";
    public static final String FIELD_EQUIPMENT_CODE = "equipmentCode";
    public static final String FIELD_ODOMETER_LANDFILL_DEPART = "odometerLD";
    public static final String FIELD_ODOMETER_LANDFILL_ARRIVE = "odometerLA";
    public static final String FIELD_ODOMETER_CUST_DEPART = "odometerCD";
    public static final String FIELD_ODOMETER_CUST_ARRIVE = "odometerCA";
    public static final String FIELD_SERIAL_NUMBER_REQ = "serialNumberRequired";
    public static final String FIELD_SERIAL_NUMBER_TYPE = "serialNumberType";
    public static final String FIELD_WORKFLOW_FLAG = "workflowFlag";

    // Values for "status" field
    public static final int STATUS_OPEN 	= 0;
    public static final int STATUS_HELD  	= 1;
    public static final int STATUS_SKIPPED	= 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_PAUSE	= 4;
    /**
     * The value is negative so that ascending status order, as used by SORT_ROUTE_LIST, puts
     * active stops ahead of every other status: -1, 0, 1, 2, 3, 4 gives active, open, held,
     * skipped, complete, pause.
     */
    public static final int STATUS_ACTIVE   = -1;

    // Values for "workflowFlag" field
    public static final int WORKFLOW_START      = 0;
    public static final int WORKFLOW_ARRIVE     = 1;
    public static final int WORKFLOW_DEPART     = 2;
    /**
     * The values skip 3, so WORKFLOW_COMPLETE is 4 rather than the next integer. Compare this
     * column with the constants by equality instead of assuming a contiguous range.
     */
    public static final int WORKFLOW_COMPLETE   = 4;

    public static final String DEFAULT_SORT_ORDER = FIELD_SEQUENCE + " ASC";
    /**
     * SQLite puts NULLs first in ascending order and last in descending order. Rows with no pause
     * time come first; among them, rows with an arrival time come before rows without one, latest
     * arrival first; then status ascending, then sequence. Example: A (pause NULL, arrival 500,
     * status 0, seq 9), B (pause NULL, arrival NULL, status -1, seq 1) and C (pause 300) sort as
     * A, B, C.
     */
    public static final String SORT_ROUTE_LIST = FIELD_PAUSE +" ASC,"+ FIELD_ARRIVAL +" DESC,"+FIELD_STATUS+ " ASC," + FIELD_SEQUENCE + " ASC";
    /**
     * Newest completion comes first. Stops with a NULL complete time sort after all completed
     * ones.
     */
    public static final String SORT_HISTORY = FIELD_COMPLETE+" DESC";
    /**
     * workOrder DESC is only a final tiebreak. It reorders rows that are equal on pause, arrival,
     * status and sequence. Among those, rows with work-order text come before NULLs, and text
     * compares byte by byte, so "9" sorts ahead of "10".
     */
    public static final String SORT_WORKORDER_BEFORE = SORT_ROUTE_LIST +","+FIELD_WORK_ORDER+" DESC";

    /**
     * The order is fixed: index 0 is newLatitude and index 1 is newLongitude, which any cursor
     * read by position depends on.
     */
    public static final String[] PROJECTION_NEW_LOCATION = {FIELD_NEW_LATITUDE, FIELD_NEW_LONGITUDE};

    private RouteStops() {}

    /**
     * Column order here differs from the field declarations, since workOrderServiceType follows
     * the odometer columns, so SELECT * positions follow this statement. With the unique xref and
     * ON CONFLICT IGNORE, re-inserting a known stop leaves the existing row, including its status
     * and timestamps, untouched. Rows with a NULL xref are never treated as duplicates.
     */
    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_XREF+" TEXT"
              +","+FIELD_THIRD_EYE_STOP_ID+" TEXT"
              +","+FIELD_COMPANY+" TEXT"
              +","+FIELD_ACCOUNT+" TEXT"
              +","+FIELD_VIP+" TEXT"
              +","+FIELD_SEQUENCE+" INTEGER"
              +","+FIELD_DESCRIPTION+" TEXT"
              +","+FIELD_SERVICE_NAME+" TEXT"
              +","+FIELD_ADDRESS_1+" TEXT"
              +","+FIELD_ADDRESS_2+" TEXT"
              +","+FIELD_ADDRESS_3+" TEXT"
              +","+FIELD_QUANTITY+" TEXT"
              +","+FIELD_SCHEDULE+" TEXT"
              +","+FIELD_WORK_ORDER+" TEXT"
              +","+FIELD_WORK_ORDER_PRIORITY_CODE+" TEXT"
              +","+FIELD_WORK_ORDER_PRIORITY_DESCRIPTION+" TEXT"
              +","+FIELD_WORK_ORDER_USER_1+" TEXT"
              +","+FIELD_WORK_ORDER_USER_2+" TEXT"
              +","+FIELD_WORK_ORDER_USER_1_DESCRIPTION+" TEXT"
              +","+FIELD_WORK_ORDER_USER_2_DESCRIPTION+" TEXT"
              +","+FIELD_STATUS+" INTEGER"
              +","+FIELD_SERVICE_NOTE+" TEXT"
              +","+FIELD_LATITUDE+" REAL"
              +","+FIELD_LONGITUDE+" REAL"
              +","+FIELD_OLD_SEQUENCE+" INTEGER"
              +","+FIELD_START+" LONG"
              +","+FIELD_ARRIVAL+" LONG"
              +","+FIELD_DEPART+" LONG"
              +","+FIELD_COMPLETE+" LONG"
              +","+FIELD_PAUSE+" LONG"
              +","+FIELD_PAUSE_CODE+" TEXT"
              +","+FIELD_NEW_LATITUDE+" REAL"
              +","+FIELD_NEW_LONGITUDE+" REAL"
              +","+FIELD_SERVICE_CODE+" TEXT"
              +","+FIELD_WEIGHT+" REAL"
              +","+FIELD_ACTION_CODE+" TEXT"
              +","+FIELD_PRIMARY_MATERIAL+" TEXT"
              +","+FIELD_LEED_CUSTOMER+" TEXT"
              +","+FIELD_SERIAL_NO+" TEXT"
              +","+FIELD_IN_SERIAL_NO+" TEXT"
              +","+FIELD_OUT_SERIAL_NO+" TEXT"
              +","+FIELD_ODOMETER_LANDFILL_DEPART+" INTEGER"
              +","+FIELD_ODOMETER_LANDFILL_ARRIVE+" INTEGER"
              +","+FIELD_ODOMETER_CUST_DEPART+" INTEGER"
              +","+FIELD_ODOMETER_CUST_ARRIVE+" INTEGER"
              +","+FIELD_WORK_ORDER_SERVICE_TYPE+" TEXT"
              +","+FIELD_EQUIPMENT_CODE+" TEXT"
              +","+FIELD_SERIAL_NUMBER_REQ+" INTEGER"
              +","+FIELD_SERIAL_NUMBER_TYPE+" TEXT"
              +","+FIELD_WORKFLOW_FLAG+" INTEGER"
              +","+CommonDataKinds.FIELD_SENT_FLAG+" INTEGER"
              +","+ CommonDataKinds.FIELD_PACKET_NUMBER +" INTEGER"
              +", CONSTRAINT routestopUniqueCK UNIQUE ("+FIELD_XREF+") ON CONFLICT IGNORE"
              +");";
    }
  }

  /**
   * Item rows identified by lift within a groupXref, ordered by lift. Their coordinate columns are
   * named lat and lon, unlike latitude and longitude in RouteStops, so a projection from one table
   * cannot be reused for the other.
   */
  public static final class RouteStopItems implements BaseColumns
  {
    public static final String TABLE_NAME = "routeStopItems";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_CHARGE = "charge";
    public static final String FIELD_SIZE = "size";
    public static final String FIELD_LIFT = "lift";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_LATITUDE = "lat";
    public static final String FIELD_LONGITUDE = "lon";
    public static final String FIELD_SERIAL_NO = "serialNo";
    public static final String FIELD_GROUP_XREF = "groupXref";
    public static final String FIELD_GROUP_ID = "groupId";
    public static final String FIELD_WEIGHT = "weight";
    public static final String FIELD_SERVICE_CODE = "serviceCode";

    // Values for "status" field
    public static final int STATUS_OPEN 	= 0;
    public static final int STATUS_HELD  	= 1;
    public static final int STATUS_SKIPPED	= 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_PAUSE	= 4;
    /**
     * These have the same numbers as the RouteStops status constants, so a status value means the
     * same in both tables only while the two sets stay equal.
     */
    public static final int STATUS_ACTIVE   = -1;

    /**
     * lift is declared INTEGER, so this orders numerically.
     */
    public static final String DEFAULT_SORT_ORDER = FIELD_LIFT + " ASC";
    /**
     * Fourteen columns in this order. packetNumber comes before sentFlag here, the reverse of the
     * create statement, so reads by index must use this array's positions: packetNumber at 12,
     * sentFlag at 13.
     */
    public static final String[] PROJECTION_ROUTE_LIST = {_ID, FIELD_CHARGE, FIELD_SIZE, FIELD_LIFT, FIELD_STATUS, FIELD_SERIAL_NO, FIELD_LATITUDE, FIELD_LONGITUDE, FIELD_GROUP_XREF, FIELD_GROUP_ID, FIELD_WEIGHT, FIELD_SERVICE_CODE, CommonDataKinds.FIELD_PACKET_NUMBER, CommonDataKinds.FIELD_SENT_FLAG};

    /**
     * The unique pair is (lift, groupXref). The same lift may appear under different groupXref
     * values, but a second row with both equal is ignored. If either value is NULL, the pair never
     * counts as a duplicate.
     */
    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_CHARGE+" TEXT"
              +","+FIELD_SIZE+" TEXT"
              +","+FIELD_GROUP_ID+" INTEGER"
              +","+FIELD_LIFT+" INTEGER"
              +","+FIELD_STATUS+" INTEGER"
              +","+FIELD_LATITUDE+" REAL"
              +","+FIELD_LONGITUDE+" REAL"
              +","+FIELD_SERIAL_NO+" TEXT"
              +","+FIELD_GROUP_XREF+" TEXT"
              +","+FIELD_SERVICE_CODE+" TEXT"
              +","+FIELD_WEIGHT+" REAL"
              +","+CommonDataKinds.FIELD_SENT_FLAG +" INTEGER"
              +","+CommonDataKinds.FIELD_PACKET_NUMBER+" INTEGER"
              +", CONSTRAINT routeItemUniqueCK UNIQUE ("+FIELD_LIFT+", "+FIELD_GROUP_XREF+") ON CONFLICT IGNORE"
              +");";
    }
  }


  /**
   * Notes are keyed by xref with no unique constraint, so one xref can have any number of note
   * rows. isHotNote is stored as INTEGER because SQLite has no boolean type.
   */
  public static final class RouteStopNotes implements BaseColumns
  {
    public static final String TABLE_NAME = "routeStopNotes";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_XREF = "xref";
    public static final String FIELD_NOTE = "note";
    public static final String FIELD_IS_HOT_NOTE = "isHotNote";


    private RouteStopNotes() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_XREF+" TEXT"
              +","+FIELD_NOTE+" TEXT"
              +","+FIELD_IS_HOT_NOTE+" INTEGER"
              +");";
    }
  }


  /**
   * Code list unique on id, with duplicates ignored as in ServiceCodes. No default sort order is
   * defined here.
   */
  public static final class DelayCodes implements BaseColumns
  {
    public static final String TABLE_NAME = "delayCodes";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_ID = "id";
    public static final String FIELD_DESCRIPTION = "desc";

    private DelayCodes() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_DESCRIPTION+" TEXT"
              +", CONSTRAINT delayUniqueCK UNIQUE ("+FIELD_ID+") ON CONFLICT IGNORE"
              +");";
    }
  }

  /**
   * Inside MobilePak this name hides android.content.SharedPreferences, so code that uses both
   * types must fully qualify one of them.
   */
  public static final class SharedPreferences implements BaseColumns
  {
    public static final String TABLE_NAME = "sharedPreferences";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_KEY = "key";
    public static final String FIELD_VALUE = "value";

    private SharedPreferences() {}

    /**
     * This is the only create statement here with IF NOT EXISTS, so running it on a database that
     * already has the table does nothing instead of failing. key has no unique constraint, so
     * several rows can share one key.
     */
    public static String getCreateQuery()
    {
      return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_KEY+" TEXT"
              +","+FIELD_VALUE+" TEXT"
              +");";
    }
  }

  public static final class ChargeCodes implements BaseColumns
  {
    public static final String TABLE_NAME = "chargeCodes";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_COMPANY = "company";
    public static final String FIELD_ID = "id";
    public static final String FIELD_SEQUENCE = "seq";
    public static final String FIELD_DESCRIPTION = "desc";
    public static final String DEFAULT_SORT_ORDER = FIELD_SEQUENCE + " ASC";

    private ChargeCodes() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_COMPANY+" TEXT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_DESCRIPTION+" TEXT"
              +","+FIELD_SEQUENCE+" INTEGER"
              +", CONSTRAINT descriptionUniqueCK UNIQUE ("+FIELD_COMPANY+","+FIELD_ID+") ON CONFLICT IGNORE"
              +");";
    }
  }

  /**
   * Key/value table read through the KEY_ constants, with getDefaultValue supplying a value per
   * key.
   */
  public static final class Settings implements BaseColumns
  {
    public static final String TABLE_NAME = "settings";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_KEY = "key";
    public static final String FIELD_VALUE = "value";

    public static final String KEY_SERVER = "server";
    public static final String KEY_CONTEXT = "context";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_DRIVER = "driver";
    public static final String KEY_VEHICLE = "vehicle";
    public static final String KEY_ROUTE = "route";

    public static final String KEY_VEH_TYPE_RESI = "VehType_RESI";
    public static final String KEY_VEH_TYPE_COMM = "VehType_COMM";
    public static final String KEY_VEH_TYPE_ROLL = "VehType_ROLL";

    /**
     * This marker is returned as a default and is an ordinary non-empty string. A check for a
     * setting with no real value has to compare against EMPTY rather than test for null or "".
     */
    public static final String EMPTY = "*EMPTY";

    private Settings() {}

    /**
     * Like SharedPreferences this table has no unique key, but its statement lacks IF NOT EXISTS
     * and fails if the table already exists.
     */
    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_KEY+" TEXT"
              +","+FIELD_VALUE+" TEXT"
              +");";
    }

    /**
     * Returns the fixed server value only for KEY_SERVER, and EMPTY for every other name, known or
     * not; for example, getDefaultValue("driver") gives "*EMPTY". A null name throws
     * NullPointerException, because equals is called on the argument.
     */
    public static String getDefaultValue(String a_settingName)
    {
      if (a_settingName.equals(KEY_SERVER)) return "server.example";
      else return EMPTY;
    }

  }

  /**
   * Vehicle rows with no unique constraint. The type column is TEXT while the VEHICLE_TYPE_
   * constants are chars, so a query argument needs a conversion such as
   * String.valueOf(VEHICLE_TYPE_RESI).
   */
  public static final class Vehicles implements BaseColumns
  {
    public static final String TABLE_NAME = "vehicles";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_ID = "id";
    public static final String FIELD_DESCRIPTION = "desc";
    public static final String FIELD_LICENSE = "license";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_COMPANY = "company";

    public static final char VEHICLE_TYPE_RESI = '1';
    public static final char VEHICLE_TYPE_COMM = '2';
    public static final char VEHICLE_TYPE_ROLL = '3';
    public static final char VEHICLE_TYPE_ALL = 'A';

    private Vehicles() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_COMPANY+" TEXT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_DESCRIPTION+" TEXT"
              +","+FIELD_LICENSE+" TEXT"
              +","+FIELD_TYPE+" TEXT"
              +");";
    }
  }

  /**
   * Rows of a service code and a decimal quantity per routeXref, with no unique constraint, so the
   * same code can be recorded more than once for one route. The rows carry the shared sentFlag and
   * packetNumber columns.
   */
  public static final class Extras implements BaseColumns
  {
    public static final String TABLE_NAME = "extras";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_ROUTE_XREF = "routeXref";
    public static final String FIELD_SERVICE_CODE = "code";
    public static final String FIELD_QUANTITY = "quantity";

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_ROUTE_XREF+" TEXT"
              +","+FIELD_SERVICE_CODE+" TEXT"
              +","+FIELD_QUANTITY+" REAL"	// Decimal number of whatever it is
              +","+CommonDataKinds.FIELD_SENT_FLAG +" INTEGER"
              +","+CommonDataKinds.FIELD_PACKET_NUMBER+" INTEGER"
              +");";
    }
  }

  /**
   * Route list per company with no unique constraint, so loading the same route twice yields two
   * rows.
   */
  public static final class Routes implements BaseColumns
  {
    public static final String TABLE_NAME = "routes";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_ID = "id";
    public static final String FIELD_DESCRIPTION = "desc";
    public static final String FIELD_COMPANY = "company";

    private Routes() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_COMPANY+" TEXT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_DESCRIPTION+" TEXT"
              +");";
    }
  }

  /**
   * Unique on id with ON CONFLICT IGNORE, so a repeated company keeps its first row, including its
   * master value. master is declared LONG and gets NUMERIC affinity.
   */
  public static final class Companies implements BaseColumns
  {
    public static final String TABLE_NAME = "companies";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_ID = "id";
    public static final String FIELD_DESCRIPTION = "desc";
    public static final String FIELD_MASTER_UPDATE = "master";


    private Companies() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_DESCRIPTION+" TEXT"
              +","+FIELD_MASTER_UPDATE+" LONG"
              +", CONSTRAINT companyUniqueCK UNIQUE ("+FIELD_ID+") ON CONFLICT IGNORE"
              +");";
    }
  }

  /**
   * Sorted by name, a TEXT column, so the order is byte order and uppercase letters come before
   * lowercase.
   */
  public static final class YardAccounts implements BaseColumns
  {
    public static final String TABLE_NAME = "yardAccounts";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";

    public static final String DEFAULT_SORT_ORDER = FIELD_NAME + " ASC";

    private YardAccounts() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_NAME+" TEXT"
              +");";
    }
  }

  public static final class Drivers implements BaseColumns
  {
    public static final String TABLE_NAME = "drivers";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_ID = "id";
    public static final String FIELD_COMPANY = "company";
    public static final String FIELD_NAME = "name";

    /**
     * id is TEXT, so this orders as strings: "10" sorts before "9".
     */
    public static final String DEFAULT_SORT_ORDER = FIELD_ID + " ASC";

    private Drivers() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_COMPANY+" TEXT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_NAME+" TEXT"
              +");";
    }
  }

  /**
   * Holds one row per key. ON CONFLICT REPLACE deletes the existing row for that key and inserts
   * the new one, which receives a new _id, so an _id read earlier no longer finds the row.
   * latitude and longitude are declared DOUBLE and get REAL affinity.
   */
  public static final class GPSLocation implements BaseColumns
  {
    public static final String TABLE_NAME = "gps";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_KEY = "key";
    public static final String FIELD_LONGITUDE = "longitude";
    public static final String FIELD_LATITUDE = "latitude";
    public static final String FIELD_BEARING = "bearing";
    public static final String FIELD_TIME = "time";
    public static final String FIELD_SPEED = "speed";
    public static final String FIELD_PROVIDER = "provider";

    /**
     * time is declared LONG, so rows come out oldest first in numeric order.
     */
    public static final String DEFAULT_SORT_ORDER = FIELD_TIME + " ASC";

    private GPSLocation() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_KEY+" TEXT"
              +","+FIELD_LATITUDE+" DOUBLE"
              +","+FIELD_LONGITUDE+" DOUBLE"
              +","+FIELD_BEARING+" REAL"
              +","+FIELD_TIME+" LONG"
              +","+FIELD_SPEED+" REAL"
              +","+FIELD_PROVIDER+" TEXT"
              +", CONSTRAINT gpsUniqueCK UNIQUE (" + FIELD_KEY + ") ON CONFLICT REPLACE"
              +");";
    }
  }

  /**
   * Materials unique per (company, id), with repeats ignored. materialType is matched against the
   * TYPE_ANY_ lists.
   */
  public static final class Materials implements BaseColumns
  {
    public static final String TABLE_NAME = "materials";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_COMPANY = "company";
    public static final String FIELD_ID = "id";
    public static final String FIELD_SEQUENCE = "seq";
    public static final String FIELD_DESCRIPTION = "desc";
    public static final String FIELD_ALLOCATION_TYPE = "allocationType";
    public static final String FIELD_LEED_METHOD = "leedMethod";
    public static final String FIELD_MATERIAL_TYPE = "materialType";
    public static final String DEFAULT_SORT_ORDER = FIELD_SEQUENCE + " ASC";
    /**
     * A parenthesised SQL value list meant for an IN test. For example, materialType IN ('C', 'B')
     * matches rows typed C or B.
     */
    public static final String TYPE_ANY_COMPONENT = "('C', 'B')";
    /**
     * Blank types, both '' and ' ', count as primary here. 'B' appears in both lists, so B rows
     * match either test. A NULL materialType matches neither, because NULL IN (...) is never true.
     */
    public static final String TYPE_ANY_PRIMARY = "('P', 'B', '', ' ')";

    private Materials() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_COMPANY+" TEXT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_DESCRIPTION+" TEXT"
              +","+FIELD_SEQUENCE+" INTEGER"
              +","+FIELD_ALLOCATION_TYPE+" TEXT"
              +","+FIELD_LEED_METHOD+" TEXT"
              +","+FIELD_MATERIAL_TYPE+" TEXT"
              +", CONSTRAINT materialsUniqueCK UNIQUE (" + FIELD_COMPANY + ", " + FIELD_ID + ") ON CONFLICT IGNORE"
              +");";
    }
  }

  /**
   * Each row is one fuel amount stored as REAL with the shared sentFlag and packetNumber columns.
   * There is no unique constraint.
   */
  public static final class Fuels implements BaseColumns
  {
    public static final String TABLE_NAME = "fuels";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_FUEL = "fuel";

    private Fuels() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_FUEL+" REAL"
              +","+CommonDataKinds.FIELD_SENT_FLAG +" INTEGER"
              +","+CommonDataKinds.FIELD_PACKET_NUMBER+" INTEGER"
              +");";
    }
  }

  /**
   * Unlike ChargeCodes and Materials, there is no unique constraint on (company, id), so loading
   * the same code twice keeps both rows.
   */
  public static final class NoteCodes implements BaseColumns
  {
    public static final String TABLE_NAME = "noteCodes";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_COMPANY = "company";
    public static final String FIELD_ID = "id";
    public static final String FIELD_SEQUENCE = "seq";
    public static final String FIELD_DESCRIPTION = "desc";
    public static final String DEFAULT_SORT_ORDER = FIELD_SEQUENCE + " ASC";

    private NoteCodes() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_COMPANY+" TEXT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_DESCRIPTION+" TEXT"
              +","+FIELD_SEQUENCE+" INTEGER"
              +");";
    }
  }

  /**
   * The unique pair is (serialNumber, xRef), so one serial may appear under several xRef values.
   * SQLite identifiers are case-insensitive, so "xref" in a query also names the xRef column.
   * isWorkOrder is stored as INTEGER.
   */
  public static final class SerialNumbers implements BaseColumns
  {
    public static final String TABLE_NAME = "serialNumbers";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_SERIAL_NUMBER = "serialNumber";
    public static final String FIELD_RFID_NUMBER = "rfidNumber";
    public static final String FIELD_XREF = "xRef";
    public static final String FIELD_IS_WORKORDER = "isWorkOrder";

    private SerialNumbers() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_SERIAL_NUMBER+" TEXT"
              +","+FIELD_RFID_NUMBER+" TEXT"
              +","+FIELD_XREF+" TEXT"
              +","+FIELD_IS_WORKORDER+" INTEGER"
              +", CONSTRAINT serialNumberUniqueCK UNIQUE ("+FIELD_SERIAL_NUMBER + ","+FIELD_XREF+") ON CONFLICT IGNORE"
              +");";
    }
  }

  /**
   * Facility list per company, in sequence order, with no unique constraint.
   */
  public static final class Facilities implements BaseColumns
  {
    public static final String TABLE_NAME = "facilities";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_COMPANY = "company";
    public static final String FIELD_ID = "id";
    public static final String FIELD_SEQUENCE = "seq";
    public static final String FIELD_DESCRIPTION = "desc";
    public static final String DEFAULT_SORT_ORDER = FIELD_SEQUENCE + " ASC";

    private Facilities() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_COMPANY+" TEXT"
              +","+FIELD_ID+" TEXT"
              +","+FIELD_DESCRIPTION+" TEXT"
              +","+FIELD_SEQUENCE+" INTEGER"
              +");";
    }
  }

  /**
   * Rows carry the shared sentFlag and packetNumber columns. DEFAULT_SORT_ORDER returns them
   * oldest first by timeStamp.
   */
  public static final class Messages implements BaseColumns
  {
    public static final String TABLE_NAME = "messages";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_TIMESTAMP = "timeStamp";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_MESSAGE = "message";

    public static final String DEFAULT_SORT_ORDER = FIELD_TIMESTAMP + " ASC";

    private Messages() {}

    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_TIMESTAMP+" LONG"
              +","+FIELD_TYPE+" INTEGER"
              +","+FIELD_MESSAGE+" TEXT"
              +","+CommonDataKinds.FIELD_SENT_FLAG +" INTEGER"
              +","+CommonDataKinds.FIELD_PACKET_NUMBER+" INTEGER"
              +");";
    }
  }

  public static final class QueuedTasks implements BaseColumns
  {
    public static final String TABLE_NAME = "queuedTasks";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + CONTENT_TYPE_PREFIX + TABLE_NAME;

    public static final String FIELD_URL = "url";
    public static final String FIELD_PACKET = "packet";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_PACKET_TYPE = "packetType";
    public static final String FIELD_FILENAME = "filename";
    public static final String FIELD_FOLLOWUP = "followup";
    public static final String FIELD_FOLLOWUP_PACKET = "followupPacket";
    public static final String FIELD_FOLLOWUP_TYPE = "followupType";
    public static final String FIELD_FOLLOWUP_PACKET_TYPE = "followupPacketType";
    public static final String FIELD_TIME_ADDED = "timeAdded";

    /**
     * Queued rows come back in the order they were added. Rows with the same timeAdded fall back
     * to packet number order, for example packet 4 before packet 7.
     */
    public static final String DEFAULT_SORT_ORDER = FIELD_TIME_ADDED + " ASC, " + FIELD_PACKET + " ASC";

    private QueuedTasks() {}

    /**
     * packet is unique with ON CONFLICT IGNORE, so queuing a packet number that is already present
     * is dropped and the first row is kept. Rows whose packet is NULL are never merged. Each row
     * can also name a follow-up URL, packet, type and packet type.
     */
    public static String getCreateQuery()
    {
      return "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
              +","+FIELD_URL+" TEXT"
              +","+FIELD_PACKET+" INTEGER"
              +","+FIELD_TYPE+" INTEGER"
              +","+FIELD_PACKET_TYPE+" TEXT"
              +","+FIELD_FILENAME+" TEXT"
              +","+FIELD_FOLLOWUP+" TEXT"
              +","+FIELD_FOLLOWUP_PACKET+" INTEGER"
              +","+FIELD_FOLLOWUP_TYPE+" INTEGER"
              +","+FIELD_FOLLOWUP_PACKET_TYPE+" TEXT"
              +","+FIELD_TIME_ADDED+" LONG"
              +", CONSTRAINT packetCK UNIQUE ("+FIELD_PACKET+") ON CONFLICT IGNORE"
              +");";
    }
  }

  /**
   * These column names appear in the RouteStops, RouteStopItems, Extras, Fuels and Messages create
   * statements. Renaming one here changes that column in all five tables for newly created
   * databases.
   */
  public static final class CommonDataKinds
  {
    public static final String FIELD_SENT_FLAG = "sentFlag";
    public static final String FIELD_PACKET_NUMBER = "packetNumber";

    public static final String FIELD_SENT_TIME = "sentTime";

    private CommonDataKinds() {}
  }
}
