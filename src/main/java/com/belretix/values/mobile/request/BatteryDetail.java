/*
 * Carries a battery level and a charging indicator, both as ints, and converts them to and from a
 * two-key JSON object; it is not part of the request class hierarchy.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class BatteryDetail {

	public static final String JSON_LEVEL = "level";
	public static final String JSON_IS_CHARGING = "isCharging";

	// ---------------------------------------------------
	// Instance Data
	// ---------------------------------------------------
	private int level;
	/**
	 * The charging state is an int rather than a boolean, and it is stored and serialized as given
	 * with no range check.
	 */
	private int isCharging;

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------
	public BatteryDetail() {
	}

	@SneakyThrows
	public BatteryDetail(JSONObject data) {
		// Both keys are required; getInt throws JSONException when either one is missing or not
		// numeric. The no-argument constructor instead leaves both values at 0.
		setLevel(data.getInt(JSON_LEVEL));
		setCharging(data.getInt(JSON_IS_CHARGING));
	}

	public BatteryDetail(int level, int isCharging) {
		setLevel(level);
		setCharging(isCharging);
	}

	// ---------------------------------------------------
	// Getter Methods
	// ---------------------------------------------------
	public int getLevel() {
		return level;
	}

	public int isCharging() {
		return isCharging;
	}

	// ---------------------------------------------------
	// Setter Methods
	// ---------------------------------------------------
	public void setLevel(int level) {
		this.level = level;
	}

	public void setCharging(int isCharging) {
		this.isCharging = isCharging;
	}

	// ---------------------------------------------------
	// Methods
	// ---------------------------------------------------
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o instanceof BatteryDetail) {
			BatteryDetail detail = (BatteryDetail) o;

			// Equal only to another BatteryDetail with the same level and the same charging int,
			// so two different charging ints never match.
			isEquals = (getLevel() == detail.getLevel()) && (isCharging() == detail.isCharging());
		}
		return isEquals;
	}

	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject data = new JSONObject();

		data.put(JSON_LEVEL, level);
		data.put(JSON_IS_CHARGING, isCharging);

		return data;
	}

	@Override
	public String toString() {
		// Returns the text of the two-key object built by toJSONObject.
		return toJSONObject().toString();
	}
}
