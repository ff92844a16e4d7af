package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterFacilityResponse extends AbstractResponseData {

	public static final String JSON_SEQUENCE = "sequence";
	public static final String JSON_COMPANY = "company";
	public static final String JSON_CODE = "code";
	public static final String JSON_DESCRIPTION = "description";

	/**
	 * Defaults to 0 when the no-arg constructor is used and no value is set.
	 */
	private int sequence;
	private String company;
	private String code;
	private String description;

	public MasterFacilityResponse() {
		super(ResponseType.FACILITY);
	}

	public MasterFacilityResponse(final JSONObject json) {
		super(json);
		try {
			// getInt takes a JSON number through intValue, so 7.9 becomes 7, and also parses a
			// numeric string such as "7". A non-numeric value or a missing key raises
			// JSONException.
			setSequence(json.getInt(JSON_SEQUENCE));
			setCompany(json.getString(JSON_COMPANY));
			setCode(json.getString(JSON_CODE));
			setDescription(json.getString(JSON_DESCRIPTION));
		}
		catch (final JSONException e) {
			// Rethrown undeclared via Lombok.sneakyThrow.
			throw Lombok.sneakyThrow(e);
		}
	}

	public int getSequence() {
		return this.sequence;
	}

	public String getCompany() {
		return this.company;
	}

	public String getCode() {
		return this.code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setSequence(final int seq) {
		this.sequence = seq;
	}

	public void setCompany(final String comp) {
		this.company = comp;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setDescription(final String desc) {
		this.description = desc;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MasterFacilityResponse) {
			MasterFacilityResponse fac = (MasterFacilityResponse)object;
			// Sequence is compared by value with ==. The three strings use equals, which needs
			// them non-null on this object.
			return super.equals(fac) &&
					getSequence() == fac.getSequence() &&
					getCompany().equals(fac.getCompany()) &&
					getCode().equals(fac.getCode()) &&
					getDescription().equals(fac.getDescription());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			// Stored as a JSON number, so getInt reads it back directly.
			json.put(JSON_SEQUENCE, getSequence());
			json.put(JSON_COMPANY, getCompany().toString());
			json.put(JSON_CODE, getCode().toString());
			json.put(JSON_DESCRIPTION, getDescription().toString());
			return json;
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}
}
