/*
 * Holds the header fields shared by the request packet subclasses (packet type, route date,
 * company, driver, vehicle, route, an optional timestamp, a timezone offset and a location) and
 * converts them to and from org.json objects. Each subclass calls one of the two constructors and
 * then reads its own keys from the same JSON object. Each subclass also overrides toJSONObject by
 * adding keys to the object this class builds. Because toString and hashCode go through the
 * overridable toJSONObject, a subclass's own fields appear in both without further overrides.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public abstract class AbstractRequestData {
	/**
	 * Key names read by the JSON constructor and written by toJSONObject. Subclasses add their
	 * keys to the same flat object, and put overwrites, so a subclass key that reused one of these
	 * would replace the header value.
	 */
	public static final String JSON_TYPE = "type";
	public static final String JSON_ROUTE_DATE = "routeDate";
	public static final String JSON_COMPANY = "routeCompany";
	public static final String JSON_DRIVER = "driver";
	public static final String JSON_VEHICLE = "vehicle";
	public static final String JSON_ROUTE = "route";
	public static final String JSON_TIMESTAMP = "timestamp";
	public static final String JSON_TIMEZONE_OFFSET = "timezoneOffset";
	public static final String JSON_LATITUDE = "latitude";
	public static final String JSON_LONGITUDE = "longitude";

	// Timestamp format without milliseconds
	protected static final DateTimeFormatter FMT_TIMESTAMP = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
	// Format for JSON communications
	public static final DateTimeFormatter FMT_JSON = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

	// ---------------------------------------------------
	// Instance Data
	// ---------------------------------------------------
	protected PacketType packetType;
	/**
	 * The route date is kept as a plain int, read with getInt and written with put; no date
	 * parsing is applied to it.
	 */
	protected int routeDate;
	protected String company;
	protected String driver;
	protected String vehicle;
	protected String route;
	protected DateTime timestamp;
	/**
	 * Stored as given; nothing here applies it to timestamp, which FMT_JSON parses and prints
	 * without a zone, so the JVM default zone is used.
	 */
	protected double timezoneOffset;
	protected double latitude;
	protected double longitude;

	// ---------------------------------------------------
	// Construction Methods
	// ---------------------------------------------------
	@SneakyThrows
	public AbstractRequestData(JSONObject data) {
		// These six keys are required: getString and getInt throw JSONException when a key is
		// missing or has the wrong type. The type string is turned back into the enum with
		// PacketType.fromString, matching the toString that toJSONObject writes.
		setType(PacketType.fromString(data.getString(JSON_TYPE)));
		setRouteDate(data.getInt(JSON_ROUTE_DATE));
		setCompany(data.getString(JSON_COMPANY));
		setDriver(data.getString(JSON_DRIVER));
		setVehicle(data.getString(JSON_VEHICLE));
		setRoute(data.getString(JSON_ROUTE));

		// Timestamp
		if (!data.optString(JSON_TIMESTAMP).isEmpty()) {
			// optString yields an empty string for a missing key, so timestamp stays null unless
			// the key is present. A present value must match FMT_JSON, milliseconds included, or
			// parseDateTime throws IllegalArgumentException.
			setTimestamp(FMT_JSON.parseDateTime(data.optString(JSON_TIMESTAMP)));
		}
		// An absent or non-numeric offset defaults to 0, as in the field constructor.
		setTimezoneOffset(data.optDouble(JSON_TIMEZONE_OFFSET, 0));

		// location
		setLatitude((data.isNull(JSON_LATITUDE) ? 0 : data.getDouble(JSON_LATITUDE)));
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// gives 0 for latitude and longitude.
		setLongitude((data.isNull(JSON_LONGITUDE) ? 0 : data.getDouble(JSON_LONGITUDE)));
	}

	/**
	 * Field constructor for building a packet to send. Timestamp stays null, and offset, latitude
	 * and longitude stay 0, until the public setters are called.
	 */
	public AbstractRequestData(PacketType type, int routeDate, String company, String driver, String vehicle, String route) {
		setType(type);
		setRouteDate(routeDate);
		setCompany(company);
		setDriver(driver);
		setVehicle(vehicle);
		setRoute(route);
	}

	// ---------------------------------------------------
	// Getter Methods
	// ---------------------------------------------------
	public PacketType getType() {
		return packetType;
	}

	public int getRouteDate() {
		return routeDate;
	}

	public String getCompany() {
		return company;
	}

	public String getDriver() {
		return driver;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getRoute() {
		return route;
	}

	public DateTime getTimestamp() {
		return timestamp;
	}

	public double getTimezoneOffset() {
		return timezoneOffset;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// ---------------------------------------------------
	// Setter Methods
	// ---------------------------------------------------
	private void setType(PacketType type) {
		// The identity setters are private, so type, route date, company, driver, vehicle and
		// route are fixed once a constructor has run. Only timestamp, offset and location can
		// change afterwards.
		this.packetType = type;
	}

	private void setRouteDate(int routeDate) {
		this.routeDate = routeDate;
	}

	private void setCompany(String company) {
		this.company = company;
	}

	private void setDriver(String driver) {
		this.driver = driver;
	}

	private void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	private void setRoute(String route) {
		this.route = route;
	}

	public void setTimestamp(DateTime timestamp) {
		this.timestamp = timestamp;
	}

	public void setTimezoneOffset(double timezoneOffset) {
		this.timezoneOffset = timezoneOffset;
	}

	public void setLocation(double latitude, double longitude) {
		setLatitude(latitude);
		setLongitude(longitude);
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	// ---------------------------------------------------
	// Methods
	// ---------------------------------------------------
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		// Accepts any AbstractRequestData subclass. Each subclass checks its own type first and
		// then delegates here for the header.
		if (o instanceof AbstractRequestData) {
			AbstractRequestData packet = (AbstractRequestData) o;

			// Compares every header field, and timestamp is compared null-safely. The doubles use
			// ==, so 0.0 equals -0.0, and a NaN value makes two packets unequal.
			isEquals = this.getCompany().equals(packet.getCompany()) && this.getType().equals(packet.getType()) && this.getRoute().equals(packet.getRoute())
					&& this.getRouteDate() == packet.getRouteDate() && this.getVehicle().equals(packet.getVehicle()) && this.getDriver().equals(packet.getDriver())
					&& (this.getTimestamp() != null ? this.getTimestamp().equals(packet.getTimestamp()) : packet.getTimestamp() == null)
					&& this.getTimezoneOffset() == packet.getTimezoneOffset() && this.getLatitude() == packet.getLatitude() && this.getLongitude() == packet.getLongitude();
		}

		return isEquals;
	}

	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject data = new JSONObject();

		data.put(JSON_TYPE, getType().toString());
		data.put(JSON_ROUTE_DATE, getRouteDate());
		data.put(JSON_COMPANY, getCompany());
		data.put(JSON_DRIVER, getDriver());
		data.put(JSON_VEHICLE, getVehicle());
		data.put(JSON_ROUTE, getRoute());

		// Timestamp
		if (getTimestamp() != null) {
			// The timestamp key is left out when no timestamp is set; the JSON constructor reads
			// that back as null.
			data.putOpt(JSON_TIMESTAMP, FMT_JSON.print(getTimestamp()));
		}
		// putOpt skips only null values, and these autoboxed doubles are never null, so offset,
		// latitude and longitude are always written, 0 included.
		data.putOpt(JSON_TIMEZONE_OFFSET, getTimezoneOffset());
		data.putOpt(JSON_LATITUDE, getLatitude());
		data.putOpt(JSON_LONGITUDE, getLongitude());

		return data;
	}

	@Override
	public String toString() {
		// Calls the overridable toJSONObject, so a subclass's string includes its own keys.
		return toJSONObject().toString();
	}

	@Override
	public int hashCode() {
		// Hashes the JSON text, which covers every serialized field, including fields a subclass's
		// equals does not compare.
		return toString().hashCode();
	}
}
