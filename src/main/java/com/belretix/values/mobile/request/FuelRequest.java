/*
 * Extends the common request header with a single fuel amount for FUEL packets, read as a required
 * double from JSON and written back under the same key.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class FuelRequest extends AbstractRequestData {
	public static final String JSON_FUEL = "fuel";

	// ---------------------------------------------------
	// Instance Data
	// ---------------------------------------------------
	private double fuel;

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------
	@SneakyThrows
	public FuelRequest(JSONObject data) {
		super(data);
		// fuel is required; getDouble throws JSONException when the key is missing or not numeric.
		setFuel(data.getDouble(JSON_FUEL));
	}

	/**
	 * Field constructor that fixes the type to FUEL and leaves fuel at 0 until setFuel is called.
	 */
	public FuelRequest(int routeDate, String company, String driver, String vehicle, String route) {
		super(PacketType.FUEL, routeDate, company, driver, vehicle, route);
	}

	// ---------------------------------------------------
	// Getter Methods
	// ---------------------------------------------------
	public double getFuel() {
		return fuel;
	}

	// ---------------------------------------------------
	// Setter Methods
	// ---------------------------------------------------
	public void setFuel(double fuel) {
		this.fuel = fuel;
	}

	// ---------------------------------------------------
	// Methods
	// ---------------------------------------------------
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o instanceof FuelRequest) {
			FuelRequest fuelRequest = (FuelRequest) o;

			// Checks header equality through super.equals, then compares the fuel amounts with ==,
			// so 0.0 equals -0.0.
			isEquals = super.equals(o) && (getFuel() == fuelRequest.getFuel());
		}
		return isEquals;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject data = super.toJSONObject();

		data.put(JSON_FUEL, getFuel());

		return data;
	}
}
