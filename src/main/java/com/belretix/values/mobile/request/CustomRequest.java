/*
 * Adds a free-form nested JSON object and an optional XREF to the common request header for CUSTOM
 * packets. The JSON constructor reads the nested object under customData and builds the XREF from
 * its string form only when a non-empty value is present. toJSONObject writes both back and leaves
 * the xref key out when none is set.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import com.belretix.values.XREF;

import org.json.JSONObject;

public class CustomRequest extends AbstractRequestData {
	public static final String JSON_CUSTOM = "customData";
	public static final String JSON_XREF = "xref";

	// ---------------------------------------------------
	// Instance Data
	// ---------------------------------------------------
	private JSONObject customData;
	private XREF xref;

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------
	@SneakyThrows
	public CustomRequest(JSONObject data) {
		super(data);
		// customData is required; getJSONObject throws JSONException if the key is missing or its
		// value is not an object.
		setCustomData(data.getJSONObject(JSON_CUSTOM));
		if (!data.optString(JSON_XREF).isEmpty()) {
			setXREF(data.getString(JSON_XREF));
		}
	}

	public CustomRequest(int routeDate, String company, String driver, String vehicle, String route) {
		super(PacketType.CUSTOM, routeDate, company, driver, vehicle, route);
	}

	// ---------------------------------------------------
	// Getter Methods
	// ---------------------------------------------------
	public JSONObject getCustomData() {
		return customData;
	}

	public XREF getXREF() {
		return xref;
	}

	// ---------------------------------------------------
	// Setter Methods
	// ---------------------------------------------------
	public void setCustomData(JSONObject customData) {
		this.customData = customData;
	}

	public void setXREF(String value) {
		// A null string leaves any existing xref unchanged rather than clearing it.
		if (value != null) {
			setXREF(new XREF(value));
		}
	}

	public void setXREF(XREF xref) {
		this.xref = xref;
	}

	// ---------------------------------------------------
	// Methods
	// ---------------------------------------------------
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o instanceof CustomRequest) {
			CustomRequest customRequest = (CustomRequest) o;

			// Checks only the header and the xref. customData is not compared here, although it
			// does reach toString and hashCode through toJSONObject.
			isEquals = super.equals(o) && (getXREF() != null ? getXREF().equals(customRequest.getXREF()) : customRequest.getXREF() == null);
		}
		return isEquals;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject data = super.toJSONObject();

		data.put(JSON_CUSTOM, getCustomData());
		if (getXREF() != null) {
			data.putOpt(JSON_XREF, getXREF().toString());
		}

		return data;
	}
}
