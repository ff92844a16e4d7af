package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterNoteCodeResponse extends AbstractResponseData {

	public static final String JSON_SEQUENCE = "sequence";
	public static final String JSON_COMPANY = "company";
	public static final String JSON_CODE = "code";
	public static final String JSON_DESCRIPTION = "description";

	/**
	 * Stays 0 until it is set; the no-arg constructor leaves it untouched.
	 */
	private int sequence;
	private String company;
	private String code;
	private String description;

	public MasterNoteCodeResponse() {
		super(ResponseType.NOTE_CODE);
	}

	public MasterNoteCodeResponse(final JSONObject json) {
		super(json);
		try {
			// getInt converts numbers via intValue, so 3.9 becomes 3, and it parses numeric
			// strings. Other values or a missing key throw JSONException.
			setSequence(json.getInt(JSON_SEQUENCE));
			setCompany(json.getString(JSON_COMPANY));
			setCode(json.getString(JSON_CODE));
			setDescription(json.getString(JSON_DESCRIPTION));
		}
		catch (final JSONException e) {
			// Lombok.sneakyThrow rethrows the checked exception without declaring it.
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
		if (object instanceof MasterNoteCodeResponse) {
			MasterNoteCodeResponse note = (MasterNoteCodeResponse)object;
			// sequence uses == because it is a primitive. company, code and description use equals
			// and must be non-null here.
			return super.equals(note) &&
					getSequence() == note.getSequence() &&
					getCompany().equals(note.getCompany()) &&
					getCode().equals(note.getCode()) &&
					getDescription().equals(note.getDescription());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			// Written as a JSON number rather than as a string.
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
