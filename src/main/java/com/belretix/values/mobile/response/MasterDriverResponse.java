package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterDriverResponse extends AbstractResponseData {

	public static final String JSON_COMPANY = "company";
	public static final String JSON_DRIVER = "driver";
	public static final String JSON_CODE = "code";

	private String company;
	private String driver;
	private String code;

	public MasterDriverResponse() {
		super(ResponseType.DRIVER);
	}

	public MasterDriverResponse(final JSONObject json) {
		super(json);
		try {
			setCompany(json.getString(JSON_COMPANY));
			setDriver(json.getString(JSON_DRIVER));
			// Keys are read in order, so a missing "code" throws after company and driver were
			// already set. The half-built object is then unreachable because the constructor
			// throws.
			setCode(json.getString(JSON_CODE));
		}
		catch (final JSONException e) {
			// Lombok.sneakyThrow lets the checked JSONException escape without a throws clause.
			throw Lombok.sneakyThrow(e);
		}
	}

	public String getCompany() {
		return this.company;
	}

	public String getDriver() {
		return this.driver;
	}

	public String getCode() {
		return this.code;
	}

	public void setCompany(final String company) {
		this.company = company;
	}

	public void setDriver(final String driver) {
		this.driver = driver;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MasterDriverResponse) {
			MasterDriverResponse driver = (MasterDriverResponse)object;
			// Equal only when the base fields and all three strings match; the && chain stops at
			// the first mismatch. This object's strings must be non-null.
			return 	super.equals(driver) &&
					getCompany().equals(driver.getCompany()) &&
					getDriver().equals(driver.getDriver()) &&
					getCode().equals(driver.getCode());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			json.put(JSON_COMPANY, getCompany().toString());
			json.put(JSON_DRIVER, getDriver().toString());
			json.put(JSON_CODE, getCode().toString());
			return json;
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}
}
