/*
 * Carries a company code and name as one response record tagged ResponseType.COMPANY, and converts
 * it to and from an org.json JSONObject. The JSON constructor lets the base class read its own
 * part first, then reads the two string keys. toJSONObject mirrors this by adding the same keys to
 * the base class's object, so its output can be read back by the JSON constructor.
 */
package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterCompanyResponse extends AbstractResponseData {

	public static final String JSON_COMPANY = "company";
	public static final String JSON_NAME = "name";

	private String company;
	private String name;

	public MasterCompanyResponse() {
		super(ResponseType.COMPANY);
	}

	public MasterCompanyResponse(final JSONObject json) {
		super(json);
		try {
			setCompany(json.getString(JSON_COMPANY));
			setName(json.getString(JSON_NAME));
		}
		catch (final JSONException e) {
			// A missing "company" or "name" key ends construction here. Lombok.sneakyThrow
			// rethrows the checked JSONException unchanged without a throws clause, and the throw
			// keyword only satisfies the compiler.
			throw Lombok.sneakyThrow(e);
		}
	}

	public String getCompany() {
		return this.company;
	}

	public String getName() {
		return this.name;
	}

	public void setCompany(final String company) {
		this.company = company;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MasterCompanyResponse) {
			MasterCompanyResponse comp = (MasterCompanyResponse)object;
			// Both string fields must be non-null on this object, since equals is called on them
			// directly. A null argument fails the instanceof test and yields false.
			return super.equals(comp) &&
					getCompany().equals(comp.getCompany()) &&
					getName().equals(comp.getName());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			json.put(JSON_COMPANY, getCompany().toString());
			json.put(JSON_NAME, getName().toString());
			return json;
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}
}
