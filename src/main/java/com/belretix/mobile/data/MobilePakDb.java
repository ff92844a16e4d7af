/*
 * Reads and writes the app's local data through ContentResolver calls on URIs from MobilePak, plus
 * one raw SQLiteDatabase path for serial-number search and session ids. Master data rows are
 * either built as ContentProviderOperation objects for the caller to apply, or deleted per company
 * and vehicle type. saveMasterData renames the current rows to SAVE_COMPANY or SAVE_VEH_TYPE;
 * afterwards commitMasterData deletes that saved set, or revertMasterData deletes the new rows and
 * renames the saved set back. Route stops, their items, notes and serial numbers are keyed by xref
 * strings. Upload work sits in a QueuedTasks table read in timeAdded order.
 */
package com.belretix.mobile.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.belretix.mobile.MobilePak;
import com.belretix.mobile.features.workflow.WorkflowFlag;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.MobilePakToast;
import com.belretix.values.XREF;
import com.belretix.values.mobile.request.PacketType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class MobilePakDb {

    private static final String LOG_TAG = "MobilePakDb";
    /**
     * Written as the vehicle_type of ServiceCodes rows set aside by saveMasterData(cr, company,
     * vehicle), so that the previous vehicle type's codes survive while new ones load;
     * clearVehicleLevelMasterData and changeMasterDataVehicle recognise this exact string.
     */
    private static final String SAVE_VEH_TYPE = "SAVE_VEH_TYPE";
    /**
     * Used as the company id that saveMasterData(cr, company) gives the current company's rows in
     * Companies, Drivers, Routes, Vehicles, Materials and Facilities, until commitMasterData
     * deletes them or revertMasterData renames them back.
     */
    private static final String SAVE_COMPANY = "SAVE_COMPANY";
    /**
     * Timber tag used when an RFID lookup finds no serial number row.
     */
    private static final String BT_LOGGING = "BLUETOOTH";

    /**
     * Created eagerly, and the constructor is private, so getInstance hands every caller this same
     * object and the bPreventLoop flag below is shared by all of them.
     */
    private static final MobilePakDb instance = new MobilePakDb();
    public static final DateTimeFormatter FORMAT_ISO = DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * Set only while addRouteStop retries a failed insert, so that the nested call gives up
     * instead of deleting and retrying again.
     */
    private boolean bPreventLoop = false;

    private MobilePakDb() {
        // Private constructor
    }


    //#######################
    // Public Static Methods
    //#######################

    public static MobilePakDb getInstance() {
        return instance;
    }


    //#######################
    // Public Methods
    //#######################

    public SQLiteDatabase getDatabase(Context context) {
        // Opens the app-private database file directly, bypassing the content provider; each call
        // returns a fresh handle that the caller must close, as getNextSessionId does in its
        // finally block.
        return context.openOrCreateDatabase("mobilepak.db", Context.MODE_PRIVATE, null);
    }

    /**
     * The id is the result of createFixedLength(serviceCode, 2) followed by
     * createFixedLength(vehicleType, 2); like the other builders returning an operation, nothing
     * is written until the caller applies it.
     */
    public ContentProviderOperation addChargeCode(ContentResolver cr, String serviceCode, String vehicleType, String chargeCodeDesc, int seq, String company) {
        ContentValues values = new ContentValues();
        // A charge code row therefore carries no separate service or vehicle type columns; both
        // are folded into the id, and getChargeCodeDescription looks rows up by that combined id.
        String chargeCode = MobilePakTools.createFixedLength(serviceCode, 2).concat(MobilePakTools.createFixedLength(vehicleType, 2));
        values.put("id", chargeCode);
        values.put("desc", chargeCodeDesc);
        values.put("seq", seq);
        values.put("company", company);
        return ContentProviderOperation.newInsert(MobilePak.ChargeCodes.CONTENT_URI).withValues(values).build();
    }

    public ContentProviderOperation addCompany(ContentResolver cr, String id, String desc, long masterDate) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("desc", desc);
        values.put("master", masterDate);
        return ContentProviderOperation.newInsert(MobilePak.Companies.CONTENT_URI).withValues(values).build();
    }

    public ContentProviderOperation addContainerYard(ContentResolver cr, String id, String name) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        return ContentProviderOperation.newInsert(MobilePak.YardAccounts.CONTENT_URI).withValues(values).build();
    }

    public ContentProviderOperation addDelayCode(ContentResolver cr, String id, String desc) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("desc", desc);
        return ContentProviderOperation.newInsert(MobilePak.DelayCodes.CONTENT_URI).withValues(values).build();
    }

    public ContentProviderOperation addDriver(ContentResolver cr, String id, String name, String company) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("company", company);
        return ContentProviderOperation.newInsert(MobilePak.Drivers.CONTENT_URI).withValues(values).build();
    }

    /**
     * Unlike the builders, this writes at once; the cost lands in the quantity column, and
     * sentFlag starts at 0 until updateSentPacket sees an EXTRA_SERVICE task whose packet equals
     * packetNumber.
     */
    public void addExtraService(ContentResolver cr, XREF xref, String serviceCode, double cost, int packetNumber) {
        ContentValues values = new ContentValues();
        values.put("routeXref", xref.toString());
        values.put("code", serviceCode);
        values.put("quantity", cost);
        values.put("sentFlag", 0);
        values.put("packetNumber", packetNumber);
        cr.insert(MobilePak.Extras.CONTENT_URI, values);
    }

    /**
     * Returns an insert for a new id, an update when a company-specific facility replaces one
     * whose company is "**", and null otherwise, so callers must skip null results before applying
     * a batch.
     */
    public ContentProviderOperation addFacility(ContentResolver cr, String id, String desc, int seq, String company) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("desc", desc);
        values.put("seq", seq);
        values.put("company", company);

        String selection = "id='" + id + "'";
        Cursor cursor = cr.query(MobilePak.Facilities.CONTENT_URI, null, selection, null, null);

        // Only the first row with this id is checked. Example: existing company "**" and new
        // company "AB" gives an update keyed on the existing id; existing "AB" with any new
        // company, or existing "**" with new "**", gives null and the incoming row is dropped.
        if (cursor != null && cursor.moveToFirst()) {
            //We already have a Facility with this id
            final int company_index = cursor.getColumnIndexOrThrow("company");
            final int id_index = cursor.getColumnIndexOrThrow("id");
            String existingCompany = cursor.getString(company_index);
            String existingFacilityId = cursor.getString(id_index);
            cursor.close();

            if (existingCompany.equals("**") && !company.equals("**")) {
                //the existing Facility is a Level 1, so let's overwrite
                return ContentProviderOperation.newUpdate(MobilePak.Facilities.CONTENT_URI)
                        .withSelection("id= ?", new String[]{existingFacilityId})
                        .withValues(values)
                        .build();
            }
            return null;
        }
        // Reached when the query returned a cursor with no rows, meaning the id is new and a plain
        // insert is built.
        cursor.close();
        return ContentProviderOperation.newInsert(MobilePak.Facilities.CONTENT_URI).withValues(values).build();
    }

    /**
     * Same rule as addFacility: a row whose company is "**" is overwritten by a company-specific
     * material with the same code, any other duplicate yields null, and a new code yields an
     * insert built from material.getContentValues().
     */
    public ContentProviderOperation addMaterial(ContentResolver cr, Material material) {
        ContentValues values = material.getContentValues();
        String selection = "id='" + material.getCode() + "'";
        Cursor cursor = cr.query(MobilePak.Materials.CONTENT_URI, null, selection, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            //We already have a Material with this id
            final int company_index = cursor.getColumnIndexOrThrow("company");
            final int id_index = cursor.getColumnIndexOrThrow("id");
            String existingCompany = cursor.getString(company_index);
            String existingMaterialId = cursor.getString(id_index);
            cursor.close();

            if (existingCompany.equals("**") && !material.getCompany().equals("**")) {
                //the existing Material is a Level 1, so let's overwrite
                return ContentProviderOperation.newUpdate(MobilePak.Materials.CONTENT_URI)
                        .withSelection("id= ?", new String[]{existingMaterialId})
                        .withValues(values)
                        .build();
            }
            return null;
        }
        cursor.close();
        return ContentProviderOperation.newInsert(MobilePak.Materials.CONTENT_URI).withValues(values).build();
    }

    /**
     * Stores direction as type 1 when messageDirection is true and 0 otherwise, stamps the current
     * time in milliseconds, and leaves sentFlag 0 until updateSentPacket marks MESSAGE_UP packets
     * with this packetNumber.
     */
    public void addMessageRecord(ContentResolver cr, boolean messageDirection, String message, int packetNumber) {
        ContentValues values = new ContentValues();
        values.put("timeStamp", (new Date()).getTime());
        values.put("type", messageDirection ? 1 : 0);
        values.put("message", message);
        values.put("sentFlag", 0);
        values.put("packetNumber", packetNumber);

        cr.insert(MobilePak.Messages.CONTENT_URI, values);
    }

    public ContentProviderOperation addNoteCode(ContentResolver cr, String company, String id, String desc, int seq) {
        ContentValues values = new ContentValues();
        values.put("company", company);
        values.put("id", id);
        values.put("desc", desc);
        values.put("seq", seq);
        return ContentProviderOperation.newInsert(MobilePak.NoteCodes.CONTENT_URI).withValues(values).build();
    }

    /**
     * Flattens every note of every xref into one list and writes it with a single bulkInsert, so
     * an empty map still issues a bulkInsert with an empty array.
     */
    public void addNoteMultiple(ContentResolver cr, Map<XREF, List<String>> notes) {
        List<ContentValues> valuesList = new ArrayList<>();
        for (Map.Entry<XREF, List<String>> entry : notes.entrySet()) {
            for (String note: entry.getValue()) {
                boolean isHotNote = false;
                // Only the first two characters are inspected; a one-character note is compared
                // whole and so never matches a two-character prefix.
                String noteType = note.length() >= 2 ? note.substring(0,2) : note;
                // Example: "1,Gate locked" is stored as hot note "Gate locked", "0,Side door" as a
                // normal note "Side door", and "Beware dog" as a normal note unchanged, since it
                // lacks a prefix.
                if (noteType.startsWith("0,") || noteType.startsWith("1,")) { //Optional hot note prefix
                    isHotNote = noteType.startsWith("1,");
                    note = note.substring(2);
                }

                ContentValues values = new ContentValues();
                values.put("xref", entry.getKey().toString());
                values.put("note", note);
                values.put("isHotNote", isHotNote);
                valuesList.add(values);
            }
        }

        // Any exception from the provider is only logged, so the caller gets no signal that the
        // notes were not written.
        try {
            ContentValues[] inserted = new ContentValues[valuesList.size()];
            cr.bulkInsert(MobilePak.RouteStopNotes.CONTENT_URI, valuesList.toArray(inserted));
        } catch (Exception e) {
            Log.d(LOG_TAG, "FAILED IN BULK INSERT OF ROUTE STOPS!!", e);
        }
    }

    /**
     * The queue is read by getNextQueuedTask sorted on timeAdded then packet, so this value sets
     * priority: 0 jumps ahead of everything, Long.MAX_VALUE puts GPS, LLU and LOG_DATA after all
     * timed tasks, and other types run in the order they were added.
     */
    public void addQueuedTask(ContentResolver cr, QueuedTask task, boolean addToTop) {
        ContentValues values = new ContentValues();
        values.put("url", task.getRequest());
        values.put("packet", task.getPacket());
        values.put("packetType", task.getPacketType().toString());
        // Example: a normal task added at time 1000, a GPS ping, then a task with addToTop true
        // are dequeued as the addToTop task (0), the normal task (1000), then the GPS ping
        // (Long.MAX_VALUE).
        if (addToTop)
            values.put("timeAdded", 0);
        else {
            if(task.getPacketType().equals(PacketType.GPS))
            {
                values.put("timeAdded", Long.MAX_VALUE);
            }
            else if(task.getPacketType().equals(PacketType.LLU))
            {
                values.put("timeAdded", Long.MAX_VALUE);
            }
            else if(task.getPacketType().equals(PacketType.LOG_DATA))
            {
                values.put("timeAdded", Long.MAX_VALUE);
            }
            else
            {
                values.put("timeAdded", (new Date()).getTime());
            }
        }
        // An SQLException is logged with the packet type only and the task is not queued.
        try {
            cr.insert(MobilePak.QueuedTasks.CONTENT_URI, values);
        } catch (SQLException e) {
            Timber.e("Error " + task.getPacketType());
        }
    }

    public ContentProviderOperation addRoute(ContentResolver cr, String id, String desc, String company) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("desc", desc);
        values.put("company", company);
        return ContentProviderOperation.newInsert(MobilePak.Routes.CONTENT_URI).withValues(values).build();
    }

    /**
     * On an SQLException the stop is deleted, together with its notes, items and serial numbers
     * via deleteRouteStop, and inserted once more; the nested call sees bPreventLoop set, so a
     * second failure ends without further recursion.
     */
    public void addRouteStop(ContentResolver cr, RouteStop stop) {

        ContentValues values = stop.getContentValues();
        try {
            cr.insert(MobilePak.RouteStops.CONTENT_URI, values);
        } catch (SQLException e) {

            // The delete also removes child rows the caller may have added for this xref before,
            // so the retried stop starts without its notes, items or serial numbers.
            if(!bPreventLoop)
            {
                bPreventLoop = true;
                deleteRouteStop(cr, stop.getXREF());
                addRouteStop(cr, stop);
            }
        }

        // Cleared on every exit, including after the nested call returns, so the next addRouteStop
        // can again retry once.
        bPreventLoop = false;

    }

    /**
     * All stops go in one bulkInsert; unlike addRouteStop there is no delete-and-retry, and an
     * SQLException is only logged.
     */
    public void addRouteStopMultiple(ContentResolver cr, List<RouteStop> routeStops) {
        ContentValues[] inserted = new ContentValues[routeStops.size()];

        int i = 0;
        for (RouteStop stop : routeStops) {
            inserted[i++] = stop.getContentValues();
        }

        try {
            cr.bulkInsert(MobilePak.RouteStops.CONTENT_URI, inserted);
        } catch (SQLException e) {
            Log.d(LOG_TAG, "FAILED IN BULK INSERT OF ROUTE STOPS!!", e);
        }
    }

    /**
     * A failed insert is logged and otherwise ignored; the caller cannot tell it happened.
     */
    public void addRouteStopItem(ContentResolver cr, RouteStopItem item) {
        try
        {
            cr.insert(MobilePak.RouteStopItems.CONTENT_URI, item.getContentValues());
        }
        catch(SQLException e)
        {
            Log.d(LOG_TAG, "Failed to add Route Stop Item!!", e);
        }


    }

    /**
     * Builds one ContentValues per item in list order and writes them in a single bulkInsert; an
     * SQLException is logged and not rethrown.
     */
    public void addRouteStopItemMultiple(ContentResolver cr, List<RouteStopItem> routeStopItems) {
        ContentValues[] inserted = new ContentValues[routeStopItems.size()];

        int i = 0;
        for (RouteStopItem item : routeStopItems) {
            inserted[i++] = item.getContentValues();
        }

        try {
            cr.bulkInsert(MobilePak.RouteStopItems.CONTENT_URI, inserted);
        } catch (SQLException e) {
            Log.d(LOG_TAG, "FAILED IN BULK INSERT OF ROUTE STOP ITEMS!!", e);
        }
    }

    /**
     * isWorkOrder is 1 only when a stop is given and reports a work order; setSerial is called on
     * the passed RouteStop object after a successful insert, and this method writes nothing else
     * for that stop.
     */
    public void addSerialNumber(ContentResolver cr, RouteStopItem item, RouteStop stop) {
        boolean isWO = stop != null && stop.hasWorkOrder();
        ContentValues values = new ContentValues();
        values.put("serialNumber", item.getSerialNumber());
        values.put("rfidNumber", item.getRfid());
        values.put("xRef", item.getXREF().toString());
        values.put("isWorkOrder", isWO ? 1 : 0);

        try {
            cr.insert(MobilePak.SerialNumbers.CONTENT_URI, values);
            if (isWO) {
                stop.setSerial(item.getSerialNumber());
            }
        } catch (SQLException e) {
            Log.d(LOG_TAG, "Failed to add Serial Number", e);
        }
    }

    /**
     * Service codes are keyed by id with a vehicle_type; getServiceCodes later matches
     * vehicle_type 'A' together with the vehicle's own type, and the type column selects
     * completion "C", hold "H" or skip "S" lists.
     */
    public ContentProviderOperation addServiceCode(ContentResolver cr, String id, String desc, String vehicleType, int sequence, String type) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("desc", desc);
        values.put("vehicle_type", vehicleType);
        values.put("sequence", sequence);
        values.put("type", type);
        return ContentProviderOperation.newInsert(MobilePak.ServiceCodes.CONTENT_URI).withValues(values).build();
    }

    /**
     * Despite its name this updates the serviceNote column of the existing RouteStops row for
     * xref; when no row matches, nothing is written.
     */
    public void addServiceNote(ContentResolver cr, XREF xref, String note) {
        ContentValues values = new ContentValues();
        values.put("serviceNote", note);

        cr.update(MobilePak.RouteStops.CONTENT_URI, values, "xref='"+xref.toString()+"'", null);
    }

    /**
     * The fuel column holds the cost, and sentFlag 0 plus packetNumber let updateSentPacket mark
     * it sent once a FUEL task with that packet goes out.
     */
    public void addFuel(ContentResolver cr, double cost, int packetNumber) {
        ContentValues values = new ContentValues();
        values.put("fuel", cost);
        values.put("sentFlag", 0);
        values.put("packetNumber", packetNumber);
        cr.insert(MobilePak.Fuels.CONTENT_URI, values);
    }

    public ContentProviderOperation addVehicle(ContentResolver cr, String id, String desc, String license, String type,String company) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("desc", desc);
        values.put("license", license);
        values.put("type", type);
        values.put("company", company);
        return ContentProviderOperation.newInsert(MobilePak.Vehicles.CONTENT_URI).withValues(values).build();
    }

    /**
     * Renames a company across the company-level tables plus Materials and Facilities; charge
     * codes and note codes keep their company value.
     */
    private void changeMasterDataCompany(ContentResolver cr, String oldCompany, String newCompany) {
        //Update in companies table
        ContentValues values = new ContentValues();
        values.put("id", newCompany);
        cr.update(MobilePak.Companies.CONTENT_URI, values, "id='"+oldCompany+"'", null);

        //Update in driver table
        values.clear();
        values.put("company", newCompany);
        cr.update(MobilePak.Drivers.CONTENT_URI, values, "company='"+oldCompany+"'", null);

        //Update in routes table
        values.clear();
        values.put("company", newCompany);
        cr.update(MobilePak.Routes.CONTENT_URI, values, "company='"+oldCompany+"'", null);

        //Update in vehicles table
        values.clear();
        values.put("company", newCompany);
        cr.update(MobilePak.Vehicles.CONTENT_URI, values, "company='"+oldCompany+"'", null);

        //Update in materials table
        values.clear();
        values.put("company", newCompany);
        cr.update(MobilePak.Materials.CONTENT_URI, values, "company='"+oldCompany+"'", null);

        //Update in facilities table
        values.clear();
        values.put("company", newCompany);
        cr.update(MobilePak.Facilities.CONTENT_URI, values, "company='"+oldCompany+"'", null);
    }

    /**
     * The company argument does not narrow the update: every ServiceCodes row whose vehicle_type
     * equals oldVehicle is changed.
     */
    private void changeMasterDataVehicle(ContentResolver cr, String company, String oldVehicle, String newVehicle) {
        //Update in serviceCodes
        ContentValues values = new ContentValues();
        values.put("vehicle_type", newVehicle);
        cr.update(MobilePak.ServiceCodes.CONTENT_URI, values, "vehicle_type='"+oldVehicle+"'", null);
    }

    /**
     * Writes only for STATUS_COMPLETE or STATUS_SKIPPED; any other status returns without a write.
     * The stored coordinates come from getCurrentLocation, so they are 0,0 when no GPS row exists.
     */
    public void changeRouteStopItemStatus(ContentResolver cr, XREF xref, int status, int lift, String code, int packetNumber) {
        Location location = getCurrentLocation(cr);

        ContentValues values = new ContentValues();
        if (status == MobilePak.RouteStopItems.STATUS_COMPLETE || status == MobilePak.RouteStopItems.STATUS_SKIPPED) {
            values.put("status", status);
            values.put("lat", location.getLatitude());
            values.put("lon", location.getLongitude());
            values.put("packetNumber", packetNumber);

            if (code != null) {
                values.put("serviceCode", code);
            }

            String whereClause = "groupXref='"+xref.toString()+"'";
            // A lift of 0 means every item of the stop. Example: lift 2 on xref X gives
            // "groupXref='X' AND lift = 2", while lift 0 gives "groupXref='X'".
            if (lift != 0)
                whereClause += " AND lift = " + lift;

            cr.update(MobilePak.RouteStopItems.CONTENT_URI, values, whereClause, null);
        }
    }

    /**
     * scanType picks the column: 13 writes inSerialNo, 1 writes serialNo and 14 writes
     * outSerialNo; any other value leaves values empty before the update call.
     */
    public void changeRouteStopSerial(ContentResolver cr, XREF xref, int scanType, String serialNo) {

        ContentValues values = new ContentValues();
        switch (scanType){
            case 13:
                values.put("inSerialNo", serialNo);
                break;
            case 1:
                values.put("serialNo", serialNo);
                break;
            case 14:
                values.put("outSerialNo", serialNo);
                break;
        }

        cr.update(MobilePak.RouteStops.CONTENT_URI, values, "xref='"+xref.toString()+"'", null);
    }

    /**
     * Passes a null code and packet 0, so serviceCode is left as it was but packetNumber is
     * overwritten with 0.
     */
    public void changeRouteStopStatus(ContentResolver cr, XREF xref, int status) {
        changeRouteStopStatus(cr, xref, status, null, 0);
    }

    /**
     * packetNumber is always overwritten here, and updateSentPacket matches CONFIRMATION tasks
     * against RouteStops rows by this column.
     */
    public void changeRouteStopStatus(ContentResolver cr, XREF xref, int status, String code, int packetNumber) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("packetNumber", packetNumber);
        if (code != null) {
            values.put("serviceCode", code);
        }

        cr.update(MobilePak.RouteStops.CONTENT_URI, values, "xref='"+xref.toString()+"'", null);
    }

    /**
     * Precondition: a stop with this xref must exist, since its current sequence and stored
     * oldSequence are read first. Returns false and stores oldSequence -1 when the move lands back
     * on the stored oldSequence.
     */
    public boolean changeSequence(ContentResolver cr, XREF xref, int newSequence) {
        //Track current sequence and set new sequence
        RouteStop stop = getRouteStop(cr, xref);
        int oldSequence = stop.getSequence();
        int originalSequence = stop.getOldSequence();
        ContentValues values = new ContentValues();
        values.put("sequence", newSequence);
        values.put("oldSequence", oldSequence);

        //Check if we are at the original sequence
        boolean resequence = true;
        // Example: a stop moved from 5 to 8 stores oldSequence 5 and returns true; moving it from
        // 8 back to 5 matches that 5, so oldSequence becomes -1 and false is returned; moving it
        // from 8 to 3 stores 8 instead.
        if(newSequence == originalSequence)
        {
            values.put("oldSequence", -1);
            resequence = false;
        }

        cr.update(MobilePak.RouteStops.CONTENT_URI, values, "xref='"+xref+"'", null);
        return resequence;
    }

    /**
     * Only delay codes are treated as shared across companies, so this is the sole table cleared
     * here.
     */
    public void clearCrossCompanyData(ContentResolver cr) {
        cr.delete(MobilePak.DelayCodes.CONTENT_URI, null, null);
    }

    /**
     * A null toCompany removes every row of these five tables; otherwise only rows for that
     * company id. Facilities is not in this list, and the VehType settings are deleted for every
     * company in both cases.
     */
    public void clearCompanyLevelMasterData(ContentResolver cr, String toCompany) {
        cr.delete(MobilePak.Companies.CONTENT_URI, toCompany==null ? null : "id='"+toCompany+"'", null);
        cr.delete(MobilePak.Drivers.CONTENT_URI, toCompany==null ? null : "company='"+toCompany+"'", null);
        cr.delete(MobilePak.Routes.CONTENT_URI, toCompany==null ? null : "company='"+toCompany+"'", null);
        cr.delete(MobilePak.Vehicles.CONTENT_URI, toCompany==null ? null : "company='"+toCompany+"'", null);
        cr.delete(MobilePak.Materials.CONTENT_URI, toCompany==null ? null : "company='"+toCompany+"'", null);

        //Clear out any versions in the settings table
        deleteSetting(cr, "VehType_RESI%", true);
        deleteSetting(cr, "VehType_COMM%", true);
        deleteSetting(cr, "VehType_ROLL%", true);
    }

    /**
     * Passing null to both helpers takes their full-wipe branches, so every master data table and
     * the VehType settings are emptied.
     */
    public void clearMasterData(ContentResolver cr) {
        clearCompanyLevelMasterData(cr, null);
        clearCrossCompanyData(cr);
        clearVehicleLevelMasterData(cr, null, null);
    }

    public void clearMessages(ContentResolver cr) {
        cr.delete(MobilePak.Messages.CONTENT_URI, null, null);
    }

    /**
     * Child tables are cleared before the stops themselves. Only the RouteStops delete count is
     * returned, which logout passes to its caller.
     */
    public int clearRouteStops(ContentResolver cr) {
        cr.delete(MobilePak.RouteStopNotes.CONTENT_URI, null, null);
        cr.delete(MobilePak.RouteStopItems.CONTENT_URI, null, null);
        cr.delete(MobilePak.Extras.CONTENT_URI, null, null);
        return cr.delete(MobilePak.RouteStops.CONTENT_URI, null, null);
    }

    public void clearSerialNumbers(ContentResolver cr) {
        cr.delete(MobilePak.SerialNumbers.CONTENT_URI, null, null);
    }

    public void clearFuels(ContentResolver cr) {
        cr.delete(MobilePak.Fuels.CONTENT_URI, null, null);
    }

    /**
     * PacketType is turned into its string form by concatenation, so this removes only queued GPS
     * tasks and leaves other queued uploads in place.
     */
    public void clearGpsPings(ContentResolver cr) {
        cr.delete(MobilePak.QueuedTasks.CONTENT_URI, "packetType == '" + PacketType.GPS + "'", null);
    }

    public void clearLogs(ContentResolver cr) {
        cr.delete(MobilePak.QueuedTasks.CONTENT_URI, "packetType == '"+ PacketType.LOG_DATA+"'", null);
    }

    /**
     * A null context makes this a no-op. The "previous_stop_id" key lives in Android's default
     * SharedPreferences file, which is separate from the MobilePak.SharedPreferences table used by
     * getPreference.
     */
    public void clearSession(Context context) {
        if (context == null) { return; }
        ContentResolver cr = context.getContentResolver();
        cr.delete(MobilePak.SessionData.CONTENT_URI, null, null);

        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("previous_stop_id").apply();
    }

    /**
     * A null forCompany wipes every vehicle-level table and the VehType settings. Otherwise rows
     * are removed for forCompany, service codes for the vehicle's type, all yard accounts, and
     * service codes of type 'A', unless forVehicle is SAVE_VEH_TYPE.
     */
    public void clearVehicleLevelMasterData(ContentResolver cr, String forCompany, String forVehicle) {
        if (forCompany == null) {
            //Do full wipe out
            cr.delete(MobilePak.ChargeCodes.CONTENT_URI, null, null);
            cr.delete(MobilePak.ServiceCodes.CONTENT_URI, null, null);
            cr.delete(MobilePak.NoteCodes.CONTENT_URI, null, null);
            cr.delete(MobilePak.Facilities.CONTENT_URI, null, null);
            cr.delete(MobilePak.Materials.CONTENT_URI, null, null);
            cr.delete(MobilePak.YardAccounts.CONTENT_URI, null, null);

            deleteSetting(cr, "VehType_RESI%", true);
            deleteSetting(cr, "VehType_COMM%", true);
            deleteSetting(cr, "VehType_ROLL%", true);
        } else {
            //Delete data for current vehicle type
            String vehicleType = SAVE_VEH_TYPE.equals(forVehicle) ? SAVE_VEH_TYPE : ""+getVehicleType(cr, forCompany, forVehicle);
            cr.delete(MobilePak.ChargeCodes.CONTENT_URI, "company='"+forCompany+"'", null);
            // A null forVehicle turns this selection into null, which removes every service code,
            // not just one type.
            cr.delete(MobilePak.ServiceCodes.CONTENT_URI, forVehicle==null ? null : "vehicle_type='"+vehicleType+"'", null);
            cr.delete(MobilePak.NoteCodes.CONTENT_URI, "company='"+forCompany+"'", null);
            cr.delete(MobilePak.Facilities.CONTENT_URI, "company='"+forCompany+"'", null);
            cr.delete(MobilePak.Materials.CONTENT_URI, "company='"+forCompany+"'", null);
            cr.delete(MobilePak.YardAccounts.CONTENT_URI, null, null);

            //If dealing with the temporary vehicle type, we don't want to also clear the A's
            if (!SAVE_VEH_TYPE.equals(forVehicle)) { cr.delete(MobilePak.ServiceCodes.CONTENT_URI, "vehicle_type='A'", null); }
        }
    }

    /**
     * Called after a company switch succeeds; it drops the company-level rows that
     * saveMasterData(cr, company) renamed to SAVE_COMPANY.
     */
    public void commitMasterData(ContentResolver cr) {
        clearCompanyLevelMasterData(cr, SAVE_COMPANY);
    }

    /**
     * Drops the SAVE_VEH_TYPE service codes, and through the same helper also removes forCompany's
     * charge codes, note codes, facilities and materials and all yard accounts.
     */
    public void commitMasterData(ContentResolver cr, String forCompany) {
        clearVehicleLevelMasterData(cr, forCompany, SAVE_VEH_TYPE);
    }

    private ArrayList<KeyedData> convertCursorToKeyedData(Cursor cursor, String key_field, String data_field) {
        return convertCursorToKeyedData(cursor, key_field, data_field, true);
    }

    /**
     * Builds one KeyedData per row from the named key and data columns, applying showCode to each.
     * The cursor is closed here, so callers hand it over and must not use it again; an empty
     * result gives an empty list.
     */
    private ArrayList<KeyedData> convertCursorToKeyedData(Cursor cursor, String key_field, String data_field, boolean showCode) {
        ArrayList<KeyedData> keyedData = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndexOrThrow(key_field));
                String desc = cursor.getString(cursor.getColumnIndexOrThrow(data_field));
                KeyedData entry = new KeyedData(id, desc);
                entry.showCode(showCode);
                keyedData.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return keyedData;
    }

    private void deleteNotes(ContentResolver cr, XREF xref) {
        cr.delete(MobilePak.RouteStopNotes.CONTENT_URI, "xref='" + xref.toString() + "'", null);
    }

    /**
     * Children go first: notes, then all items of the stop (lift 0 means every lift), then serial
     * numbers, and last the stop row itself.
     */
    public void deleteRouteStop(ContentResolver cr, XREF xref) {
        deleteNotes(cr, xref);
        deleteRouteStopItems(cr, xref, 0);
        deleteSerialNumbers(cr, xref);

        cr.delete(MobilePak.RouteStops.CONTENT_URI, "xref='" + xref.toString() + "'", null);
    }

    /**
     * Example: lift 3 on xref X deletes "lift=3 and groupXref= 'X'"; lift 0 drops the lift test
     * and deletes every item of X.
     */
    public void deleteRouteStopItems(ContentResolver cr, XREF xref, int lift)  {
        String whereClause = "lift=" + lift + " and groupXref= \'" + xref.toString() +"\'";
        if(lift==0)
        {
            whereClause = "groupXref= \'" + xref.toString() + "\'";
        }
        cr.delete(MobilePak.RouteStopItems.CONTENT_URI, whereClause, null);
    }


    /**
     * The serial number is trimmed before matching, so a stored value with surrounding spaces will
     * not match this delete.
     */
    public void deleteSerialNumber(ContentResolver cr, RouteStopItem item)  {
        String whereClause = "xRef= \'" + item.getXREF().toString() +"\'" +
                " and serialNumber = \'" + item.getSerialNumber().trim() + "\'";


        cr.delete(MobilePak.SerialNumbers.CONTENT_URI, whereClause, null);
    }

    private void deleteSerialNumbers(ContentResolver cr, XREF xref) {
        String whereClause = "xRef= \'" + xref.toString() + "\'";

        cr.delete(MobilePak.SerialNumbers.CONTENT_URI, whereClause, null);
    }

    /**
     * With likeOperator the key is an SQL LIKE pattern, so "%" matches any run of characters and
     * "_" any single one; otherwise the key must match exactly.
     */
    public void deleteSetting(ContentResolver cr, String key, boolean likeOperator)  {
        if(likeOperator)
        {
            cr.delete(MobilePak.Settings.CONTENT_URI, "key like '" + key + "'", null);
        }
        else
        {
            cr.delete(MobilePak.Settings.CONTENT_URI, "key='" + key + "'", null);
        }
    }

    /**
     * Searches the three address lines for the text anywhere inside them, among stops whose status
     * is 0, 1, 4 or -1. Each xref is kept once, at its first position in the sort order.
     */
    public ArrayList<String> findByAddress(ContentResolver cr, String query, boolean bShowServiceTypeWO) {
        // Unpaused stops sort first, then the latest arrival, lower status and lower sequence;
        // bShowServiceTypeWO adds descending workOrder as the last tiebreaker.
        String sortOrder = "pause ASC,arrival DESC,status ASC,sequence ASC";
        if (bShowServiceTypeWO) { sortOrder += ",workOrder DESC"; }

        String rawQuery = "status in (0, 1, 4, -1) AND (address1 LIKE ? OR "
                + "address2 LIKE ? OR "
                + "address3 LIKE ?)";
        String pattern = "%" + query + "%";

        Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, null, rawQuery, new String[]{pattern, pattern, pattern}, sortOrder);
        ArrayList<String> matches = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String xref = cursor.getString(cursor.getColumnIndexOrThrow("xref"));
                if (!matches.contains(xref)) { matches.add(xref); }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return matches;
    }

    /**
     * Runs raw SQL on a handle the caller supplies and owns; a stop with several matching serial
     * numbers yields several joined rows, which the contains check folds into one xref.
     */
    public ArrayList<String> findBySerialNo(SQLiteDatabase db, String partialSerialNo, boolean bShowServiceTypeWO) {
        String sortOrder = "pause ASC,arrival DESC,status ASC,sequence ASC";
        if (bShowServiceTypeWO) { sortOrder += ",workOrder DESC"; }

        String rawQuery = "SELECT * FROM routeStops A " +
                "INNER JOIN serialNumbers B ON "
                + "A.xref = B.xRef" +
                " WHERE "
                + "A.status in (0, 1, 4, -1) AND " +
                "B.serialNumber LIKE ?" +
                " ORDER BY " + sortOrder;

        Cursor cursor = db.rawQuery(rawQuery, new String[]{"%" + partialSerialNo + "%"});
        ArrayList<String> matches = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String xref = cursor.getString(cursor.getColumnIndexOrThrow("xref"));
                if (!matches.contains(xref)) { matches.add(xref); }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return matches;
    }

    /**
     * Same status set as the searches, but with no sort order, so the list follows whatever order
     * the provider returns.
     */
    public ArrayList<String> getActiveStopsXrefs(ContentResolver cr) {
        ArrayList<String> active_xrefs = new ArrayList<>();
        String query = "status in ('1','4','0','-1')";
        Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, null, query, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final int xref_index = cursor.getColumnIndexOrThrow("xref");
                String xref = cursor.getString(xref_index);
                if (!active_xrefs.contains(xref)) {
                    active_xrefs.add(xref);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return active_xrefs;
    }
    /**
     * The COUNT(*) query returns a single row aliased "c"; 0 is returned when that row is missing.
     */
    public int getActiveStopCount(ContentResolver cr) {
        int count = 0;

        String query = "status in ('1','4','0','-1')";

        Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, new String[]{"COUNT(*) AS c"}, query, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final int count_index = cursor.getColumnIndexOrThrow("c");
                count = cursor.getInt(count_index);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return count;
    }

    /**
     * Picks stops with status -1 that have a start or arrival time and a positive work order,
     * pairing each xref with its work order and hiding the code in the resulting KeyedData.
     */
    public ArrayList<KeyedData> getArrivedRouteStopKeyedData(ContentResolver cr) {
        Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, null, "(arrival> 0 or start> 0) and workOrder > 0 and status = '-1'", null, null);
        return convertCursorToKeyedData(cursor, "xref", "workOrder", false);
    }

    /**
     * Matches material types C or B for this exact company; unlike getPrimaryMaterialKeyedData,
     * rows with company "**" are not included.
     */
    public ArrayList<KeyedData> getBreakdownMaterialsKeyedData(ContentResolver cr, String company) {
        String selection = "company='"+company+"' and materialType in ('C', 'B')";
        Cursor cursor = cr.query(MobilePak.Materials.CONTENT_URI, null, selection, null, null);
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    /**
     * Returns the first matching row's description, or "Not Found" when no charge code has this
     * id.
     */
    public String getChargeCodeDescription(ContentResolver cr, String chargeCode) {
        Cursor cursor = cr.query(MobilePak.ChargeCodes.CONTENT_URI, null, "id='"+chargeCode+"'", null, null);
        String desc = "Not Found";
        if (cursor != null && cursor.moveToFirst()) {
            desc = cursor.getString(cursor.getColumnIndexOrThrow("desc"));
        }
        cursor.close();
        return desc;
    }

    public ArrayList<String> getChargeCodeDescriptions(ContentResolver cr) {
        ArrayList<String> chargeCodeDescriptions = new ArrayList<>();
        Cursor cursor = cr.query(MobilePak.ChargeCodes.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                chargeCodeDescriptions.add(cursor.getString(cursor.getColumnIndexOrThrow("desc")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return chargeCodeDescriptions;
    }

    public ArrayList<KeyedData> getChargeCodes(ContentResolver cr) {
        Cursor cursor = cr.query(MobilePak.ChargeCodes.CONTENT_URI, null, null, null, null);
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    public ArrayList<String> getCompanyIds(ContentResolver cr) {
        ArrayList<String> companyIds = new ArrayList<>();
        Cursor cursor = cr.query(MobilePak.Companies.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                companyIds.add(cursor.getString(cursor.getColumnIndexOrThrow("id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return companyIds;
    }

    public ArrayList<KeyedData> getCompanyKeyedData(ContentResolver cr) {
        Cursor cursor = cr.query(MobilePak.Companies.CONTENT_URI, null, null, null, "id ASC");
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    /**
     * When several rows share the id, the loop leaves the last row's value; 0 is returned when the
     * company is missing. The value is written by addCompany and setCompanyMasterDate.
     */
    public long getCompanyMasterDate(ContentResolver cr, String company) {
        Cursor cursor = cr.query(MobilePak.Companies.CONTENT_URI, null, "id='"+company+"'", null, null);
        long masterCode = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                masterCode = cursor.getLong(cursor.getColumnIndexOrThrow("master"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return masterCode;
    }

    public ArrayList<KeyedData> getCompletionCodes(ContentResolver cr, char vehicleType) {
        return getServiceCodes(cr, vehicleType, "C");
    }

    /**
     * Returns "" when no service code has this id, which makes isCompletionCode false for unknown
     * codes.
     */
    public String getCompletionCodeType(ContentResolver cr, String code) {
        String codeType = "";
        Cursor cursor = cr.query(MobilePak.ServiceCodes.CONTENT_URI, null, "id='" + code + "'", null, null);
        if (cursor != null && cursor.moveToFirst()) {
            codeType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        }
        cursor.close();
        return codeType;
    }

    public ArrayList<KeyedData> getContainerYardKeyedData(ContentResolver cr) {
        Cursor cursor = cr.query(MobilePak.YardAccounts.CONTENT_URI, null, null, null, "_id ASC");
        return convertCursorToKeyedData(cursor, "id", "name", false);
    }

    /**
     * Never returns null: when the GPSLocation table has no row, it returns a NETWORK_PROVIDER
     * location at latitude 0, longitude 0 stamped with the current time. updateOdometer treats a 0
     * coordinate as having no fix.
     */
    public Location getCurrentLocation(ContentResolver cr) {
        Cursor cursor = cr.query(MobilePak.GPSLocation.CONTENT_URI, null, null, null, null);
        Location location;
        if (cursor != null && cursor.moveToFirst()) {
            location = new Location(cursor.getString(cursor.getColumnIndexOrThrow("provider")));
            location.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
            location.setBearing(cursor.getFloat(cursor.getColumnIndexOrThrow("bearing")));
            location.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
            location.setSpeed(cursor.getFloat(cursor.getColumnIndexOrThrow("speed")));
        } else {
            location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(0);
            location.setLongitude(0);
            location.setBearing(0);
            location.setTime((new Date()).getTime());
            location.setSpeed(0);
        }

        if(cursor != null)
        {
            cursor.close();
        }
        return location;
    }

    public ArrayList<String> getDelayCodeDescriptions(ContentResolver cr) {
        ArrayList<String> delayDescriptions = new ArrayList<>();
        Cursor cursor = cr.query(MobilePak.DelayCodes.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                delayDescriptions.add(cursor.getString(cursor.getColumnIndexOrThrow("desc")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return delayDescriptions;
    }

    /**
     * Haversine great-circle distance in miles. Example: from (40, -75) to (41, -75), dLat is
     * 0.017453 rad, a is about 7.615e-5, c is about 0.017453, and the result is about 69.09 miles.
     */
    private double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double earthRadius = 3958.75;

        double dLat = Math.toRadians((lat2-lat1));
        double dLong = Math.toRadians((lon2-lon1));

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLong/2) * Math.sin(dLong/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        return earthRadius * c;
    }

    /**
     * Driver activities come from the DelayCodes table, the same rows getDelayCodeDescriptions
     * reads.
     */
    public ArrayList<KeyedData> getDriverActivityKeyedData(ContentResolver cr) {
        Cursor cursor = cr.query(MobilePak.DelayCodes.CONTENT_URI, null, null, null, null);
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    public ArrayList<KeyedData> getDriverKeyedData(ContentResolver cr, String company) {
        Cursor cursor = cr.query(MobilePak.Drivers.CONTENT_URI, null, "company='"+company+"'", null, null);
        return convertCursorToKeyedData(cursor, "id", "name");
    }

    public ArrayList<String> getFacilityIds(ContentResolver cr, String company) {
        ArrayList<String> facilityIds = new ArrayList<>();
        Cursor cursor = cr.query(MobilePak.Facilities.CONTENT_URI, null, "company='"+company+"'", null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                facilityIds.add(cursor.getString(cursor.getColumnIndexOrThrow("id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return facilityIds;
    }

    /**
     * Includes facilities with company "**", which are shared by all companies, next to the
     * company's own.
     */
    public ArrayList<KeyedData> getFacilityKeyedData(ContentResolver cr, String company) {
        Cursor cursor = cr.query(MobilePak.Facilities.CONTENT_URI, null, "company='"+company+"' OR company='**'", null, null);
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    public ArrayList<KeyedData> getHoldCodes(ContentResolver cr, char vehicleType) {
        return getServiceCodes(cr, vehicleType, "H");
    }

    /**
     * Matches the company's own material or a "**" one with this code; the query has no ordering,
     * so which of two matches is returned depends on the provider. Returns null when neither
     * exists.
     */
    public Material getMaterial(ContentResolver cr, String company, String code) {
        String selection = "(company='"+company+"' OR company='**') and id='"+code+"'";
        Cursor cursor = cr.query(MobilePak.Materials.CONTENT_URI, null, selection, null, null);
        Material matchingMaterial = null;
        if (cursor != null && cursor.moveToFirst()) {
            matchingMaterial = new Material(cursor);
        }
        cursor.close();
        return matchingMaterial;
    }

    public ArrayList<String> getMaterialIds(ContentResolver cr, String company) {
        ArrayList<String> materialIds = new ArrayList<>();
        Cursor cursor = cr.query(MobilePak.Materials.CONTENT_URI, null, "company='"+company+"'", null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                materialIds.add(cursor.getString(cursor.getColumnIndexOrThrow("id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return materialIds;
    }

    public ArrayList<KeyedData> getMaterialKeyedData(ContentResolver cr, String company) {
        String selection = "company='"+company+"'";
        Cursor cursor = cr.query(MobilePak.Materials.CONTENT_URI, null, selection, null, null);
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    /**
     * Returns a location at 0,0 when the stop is missing or its new coordinates were never set,
     * since setNewLocation fills them only once.
     */
    public Location getNewLocation(ContentResolver cr, XREF xref) {
        Location location = new Location("provider");
        String selection = "xref='"+xref.toString()+"'";
        Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, MobilePak.RouteStops.PROJECTION_NEW_LOCATION, selection, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            location.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("newLatitude")));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("newLongitude")));
        }
        cursor.close();
        return location;
    }

    /**
     * Peeks without removing: the row with the smallest timeAdded comes first, and ties are broken
     * by the lowest packet number. Callers remove the task with removeQueuedTask after it is sent;
     * null means the queue is empty.
     */
    public QueuedTask getNextQueuedTask(ContentResolver cr) {

        Cursor cursor = cr.query(MobilePak.QueuedTasks.CONTENT_URI, null, null, null, "timeAdded ASC, packet ASC");
        QueuedTask task = null;
        if (cursor != null && cursor.moveToFirst()) {
            task = new QueuedTask(cursor);
        }

        if(cursor != null)
        {
            cursor.close();
        }
        return task;
    }

    public ArrayList<String> getNoteCodeDescriptions(ContentResolver cr) {
        ArrayList<String> noteDescriptions = new ArrayList<>();
        Cursor cursor = cr.query(MobilePak.NoteCodes.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                noteDescriptions.add(cursor.getString(cursor.getColumnIndexOrThrow("desc")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return noteDescriptions;
    }

    public ArrayList<KeyedData> getNoteCodes(ContentResolver cr) {
        Cursor cursor = cr.query(MobilePak.NoteCodes.CONTENT_URI, null, null, null, null);
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    /**
     * Reads the "stored_odometer" preference that updateOdometer accumulates; a missing or empty
     * value counts as 0.0 miles.
     */
    public double getOdometer(ContentResolver cr) {
        Cursor cursor = cr.query(MobilePak.SharedPreferences.CONTENT_URI, null, "key='stored_odometer'", null, null);
        String storedOdometer = "";
        if (cursor != null && cursor.moveToFirst()) {
            storedOdometer = cursor.getString(cursor.getColumnIndexOrThrow("value"));
        }
        cursor.close();

        if (TextUtils.isEmpty(storedOdometer)) { storedOdometer = "0.0"; }
        return Double.parseDouble(storedOdometer);
    }

    /**
     * The typed getters turn the default into a string, read the stored string, and parse it.
     * Boolean.parseBoolean yields false for anything other than "true" in any case, while the
     * numeric overloads throw NumberFormatException if the stored text does not parse, e.g. "12.5"
     * read as int.
     */
    public boolean getPreference(ContentResolver cr, String key, boolean defaultValue) {
        String valueStr = String.valueOf(defaultValue);
        return Boolean.parseBoolean(getPreference(cr, key, valueStr));
    }

    public double getPreference(ContentResolver cr, String key, double defaultValue) {
        String valueStr = String.valueOf(defaultValue);
        return Double.parseDouble(getPreference(cr, key, valueStr));
    }

    public int getPreference(ContentResolver cr, String key, int defaultValue) {
        String valueStr = String.valueOf(defaultValue);
        return Integer.parseInt(getPreference(cr, key, valueStr));
    }

    public long getPreference(ContentResolver cr, String key, long defaultValue) {
        String valueStr = String.valueOf(defaultValue);
        return Long.parseLong(getPreference(cr, key, valueStr));
    }

    /**
     * A null default is allowed and lets setPreference and setFlag detect a missing key; a row
     * whose value is null looks the same as no row.
     */
    public String getPreference(ContentResolver cr, String key, String defaultValue) {
        Cursor cursor = cr.query(MobilePak.SharedPreferences.CONTENT_URI, null, "key='" + key + "'", null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));

            cursor.close();

            return value;
        } else {
            if (cursor != null) { cursor.close(); }
            return defaultValue;
        }
    }

    /**
     * Primary materials are types P or B, or a blank or single-space type, for this company or for
     * shared "**" rows.
     */
    public ArrayList<KeyedData> getPrimaryMaterialKeyedData(ContentResolver cr, String company) {
        String selection = "(company='"+company+"' OR company='**') AND materialType in ('P', 'B', '', ' ')";
        Cursor cursor = cr.query(MobilePak.Materials.CONTENT_URI, null, selection, null, null);
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    /**
     * Reads the single count row by column position 0; an empty table gives 0.
     */
    public int getQueuedTaskCount(ContentResolver cr) {
        String[] args = {"count(*) AS count"};
        Cursor cursor = cr.query(MobilePak.QueuedTasks.CONTENT_URI, args, null, null, null);
        int count = 0;
        if(cursor != null)
        {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    public ArrayList<String> getRouteIds(ContentResolver cr, String company) {
        ArrayList<String> routeIds = new ArrayList<>();
        Cursor cursor = cr.query(MobilePak.Routes.CONTENT_URI, null, "company='"+company+"'", null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                routeIds.add(cursor.getString(cursor.getColumnIndexOrThrow("id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return routeIds;
    }

    public ArrayList<KeyedData> getRouteKeyedData(ContentResolver cr, String company) {
        Cursor cursor = cr.query(MobilePak.Routes.CONTENT_URI, null, "company='"+company+"'", null, null);
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    /**
     * Returns null when no stop has this xref; changeSequence relies on the stop existing.
     */
    public RouteStop getRouteStop(ContentResolver cr, XREF xref) {
        Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, null, "xref='"+xref+"'", null, null);
        RouteStop matchingStop = null;
        if (cursor != null && cursor.moveToFirst()) {
            matchingStop = new RouteStop(cursor);
        }
        cursor.close();
        return matchingStop;
    }

    public RouteStop getRouteStopByWorkorder(ContentResolver cr, String workorder){
        Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, null, "workOrder='"+workorder+"'", null, null);
        RouteStop matchingStop = null;
        if (cursor != null && cursor.moveToFirst()) {
            matchingStop = new RouteStop(cursor);
        }
        cursor.close();
        return matchingStop;
    }

    /**
     * Returns the provider's _id for the stop, or 0 when the xref is not found.
     */
    public int getRouteStopId(ContentResolver cr, XREF xref) {
        Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, null, "xref='" + xref.toString() + "'", null, null);
        int lId = 0;
        if (cursor != null && cursor.moveToFirst()) {
            lId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        }

        cursor.close();

        return lId;
    }

    /**
     * Unlike the update and delete helpers, lift 0 is not a wildcard here; it matches only an item
     * whose lift is 0.
     */
    public RouteStopItem getRouteStopItem(ContentResolver cr, XREF xref, int lift) {
        String whereClause = "groupXref = \'" + xref.toString() + "\' AND lift = " + lift;
        Cursor cursor = cr.query(MobilePak.RouteStopItems.CONTENT_URI, null, whereClause, null, null);
        RouteStopItem stopItem = null;
        if (cursor != null && cursor.moveToFirst()) {
            stopItem = new RouteStopItem(cursor);
        }

        cursor.close();
        return stopItem;
    }

    /**
     * Uses a bound parameter for the xref, keeps only statuses 0, 1, 4 and -1, and sorts by lift.
     * Items are built from the narrower PROJECTION_ROUTE_LIST columns.
     */
    public ArrayList<RouteStopItem> getRouteStopItemList(ContentResolver cr, XREF xref) {
        ArrayList<RouteStopItem> stopItemList = new ArrayList<>();
        String query = "groupXref = ? ";
        String sort = "lift ASC";

        String selection = "status in (0, 1, 4, -1) AND " + query;
        String[] projection = MobilePak.RouteStopItems.PROJECTION_ROUTE_LIST;


        Cursor cursor = cr.query(MobilePak.RouteStopItems.CONTENT_URI, projection, selection, new String[]{xref + ""}, sort);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                stopItemList.add(new RouteStopItem(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return stopItemList;
    }

    public ArrayList<String> getSerialNumbers(ContentResolver cr, XREF xref) {
        ArrayList<String> serialNumbers = new ArrayList<>();
        Cursor cursor = cr.query(MobilePak.SerialNumbers.CONTENT_URI, null, "xRef='"+xref.toString()+"'", null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                serialNumbers.add(cursor.getString(cursor.getColumnIndexOrThrow("serialNumber")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return serialNumbers;
    }


    public String getServiceCodeDescription(ContentResolver cr, String serviceCode) {
        Cursor cursor = cr.query(MobilePak.ServiceCodes.CONTENT_URI, null, "id='"+serviceCode+"'", null, null);
        String description = "Not Found";
        if (cursor != null && cursor.moveToFirst()) {
            description = cursor.getString(cursor.getColumnIndexOrThrow("desc"));
        }
        cursor.close();
        return description;
    }

    public ArrayList<String> getServiceCodeDescriptions(ContentResolver cr) {
        ArrayList<String> serviceDescriptions = new ArrayList<>();
        Cursor cursor = cr.query(MobilePak.ServiceCodes.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                serviceDescriptions.add(cursor.getString(cursor.getColumnIndexOrThrow("desc")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return serviceDescriptions;
    }

    /**
     * Example: vehicle type '2' and code type "S" select "vehicle_type in('A','2') and type='S'",
     * so codes tagged 'A' appear for every vehicle type.
     */
    private ArrayList<KeyedData> getServiceCodes(ContentResolver cr, char vehicleType, String codeType) {
        String selectionStr = "vehicle_type in('A','"+vehicleType+"') and type='"+codeType+"'";
        Cursor cursor = cr.query(MobilePak.ServiceCodes.CONTENT_URI, null, selectionStr, null, null);
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    /**
     * Counts by stepping through every row of the Extras table for this route xref, rather than
     * with COUNT(*).
     */
    public int getServiceCount(ContentResolver cr, XREF xref) {
        //This needs to determine how many records are in EXTRAS that have an xref of this params xref

        String rawQuery = "routeXref = '"+xref.toString() + "'";
        int count = 0;
        Cursor cursor = cr.query(MobilePak.Extras.CONTENT_URI, null, rawQuery, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                count++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return count;
    }

    /**
     * Reads the first session row and adds the vehicle type looked up from Vehicles, which is ' '
     * when the vehicle is not listed. Returns null for a null context or an empty table.
     */
    public SessionData getSession(Context context) {
        if (context == null) { return null; }

        SessionData session = null;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MobilePak.SessionData.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            long routeDate = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
            String company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
            String driver = cursor.getString(cursor.getColumnIndexOrThrow("driver"));
            String vehicle = cursor.getString(cursor.getColumnIndexOrThrow("vehicle"));
            String route = cursor.getString(cursor.getColumnIndexOrThrow("route"));

            session = new SessionData(id, routeDate, company, driver, vehicle, route);
            char vehicleType = getVehicleType(cr, company, vehicle);
            session.setVehicleType(vehicleType);
        }
        cursor.close();
        return session;
    }

    /**
     * Predicts the next AUTOINCREMENT id from SQLite's sqlite_sequence row for sessionData.
     * Example: seq 7 gives 8; no row gives 1. A null context or any exception gives -1. The handle
     * comes from getDatabase and is closed here.
     */
    public long getNextSessionId(Context context) {
        if (context == null) { return -1; }

        long newId = -1;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getDatabase(context);
            cursor = db.rawQuery("SELECT seq FROM SQLITE_SEQUENCE WHERE name = 'sessionData'", null);
            if (cursor.moveToFirst()) {
                do {
                    final int index = cursor.getColumnIndexOrThrow("seq");
                    newId = cursor.getLong(index) + 1;
                } while (cursor.moveToNext());
            } else {
                newId = 1;
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) { cursor.close(); }
            if (db != null) { db.close(); }
        }
        return newId;
    }

    /**
     * Falls back to MobilePak.Settings.getDefaultValue for this key when no row exists.
     */
    public String getSetting(ContentResolver cr, String settingKey) {
        return getSetting(cr, settingKey, MobilePak.Settings.getDefaultValue(settingKey));
    }

    /**
     * Reads the Settings table, which is separate from the SharedPreferences table used by
     * getPreference; the first matching row wins, and defaultValue is returned when none exists.
     */
    public String getSetting(ContentResolver cr, String settingKey, String defaultValue) {
        Cursor cursor = cr.query(MobilePak.Settings.CONTENT_URI, null, "key='" + settingKey + "'", null, null);
        String settingValue = defaultValue;
        if (cursor != null && cursor.moveToFirst()) {
            settingValue = cursor.getString(cursor.getColumnIndexOrThrow("value"));
        }
        cursor.close();
        return settingValue;
    }

    public ArrayList<KeyedData> getSkipCodes(ContentResolver cr, char vehicleType) {
        return getServiceCodes(cr, vehicleType, "S");
    }

    public ArrayList<Material> getSubMaterialsByMethod(ContentResolver cr, String company, String method) {
        ArrayList<Material> subMaterials = new ArrayList<>();
        String selection = "company='"+company+"' and leedMethod='"+method+"' and materialType in ('C', 'B')";
        Cursor cursor = cr.query(MobilePak.Materials.CONTENT_URI, null, selection, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                subMaterials.add(new Material(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return subMaterials;
    }

    public ArrayList<KeyedData> getVehicleKeyedData(ContentResolver cr, String company) {
        Cursor cursor = cr.query(MobilePak.Vehicles.CONTENT_URI, null, "company='"+company+"'", null, null);
        return convertCursorToKeyedData(cursor, "id", "desc");
    }

    /**
     * Vehicle types '1', '2' and '3' map to the VehType_RESI, VehType_COMM and VehType_ROLL key
     * prefixes. Example: company "AB" with type '2' reads setting "VehType_COMMAB", and a missing
     * setting gives 0. Any other type gives Long.MAX_VALUE.
     */
    public long getVehicleMasterDate(ContentResolver cr, String company, String vehicle) {
        String keyPrefix = "";
        switch (getVehicleType(cr, company, vehicle)) {
        case '1':
            keyPrefix = "VehType_RESI";
            break;
        case '2':
            keyPrefix = "VehType_COMM";
            break;
        case '3':
            keyPrefix = "VehType_ROLL";
            break;
        }

        if (!TextUtils.isEmpty(keyPrefix)) {
            String key = keyPrefix+company;
            String code = getSetting(cr, key, "0");
            return Long.parseLong(code);
        } else {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Returns the first character of the vehicle's type column, or ' ' when no vehicle matches
     * both id and company.
     */
    public char getVehicleType(ContentResolver cr, String company, String vehicle) {
        String selectionStr = "id='"+vehicle+"' and company='"+company+"'";
        Cursor cursor = cr.query(MobilePak.Vehicles.CONTENT_URI, null, selectionStr, null, null);
        char vehicleType = ' ';
        if (cursor != null && cursor.moveToFirst()) {
            vehicleType = cursor.getString(cursor.getColumnIndexOrThrow("type")).charAt(0);
        }
        cursor.close();
        return vehicleType;
    }

    /**
     * Looks up which stop a scanned tag belongs to through the SerialNumbers table; a miss is
     * logged under the Bluetooth tag and returns null.
     */
    public XREF getXrefFromRfid(ContentResolver cr, String rfid) {
        Cursor cursor = cr.query(MobilePak.SerialNumbers.CONTENT_URI, null, "rfidNumber='"+rfid.toString()+"'", null, null);
        XREF xref = null;
        if (cursor != null && cursor.moveToFirst()) {
            xref = new XREF(cursor.getString(cursor.getColumnIndexOrThrow("xRef")));
        } else {
            Timber.tag(BT_LOGGING).d("RFID read but not found in SerialNumbers table.");
        }
        cursor.close();
        return xref;
    }

    /**
     * Only the fuel cost column is carried into each Fuel; sentFlag and packetNumber are not read.
     */
    public ArrayList<Fuel> getFuels(ContentResolver cr) {
        Cursor cursor = cr.query(MobilePak.Fuels.CONTENT_URI, null, null, null, null);

        ArrayList<Fuel> fuelList = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                final int fuel_index = cursor.getColumnIndexOrThrow("fuel");
                double fuelCost = cursor.getDouble(fuel_index);

                Fuel fuel = new Fuel(fuelCost);

                fuelList.add(fuel);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return fuelList;
    }

    public boolean hasRouteStop(ContentResolver cr, RouteStop stop) {
        return hasRouteStop(cr, stop.getXREF());
    }

    /**
     * moveToNext on a fresh cursor moves to the first row, so this is true exactly when at least
     * one stop has this xref.
     */
    public boolean hasRouteStop(ContentResolver cr, XREF xref) {
        boolean hasStop = false;

        Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, null, "xref='" + xref.toString() + "'", null, null);
        if (cursor != null && cursor.moveToNext()) {
            hasStop = true;
        }

        cursor.close();

        return hasStop;
    }

    /**
     * Any exception from the query shows a critical-error toast and returns false; an exception
     * from the toast itself is swallowed.
     */
    public boolean hasRouteStops(Context context) {

        ContentResolver cr = context.getContentResolver();
        boolean hasStop = false;
        try {
            Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                hasStop = cursor.moveToNext();
                cursor.close();
            }
        } catch (Exception e) {
            try {
                MobilePakToast.makeText(context, "A critical error has occurred!\nA re-installation of Mobile-Pak may be needed.", 1).show();
            } catch (Exception toastException) {
                //Do nothing
            }
        }

        return hasStop;
    }

    public boolean isCompletionCode(ContentResolver cr, String serviceCode) {
        String codeType = getCompletionCodeType(cr, serviceCode);
        return codeType.equals("C");
    }

    /**
     * Matches on the packet number alone, so any queued task sharing that number counts.
     */
    public boolean isPacketInQueue(ContentResolver cr, int packet_num) {
        boolean isFound = false;

        String selection = "packet=" + packet_num;
        Cursor cursor = cr.query(MobilePak.QueuedTasks.CONTENT_URI, new String[]{"_id"}, selection, null, null);
        if (cursor != null) {
            // Check if not empty
            isFound = cursor.moveToNext();
        }

        cursor.close();

        return isFound;
    }

    /**
     * Clears the session, then inserts a row with the explicit _id -1 when none with that id
     * exists. Since clearSession just emptied the table, getSession normally returns null here.
     * Insert failures are swallowed.
     */
    public void setTemporarySession(Context context, long date, String company, String driver, String vehicle, String route) {
        clearSession(context);
        SessionData session = getSession(context);

        if(session == null || session.getId() != -1)
        {
            try {
                ContentResolver cr = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("_id", -1);
                values.put("date", date);
                values.put("company", company);
                values.put("driver", driver);
                values.put("vehicle", vehicle);
                values.put("route", route);
                cr.insert(MobilePak.SessionData.CONTENT_URI, values);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Clearing first leaves the new row as the only one, so the getSession read-back returns it,
     * including the vehicle type looked up from Vehicles.
     */
    public SessionData login(Context context, long date, String company, String driver, String vehicle, String route) {
        clearSession(context);

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("company", company);
        values.put("driver", driver);
        values.put("vehicle", vehicle);
        values.put("route", route);

        cr.insert(MobilePak.SessionData.CONTENT_URI, values);
        return getSession(context);
    }

    /**
     * Clears session, messages, serial numbers, fuels and route stop data. Queued tasks and master
     * data stay. Returns the number of stop rows deleted.
     */
    public int logout(Context context) {
        clearSession(context);
        clearMessages(context.getContentResolver());
        clearSerialNumbers(context.getContentResolver());
        clearFuels(context.getContentResolver());
        return clearRouteStops(context.getContentResolver());
    }

    /**
     * Deletes by packet number, so every queued task with the same packet is removed together.
     */
    public void removeQueuedTask(ContentResolver cr, QueuedTask task) {
        cr.delete(MobilePak.QueuedTasks.CONTENT_URI, "packet =" + task.getPacket(), null);
    }

    /**
     * Renames only the Companies row; drivers, routes and other rows saved under SAVE_COMPANY keep
     * that company value.
     */
    public void resetSavedCompany(ContentResolver cr, String company) {
        ContentValues values = new ContentValues();
        values.put("id", company);
        cr.update(MobilePak.Companies.CONTENT_URI, values, "id='"+SAVE_COMPANY+"'", null);
    }

    /**
     * The order matters: the newly loaded rows for toCompany are deleted first, then the saved set
     * is renamed back; renaming first would make the delete remove the restored rows too.
     */
    public void revertMasterData(ContentResolver cr, String toCompany) {
        clearCompanyLevelMasterData(cr, toCompany);
        changeMasterDataCompany(cr, SAVE_COMPANY, toCompany);
    }

    /**
     * Deletes the vehicle-level rows for the new vehicle, then renames SAVE_VEH_TYPE service codes
     * to the vehicle type currently recorded for forVehicle.
     */
    public void revertMasterData(ContentResolver cr, String forCompany, String forVehicle) {
        clearVehicleLevelMasterData(cr, forCompany, forVehicle);
        changeMasterDataVehicle(cr, forCompany, SAVE_VEH_TYPE, ""+getVehicleType(cr, forCompany, forVehicle));
    }

    /**
     * Clears delay codes and any older saved set, then renames the current company's rows to
     * SAVE_COMPANY; clearing first keeps two saved sets from merging under one id.
     */
    public void saveMasterData(ContentResolver cr, String company) {
        clearCrossCompanyData(cr);
        clearCompanyLevelMasterData(cr, SAVE_COMPANY);
        changeMasterDataCompany(cr, company, SAVE_COMPANY);
    }

    /**
     * Drops any earlier saved set, which also removes previousCompany's charge codes, note codes,
     * facilities, materials and all yard accounts, then renames the service codes of
     * previousVehicle's type to SAVE_VEH_TYPE.
     */
    public void saveMasterData(ContentResolver cr, String previousCompany, String previousVehicle) {
        clearVehicleLevelMasterData(cr, previousCompany, SAVE_VEH_TYPE);
        changeMasterDataVehicle(cr, previousCompany, ""+getVehicleType(cr, previousCompany, previousVehicle), SAVE_VEH_TYPE);
    }

    public void setCompanyMasterDate(ContentResolver cr, String company, long masterCode) {
        ContentValues values = new ContentValues();
        values.put("master", masterCode);
        cr.update(MobilePak.Companies.CONTENT_URI, values, "id='"+company+"'", null);
    }

    /**
     * Inserts a row with the fixed key "current_loc"; getCurrentLocation reads back the first row
     * of this table.
     */
    public void setCurrentLocation(ContentResolver cr, Location location) {
        ContentValues values = new ContentValues();
        values.put("key", "current_loc");
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("bearing", location.getBearing());
        values.put("time", location.getTime());
        values.put("speed", location.getSpeed());
        values.put("provider", location.getProvider());
        cr.insert(MobilePak.GPSLocation.CONTENT_URI, values);
    }

    /**
     * As with item status, lift 0 applies the service code to every item of the stop, and any
     * other lift to that lift only.
     */
    public void setLiftServiceCode(ContentResolver cr, XREF xref, int lift, String code) {
        ContentValues values = new ContentValues();
        values.put("serviceCode", code);
        String whereClause = "groupXref='"+xref.toString()+"'";
        if (lift != 0)
            whereClause += " AND lift = " + lift;

        cr.update(MobilePak.RouteStopItems.CONTENT_URI, values, whereClause, null);
    }

    /**
     * Lift 0 sets the weight on every item of the stop; setStopWeight is the separate stop-level
     * write.
     */
    public void setLiftWeight(ContentResolver cr, XREF xref, int lift, double weight) {
        ContentValues values = new ContentValues();
        values.put("weight", weight);

        String whereClause = "groupXref='"+xref.toString()+"'";
        if (lift != 0)
            whereClause += " AND lift = " + lift;

        cr.update(MobilePak.RouteStopItems.CONTENT_URI, values, whereClause, null);
    }

    /**
     * Fills the stop's new coordinates only while both are still 0.0, so the first capture is
     * kept; a capture made with no GPS row writes 0,0 and leaves the stop open to a later capture.
     */
    public void setNewLocation(ContentResolver cr, XREF xref) {
        Location location = getCurrentLocation(cr); //Get current location
        String selection = "xref='"+xref.toString()+"' and newLatitude= 0.0 and newLongitude= 0.0";
        ContentValues values = new ContentValues();
        values.put("newLatitude", location.getLatitude());
        values.put("newLongitude", location.getLongitude());

        cr.update(MobilePak.RouteStops.CONTENT_URI, values, selection, null);
    }

    /**
     * Stamps the pause time with the current milliseconds; the address and serial searches sort on
     * pause ascending, so these stops come after unpaused ones.
     */
    public void setPauseInformation(ContentResolver cr, XREF xref, String code) {
        ContentValues values = new ContentValues();
        values.put("pause", (new Date()).getTime());
        values.put("pauseCode", code);
        cr.update(MobilePak.RouteStops.CONTENT_URI, values, "xref='"+xref.toString()+"'", null);
    }

    public void setPreference(ContentResolver cr, String key, boolean value) {
        setPreference(cr, key, String.valueOf(value));
    }

    public void setPreference(ContentResolver cr, String key, double value) {
        setPreference(cr, key, String.valueOf(value));
    }

    public void setPreference(ContentResolver cr, String key, int value) {
        setPreference(cr, key, String.valueOf(value));
    }

    public void setPreference(ContentResolver cr, String key, long value) {
        setPreference(cr, key, String.valueOf(value));
    }

    /**
     * Upserts by reading first: a missing key is inserted, an existing key updated. The typed
     * overloads store String.valueOf, so a double 12.5 is stored as "12.5".
     */
    public void setPreference(ContentResolver cr, String key, String value) {
        if (getPreference(cr, key, null) == null) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            cr.insert(MobilePak.SharedPreferences.CONTENT_URI, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("value", value);
            cr.update(MobilePak.SharedPreferences.CONTENT_URI, values, "key='"+key+"'", null);
        }
    }

    /**
     * Sets a feature flag value. If the flag does not exist, it will be created.
     *
     * @param cr The ContentResolver
     * @param flag The flag name (without prefix)
     * @param value The boolean value to set
     */
    public void setFlag(ContentResolver cr, String flag, boolean value) {
        // Uses the same read-then-insert-or-update steps as setPreference, with the flag name
        // prefixed by "flag_", the key getFlag reads back.
        String key = "flag_" + flag;
        if (getPreference(cr, key, null) == null) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", String.valueOf(value));
            cr.insert(MobilePak.SharedPreferences.CONTENT_URI, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("value", String.valueOf(value));
            cr.update(MobilePak.SharedPreferences.CONTENT_URI, values, "key='"+key+"'", null);
        }
    }

    /**
     * Gets a feature flag value.
     *
     * @param cr The ContentResolver
     * @param flag The flag name (without prefix)
     * @return The boolean value of the flag, or false if not found
     */
    public boolean getFlag(ContentResolver cr, String flag) {
        // Any stored text other than "true" in any case parses to false.
        String key = "flag_" + flag;
        Cursor cursor = cr.query(MobilePak.SharedPreferences.CONTENT_URI, null, "key='" + key + "'", null, null);
        boolean result = false;
        if (cursor != null && cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            result = Boolean.parseBoolean(value);
        }
        if (cursor != null) { cursor.close(); }
        return result;
    }

    /**
     * Gets all feature flags.
     *
     * @param cr The ContentResolver
     * @return A list of all feature flags
     */
    public List<FeatureFlag> getAllFlags(ContentResolver cr) {
        String likeQuery = "key LIKE 'flag_%'";
        Cursor cursor = cr.query(MobilePak.SharedPreferences.CONTENT_URI, null, likeQuery, null, null);
        List<FeatureFlag> flags = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // LIKE treats the "_" in 'flag_%' as any single character, and replaceFirst
                // removes the first "flag_" found in the key.
                String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                // Remove the 'flag_' prefix
                key = key.replaceFirst("flag_", "");
                String valueStr = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                boolean value = Boolean.parseBoolean(valueStr);

                flags.add(new FeatureFlag(key, value));
            } while (cursor.moveToNext());
        }
        if (cursor != null) { cursor.close(); }

        return flags;
    }

    /**
     * Clears all feature flags from the local settings.
     *
     * @param cr The ContentResolver
     */
    public void clearFlags(ContentResolver cr) {
        String likeQuery = "key LIKE ?";
        // Binds the pattern as an argument; removes every key that LIKE 'flag_%' matches, the same
        // set getAllFlags returns.
        cr.delete(MobilePak.SharedPreferences.CONTENT_URI, likeQuery, new String[]{"flag_%"});
    }

    /**
     * Whether to insert or update is decided from the table as it is now, not when the operation
     * is applied, so two operations built for the same new key in one batch would both be inserts.
     */
    public ContentProviderOperation setPreferenceOperation(ContentResolver cr, String key, String value) {
        if (getPreference(cr, key, null) == null) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            return ContentProviderOperation.newInsert(MobilePak.SharedPreferences.CONTENT_URI).withValues(values).build();
        } else {
            ContentValues values = new ContentValues();
            values.put("value", value);
            return ContentProviderOperation.newUpdate(MobilePak.SharedPreferences.CONTENT_URI)
                    .withSelection("key= ?", new String[]{key})
                    .withValues(values).build();
        }
    }

    /**
     * Upserts into the Settings table; getSetting with a null default decides between insert and
     * update.
     */
    public void setSetting(ContentResolver cr, String key, String value) {

        if (getSetting(cr, key, null) == null) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            cr.insert(MobilePak.Settings.CONTENT_URI, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("value", value);
            cr.update(MobilePak.Settings.CONTENT_URI, values, "key='"+key+"'", null);
        }
    }

    /**
     * Overwrites the stop's own latitude and longitude columns, not the newLatitude and
     * newLongitude set by setNewLocation.
     */
    public void setStopLocation(ContentResolver cr, String xref, double newLat, double newLon) {
        ContentValues values = new ContentValues();
        values.put("latitude", newLat);
        values.put("longitude", newLon);
        cr.update(MobilePak.RouteStops.CONTENT_URI, values, "xref='"+xref+"'", null);
    }

    /**
     * The weight update and the WEIGHTS workflow flag are written as two separate updates on the
     * same stop.
     */
    public void setStopWeight(ContentResolver cr, XREF xref, double weight) {
        ContentValues values = new ContentValues();
        values.put("weight", weight);
        cr.update(MobilePak.RouteStops.CONTENT_URI, values, "xref='"+xref.toString()+"'", null);
        setWorkflowFlagComplete(cr, xref, WorkflowFlag.Flag.WEIGHTS);
    }

    /**
     * Uses the same type-to-prefix mapping as getVehicleMasterDate; for any other vehicle type
     * nothing is stored.
     */
    public void setVehicleMasterDate(ContentResolver cr, String company, String vehicle, long masterCode) {
        String keyPrefix = "";
        switch (getVehicleType(cr, company, vehicle)) {
            case '1':
                keyPrefix = "VehType_RESI";
                break;
            case '2':
                keyPrefix = "VehType_COMM";
                break;
            case '3':
                keyPrefix = "VehType_ROLL";
                break;
        }

        if (!TextUtils.isEmpty(keyPrefix)) {
            String key = keyPrefix+company;
            setSetting(cr, key, ""+masterCode);
        }
    }

    /**
     * Stamps the current time into the column for the given operation; an operation outside the
     * four cases leaves the values empty.
     */
    public void setWorkflowTime(ContentResolver cr, XREF xref, int operation) {
        ContentValues updatedValues = new ContentValues();
        Date endTime = new Date();
        switch (operation) {
            case MobilePak.RouteStops.WORKFLOW_START:
                updatedValues.put("start", endTime.getTime());
                break;
            case MobilePak.RouteStops.WORKFLOW_ARRIVE:
                updatedValues.put("arrival", endTime.getTime());
                break;
            case MobilePak.RouteStops.WORKFLOW_DEPART:
                updatedValues.put("depart", endTime.getTime());
                break;
            case MobilePak.RouteStops.WORKFLOW_COMPLETE:
                updatedValues.put("complete", endTime.getTime());
                break;
        }

        cr.update(MobilePak.RouteStops.CONTENT_URI, updatedValues, "xref='" + xref.toString() + "'", null);
    }

    /**
     * Workflow status 0 or 1 writes odometerCA and 4 writes odometerCD; any other status leaves
     * the values empty.
     */
    public void setOdometerOnStop(ContentResolver cr, XREF xref, int workflowStatus, int odometerValue) {
        ContentValues updatedValues = new ContentValues();
        switch (workflowStatus) {
            case 0:
            case 1:
                updatedValues.put("odometerCA", odometerValue);
                break;
            case 4:
                updatedValues.put("odometerCD", odometerValue);
                break;
        }

        cr.update(MobilePak.RouteStops.CONTENT_URI, updatedValues, "xref='" + xref.toString() + "'", null);
    }

    /**
     * Adds the distance from the last stored location to newLocation onto the stored odometer. It
     * needs a session and a stored fix, and does not store newLocation; that is left to
     * setCurrentLocation.
     */
    public void updateOdometer(Context context, Location newLocation) {
        ContentResolver cr = context.getContentResolver();
        Location oldLocation = getCurrentLocation(cr);
        SessionData session = getSession(context);
        if (oldLocation == null || session == null || oldLocation.getLatitude() == 0 || oldLocation.getLongitude() == 0) {
            return; //We don't yet have an initial location
        }

        double distance = getDistance(oldLocation.getLatitude(), oldLocation.getLongitude(), newLocation.getLatitude(), newLocation.getLongitude());
        // Integer division to whole seconds: fixes under one second apart give 0, the speed
        // becomes Infinity, or NaN when the distance is 0, and both fail the limit below, so
        // nothing is added.
        long timeSinceLastLocation = (newLocation.getTime() - oldLocation.getTime())/1000;
        double speedMph = distance / timeSinceLastLocation * 3600;
        // Example: from (40.0, -75.0) to (40.01, -75.0) thirty seconds later, distance is about
        // 0.691 miles and speed is about 82.9, within 124.67, so 0.691 is added when route stops
        // exist.
        if (speedMph <= 124.67) {
            if (hasRouteStops(context)) {
                double storedOdometer = getOdometer(cr);
                setPreference(cr, "stored_odometer", storedOdometer + distance);
            }
        }
    }

    /**
     * Reads the stop's workflowFlag integer, starting from a new WorkflowFlag when the stop is
     * missing, then writes back the integer with the given flag marked complete.
     */
    public void setWorkflowFlagComplete(ContentResolver cr, XREF xref, WorkflowFlag.Flag flag) {
        Cursor cursor = cr.query(MobilePak.RouteStops.CONTENT_URI, null, "xref='"+xref.toString()+"'", null, null);
        WorkflowFlag workflowStatus = new WorkflowFlag();
        if (cursor != null && cursor.moveToFirst()) {
            int serverStatus = cursor.getInt(cursor.getColumnIndexOrThrow("workflowFlag"));
            workflowStatus = new WorkflowFlag(serverStatus);
        }
        if (cursor != null) { cursor.close(); }

        // The isCompleted check lets toggleCompleted only turn the flag on here, so calling this
        // twice leaves it completed.
        if (!workflowStatus.isCompleted(flag)) {
            workflowStatus.toggleCompleted(flag);
        }

        ContentValues values = new ContentValues();
        values.put("workflowFlag", workflowStatus.toInteger());
        cr.update(MobilePak.RouteStops.CONTENT_URI, values, "xref='"+xref+"'", null);
    }

    /**
     * Maps EXTRA_SERVICE, FUEL, MESSAGE_UP and CONFIRMATION to their tables and sets sentFlag 1 on
     * rows whose packetNumber equals the task's packet; other packet types change nothing.
     */
    public void updateSentPacket(ContentResolver contentResolver, QueuedTask task) {
        Uri dataToUpdate = null;
        switch (task.getPacketType()) {
            case EXTRA_SERVICE:
                dataToUpdate = MobilePak.Extras.CONTENT_URI;
                break;
            case FUEL:
                dataToUpdate = MobilePak.Fuels.CONTENT_URI;
                break;
            case MESSAGE_UP:
                dataToUpdate = MobilePak.Messages.CONTENT_URI;
                break;
            case CONFIRMATION:
                dataToUpdate = MobilePak.RouteStops.CONTENT_URI;
                break;
        }

        if (dataToUpdate != null) {
            ContentValues values = new ContentValues();
            values.put("sentFlag", 1);
            contentResolver.update(dataToUpdate, values, "packetNumber=" + task.getPacket() + " AND sentFlag != 1", null);
        }
    }
}
