/*
 * Carries a PAUSE packet: a cross-reference, a service code, an optional work order and an
 * optional start time, on top of the AbstractRequestData fields. The getters turn unset values
 * into defaults: a zero work order reads as null, and a missing start reads as the inherited
 * timestamp. toJSONObject and equals both see these defaults rather than the raw fields.
 */
package com.belretix.values.mobile.request;

import com.belretix.values.XREF;

import lombok.SneakyThrows;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class PauseRequest extends AbstractRequestData {
	public static final String JSON_XREF = "xref";
	public static final String JSON_SERVICE_CODE = "serviceCode";
	public static final String JSON_WORK_ORDER = "workOrder";
	public static final String JSON_START_TIMESTAMP = "startTimestamp";

	private XREF xref;
	private String serviceCode;
	private int workOrder;
	private DateTime start;

	@SneakyThrows
	public PauseRequest(JSONObject json) {
		super(json);
		setXREF(json.getString(JSON_XREF));
		setServiceCode(json.getString(JSON_SERVICE_CODE));
		// optInt yields 0 when the key is absent, which getWorkOrder then reports as null.
		setWorkOrder(json.optInt(JSON_WORK_ORDER));
		// An absent or empty startTimestamp leaves start null; a present one must match FMT_JSON,
		// or Joda's parseDateTime throws.
		if(!json.optString(JSON_START_TIMESTAMP).isEmpty())
			setStart(FMT_JSON.parseDateTime(json.optString(JSON_START_TIMESTAMP)));
	}

	public PauseRequest(int routeDate, String company, String driver,
			String vehicle, String route) {
		super(PacketType.PAUSE, routeDate, company, driver, vehicle,
				route);
	}

	public XREF getXREF() {
		return xref;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public Integer getWorkOrder() {
		return workOrder == 0 ? null : workOrder;
	}

	/**
	 * Falls back to getTimestamp(), so a request parsed without startTimestamp serializes one
	 * equal to its base timestamp.
	 */
	public DateTime getStart() {
		return start == null ? getTimestamp() : start;
	}

	public void setXREF(String xref) {
		if (xref == null)
			this.xref = null;
		else
			setXREF(new XREF(xref));
	}

	public void setXREF(XREF xref) {
		this.xref = xref;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setWorkOrder(int workOrder) {
		this.workOrder = workOrder;
	}

	public void setStart(DateTime start) {
		this.start = start;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PauseRequest) {
			PauseRequest other = (PauseRequest) obj;
			return super.equals(other)
					&& getXREF().equals(other.getXREF())
					&& getServiceCode().equals(other.getServiceCode())
					&& (getWorkOrder() != null ? getWorkOrder().equals(
							other.getWorkOrder()) : other.getWorkOrder() == null)
					&& getStart().equals(other.getStart());
		}
		return false;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject json = super.toJSONObject();
		json.put(JSON_XREF, getXREF().toString());
		json.put(JSON_SERVICE_CODE, getServiceCode());
		// putOpt drops the null that getWorkOrder returns for 0, so a zero work order is never
		// written.
		json.putOpt(JSON_WORK_ORDER, getWorkOrder());
		if (getStart() != null)
			json.putOpt(JSON_START_TIMESTAMP, FMT_JSON.print(getStart()));
		return json;
	}
}
