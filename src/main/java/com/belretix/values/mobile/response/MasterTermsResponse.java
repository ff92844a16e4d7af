package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterTermsResponse extends AbstractResponseData {

	public static final String JSON_COMPANY = "company";
	public static final String JSON_TERMS = "terms";

	private String company;
	private String terms;

	public MasterTermsResponse() {
		super(ResponseType.TERMS_CONDITIONS);
	}

	public MasterTermsResponse(final JSONObject json) {
		super(json);
		try {
			setCompany(json.getString(JSON_COMPANY));
			setTerms(json.getString(JSON_TERMS));
		}
		catch (final JSONException e) {
			// Lombok.sneakyThrow rethrows a missing-key JSONException without declaring it.
			throw Lombok.sneakyThrow(e);
		}
	}

	public String getCompany() {
		return company;
	}

	public String getTerms() {
		return terms;
	}

	public void setCompany(final String company) {
		this.company = company;
	}

	public void setTerms(final String terms) {
		this.terms = terms;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MasterTermsResponse) {
			MasterTermsResponse d = (MasterTermsResponse)object;
			// Both strings must be non-null on this object, since equals is called on them
			// directly.
			return 	super.equals(d) &&
					getCompany().equals(d.getCompany()) &&
					getTerms().equals(d.getTerms());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			// Values are put without toString, so an unset field does not throw here. org.json's
			// put with a null value removes the key instead, and the JSON constructor would then
			// fail when reading it back.
			json.put(JSON_COMPANY, getCompany());
			json.put(JSON_TERMS, getTerms());
			return json;
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}
}
