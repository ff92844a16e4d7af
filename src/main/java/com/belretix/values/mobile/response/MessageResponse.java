package com.belretix.values.mobile.response;

import lombok.Lombok;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageResponse extends AbstractResponseData {

	public static final String JSON_MESSAGE = "message";

	private String message;

	/**
	 * Private. The String constructor reaches it through this() to set the response type before
	 * storing the message.
	 */
	private MessageResponse() {
		super(ResponseType.MESSAGE);
	}

	public MessageResponse(final JSONObject json) {
		super(json);
		try {
			setMessage(json.getString(JSON_MESSAGE));
		}
		catch (final JSONException e) {
			// Lombok.sneakyThrow lets a missing "message" key escape as an undeclared
			// JSONException.
			throw Lombok.sneakyThrow(e);
		}
	}

	public MessageResponse(final String message) {
		this();
		setMessage(message);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof MessageResponse) {
			MessageResponse sr = (MessageResponse)object;
			// message must be non-null on this object.
			return super.equals(sr) &&
					getMessage().equals(sr.getMessage());
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		try {
			final JSONObject json = super.toJSONObject();
			// toString throws if message is null, as happens when the String constructor was given
			// null.
			json.put(JSON_MESSAGE, getMessage().toString());
			return json;
		}
		catch (final JSONException e) {
			throw Lombok.sneakyThrow(e);
		}
	}
}
