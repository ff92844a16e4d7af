/*
 * RouteStop holds one stop on a route as a mutable record and converts it between four forms: a
 * database row read from a Cursor and written back through getContentValues, an Android Parcel, a
 * copy of another RouteStop, and a server AddResponse. Most String getters turn null into "", so
 * equals, getContentValues and callers see empty strings instead of null, and the two work-order
 * user description getters supply default labels instead. Writing and reading a Parcel must keep
 * exactly the same field order. The notes and hot notes lists live only in memory: the Cursor,
 * copy and AddResponse constructors start them empty, getContentValues leaves them out, and only
 * the Parcel form carries them.
 */
package com.belretix.mobile.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belretix.mobile.features.serial.WorkOrderServiceType;
import com.belretix.mobile.features.workflow.WorkflowFlag;
import com.belretix.values.PostalAddress;
import com.belretix.values.XREF;
import com.belretix.values.mobile.response.AddResponse;

import java.util.ArrayList;
import java.util.List;

public class RouteStop implements Parcelable {

    public static final int NO_SERIAL = 0;
    public static final int SERIAL = 1;
    public static final int REPLACED = 2;
    public static final int ADDED = 3;

    public static final int SERIAL_IN = 13;
    public static final int SERIAL_OUT = 14;

    /**
     * Marks that no earlier sequence was recorded; old_sequence starts with it, and only the
     * no-arg and AddResponse constructors keep it, because the Cursor, Parcel and copy
     * constructors overwrite the field.
     */
    public static final int EMPTY_SEQUENCE = -1;

    private long id;
    private int sequence;
    private int old_sequence = EMPTY_SEQUENCE;

    private String address;

    private String serviceName;

    private String description;

    private int quantity;

    /**
     * Stays null until a setter assigns it, and setXref(String) ignores null, so a stop built with
     * no xref has none; toString, hashCode, getContentValues and writeToParcel all call toString
     * on it and need it set first.
     */
    private XREF xXREF;

    private String thirdEyeStopId;

    private String address2;

    private String address3;

    private String company;

    private String account;

    private String vip;

    private String schedule;

    private String workOrder;
    private String workOrderPriorityCode;
    private String workOrderPriorityDescription;
    private String workOrderUser1;
    private String workOrderUser2;
    private String workOrderUser1Description;
    private String workOrderUser2Description;

    private double latitude;

    private double longitude;

    private String serviceNote;

    /**
     * Starts at 0, and the AddResponse constructor sets 0 explicitly; the shown code stores and
     * compares it but never interprets its values.
     */
    private int status = 0;

    /**
     * These five times are kept as raw long values; the class only copies, persists, parcels and
     * compares them and never reads their units.
     */
    private long start;
    private long arrival;
    private long depart;
    private long complete;
    private long pause;

    /**
     * The four odometer readings are persisted under the short columns odometerCA, odometerCD,
     * odometerLA and odometerLD.
     */
    private int odometerCustomerArrive;
    private int odometerCustomerDepart;
    private int odometerLandfillArrive;
    private int odometerLandfillDepart;

    private double newLatitude;

    private double newLongitude;

    /**
     * Defaults to "" but the Cursor and copy paths can overwrite it, and the Cursor can write
     * null, which getServiceCode turns back into "".
     */
    private String serviceCode = "";

    private String pauseCode = "";

    private double dWeight;

    private String actionCode;

    private String primaryMaterial;

    private String leedCustomer;

    private String serial;

    private String inSerial;

    private String outSerial;

    /**
     * Set only by setNotesLoaded and never reset, not even by clearNotes; only the Parcel form
     * carries it, so the Cursor and copy constructors leave it false.
     */
    private boolean notesLoaded;

    /**
     * Filled through addNote and emptied by clearNotes; the no-arg constructor leaves this list
     * and hotNotes null, so they exist only after one of the other constructors runs.
     */
    private List<String> notes;

    private ArrayList<String> hotNotes;

    private int packetNumber;

    /**
     * wasSent treats only the value 1 as sent.
     */
    private int sentFlag;

    /**
     * Held as the String form of a WorkOrderServiceType: the setter stores toString() and the
     * getter rebuilds the type with WorkOrderServiceType.from on every call.
     */
    private String workOrderServiceType;

    private String equipmentCode;

    /**
     * The Cursor reads this as an int equal to 1, the Parcel stores it as the int 1 or 0, and the
     * AddResponse constructor sets it only for an exact "Y".
     */
    private boolean serialNumberRequired;

    private String serialNumberType;

    /**
     * Persisted and parcelled as its integer form from toInteger and rebuilt with new
     * WorkflowFlag(int), so two stops compare by that integer, not by object identity.
     */
    private WorkflowFlag workflowFlag;

    /**
     * Lets Android rebuild a RouteStop from a Parcel through the protected Parcel constructor, and
     * make typed arrays of it.
     */
    public static final Creator<RouteStop> CREATOR = new Creator<RouteStop>() {
        @Override
        public RouteStop createFromParcel(Parcel source) {
            return new RouteStop(source);
        }

        @Override
        public RouteStop[] newArray(int size) {
            return new RouteStop[size];
        }
    };

    /**
     * Leaves every field at its default, including a null XREF and null notes and hotNotes lists,
     * so the caller fills in what it needs through the setters.
     */
    public RouteStop() {
        //Empty
    }

    /**
     * The Cursor must sit on a row that has every column named here, because getColumnIndexOrThrow
     * throws IllegalArgumentException when a name is missing. Several column names differ from the
     * field names, for example name for serviceName, desc for description, address1 for address
     * and serialNo for serial, and they match the keys written by getContentValues.
     */
    public RouteStop(Cursor c) {
        // _id is read here but getContentValues never writes it back.
        setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        setSequence(c.getInt(c.getColumnIndexOrThrow("sequence")));
        setServiceName(c.getString(c.getColumnIndexOrThrow("name")));
        setDescription(c.getString(c.getColumnIndexOrThrow("desc")));
        setQuantity(c.getInt(c.getColumnIndexOrThrow("quantity")));
        // A null xref column leaves the XREF null, because setXref(String) skips null.
        setXref(c.getString(c.getColumnIndexOrThrow("xref")));
        setThirdEyeStopId(c.getString(c.getColumnIndexOrThrow("thirdEyeStopId")));
        setAddress(c.getString(c.getColumnIndexOrThrow("address1")));
        setAddress2(c.getString(c.getColumnIndexOrThrow("address2")));
        setAddress3(c.getString(c.getColumnIndexOrThrow("address3")));
        setCompany(c.getString(c.getColumnIndexOrThrow("company")));
        setAccount(c.getString(c.getColumnIndexOrThrow("account")));
        setVIP(c.getString(c.getColumnIndexOrThrow("vip")));
        setSchedule(c.getString(c.getColumnIndexOrThrow("schedule")));
        setWorkOrder(c.getString(c.getColumnIndexOrThrow("workOrder")));
        setWorkOrderPriorityCode(c.getString(c.getColumnIndexOrThrow("priorityCode")));
        setWorkOrderPriorityDescription(c.getString(c.getColumnIndexOrThrow("priorityDescription")));
        setWorkOrderUser1(c.getString(c.getColumnIndexOrThrow("workOrderUser1")));
        setWorkOrderUser2(c.getString(c.getColumnIndexOrThrow("workOrderUser2")));
        setWorkOrderUser1Description(c.getString(c.getColumnIndexOrThrow("workOrderUser1Description")));
        setWorkOrderUser2Description(c.getString(c.getColumnIndexOrThrow("workOrderUser2Description")));
        setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
        setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
        setServiceNote(c.getString(c.getColumnIndexOrThrow("serviceNote")));
        setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        // Reads the stored old sequence, so a row saved from a new stop brings back EMPTY_SEQUENCE
        // (-1) rather than 0.
        setOldSequence(c.getInt(c.getColumnIndexOrThrow("oldSequence")));
        setStart(c.getLong(c.getColumnIndexOrThrow("start")));
        setArrival(c.getLong(c.getColumnIndexOrThrow("arrival")));
        setDepart(c.getLong(c.getColumnIndexOrThrow("depart")));
        setComplete(c.getLong(c.getColumnIndexOrThrow("complete")));
        setPause(c.getLong(c.getColumnIndexOrThrow("pause")));
        setServiceCode(c.getString(c.getColumnIndexOrThrow("serviceCode")));
        setPauseCode(c.getString(c.getColumnIndexOrThrow("pauseCode")));
        setNewLatitude(c.getDouble(c.getColumnIndexOrThrow("newLatitude")));
        setNewLongitude(c.getDouble(c.getColumnIndexOrThrow("newLongitude")));
        setWeight(c.getDouble(c.getColumnIndexOrThrow("weight")));
        setActionCode(c.getString(c.getColumnIndexOrThrow("actionCode")));
        setPrimaryMaterial(c.getString(c.getColumnIndexOrThrow("primaryMaterial")));
        setLeedCustomer(c.getString(c.getColumnIndexOrThrow("leedCustomer")));
        setSerial(c.getString(c.getColumnIndexOrThrow("serialNo")));
        setInSerial(c.getString(c.getColumnIndexOrThrow("inSerialNo")));
        setOutSerial(c.getString(c.getColumnIndexOrThrow("outSerialNo")));
        setOdometerCustomerDepart(c.getInt(c.getColumnIndexOrThrow("odometerCD")));
        setOdometerLandfillArrive(c.getInt(c.getColumnIndexOrThrow("odometerLA")));
        setOdometerLandfillDepart(c.getInt(c.getColumnIndexOrThrow("odometerLD")));
        setOdometerCustomerArrive(c.getInt(c.getColumnIndexOrThrow("odometerCA")));
        // The stored text is run through from and then back through toString in the setter, so the
        // field holds the type's normalised string form.
        setWorkOrderServiceType(WorkOrderServiceType.from(c.getString(c.getColumnIndexOrThrow("workOrderServiceType"))));
        setEquipmentCode(c.getString(c.getColumnIndexOrThrow("equipmentCode")));
        // Only the integer 1 means true; 0 or any other stored value gives false.
        setSerialNumberRequired(c.getInt(c.getColumnIndexOrThrow("serialNumberRequired")) == 1);
        setSerialNumberType(c.getString(c.getColumnIndexOrThrow("serialNumberType")));
        setWorkflowFlag(new WorkflowFlag(c.getInt(c.getColumnIndexOrThrow("workflowFlag"))));
        setPacketNumber(c.getInt(c.getColumnIndexOrThrow("packetNumber")));
        setSentFlag(c.getInt(c.getColumnIndexOrThrow("sentFlag")));
        // The lists start empty and notesLoaded stays false; notes are not part of the row and
        // have to be added again after a load.
        notes = new ArrayList<>();
        hotNotes = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, one read per write; adding,
     * removing or reordering a field on one side without the other shifts every later value. It
     * assigns fields directly instead of using setters, so null strings stay null.
     */
    protected RouteStop(Parcel in) {
        id = in.readLong();
        sequence = in.readInt();
        old_sequence = in.readInt();
        address = in.readString();
        serviceName = in.readString();
        description = in.readString();
        quantity = in.readInt();
        // writeToParcel writes xXREF.toString(), and this rebuilds an XREF from that text.
        xXREF = new XREF(in.readString());
        thirdEyeStopId = in.readString();
        address2 = in.readString();
        address3 = in.readString();
        company = in.readString();
        account = in.readString();
        vip = in.readString();
        schedule = in.readString();
        workOrder = in.readString();
        workOrderPriorityCode = in.readString();
        workOrderPriorityDescription = in.readString();
        workOrderUser1 = in.readString();
        workOrderUser2 = in.readString();
        workOrderUser1Description = in.readString();
        workOrderUser2Description = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        serviceNote = in.readString();
        status = in.readInt();
        start = in.readLong();
        arrival = in.readLong();
        depart = in.readLong();
        complete = in.readLong();
        pause = in.readLong();
        odometerCustomerArrive = in.readInt();
        odometerCustomerDepart = in.readInt();
        odometerLandfillArrive = in.readInt();
        odometerLandfillDepart = in.readInt();
        newLatitude = in.readDouble();
        newLongitude = in.readDouble();
        serviceCode = in.readString();
        pauseCode = in.readString();
        dWeight = in.readDouble();
        actionCode = in.readString();
        primaryMaterial = in.readString();
        leedCustomer = in.readString();
        serial = in.readString();
        inSerial = in.readString();
        outSerial = in.readString();
        // Android's createStringArrayList gives back null when writeStringList was handed null, so
        // a null notes list survives the round trip as null.
        notes = in.createStringArrayList();
        // notesLoaded travels as a single byte: 1 for true, 0 for false.
        notesLoaded = (in.readByte() != 0);
        packetNumber = in.readInt();
        sentFlag = in.readInt();
        // hotNotes is read after packetNumber and sentFlag, which matches where writeToParcel
        // places it and not where notes are.
        hotNotes = in.createStringArrayList();
        workOrderServiceType = in.readString();
        equipmentCode = in.readString();
        // Written as the int 1 or 0, so only 1 comes back as true.
        serialNumberRequired = in.readInt() == 1;
        serialNumberType = in.readString();
        // Rebuilds the flag from its integer form; the copy does not share the source's
        // WorkflowFlag object.
        workflowFlag = new WorkflowFlag(in.readInt());
    }

    /**
     * Copies through getters, so null strings in the source come out as "" here, and blank
     * work-order user descriptions come out as "User 1" and "User 2". The XREF and WorkflowFlag
     * are assigned by reference, so the copy and the source share those objects. Notes and hot
     * notes are not copied: the copy gets new empty lists, and notesLoaded stays false.
     */
    public RouteStop(RouteStop clone) {
        setId(clone.getId());
        setSequence(clone.getSequence());
        setAddress(clone.getAddress());
        setServiceName(clone.getServiceName());
        setDescription(clone.getDescription());
        setQuantity(clone.getQuantity());
        // Uses the XREF overload, so a null XREF in the source stays null and the same XREF object
        // is shared.
        setXref(clone.getXREF());
        setThirdEyeStopId(clone.getThirdEyeStopId());
        setAddress2(clone.getAddress2());
        setAddress3(clone.getAddress3());
        setCompany(clone.getCompany());
        setAccount(clone.getAccount());
        setVIP(clone.getVIP());
        setSchedule(clone.getSchedule());
        setWorkOrder(clone.getWorkOrder());
        setWorkOrderPriorityCode(clone.getWorkOrderPriorityCode());
        setWorkOrderPriorityDescription(clone.getWorkOrderPriorityDescription());
        setWorkOrderUser1(clone.getWorkOrderUser1());
        setWorkOrderUser2(clone.getWorkOrderUser2());
        // Because the getters supply defaults, a source with no user descriptions gives a copy
        // whose fields actually hold "User 1" and "User 2".
        setWorkOrderUser1Description(clone.getWorkOrderUser1Description());
        setWorkOrderUser2Description(clone.getWorkOrderUser2Description());
        setLatitude(clone.getLatitude());
        setLongitude(clone.getLongitude());
        setServiceNote(clone.getServiceNote());
        setStatus(clone.getStatus());
        setOldSequence(clone.getOldSequence());
        setStart(clone.getStart());
        setArrival(clone.getArrival());
        setDepart(clone.getDepart());
        setComplete(clone.getComplete());
        setPause(clone.getPause());
        setServiceCode(clone.getServiceCode());
        setPauseCode(clone.getPauseCode());
        setNewLatitude(clone.getNewLatitude());
        setNewLongitude(clone.getNewLongitude());
        setWeight(clone.getWeight());
        setActionCode(clone.getActionCode());
        setPrimaryMaterial(clone.getPrimaryMaterial());
        setLeedCustomer(clone.getLeedCustomer());
        setSerial(clone.getSerial());
        setInSerial(clone.getInSerial());
        setOutSerial(clone.getOutSerial());
        setOdometerLandfillDepart(clone.getOdometerLandfillDepart());
        setOdometerCustomerDepart(clone.getOdometerCustomerDepart());
        setOdometerLandfillArrive(clone.getOdometerLandfillArrive());
        setOdometerCustomerArrive(clone.getOdometerCustomerArrive());
        // Goes from String to type to String through from and toString, so the copy holds the
        // normalised form.
        setWorkOrderServiceType(clone.getWorkOrderServiceType());
        setEquipmentCode(clone.getEquipmentCode());
        setSerialNumberRequired(clone.getSerialNumberRequired());
        setSerialNumberType(clone.getSerialNumberType());
        // The flag object is shared, so changing workflow state on one stop also changes it on the
        // other.
        setWorkflowFlag(clone.getWorkflowFlag());

        setSentFlag(clone.getSentFlag());
        setPacketNumber(clone.getPacketNumber());

        notes = new ArrayList<>();
        hotNotes = new ArrayList<>();
    }

    /**
     * Builds a new stop from a server add response, with status 0, old sequence left at
     * EMPTY_SEQUENCE, a new default WorkflowFlag and empty note lists; id, times, odometers,
     * weight and serials keep their zero or null defaults.
     */
    public RouteStop(AddResponse add) {
        setStatus(0);
        setCompany(add.getCustomerCompany());
        // The numeric account and work order become decimal text; a work order of 0 becomes "0",
        // which hasWorkOrder treats as no work order.
        setAccount(Integer.toString(add.getAccount()));
        setVIP(add.getVIP());
        setSequence(add.getSequence());
        setXref(add.getXREF());
        setThirdEyeStopId(add.getThirdEyeStopId());
        setServiceName(add.getServiceName());

        // Fills the address lines in order. With a second line, for example "Suite 4", address2 is
        // "Suite 4" and address3 is the city, state and zip. Without one, the city, state and zip
        // move up into address2 and address3 stays null, which getAddress3 reports as "".
        PostalAddress serviceAddress = add.getServiceAddress();
        setAddress(serviceAddress.getAddressOne());
        if (!TextUtils.isEmpty(serviceAddress.getAddress2())) {
            setAddress2(serviceAddress.getAddress2());
            setAddress3(serviceAddress.getCityStateZip());
        } else {
            setAddress2(serviceAddress.getCityStateZip());
        }

        setWorkOrder(Integer.toString(add.getWorkOrder()));
        setWorkOrderPriorityCode(add.getPriorityCode());
        setWorkOrderPriorityDescription(add.getPriorityDescription());
        setWorkOrderUser1(add.getWorkOrderUser1());
        setWorkOrderUser2(add.getWorkOrderUser2());
        setWorkOrderUser1Description(add.getWorkOrderUser1Description());
        setWorkOrderUser2Description(add.getWorkOrderUser2Description());
        setDescription(add.getServiceDescription());
        setQuantity(add.getQuantity());
        setSchedule(add.getSchedule());
        setActionCode(add.getActionCode());
        setPrimaryMaterial(add.getMaterialCode());
        setLeedCustomer(add.getLeedType());
        setWorkOrderServiceType(WorkOrderServiceType.from(add.getWorkOrderServiceType()));
        setEquipmentCode(add.getEquipmentCode());
        // Only an exact, case-sensitive "Y" sets the flag; "y", "N" or "" give false.
        setSerialNumberRequired(add.getSerialNumberRequired().equals("Y"));
        setSerialNumberType(add.getSerialNumberType());
        setWorkflowFlag(new WorkflowFlag());
        notes = new ArrayList<>();
        hotNotes = new ArrayList<>();

        setLatitude(add.getLatitude());
        setLongitude(add.getLongitude());
    }

    /**
     * Compares almost every persisted field but leaves out id, the note lists and notesLoaded, so
     * two stops from different rows with the same contents are equal. Because most string getters
     * turn null into "", a null field and an empty one compare equal. thirdEyeStopId goes through
     * TextUtils.equals, so two nulls match. Coordinates and weight use ==, so a NaN value never
     * equals anything. Workflow flags compare by their integer form.
     */
    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (o instanceof RouteStop) {
            RouteStop c = (RouteStop) o;

            if (getXREF().equals(c.getXREF()) &&
                    TextUtils.equals(getThirdEyeStopId(), c.getThirdEyeStopId()) &&
                    getSequence() == c.getSequence() &&
                    getAddress().equals(c.getAddress()) &&
                    getServiceName().equals(c.getServiceName()) &&
                    getDescription().equals(c.getDescription()) &&
                    getQuantity() == c.getQuantity() &&
                    getAddress2().equals(c.getAddress2()) &&
                    getAddress3().equals(c.getAddress3()) &&
                    getCompany().equals(c.getCompany()) &&
                    getAccount().equals(c.getAccount()) &&
                    getVIP().equals(c.getVIP()) &&
                    getSchedule().equals(c.getSchedule()) &&
                    getWorkOrder().equals(c.getWorkOrder()) &&
                    getWorkOrderPriorityCode().equals(c.getWorkOrderPriorityCode()) &&
                    getWorkOrderPriorityDescription().equals(c.getWorkOrderPriorityDescription()) &&
                    getWorkOrderUser1().equals(c.getWorkOrderUser1()) &&
                    getWorkOrderUser2().equals(c.getWorkOrderUser2()) &&
                    getWorkOrderUser1Description().equals(c.getWorkOrderUser1Description()) &&
                    getWorkOrderUser2Description().equals(c.getWorkOrderUser2Description()) &&
                    getLatitude() == c.getLatitude() &&
                    getLongitude() == c.getLongitude() &&
                    getServiceNote().equals(c.getServiceNote()) &&
                    getOldSequence() == c.getOldSequence() &&
                    getStatus() == c.getStatus() &&
                    getStart() == c.getStart() &&
                    getArrival() == c.getArrival() &&
                    getDepart() == c.getDepart() &&
                    getComplete() == c.getComplete() &&
                    getPause() == c.getPause() &&
                    getServiceCode().equals(c.getServiceCode()) &&
                    getPauseCode().equals(c.getPauseCode()) &&
                    getNewLatitude() == c.getNewLatitude() &&
                    getNewLongitude() == c.getNewLongitude() &&
                    getActionCode().equals(c.getActionCode()) &&
                    getWeight() == c.getWeight() &&
                    getPrimaryMaterial().equals(c.getPrimaryMaterial()) &&
                    getLeedCustomer().equals(c.getLeedCustomer()) &&
                    getSerial().equals(c.getSerial()) &&
                    getInSerial().equals(c.getInSerial()) &&
                    getOutSerial().equals(c.getOutSerial()) &&
                    getSentFlag() == c.getSentFlag() &&
                    getPacketNumber() == c.getPacketNumber() &&
                    getOdometerCustomerArrive() == c.getOdometerCustomerArrive() &&
                    getOdometerCustomerDepart() == c.getOdometerCustomerDepart() &&
                    getOdometerLandfillArrive() == c.getOdometerLandfillArrive() &&
                    getOdometerLandfillDepart() == c.getOdometerLandfillDepart() &&
                    getWorkOrderServiceType().equals(c.getWorkOrderServiceType()) &&
                    getEquipmentCode().equals(c.getEquipmentCode()) &&
                    getSerialNumberRequired() == c.getSerialNumberRequired() &&
                    getSerialNumberType().equals(c.getSerialNumberType()) &&
                    getWorkflowFlag().toInteger() == c.getWorkflowFlag().toInteger()) {
                b = true;
            }
        }
        return b;
    }

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account == null ? "" : account;
    }

    public String getVIP() {
        return vip == null ? "" : vip;
    }

    public String getActionCode() {
        return actionCode == null ? "" : actionCode;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public String getAddress2() {
        return address2 == null ? "" : address2;
    }

    public String getAddress3() {
        return address3 == null ? "" : address3;
    }

    public long getArrival() {
        return arrival;
    }

    public String getCompany() {
        return company == null ? "" : company;
    }

    public long getComplete() {
        return complete;
    }

    /**
     * Builds the column map the Cursor constructor reads back, using the same column names, except
     * _id, which is left out. Values come from the getters, so most null strings are stored as ""
     * and blank user descriptions are stored as "User 1" and "User 2". thirdEyeStopId,
     * equipmentCode and serialNumberType come from plain getters and can be stored as null. The
     * note lists and notesLoaded are not written.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Needs a non-null XREF; it is stored as its string form and read back with
        // setXref(String).
        values.put("xref", getXREF().toString());
        values.put("thirdEyeStopId", getThirdEyeStopId());
        values.put("sequence", getSequence());
        values.put("desc", getDescription());
        values.put("name", getServiceName());
        values.put("address1", getAddress());
        values.put("address2", getAddress2());
        values.put("address3", getAddress3());
        values.put("company", getCompany());
        values.put("account", getAccount());
        values.put("vip", getVIP());
        values.put("quantity", getQuantity());
        values.put("schedule", getSchedule());

        values.put("workOrder", getWorkOrder());
        values.put("priorityCode", getWorkOrderPriorityCode());
        values.put("priorityDescription", getWorkOrderPriorityDescription());
        values.put("workOrderUser1", getWorkOrderUser1());
        values.put("workOrderUser2", getWorkOrderUser2());
        values.put("workOrderUser1Description", getWorkOrderUser1Description());
        values.put("workOrderUser2Description", getWorkOrderUser2Description());

        values.put("status", getStatus());

        values.put("serviceNote", getServiceNote());
        values.put("latitude", getLatitude());
        values.put("longitude", getLongitude());

        values.put("oldSequence", getOldSequence());
        values.put("start", getStart());
        values.put("arrival", getArrival());
        values.put("complete", getComplete());
        values.put("pause", getPause());
        values.put("depart", getDepart());

        values.put("newLatitude", getNewLatitude());
        values.put("newLongitude", getNewLongitude());

        values.put("serviceCode", getServiceCode());
        values.put("pauseCode", getPauseCode());

        values.put("weight", getWeight());
        values.put("actionCode", getActionCode());

        values.put("primaryMaterial", getPrimaryMaterial());
        values.put("leedCustomer", getLeedCustomer());
        values.put("serialNo", getSerial());
        values.put("inSerialNo", getInSerial());
        values.put("outSerialNo", getOutSerial());

        values.put("odometerCD", getOdometerCustomerDepart());
        values.put("odometerLA", getOdometerLandfillArrive());
        values.put("odometerLD", getOdometerLandfillDepart());
        values.put("odometerCA", getOdometerCustomerArrive());

        // Stores the type's string form, which WorkOrderServiceType.from turns back into a type
        // when the row is loaded.
        values.put("workOrderServiceType", getWorkOrderServiceType().toString());

        values.put("equipmentCode", getEquipmentCode());
        // Stored as a Boolean value; the Cursor constructor reads the column back as an int and
        // compares it with 1.
        values.put("serialNumberRequired", getSerialNumberRequired());
        values.put("serialNumberType", getSerialNumberType());

        // The flag is saved as a single integer and rebuilt with new WorkflowFlag(int) when the
        // row is read.
        values.put("workflowFlag", getWorkflowFlag().toInteger());

        values.put("packetNumber", getPacketNumber());
        values.put("sentFlag", getSentFlag());

        return values;
    }

    public long getDepart() {
        return depart;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLeedCustomer() {
        return leedCustomer == null ? "" : leedCustomer;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getNewLatitude() {
        return newLatitude;
    }

    public double getNewLongitude() {
        return newLongitude;
    }

    public String getOutSerial() {
        return outSerial == null ? "" : outSerial;
    }

    /**
     * Returns EMPTY_SEQUENCE (-1) when no earlier sequence was recorded.
     */
    public int getOldSequence() {
        return old_sequence;
    }

    public int getPacketNumber() {
        return packetNumber;
    }

    public long getPause() {
        return pause;
    }

    public String getPauseCode() {
        return pauseCode == null ? "" : pauseCode;
    }

    public String getPrimaryMaterial() {
        return primaryMaterial == null ? "" : primaryMaterial;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSchedule() {
        return schedule == null ? "" : schedule;
    }

    public int getSentFlag() {
        return sentFlag;
    }

    public int getSequence() {
        return sequence;
    }

    public String getSerial() {
        return serial == null ? "" : serial;
    }

    public String getInSerial() {
        return inSerial == null ? "" : inSerial;
    }

    public String getServiceCode() {
        return serviceCode == null ? "" : serviceCode;
    }

    public String getServiceName() {
        return serviceName == null ? "" : serviceName;
    }

    public String getServiceNote() {
        return serviceNote == null ? "" : serviceNote;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show up in this stop; it is
     * null for a stop from the no-arg constructor.
     */
    public List<String> getNotes() {
        return notes;
    }

    public boolean isNotesLoaded() {
        return notesLoaded;
    }

    /**
     * Also returns the live list, which is null for a stop from the no-arg constructor.
     */
    public ArrayList<String> getHotNotes() {
        return hotNotes;
    }

    public long getStart() {
        return start;
    }

    public int getStatus() {
        return status;
    }

    public double getWeight() {
        return dWeight;
    }

    public int getOdometerCustomerArrive() {
        return odometerCustomerArrive;
    }

    public int getOdometerCustomerDepart() {
        return odometerCustomerDepart;
    }

    public int getOdometerLandfillArrive() {
        return odometerLandfillArrive;
    }

    public int getOdometerLandfillDepart() {
        return odometerLandfillDepart;
    }

    public String getWorkOrder() {
        return workOrder == null ? "" : workOrder;
    }

    public String getWorkOrderPriorityCode() {
        return workOrderPriorityCode == null ? "" : workOrderPriorityCode;
    }

    public String getWorkOrderPriorityDescription() {
        return workOrderPriorityDescription == null ? "" : workOrderPriorityDescription;
    }

    public String getWorkOrderUser1() {
        return workOrderUser1 == null ? "" : workOrderUser1;
    }

    public String getWorkOrderUser2() {
        return workOrderUser2 == null ? "" : workOrderUser2;
    }

    /**
     * Falls back to the label "User 1" when the stored text is null, empty or only whitespace; for
     * example "  " gives "User 1", while " Bin " comes back untrimmed as " Bin ".
     */
    public String getWorkOrderUser1Description() {
        if (workOrderUser1Description == null || workOrderUser1Description.trim().isEmpty()) {
            return "User 1";
        } else {
            return workOrderUser1Description;
        }
    }

    /**
     * Falls back to "User 2" by the same rule as the first description: null, empty or
     * whitespace-only text gives the label, and anything else comes back unchanged.
     */
    public String getWorkOrderUser2Description() {
        if (workOrderUser2Description == null || workOrderUser2Description.trim().isEmpty()) {
            return "User 2";
        } else {
            return workOrderUser2Description;
        }
    }

    public XREF getXREF() {
        return xXREF;
    }

    /**
     * Unlike most string getters, this can return null.
     */
    public String getThirdEyeStopId() {
        return thirdEyeStopId;
    }

    /**
     * Hashes the toString text, which covers the XREF, thirdEyeStopId, status, service code and
     * sent flag. Changing any of these changes the hash, so don't change them while the stop is a
     * key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    /**
     * True when the primary material is non-null and non-empty.
     */
    public boolean hasPrimaryMaterial() {
        return !TextUtils.isEmpty(getPrimaryMaterial());
    }

    /**
     * Reads the raw field: null, "" and "0" all mean no work order. So a stop built from an
     * AddResponse whose work order is 0 reports false, while "1234" reports true.
     */
    public boolean hasWorkOrder() {
        return !(TextUtils.isEmpty(workOrder) || workOrder.equals("0"));
    }

    /**
     * Any non-empty LEED value counts as flagged; the class does not check what the value is.
     */
    public boolean isLeedFlagged() {
        return !TextUtils.isEmpty(getLeedCustomer());
    }

    /**
     * Builds a new WorkOrderServiceType from the stored string on every call instead of caching
     * one.
     */
    public WorkOrderServiceType getWorkOrderServiceType() {
        return WorkOrderServiceType.from(workOrderServiceType);
    }

    public String getEquipmentCode() {
        return equipmentCode;
    }

    public boolean getSerialNumberRequired() {
        return serialNumberRequired;
    }

    public String getSerialNumberType() {
        return serialNumberType;
    }

    public WorkflowFlag getWorkflowFlag() {
        return workflowFlag;
    }

    /**
     * Delegates to the WorkflowFlag, so the flag must be set first, which every constructor except
     * the no-arg one does.
     */
    public boolean isWorkflowCompleted(WorkflowFlag.Flag flag) {
        return workflowFlag.isCompleted(flag);
    }

    /**
     * Takes a boxed Long and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setVIP(String vip) {
        this.vip = vip;
    }

    public void setActionCode(String code) {
        this.actionCode = code;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public void setArrival(long arrival) {
        this.arrival = arrival;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setComplete(long complete) {
        this.complete = complete;
    }

    public void setDepart(long depart) {
        this.depart = depart;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLeedCustomer(String leed) {
        this.leedCustomer = leed;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNewLatitude(double newLatitude) {
        this.newLatitude = newLatitude;
    }

    public void setNewLongitude(double new_longitude) {
        this.newLongitude = new_longitude;
    }

    public void setOutSerial(String serial) {
        this.outSerial = serial;
    }

    public void setOldSequence(int sequence) {
        this.old_sequence = sequence;
    }

    public void setPacketNumber(int packetNumber) {
        this.packetNumber = packetNumber;
    }

    public void setPause(long pause) {
        this.pause = pause;
    }

    public void setPauseCode(String pauseCode) {
        this.pauseCode = pauseCode;
    }

    public void setPrimaryMaterial(String material) {
        this.primaryMaterial = material;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setSentFlag(int sentFlag) {
        this.sentFlag = sentFlag;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setInSerial(String serial) {
        this.inSerial = serial;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceNote(String note_code) {
        this.serviceNote = note_code;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setOdometerCustomerArrive(int odometerCustomerArrive) {
        this.odometerCustomerArrive = odometerCustomerArrive;
    }

    public void setOdometerCustomerDepart(int odometerCustomerDepart) {
        this.odometerCustomerDepart = odometerCustomerDepart;
    }

    public void setOdometerLandfillArrive(int odometerLandfillArrive) {
        this.odometerLandfillArrive = odometerLandfillArrive;
    }

    public void setOdometerLandfillDepart(int odometerLandfillDepart) {
        this.odometerLandfillDepart = odometerLandfillDepart;
    }

    /**
     * Appends to the in-memory list only; nothing here saves the note, and the list must exist,
     * which one of the non-empty constructors provides.
     */
    public void addNote(String note) {
        notes.add(note);
    }

    public void addHotNote(String note) {
        hotNotes.add(note);
    }

    /**
     * Only ever sets the flag to true; nothing in the class sets it back to false.
     */
    public void setNotesLoaded() {
        notesLoaded = true;
    }

    /**
     * Empties both lists in place, so any reference a caller got from getNotes or getHotNotes is
     * emptied as well; notesLoaded keeps its value.
     */
    public void clearNotes() {
        notes.clear();
        hotNotes.clear();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWeight(double weight) {
        this.dWeight = weight;
    }

    public void setWorkOrder(String workOrder) {
        this.workOrder = workOrder;
    }

    public void setWorkOrderPriorityCode(String workOrderPriorityCode) {
        this.workOrderPriorityCode = workOrderPriorityCode;
    }

    public void setWorkOrderPriorityDescription(String workOrderPriorityDescription) {
        this.workOrderPriorityDescription = workOrderPriorityDescription;
    }

    public void setWorkOrderUser1(String workOrderUser1) {
        this.workOrderUser1 = workOrderUser1;
    }

    public void setWorkOrderUser2(String workOrderUser2) {
        this.workOrderUser2 = workOrderUser2;
    }

    public void setWorkOrderUser1Description(String workOrderUser1Description) {
        this.workOrderUser1Description = workOrderUser1Description;
    }

    public void setWorkOrderUser2Description(String workOrderUser2Description) {
        this.workOrderUser2Description = workOrderUser2Description;
    }

    /**
     * Ignores null and keeps any XREF already set; for example setXref((String) null) after
     * setXref("A1") leaves the XREF built from "A1".
     */
    public void setXref(String xref) {
        if (xref != null) {
            setXref(new XREF(xref));
        }
    }

    public void setXref(XREF xref) {
        xXREF = xref;
    }

    public void setThirdEyeStopId(String stopId) {
        thirdEyeStopId = stopId;
    }

    /**
     * Stores the type's toString form, so the argument must not be null; getWorkOrderServiceType
     * turns the string back into a type.
     */
    public void setWorkOrderServiceType(WorkOrderServiceType workOrderServiceType) {
        this.workOrderServiceType = workOrderServiceType.toString();
    }

    public void setEquipmentCode(String equipmentCode) {
        this.equipmentCode = equipmentCode;
    }

    public void setSerialNumberRequired(boolean serialNumberRequired) {
        this.serialNumberRequired = serialNumberRequired;
    }

    public void setSerialNumberType(String serialNumberType) {
        this.serialNumberType = serialNumberType;
    }

    public void setWorkflowFlag(WorkflowFlag workflowFlag) {
        this.workflowFlag = workflowFlag;
    }

    /**
     * Also serves as the input to hashCode, so adding or removing fields here changes how stops
     * hash.
     */
    @Override
    public String toString() {
        return "RouteStop XREF [" + getXREF().toString() + "] ThirdEye StopId [" + getThirdEyeStopId() + "] Status [" + getStatus() + "] Service Code [" + getServiceCode() + "] Sent [" + getSentFlag() + "]";
    }

    /**
     * Only a sent flag of exactly 1 counts; 0, 2 or any other value gives false.
     */
    public boolean wasSent() {
        return getSentFlag() == 1;
    }

    /**
     * Returns 0 because the parcelled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them; any change here has to
     * be mirrored there. Raw fields are written, so null strings stay null, but the XREF and
     * WorkflowFlag are dereferenced and have to be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(sequence);
        dest.writeInt(old_sequence);
        dest.writeString(address);
        dest.writeString(serviceName);
        dest.writeString(description);
        dest.writeInt(quantity);
        dest.writeString(xXREF.toString());
        dest.writeString(thirdEyeStopId);
        dest.writeString(address2);
        dest.writeString(address3);
        dest.writeString(company);
        dest.writeString(account);
        dest.writeString(vip);
        dest.writeString(schedule);
        dest.writeString(workOrder);
        dest.writeString(workOrderPriorityCode);
        dest.writeString(workOrderPriorityDescription);
        dest.writeString(workOrderUser1);
        dest.writeString(workOrderUser2);
        dest.writeString(workOrderUser1Description);
        dest.writeString(workOrderUser2Description);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(serviceNote);
        dest.writeInt(status);
        dest.writeLong(start);
        dest.writeLong(arrival);
        dest.writeLong(depart);
        dest.writeLong(complete);
        dest.writeLong(pause);
        dest.writeInt(odometerCustomerArrive);
        dest.writeInt(odometerCustomerDepart);
        dest.writeInt(odometerLandfillArrive);
        dest.writeInt(odometerLandfillDepart);
        dest.writeDouble(newLatitude);
        dest.writeDouble(newLongitude);
        dest.writeString(serviceCode);
        dest.writeString(pauseCode);
        dest.writeDouble(dWeight);
        dest.writeString(actionCode);
        dest.writeString(primaryMaterial);
        dest.writeString(leedCustomer);
        dest.writeString(serial);
        dest.writeString(inSerial);
        dest.writeString(outSerial);
        // A null list is written as a null marker, which createStringArrayList reads back as null.
        dest.writeStringList(notes);
        dest.writeByte((byte) (notesLoaded ? 1 : 0));
        dest.writeInt(packetNumber);
        dest.writeInt(sentFlag);
        dest.writeStringList(hotNotes);
        dest.writeString(workOrderServiceType);
        dest.writeString(equipmentCode);
        // The boolean is written as an int, 1 or 0, to match the readInt() == 1 check when it is
        // read back.
        dest.writeInt(serialNumberRequired ? 1 : 0);
        dest.writeString(serialNumberType);
        // Only the flag's integer form travels; the receiver builds a new WorkflowFlag from it.
        dest.writeInt(workflowFlag.toInteger());
    }
}
