package com.belretix.values.mobile.request;

import org.json.JSONObject;

/**
 * MORE packet with no fields of its own. Parsing, equality and JSON all come from
 * AbstractRequestData.
 */
public class MoreDataRequest extends AbstractRequestData {

	public MoreDataRequest(JSONObject json) {
		super(json);
	}

	public MoreDataRequest(int sequence, String customerKey, String deviceId, String language,
			String version) {
		super(PacketType.MORE, sequence, customerKey, deviceId, language,
				version);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MoreDataRequest) {
			return super.equals((MoreDataRequest) obj);
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		return super.toJSONObject();
	}
}
