/*
 * Holds one work-order record for the mobile request layer and converts it to and from JSON. The
 * JSON constructor reads each key through the matching setter, then builds a LiftDetail for every
 * element of the details array. toJSONObject writes the same keys back through the getters, so any
 * defaulting done in a getter shapes the output. The second constructor passes only header values
 * to the superclass, and the caller fills the rest through setters. Checked exceptions from
 * parsing or writing are rethrown unchanged through sneakyThrow.
 */
package com.belretix.values.mobile.request;

import com.belretix.values.XREF;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkOrderRequest extends AbstractRequestData
{
	public static final String	JSON_DETAILS					= "details";
	public static final String	JSON_NOTE						= "note";
	public static final String	JSON_RECORD_TYPE				= "recordType";
	public static final String	JSON_RECORD_SOURCE			= "recordSource";
	public static final String	JSON_SERVICE_CODE				= "serviceCode";
	public static final String	JSON_WORK_ORDER				= "workOrder";
	public static final String	JSON_ODOMETER					= "odometer";
	public static final String	JSON_ODOMETER_CUSTOMER_ARRIVAL	= "odometerCustomerArrival";
	public static final String	JSON_ODOMETER_CUSTOMER_DEPARTURE	= "odometerCustomerDeparture";
	public static final String	JSON_ODOMETER_LANDFILL_ARRIVAL	= "odometerLandfillArrival";
	public static final String	JSON_ODOMETER_LANDFILL_DEPARTURE	= "odometerLandfillDeparture";
	public static final String	JSON_WEIGHT						= "weight";
	public static final String	JSON_XREF						= "xref";
	public static final String	JSON_SEQUENCE					= "sequence";
	public static final String	JSON_ARRIVAL_TIMESTAMP			= "arrivalTimestamp";
	public static final String	JSON_DEPART_TIMESTAMP			= "departTimestamp";
	public static final String	JSON_START_TIMESTAMP			= "startTimestamp";
	public static final String	JSON_SERIAL_IN					= "serialIn";
	public static final String	JSON_SERIAL_OUT					= "serialOut";

	public enum RecordSource
	{
		MANUAL("Manual"),
		AUTORFID("RFID"),
		AUTO("Auto");

		/**
		 * Matches the stored label case-insensitively, so "rfid" gives AUTORFID. A null string, an
		 * empty string or an unmatched string falls back to MANUAL.
		 */
		public static RecordSource fromString(String value) {
			if (value != null && !value.isEmpty())
			{
				for (RecordSource option : RecordSource.values())
					if (value.equalsIgnoreCase(option.value))
						return option;
			}
			return MANUAL;
		}

		private String	value;

		RecordSource(String value)
		{
			this.value = value;
		}

		@Override
		public String toString()
		{
			return this.value;
		}
	}

	public enum RecordType
	{
		COMPLETE("C"),
		SKIP("S"),
		START("I");

		/**
		 * Matches the one-letter code case-insensitively, so "i" gives START. A null or unmatched
		 * value, including an empty string, falls back to COMPLETE.
		 */
		public static RecordType fromString(String value) {
			if (value != null)
				for (RecordType option : RecordType.values())
					if (value.equalsIgnoreCase(option.value))
						return option;

			return RecordType.COMPLETE;
		}

		private String	value;

		RecordType(String value)
		{
			this.value = value;
		}

		@Override
		public String toString()
		{
			return this.value;
		}
	}

	/**
	 * Starts at -1 so a record built from header values shows no sequence until setSequence is
	 * called. The JSON constructor always overwrites it.
	 */
	private int					sequence	= -1;
	private RecordType				recordType;
	private RecordSource			recordSource;
	private String					serviceCode;
	private int					workOrder;
	private int					odometer;
	private int					odometerCustomerArrival;
	private int					odometerCustomerDeparture;
	private int					odometerLandfillArrival;
	private int					odometerLandfillDeparture;
	private double				weight;
	private XREF					xref;
	private DateTime				arrival		= null;
	private DateTime				start;
	private DateTime				depart		= null;
	private String					note;
	private String					serialIn;
	private String					serialOut;
	/**
	 * Holds the lift details in the order they were added, starting empty. getLiftDetails hands
	 * out this same list, so callers who change it change this record.
	 */
	private List<LiftDetail>		details		= new ArrayList<LiftDetail>();

	public WorkOrderRequest(JSONObject data)
	{
		// The superclass reads the shared header fields from the same object before any work-order
		// key is read here.
		super(data);
		try
		{
			// getString and getInt throw when the key is missing, so xref, recordType, serviceCode
			// and sequence are required. Every other key is read with an opt method and may be
			// absent.
			setXREF(data.getString(JSON_XREF));
			setRecordType(RecordType.fromString(data.getString(JSON_RECORD_TYPE)));
			setRecordSource(RecordSource.fromString(data.optString(JSON_RECORD_SOURCE)));
			setServiceCode(data.getString(JSON_SERVICE_CODE));
			// optInt returns 0 for a missing key, and getWorkOrder and getOdometer later report 0
			// as null.
			setWorkOrder(data.optInt(JSON_WORK_ORDER));
			setOdometer(data.optInt(JSON_ODOMETER));
			// The string check separates a missing key from a real 0. A missing key skips the
			// setter and leaves the field at its default.
			if (!data.optString(JSON_ODOMETER_CUSTOMER_ARRIVAL).isEmpty())
				setOdometerCustomerArrival(data.optInt(JSON_ODOMETER_CUSTOMER_ARRIVAL));
			if (!data.optString(JSON_ODOMETER_CUSTOMER_DEPARTURE).isEmpty())
				setOdometerCustomerDeparture(data.optInt(JSON_ODOMETER_CUSTOMER_DEPARTURE));
			if (!data.optString(JSON_ODOMETER_LANDFILL_ARRIVAL).isEmpty())
				setOdometerLandfillArrival(data.optInt(JSON_ODOMETER_LANDFILL_ARRIVAL));
			if (!data.optString(JSON_ODOMETER_LANDFILL_DEPARTURE).isEmpty())
				setOdometerLandfillDeparture(data.optInt(JSON_ODOMETER_LANDFILL_DEPARTURE));
			// optDouble returns NaN for a missing or non-numeric weight, so the setter runs only
			// for a real number.
			if (!Double.isNaN(data.optDouble(JSON_WEIGHT)))
				setWeight(data.optDouble(JSON_WEIGHT));
			if (!data.optString(JSON_ARRIVAL_TIMESTAMP).isEmpty())
				setArrival(FMT_JSON.parseDateTime(data.optString(JSON_ARRIVAL_TIMESTAMP)));
			if (!data.optString(JSON_START_TIMESTAMP).isEmpty())
				setStart(FMT_JSON.parseDateTime(data.optString(JSON_START_TIMESTAMP)));
			if (!data.optString(JSON_DEPART_TIMESTAMP).isEmpty())
				setDepart(FMT_JSON.parseDateTime(data.optString(JSON_DEPART_TIMESTAMP)));
			setSequence(data.getInt(JSON_SEQUENCE));
			// optString returns "" for a missing key, and these setters store "" as null.
			setNote(data.optString(JSON_NOTE));
			setInSerial(data.optString(JSON_SERIAL_IN));
			setOutSerial(data.optString(JSON_SERIAL_OUT));

			JSONArray jsonDetails = data.optJSONArray(JSON_DETAILS);
			if (jsonDetails != null)
				for (int i = 0; i < jsonDetails.length(); i++)
				{
					addLiftDetail(new LiftDetail(jsonDetails.getJSONObject(i)));
				}
		}
		catch (Throwable e)
		{
			// Because sneakyThrow is declared to return a value, the throw statement lets the
			// compiler treat this branch as ending. The original exception still reaches the
			// caller unchanged.
			throw sneakyThrow(e);
		}
	}

	public WorkOrderRequest(PacketType packetType, int routeDate, String company, String driver, String vehicle, String route)
	{
		super(packetType, routeDate, company, driver, vehicle, route);
	}

	public void addLiftDetail(LiftDetail liftDetail)
	{
		details.add(liftDetail);
	}

	public XREF getXREF()
	{
		return xref;
	}

	public RecordSource getRecordSource()
	{
		return recordSource;
	}

	public RecordType getRecordType()
	{
		return recordType;
	}

	public String getServiceCode()
	{
		return serviceCode;
	}

	public Integer getWorkOrder()
	{
		 // Treats 0 as unset. A stored 0 reads back as null, so toJSONObject leaves the key out
		 // and equals compares it as absent.
		 return workOrder == 0 ? null : workOrder;
	}

	public Integer getOdometer()
	{
		 return odometer == 0 ? null : odometer;
	}

	public Integer getOdometerCustomerArrival()
	{
		// Boxes the int field, so this never returns null. An unset value comes back as 0 and is
		// still written to JSON.
		return odometerCustomerArrival;
	}

	public Integer getOdometerCustomerDeparture()
	{
		return odometerCustomerDeparture;
	}

	public Integer getOdometerLandfillArrival()
	{
		return odometerLandfillArrival;
	}

	public Integer getOdometerLandfillDeparture()
	{
		return odometerLandfillDeparture;
	}

	public Double getWeight()
	{
		// Treats a weight of exactly 0 as unset, so it reads back as null and toJSONObject leaves
		// it out.
		return weight == 0 ? null : weight;
	}

	public DateTime getStart()
	{
		// Falls back to the superclass timestamp when no start was set, so JSON output and equals
		// use that timestamp in its place.
		return start == null ? getTimestamp() : start;
	}

	public DateTime getArrival()
	{
		return arrival;
	}

	public DateTime getDepart()
	{
		return depart;
	}

	public int getSequence()
	{
		return sequence;
	}

	public String getNote()
	{
		return note;
	}

	public String getInSerial()
	{
		return serialIn;
	}

	public String getOutSerial()
	{
		return serialOut;
	}

	public List<LiftDetail> getLiftDetails()
	{
		return details;
	}

	/**
	 * Stores null for a null string. Any other string is wrapped in a new XREF and stored through
	 * the XREF overload.
	 */
	public void setXREF(String xref)
	{
		if (xref == null)
			this.xref = null;
		else
			setXREF(new XREF(xref));
	}

	public void setXREF(XREF xref)
	{
		this.xref = xref;
	}

	public void setRecordSource(RecordSource recordSource)
	{
		this.recordSource = recordSource;
	}

	public void setRecordType(RecordType recordType)
	{
		this.recordType = recordType;
	}

	public void setServiceCode(String serviceCode)
	{
		this.serviceCode = serviceCode;
	}

	/**
	 * Sets the service code and the record type in one call. Both fields are written in this
	 * order.
	 */
	public void setServiceCode(String serviceCode, RecordType recordType)
	{
		setServiceCode(serviceCode);
		setRecordType(recordType);
	}

	public void setWorkOrder(int workOrder)
	{
		this.workOrder = workOrder;
	}

	public void setOdometer(int odometer)
	{
		this.odometer = odometer;
	}

	public void setOdometerCustomerArrival(int odometerCustomerArrival)
	{
		this.odometerCustomerArrival = odometerCustomerArrival;
	}

	public void setOdometerCustomerDeparture(int odometerCustomerDeparture)
	{
		this.odometerCustomerDeparture = odometerCustomerDeparture;
	}

	public void setOdometerLandfillArrival(int odometerLandfillArrival)
	{
		this.odometerLandfillArrival = odometerLandfillArrival;
	}

	public void setOdometerLandfillDeparture(int odometerLandfillDeparture)
	{
		this.odometerLandfillDeparture = odometerLandfillDeparture;
	}

	public void setWeight(double weight)
	{
		this.weight = weight;
	}

	public void setStart(DateTime timestamp)
	{
		this.start = timestamp;
	}

	public void setArrival(DateTime timestamp)
	{
		this.arrival = timestamp;
	}

	public void setDepart(DateTime timestamp)
	{
		this.depart = timestamp;
	}

	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	public void setNote(String note)
	{
		// Clears the note first so that an empty string leaves it null. The argument must not be
		// null, because isEmpty is called on it.
		this.note = null;
		if (!note.isEmpty())
			this.note = note;
	}

	public void setInSerial(String serialNumber)
	{
		// Stores an empty serial as null, so the JSON output leaves the key out. The argument must
		// not be null.
		serialIn = null;
		if (!serialNumber.isEmpty())
			serialIn = serialNumber;
	}

	public void setOutSerial(String serialNumber)
	{
		serialOut = null;
		if (!serialNumber.isEmpty())
			serialOut = serialNumber;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		if (o instanceof WorkOrderRequest)
		{
			WorkOrderRequest other = (WorkOrderRequest) o;
			// Compares the header through the superclass first, then each field. Fields that can
			// be null are matched null to null. XREF, record type, record source, service code and
			// start are compared by calling equals on this record's value directly, so those
			// values must be set here. Lift details must match element by element in the same
			// order.
			result = super.equals(other)
					&& getXREF().equals(other.getXREF())
					&& getRecordType().equals(other.getRecordType())
					&& getRecordSource().equals(other.getRecordSource())
					&& getServiceCode().equals(other.getServiceCode())
					&& (getWorkOrder() != null ? getWorkOrder().equals(other.getWorkOrder()) : other.getWorkOrder() == null)
					&& (getOdometer() != null ? getOdometer().equals(other.getOdometer()) : other.getOdometer() == null)
					&& (getOdometerCustomerArrival() != null ? getOdometerCustomerArrival().equals(other.getOdometerCustomerArrival()) : other.getOdometerCustomerArrival() == null)
					&& (getOdometerCustomerDeparture() != null ? getOdometerCustomerDeparture().equals(other.getOdometerCustomerDeparture()) : other.getOdometerCustomerDeparture() == null)
					&& (getOdometerLandfillArrival() != null ? getOdometerLandfillArrival().equals(other.getOdometerLandfillArrival()) : other.getOdometerLandfillArrival() == null)
					&& (getOdometerLandfillDeparture() != null ? getOdometerLandfillDeparture().equals(other.getOdometerLandfillDeparture()) : other.getOdometerLandfillDeparture() == null)
					&& (getWeight() != null ? getWeight().equals(other.getWeight()) : other.getWeight() == null)
					&& getStart().equals(other.getStart())
					&& (getArrival() != null ? getArrival().equals(other.getArrival()) : other.getArrival() == null)
					&& (getDepart() != null ? getDepart().equals(other.getDepart()) : other.getDepart() == null)
					&& getSequence() == other.getSequence()
					&& (getNote() != null ? getNote().equals(other.getNote()) : other.getNote() == null)
					&& (getInSerial() != null ? getInSerial().equals(other.getInSerial()) : other.getInSerial() == null)
					&& (getOutSerial() != null ? getOutSerial().equals(other.getOutSerial()) : other.getOutSerial() == null)
					&& getLiftDetails().equals(other.getLiftDetails());
		}

		return result;
	}

	@Override
	public JSONObject toJSONObject()
	{
		JSONObject data;
		try
		{
			data = super.toJSONObject();
			// The xref, service code, record type and sequence are always written. Optional values
			// go through putOpt, which skips a null value, so absent fields produce no key.
			data.put(JSON_XREF, getXREF().toString());
			data.put(JSON_SERVICE_CODE, getServiceCode());
			data.put(JSON_RECORD_TYPE, getRecordType().toString());
			RecordSource recordSource = getRecordSource();
			if (recordSource != null)
				data.put(JSON_RECORD_SOURCE, recordSource.toString());
			data.putOpt(JSON_WORK_ORDER, getWorkOrder());
			data.putOpt(JSON_ODOMETER, getOdometer());
			data.putOpt(JSON_ODOMETER_CUSTOMER_ARRIVAL, getOdometerCustomerArrival());
			data.putOpt(JSON_ODOMETER_CUSTOMER_DEPARTURE, getOdometerCustomerDeparture());
			data.putOpt(JSON_ODOMETER_LANDFILL_ARRIVAL, getOdometerLandfillArrival());
			data.putOpt(JSON_ODOMETER_LANDFILL_DEPARTURE, getOdometerLandfillDeparture());
			data.putOpt(JSON_WEIGHT, getWeight());
			// Start is written from getStart, so a record with no start of its own is written with
			// the superclass timestamp under the start key.
			if (getStart() != null)
				data.putOpt(JSON_START_TIMESTAMP, FMT_JSON.print(getStart()));
			if (getArrival() != null)
				data.putOpt(JSON_ARRIVAL_TIMESTAMP, FMT_JSON.print(getArrival()));
			if (getDepart() != null)
				data.putOpt(JSON_DEPART_TIMESTAMP, FMT_JSON.print(getDepart()));
			data.put(JSON_SEQUENCE, getSequence());
			data.putOpt(JSON_NOTE, getNote());
			data.putOpt(JSON_SERIAL_IN, getInSerial());
			data.putOpt(JSON_SERIAL_OUT, getOutSerial());
			JSONArray jsonDetails = null;
			// The details key is written only when there is at least one detail. With an empty
			// list the array stays null and putOpt leaves the key out.
			if (details.size() > 0)
			{
				jsonDetails = new JSONArray();
				for (LiftDetail liftDetail : details)
				{
					jsonDetails.put(liftDetail.toJSONObject());
				}
			}
			data.putOpt(JSON_DETAILS, jsonDetails);
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}

		return data;
	}

	// Rethrows the given exception unchanged, without declaring checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is not enforced at run time, so any Throwable passes through
		// without being wrapped or declared.
		throw (T) thrown;
	}

}
