/*
 * Carries a free-text message sent up as a MESSAGE_UP packet. The message key is required when
 * parsing, and toJSONObject writes it back alongside the AbstractRequestData fields.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MessageUpRequest extends AbstractRequestData {
	public static final String JSON_MESSAGE = "message";

	private String message;

	@SneakyThrows
	public MessageUpRequest(JSONObject json) {
		super(json);
		setMessage(json.getString(JSON_MESSAGE));
	}

	public MessageUpRequest(int routeDate, String company, String driver, String vehicle,
			String route) {
		super(PacketType.MESSAGE_UP, routeDate, company, driver, vehicle,
				route);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Equal only when the base fields match and the message text is identical, compared
	 * case-sensitively.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MessageUpRequest) {
			MessageUpRequest other = (MessageUpRequest) obj;
			return super.equals(other) && other.getMessage().equals(getMessage());
		}
		return false;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject json = super.toJSONObject();
		json.put(JSON_MESSAGE, getMessage());
		return json;
	}
}
