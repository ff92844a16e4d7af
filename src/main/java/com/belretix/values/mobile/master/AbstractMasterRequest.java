/*
 * Holds the fields shared by every master-data request (packet type, company, coordinates,
 * timestamp and timezone offset) and converts them to and from org.json objects. Subclasses pass
 * through one of the two constructors and extend toJSONObject and equals with their own fields.
 * toString is the JSON text and hashCode hashes that text, so both also reflect any fields a
 * subclass adds in its toJSONObject override. Timestamps are stored as Joda DateTime values and
 * travel as text in the FMT_JSON pattern.
 */
package com.belretix.values.mobile.master;

import com.belretix.values.mobile.request.PacketType;

import lombok.SneakyThrows;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public abstract class AbstractMasterRequest
{
	// Field names/key values for JSON representation
	//----------------------------------------------------------------------------------------------------
	public static final String JSON_COMPANY        = "routeCompany";
	public static final String JSON_LATITUDE       = "latitude";
	public static final String JSON_LONGITUDE      = "longitude";
	public static final String JSON_TIMESTAMP      = "timestamp";
	public static final String JSON_TIMEZONE_OFFSET= "timezoneOffset";
	public static final String JSON_TYPE	       = "type";
	
	protected static final DateTimeFormatter FMT_TIMESTAMP = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");	
	/**
	 * Millisecond pattern used both to parse and to print JSON_TIMESTAMP: year-month-day, a space,
	 * 24-hour time and three fractional digits.
	 */
	public static final DateTimeFormatter FMT_JSON = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");
	
	protected PacketType packetType;
	protected String company;
	protected double latitude;
	protected double longitude;
	protected DateTime timestamp;
	protected double timezoneOffset;
	
	public AbstractMasterRequest(PacketType packetType, String company)
	{
		setType(packetType);
		setCompany(company);
	}

	@SneakyThrows
	public AbstractMasterRequest(JSONObject obj)
	{
		// Type and company are required: getString throws JSONException when either key is
		// missing, and @SneakyThrows lets it escape without a throws clause.
		setType(PacketType.fromString(obj.getString(JSON_TYPE)));
		setCompany(obj.getString(JSON_COMPANY));
		// A missing or JSON-null coordinate becomes 0, the same value a request built with the
		// first constructor holds.
		setLatitude(obj.isNull(JSON_LATITUDE) ? 0 : obj.getDouble(JSON_LATITUDE));
		setLongitude(obj.isNull(JSON_LONGITUDE) ? 0 : obj.getDouble(JSON_LONGITUDE));
		// A missing or empty timestamp leaves the field null; any other text must match FMT_JSON
		// or parseDateTime throws IllegalArgumentException.
		if(!obj.optString(JSON_TIMESTAMP).isEmpty()) setTimestamp(FMT_JSON.parseDateTime(obj.optString(JSON_TIMESTAMP)));
		// A missing offset becomes 0, as in a request built without JSON.
		setTimezoneOffset(obj.optDouble(JSON_TIMEZONE_OFFSET, 0));
	}

	public PacketType getType() {
		return packetType;
	}

	public String getCompany() {
		return company;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public DateTime getTimestamp() {
		return timestamp;
	}
	
	public double getTimezoneOffset() {
		return timezoneOffset;
	}
	
	public void setType(PacketType packetType) {
		this.packetType = packetType;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Sets both coordinates in one call, through the single-value setters.
	 */
	public void setLocation(double latitude, double longitude)
	{
		setLatitude(latitude);
		setLongitude(longitude);
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setTimestamp(DateTime timestamp) {
		this.timestamp = timestamp;
	}

	public void setTimezoneOffset(double timezoneOffset) {
		this.timezoneOffset = timezoneOffset;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof AbstractMasterRequest)
		{
			AbstractMasterRequest other = (AbstractMasterRequest)obj;
			// The timestamp check is null-safe, but DateTime.equals also compares chronology and
			// zone, so the same instant in two zones counts as different.
			return this.getCompany().equals(other.getCompany()) && 
					this.getType().equals(other.getType()) &&
					this.getLatitude() == other.getLatitude() &&
					this.getLongitude() == other.getLongitude() &&
					(this.getTimestamp() != null ? this.getTimestamp().equals(other.getTimestamp()) : other.getTimestamp() == null) &&
					this.getTimezoneOffset() == other.getTimezoneOffset();
		}
		return false;
	}
	
	@SneakyThrows
	public JSONObject toJSONObject()
	{
		JSONObject obj = new JSONObject();
		obj.put(JSON_TYPE, getType().toString());
		obj.put(JSON_COMPANY, getCompany());
		// putOpt skips only null values, and a boxed double is never null, so latitude, longitude
		// and offset are always written, 0 included.
		obj.putOpt(JSON_LATITUDE, getLatitude());
		obj.putOpt(JSON_LONGITUDE, getLongitude());
		// The key is left out when there is no timestamp, which the JSON constructor reads back as
		// null.
		if(getTimestamp() != null) obj.putOpt(JSON_TIMESTAMP, FMT_JSON.print(getTimestamp()));
		obj.putOpt(JSON_TIMEZONE_OFFSET, getTimezoneOffset());
		return obj;
	}
	
	@Override
	public String toString()
	{
		return toJSONObject().toString();
	}
	
	@Override
	public int hashCode()
	{
		// Because toJSONObject is overridden, the hash covers the full serialized form, subclass
		// fields included.
		return toString().hashCode();
	}
}
