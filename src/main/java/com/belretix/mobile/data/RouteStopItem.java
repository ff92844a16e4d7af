/*
 * Holds one route stop item and moves it between three forms: JSON from the network through
 * fromJSON, an Android database row through the Cursor constructor, and ContentValues for writing
 * a row through getContentValues. The String getters turn null into an empty string, which lets
 * equals call equals on them without null checks. hashCode reuses toString, so the fields printed
 * there drive hashing. The copy constructor and the Cursor constructor fill the same nine fields,
 * leaving the stop id, status, cancel flag and RFID at their defaults.
 */
package com.belretix.mobile.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.belretix.values.XREF;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class RouteStopItem {
    /**
     * Keys read by fromJSON; several match the column names that the Cursor constructor and
     * getContentValues spell out as literals.
     */
    private static final String JSON_LIFT_ID = "lift";
    private static final String JSON_GROUP_XREF = "groupXref";
    private static final String JSON_SIZE = "size";
    private static final String JSON_CHARGE_CODE = "charge";
    private static final String JSON_SERIAL = "serialNo";
    private static final String JSON_RFID = "rfid";
    private static final String JSON_IS_CANCEL = "isCancel";
    private XREF xXref;
    private int stopId;
    private int liftId;
    private String sizeCode;
    private String chargeCode;
    private double dWeight;
    private double dLatitude;
    private double dLongitude;
    private int status;
    private String serviceCode;
    private String serialNumber;
    private boolean isCancel;
    private String rfid;

    /**
     * Every key except rfid is required: getString, getInt and getBoolean throw JSONException when
     * a key is missing or cannot be coerced, and the catch then throws away the partly filled item
     * and returns a blank one, so callers never get a half-read item but cannot tell a failure
     * from an empty stop.
     */
    public static RouteStopItem fromJSON(JSONObject json) {
        RouteStopItem item = new RouteStopItem();

        try {
            item.setCharge(json.getString(JSON_CHARGE_CODE));
            // The group xref is trimmed before it is wrapped in an XREF; the Cursor constructor
            // does not trim.
            item.setXref(json.getString(JSON_GROUP_XREF).trim());
            item.setLiftId(json.getInt(JSON_LIFT_ID));
            item.setSize(json.getString(JSON_SIZE));
            item.setSerialNumber(json.getString(JSON_SERIAL));
            item.setCancelFlag(json.getBoolean(JSON_IS_CANCEL));
            // rfid is optional, so it is checked with has rather than letting a missing key fail
            // the whole parse.
            if (json.has(JSON_RFID)) {
                item.setRfid(json.getString(JSON_RFID));
            }
        } catch (JSONException e) {
            item = new RouteStopItem();
        }

        return item;
    }

    /**
     * Parses the text first; malformed JSON gives the same blank item as a missing key in the
     * JSONObject overload.
     */
    public static RouteStopItem fromJSON(String json) {
        RouteStopItem item;
        try {
            JSONObject options = new JSONObject(json);
            item = fromJSON(options);
        } catch (JSONException e) {
            item = new RouteStopItem();
        }

        return item;
    }

    public RouteStopItem() {
        super();
    }

    /**
     * Column lookups use getColumnIndexOrThrow, so a query that omits any of these nine columns
     * throws IllegalArgumentException instead of reading a wrong index.
     */
    public RouteStopItem(Cursor cursor) {
        super();

        setCharge(cursor.getString(cursor.getColumnIndexOrThrow("charge")));
        setSize(cursor.getString(cursor.getColumnIndexOrThrow("size")));
        setXref(cursor.getString(cursor.getColumnIndexOrThrow("groupXref")));
        setLiftId(cursor.getInt(cursor.getColumnIndexOrThrow("lift")));
        setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lat")));
        setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("lon")));
        setWeight(cursor.getDouble(cursor.getColumnIndexOrThrow("weight")));
        setCode(cursor.getString(cursor.getColumnIndexOrThrow("serviceCode")));
        setSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow("serialNo")));
    }

    /**
     * Copies the same nine fields as the Cursor constructor; the XREF is shared by reference,
     * since setXref(XREF) only assigns it.
     */
    public RouteStopItem(RouteStopItem rhs) {
        super();

        setCharge(rhs.getCharge());
        setSize(rhs.getSize());
        setXref(rhs.getXREF());
        setLiftId(rhs.getLiftId());
        setLatitude(rhs.getLatitude());
        setLongitude(rhs.getLongitude());
        setWeight(rhs.getWeight());
        setCode(rhs.getCode());
        setSerialNumber(rhs.getSerialNumber());
    }

    @Override
    public String toString() {
        // Prints xref, size, charge, stop id and lift id; hashCode depends on this exact text, so
        // adding or dropping a field here changes hashing.
        return "RouteStopItem " +
                "XREF [" + this.getXREF() + "] " +
                "Size Charge [" + getSize() + "/" + getCharge() + "] " +
                "Stop ID [" + getStopId() + "] " +
                "Lift ID [" + getLiftId() + "]";
    }

    @Override
    public int hashCode() {
        // Every value printed by toString is also compared in equals, so equal items print the
        // same text and hash alike, provided XREF's string form agrees with its own equals.
        return this.toString().hashCode();
    }

    /**
     * Compares charge, size, xref, lift id, stop id, status and service code, ignoring
     * coordinates, weight, serial number, RFID and the cancel flag. The xref needs its own null
     * test because its getter, unlike the String getters, can return null.
     */
    public boolean equals(Object rhs) {
        boolean status = false;

        if (rhs instanceof RouteStopItem) {
            RouteStopItem route = (RouteStopItem) rhs;
            status = getCharge().equals(route.getCharge()) &&
                    getSize().equals(route.getSize()) &&
                    (getXREF() == null ? route.getXREF() == null : getXREF().equals(route.getXREF())) &&
                    getLiftId() == route.getLiftId() &&
                    getStopId() == route.getStopId() &&
                    getStatus() == route.getStatus() &&
                    getCode().equals(route.getCode());
        }

        return status;
    }

    public String getCharge() {
        return (chargeCode == null) ? "" : chargeCode;
    }

    public String getCode() {
        return (serviceCode == null) ? "" : serviceCode;
    }

    /**
     * Builds a row for insert: stopId is stored under groupId, and status, lat, lon, packetNumber
     * and sentFlag are written as fixed values (-1, 0, 0, 0, 0) whatever this item holds. The
     * serial number is trimmed, and a null xref becomes a null column.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("charge", getCharge());
        values.put("groupId", getStopId());
        values.put("groupXref", getXREF() == null ? null : getXREF().toString());
        values.put("status", -1);
        values.put("lat", 0);
        values.put("lon", 0);
        values.put("lift", getLiftId());
        values.put("size", getSize());
        values.put("serialNo", getSerialNumber().trim());
        values.put("weight", getWeight());
        values.put("serviceCode", getCode());
        values.put("packetNumber", 0);
        values.put("sentFlag", 0);

        return values;
    }

    public double getLatitude() {
        return dLatitude;
    }

    public int getLiftId() {
        return liftId;
    }

    public double getLongitude() {
        return dLongitude;
    }

    public String getRfid() {
        return (rfid == null) ? "" : rfid;
    }

    public String getSerialNumber() {
        return (serialNumber == null) ? "" : serialNumber;
    }

    public String getSize() {
        return (sizeCode == null) ? "" : sizeCode;
    }

    public int getStatus() {
        return status;
    }

    public int getStopId() {
        return stopId;
    }

    public double getWeight() {
        return dWeight;
    }

    public XREF getXREF() {
        return xXref;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancelFlag(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public void setCharge(String charge) {
        this.chargeCode = charge;
    }

    public void setCode(String code) {
        this.serviceCode = code;
    }

    public void setLatitude(double latitude) {
        this.dLatitude = latitude;
    }

    public void setLiftId(int liftId) {
        this.liftId = liftId;
    }

    public void setLongitude(double longitude) {
        this.dLongitude = longitude;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSize(String size) {
        this.sizeCode = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStopId(int stopID) {
        this.stopId = stopID;
    }

    public void setWeight(double weight) {
        this.dWeight = weight;
    }

    /**
     * A null string leaves the current xref untouched rather than clearing it; the XREF overload
     * with null is what clears it.
     */
    public void setXref(String xref) {
        if (xref != null) {
            setXref(new XREF(xref));
        }
    }

    public void setXref(XREF xref) {
        this.xXref = xref;
    }
}
