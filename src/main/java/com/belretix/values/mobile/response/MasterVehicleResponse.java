package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterVehicleResponse extends AbstractResponseData {

	public static final String JSON_COMPANY = "company";
	public static final String JSON_VEHICLE = "vehicle";
	public static final String JSON_DESCRIPTION = "description";
	public static final String JSON_LICENSE = "license";
	public static final String JSON_VEHICLE_TYPE = "vehicleType";

	private String company;
	private String vehicle;
	private String description;
	private String license;
	/**
	 * Kept as the plain string received; this class does no lookup or validation on it.
	 */
	private String vehicleType;

	public MasterVehicleResponse() {
		super(ResponseType.VEHICLE);
	}

	public MasterVehicleResponse(final JSONObject json) {
		super(json);
		try {
			// Keys are read in declaration order, so a missing key throws JSONException after the
			// earlier setters have run.
			setCompany(json.getString(JSON_COMPANY));
			setVehicle(json.getString(JSON_VEHICLE));
			setDescription(json.getString(JSON_DESCRIPTION));
			setLicense(json.getString(JSON_LICENSE));
			setVehicleType(json.getString(JSON_VEHICLE_TYPE));
		}
		catch (final JSONException e) {
			// Lombok.sneakyThrow rethrows it undeclared, so callers receive the checked exception
			// without being forced to catch it.
			throw Lombok.sneakyThrow(e);
		}
	}

	public String getCompany() {
		return this.company;
	}

	public String getDescription() {
		return this.description;
	}

	public String getLicense() {
		return this.license;
	}

	public String getVehicle() {
		return this.vehicle;
	}

	public String getVehicleType() {
		return this.vehicleType;
	}

	public void setCompany(final String company) {
		this.company = company;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setLicense(final String license) {
		this.license = license;
	}

	public void setVehicle(final String vehicle) {
		this.vehicle = vehicle;
	}

	public void setVehicleType(final String vehicleType) {
		this.vehicleType = vehicleType;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MasterVehicleResponse) {
			MasterVehicleResponse truck = (MasterVehicleResponse)object;
			// Base fields are compared first, then the five strings with equals. Every string on
			// this object must be set.
			return super.equals(truck) &&
					getCompany().equals(truck.getCompany()) &&
					getVehicle().equals(truck.getVehicle()) &&
					getDescription().equals(truck.getDescription()) &&
					getLicense().equals(truck.getLicense()) &&
					getVehicleType().equals(truck.getVehicleType());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			// Each toString throws when its field is null, so a partly filled vehicle cannot be
			// serialised.
			json.put(JSON_COMPANY, getCompany().toString());
			json.put(JSON_VEHICLE, getVehicle().toString());
			json.put(JSON_DESCRIPTION, getDescription().toString());
			json.put(JSON_LICENSE, getLicense().toString());
			json.put(JSON_VEHICLE_TYPE, getVehicleType().toString());
			return json;
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}
}
