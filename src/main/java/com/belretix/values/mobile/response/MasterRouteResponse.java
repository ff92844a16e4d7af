package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterRouteResponse extends AbstractResponseData {

	public static final String JSON_COMPANY = "company";
	public static final String JSON_CODE = "code";
	public static final String JSON_DESCRIPTION = "description";

	private String company;
	private String code;
	private String description;

	public MasterRouteResponse() {
		super(ResponseType.ROUTE);
	}

	public MasterRouteResponse(final JSONObject json) {
		super(json);
		try {
			// Each getString fails with JSONException on a missing key, and any earlier setters
			// have already run by then.
			setCompany(json.getString(JSON_COMPANY));
			setCode(json.getString(JSON_CODE));
			setDescription(json.getString(JSON_DESCRIPTION));
		}
		catch (final JSONException e) {
			// sneakyThrow passes the checked exception through undeclared.
			throw Lombok.sneakyThrow(e);
		}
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

	public void setCompany(final String company) {
		this.company = company;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MasterRouteResponse) {
			MasterRouteResponse mr = (MasterRouteResponse)object;
			// Base fields are compared first, then company, code and description, stopping at the
			// first mismatch. This object's strings must be set.
			return super.equals(mr) &&
					getCompany().equals(mr.getCompany()) &&
					getCode().equals(mr.getCode()) &&
					getDescription().equals(mr.getDescription());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			// toString on each field throws when that field was left unset, so all three must be
			// assigned first.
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
