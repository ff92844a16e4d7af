package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterYardResponse extends AbstractResponseData {

	public static final String JSON_ID = "id";
	public static final String JSON_DESCRIPTION = "description";

	private String id;
	private String description;

	public MasterYardResponse() {
		super(ResponseType.YARD);
	}

	public MasterYardResponse(final JSONObject json) {
		super(json);
		try {
			setId(json.getString(JSON_ID));
			setDescription(json.getString(JSON_DESCRIPTION));
		}
		catch (final JSONException e) {
			// Missing keys raise JSONException, which Lombok.sneakyThrow rethrows undeclared.
			throw Lombok.sneakyThrow(e);
		}
	}

	public String getId() {
		return this.id;
	}

	public String getDescription() {
		return this.description;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MasterYardResponse) {
			MasterYardResponse yard = (MasterYardResponse)object;
			// id and description must be non-null on this object because equals is called on them.
			return super.equals(yard) &&
					getId().equals(yard.getId()) &&
					getDescription().equals(yard.getDescription());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			// id is put as is, so a null id makes put drop the key. A null description throws on
			// toString in the next line.
			json.put(JSON_ID, getId());
			json.put(JSON_DESCRIPTION, getDescription().toString());
			return json;
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}
}
