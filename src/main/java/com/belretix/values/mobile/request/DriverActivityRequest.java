/*
 * Extends the common request header with an activity code and a start/stop mode for
 * DRIVER_ACTIVITY packets. Both values are required when parsing JSON and are written back under
 * the same keys. isActivityStart reads the mode to tell whether the packet begins an activity.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class DriverActivityRequest extends AbstractRequestData {
	public static final String JSON_ACTIVITY_CODE = "activityCode";
	public static final String JSON_MODE = "mode";
	/**
	 * The expected mode values. setMode and the JSON constructor store any string without checking
	 * it against these.
	 */
	public static final String MODE_START = "start";
	public static final String MODE_STOP = "stop";

	// ---------------------------------------------------
	// Instance Data
	// ---------------------------------------------------
	private String activityCode;
	private String mode;

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------
	@SneakyThrows
	public DriverActivityRequest(JSONObject data) {
		super(data);
		// Both keys are required; getString throws JSONException when either is missing.
		setActivityCode(data.getString(JSON_ACTIVITY_CODE));
		setMode(data.getString(JSON_MODE));
	}

	/**
	 * Field constructor that fixes the type to DRIVER_ACTIVITY and leaves activity code and mode
	 * null until they are set.
	 */
	public DriverActivityRequest(int routeDate, String company, String driver, String vehicle, String route) {
		super(PacketType.DRIVER_ACTIVITY, routeDate, company, driver, vehicle, route);
	}

	// ---------------------------------------------------
	// Getter Methods
	// ---------------------------------------------------
	public String getActivityCode() {
		return activityCode;
	}

	public String getMode() {
		return mode;
	}

	public boolean isActivityStart() {
		// True only for the exact, case-sensitive string start; stop or any other value gives
		// false.
		return getMode().equals(MODE_START);
	}

	// ---------------------------------------------------
	// Setter Methods
	// ---------------------------------------------------
	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	// ---------------------------------------------------
	// Methods
	// ---------------------------------------------------
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o instanceof DriverActivityRequest) {
			DriverActivityRequest driverActivityRequest = (DriverActivityRequest) o;

			// Checks header equality first, then compares activity code and mode with equals.
			isEquals = super.equals(o) && (getActivityCode().equals(driverActivityRequest.getActivityCode())) && (getMode().equals(driverActivityRequest.getMode()));
		}
		return isEquals;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject data = super.toJSONObject();

		data.put(JSON_MODE, getMode());
		data.put(JSON_ACTIVITY_CODE, getActivityCode());

		return data;
	}
}
