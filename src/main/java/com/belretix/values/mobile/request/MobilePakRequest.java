/*
 * Wraps every packet in an envelope: head fields (packet, device, session, customer key, version)
 * plus one AbstractRequestData body that RequestDataFactory builds from the nested data object. If
 * the JSON lacks a head field or its data cannot be read, the constructor leaves the object in the
 * bad-request state instead of throwing. equals and hashCode look only at the head fields.
 * toJSONObject rebuilds the envelope and embeds the body's own JSON.
 */
package com.belretix.values.mobile.request;

import java.util.Objects;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilePakRequest {
	public static final String JSON_PACKET = "packet";
	public static final String JSON_DEVICE = "device";
	public static final String JSON_SESSION = "session";
	public static final String JSON_CUSTOMER_KEY = "customerKey";
	public static final String JSON_VERSION = "version";
	public static final String JSON_DATA = "data";

	/**
	 * Marker for a rejected envelope, holding the same head values that setBadRequest assigns, so
	 * any envelope whose parse failed is equal to it.
	 */
	public static final MobilePakRequest BAD_REQUEST = new MobilePakRequest(-1,
			-1, -1, "", -1, null);

	// Head Fields
	private long packet;
	private long device;
	private long session;
	private String customerKey;
	private int version;

	// Data Fields
	private AbstractRequestData data;

	public MobilePakRequest(JSONObject json) {
		try {
			this.packet = json.getLong(JSON_PACKET);
			this.device = json.getLong(JSON_DEVICE);
			this.session = json.getLong(JSON_SESSION);
			this.customerKey = json.getString(JSON_CUSTOMER_KEY);
			this.version = json.getInt(JSON_VERSION);

			// The body is parsed last, so a failure there still discards head fields that were
			// already read successfully.
			JSONObject dataJSON = json.getJSONObject(JSON_DATA);
			setData(RequestDataFactory.getInstance(dataJSON));
		} catch (NullPointerException | JSONException e) {
			e.printStackTrace();
			// Print out error and reject request data sent
			System.out.println("Error parsing JSON: " + e.getMessage());
			setBadRequest();
		}
	}

	public MobilePakRequest(long packet, long device, long session,
			String customerKey, int version, AbstractRequestData data) {
		this.packet = packet;
		this.device = device;
		this.session = session;
		this.customerKey = customerKey;
		this.version = version;
		setData(data);
	}

	public long getPacket() {
		return packet;
	}

	public long getDevice() {
		return device;
	}

	public long getSession() {
		return session;
	}

	public String getCustomerKey() {
		return customerKey;
	}

	public int getVersion() {
		return version;
	}

	public AbstractRequestData getData() {
		return data;
	}

	public void setData(AbstractRequestData data) {
		this.data = data;
	}

	public void setSession(long session) {
		this.session = session;
	}

	private void setBadRequest() {
		this.packet = -1;
		this.device = -1;
		this.session = -1;
		this.customerKey = "";
		this.version = -1;
		setData(null);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MobilePakRequest) {
			MobilePakRequest other = (MobilePakRequest) obj;
			// Compare "Head" elements
			boolean result = getPacket() == other.getPacket()
					&& getDevice() == other.getDevice()
					&& getSession() == other.getSession()
					&& getCustomerKey().equals(other.getCustomerKey())
					&& getVersion() == other.getVersion();
			return result;
		}
		return false;
	}

	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		json.put(JSON_PACKET, getPacket());
		json.put(JSON_DEVICE, getDevice());
		// Session is a primitive long, so putOpt always writes it; the customer key that follows
		// is left out only when null, and the bad-request empty string is still written.
		json.putOpt(JSON_SESSION, getSession());
		// TODO Determine if this is proper behavior in all cases
		json.putOpt(JSON_CUSTOMER_KEY, getCustomerKey());
		json.put(JSON_VERSION, getVersion());
		// A bad-request envelope has no body, so its JSON carries only the head fields.
		if (getData() != null)
			json.put(JSON_DATA, getData().toJSONObject());
		return json;
	}

	@Override
	public String toString() {
		return toJSONObject().toString();
	}

	@Override
	public int hashCode() {
		// Derived from the head fields only, the same fields that equals compares.
		return Objects.hash(getPacket(), getDevice(), getSession(),
				getCustomerKey(), getVersion());
	}
}
