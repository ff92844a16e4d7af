/*
 * Carries a logoff packet (PacketType.LOGOFF): a required odometer plus optional skip and battery
 * details, on top of the AbstractRequestData fields. The JSON constructor builds each nested
 * detail only when its key is present, and toJSONObject writes each back only when it is set, so
 * absent sections stay absent.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class LogoffRequest extends AbstractRequestData {
	public static final String JSON_ODOMETER = "odometer";
	public static final String JSON_SKIP = "skip";
	public static final String JSON_BATTERY = "battery";

	private int odometer;
	private SkipDetail skipDetail;
	private BatteryDetail batteryDetail;

	@SneakyThrows
	public LogoffRequest(JSONObject json) {
		super(json);
		setOdometer(json.getInt(JSON_ODOMETER));
		// Each skip field missing from the nested object becomes an empty string.
		if (json.has(JSON_SKIP)){
			JSONObject skipJSON = json.getJSONObject(JSON_SKIP);
			SkipDetail skipDetail = new SkipDetail();
			skipDetail.setXrefs(skipJSON.optString("xrefs", ""));
			skipDetail.setRecordSource(skipJSON.optString("recordSource", ""));
			skipDetail.setRecordType(skipJSON.optString("recordType", ""));
			skipDetail.setServiceCode(skipJSON.optString("serviceCode", ""));
			setSkipDetail(skipDetail);
		}
		// A missing level or isCharging is stored as -1.
		if (json.has(JSON_BATTERY)){
			JSONObject batteryJSON = json.getJSONObject(JSON_BATTERY);
			BatteryDetail batteryDetail = new BatteryDetail();
			batteryDetail.setLevel(batteryJSON.optInt("level", -1));
			batteryDetail.setCharging(batteryJSON.optInt("isCharging", -1));
			setBattery(batteryDetail);
		}
	}

	public LogoffRequest(int routeDate, String company, String driver,
			String vehicle, String route) {
		super(PacketType.LOGOFF, routeDate, company, driver, vehicle,
				route);
	}

	/**
	 * Capped at 9999999 and serialized through this getter, so 12345678 is both reported and sent
	 * as 9999999.
	 */
	public int getOdometer() {
		return odometer > 9999999 ? 9999999 : odometer;
	}

	public SkipDetail getSkipDetail() {
		return this.skipDetail;
	}

	public BatteryDetail getBattery() {
		return this.batteryDetail;
	}

	public void setOdometer(int odometer) {
		this.odometer = odometer;
	}

	public void setSkipDetail(SkipDetail skip) {
		this.skipDetail = skip;
	}
	
	public void setBattery(BatteryDetail batteryDetail){
		this.batteryDetail = batteryDetail;
	}

	/**
	 * Only the base fields and the capped odometer are compared; skip and battery details do not
	 * affect equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LogoffRequest) {
			LogoffRequest other = (LogoffRequest) obj;
			return super.equals(other)
					&& getOdometer() == other.getOdometer();
		}
		return false;
	}

	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject json = super.toJSONObject();
		json.put(JSON_ODOMETER, getOdometer());
		if (this.skipDetail != null) {
			json.put(JSON_SKIP, this.skipDetail.toJSONObject());
		}
		if (this.batteryDetail != null){
			json.put(JSON_BATTERY, this.batteryDetail.toJSONObject());
		}
		return json;
	}
}
