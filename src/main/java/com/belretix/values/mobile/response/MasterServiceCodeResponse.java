package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterServiceCodeResponse extends AbstractResponseData {

	public static final String JSON_SEQUENCE = "sequence";
	public static final String JSON_CODE = "code";
	public static final String JSON_DESCRIPTION = "description";
	public static final String JSON_VEHICLE_TYPE = "vehicleType";
	public static final String JSON_COMPLETE = "complete";
	public static final String JSON_REMOVE = "remove";

	/**
	 * Remains 0 unless it is set or parsed.
	 */
	private int sequence;
	private String code;
	private String description;
	private String vehicleType;
	/**
	 * Kept as raw strings; this class applies no conversion or validation to complete and remove.
	 */
	private String complete;
	private String remove;

	public MasterServiceCodeResponse() {
		super(ResponseType.SERVICE_CODE);
	}

	public MasterServiceCodeResponse(final JSONObject json) {
		super(json);
		try {
			// getInt turns a numeric value into an int, so 12.0 becomes 12, and rejects
			// non-numbers with JSONException.
			setSequence(json.getInt(JSON_SEQUENCE));
			setCode(json.getString(JSON_CODE));
			setDescription(json.getString(JSON_DESCRIPTION));
			setVehicleType(json.getString(JSON_VEHICLE_TYPE));
			setComplete(json.getString(JSON_COMPLETE));
			// A key missing anywhere among the six aborts the whole parse.
			setRemove(json.getString(JSON_REMOVE));
		}
		catch (final JSONException e) {
			// Rethrown through Lombok.sneakyThrow, which needs no throws clause.
			throw Lombok.sneakyThrow(e);
		}
	}

	public int getSequence() {
		return this.sequence;
	}

	public String getCode() {
		return this.code;
	}

	public String getDescription() {
		return this.description;
	}

	public String getVehicleType() {
		return this.vehicleType;
	}

	public String getComplete() {
		return this.complete;
	}

	public String getRemove() {
		return this.remove;
	}

	public void setSequence(final int seq) {
		this.sequence = seq;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setDescription(final String desc) {
		this.description = desc;
	}

	public void setVehicleType(final String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public void setComplete(final String comp) {
		this.complete = comp;
	}

	public void setRemove(final String remove) {
		this.remove = remove;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MasterServiceCodeResponse) {
			MasterServiceCodeResponse psc = (MasterServiceCodeResponse)object;
			// All six fields must match along with the base ones. sequence is compared with ==,
			// and the strings with equals, which requires each of this object's strings to be
			// non-null.
			return 	super.equals(psc) &&
					getSequence() == psc.getSequence() &&
					getCode().equals(psc.getCode()) &&
					getDescription().equals(psc.getDescription()) &&
					getVehicleType().equals(psc.getVehicleType()) &&
					getComplete().equals(psc.getComplete()) &&
					getRemove().equals(psc.getRemove());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			// Sequence goes out as a JSON number. Each string that follows must be non-null
			// because toString is called on it.
			json.put(JSON_SEQUENCE, getSequence());
			json.put(JSON_CODE, getCode().toString());
			json.put(JSON_DESCRIPTION, getDescription().toString());
			json.put(JSON_VEHICLE_TYPE, getVehicleType().toString());
			json.put(JSON_COMPLETE, getComplete().toString());
			json.put(JSON_REMOVE, getRemove().toString());
			return json;
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}
}
