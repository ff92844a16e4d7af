/*
 * A MORE packet has no body fields of its own, so parsing, serialization and equality all defer to
 * AbstractRequestData; this class only fixes the packet type to MORE and limits equals to its own
 * instances.
 */
package com.belretix.values.mobile.request;

import org.json.JSONObject;

public class MoreDataRequest extends AbstractRequestData {

	public MoreDataRequest(JSONObject json) {
		super(json);
	}

	public MoreDataRequest(int routeDate, String company, String driver, String vehicle,
			String route) {
		super(PacketType.MORE, routeDate, company, driver, vehicle,
				route);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MoreDataRequest) {
			return super.equals(obj);
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		return super.toJSONObject();
	}
}
