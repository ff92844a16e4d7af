package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterDelayCodeResponse extends AbstractResponseData {

	public static final String JSON_CODE = "code";
	public static final String JSON_DESCRIPTION = "description";

	private String code;
	private String description;

	public MasterDelayCodeResponse() {
		super(ResponseType.DELAY_CODE);
	}

	public MasterDelayCodeResponse(final JSONObject json) {
		super(json);
		try {
			setCode(json.getString(JSON_CODE));
			setDescription(json.getString(JSON_DESCRIPTION));
		}
		catch (final JSONException e) {
			// A missing key surfaces as JSONException, rethrown undeclared through
			// Lombok.sneakyThrow.
			throw Lombok.sneakyThrow(e);
		}
	}

	public String getCode() {
		return this.code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MasterDelayCodeResponse) {
			MasterDelayCodeResponse dp = (MasterDelayCodeResponse)object;
			// Base fields are checked first, then code and description in order. This object's
			// strings must be set or the comparison throws.
			return 	super.equals(dp) &&
					getCode().equals(dp.getCode()) &&
					getDescription().equals(dp.getDescription());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			// toString on a String returns the same value, but it throws if the field was never
			// set, so only fully populated objects serialise.
			json.put(JSON_CODE, getCode().toString());
			json.put(JSON_DESCRIPTION, getDescription().toString());
			return json;
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}
}
