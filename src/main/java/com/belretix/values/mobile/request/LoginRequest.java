/*
 * Carries a logon packet (PacketType.LOGON): vehicle type, odometer, device name, Android version,
 * an optional template and optional battery state, on top of the fields handled by
 * AbstractRequestData. An instance is either parsed from received JSON by the first constructor,
 * or built from head values by the second and then filled through the setters. toJSONObject writes
 * the same keys the parsing constructor reads, so a parsed request serializes back to the same
 * shape.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class LoginRequest extends AbstractRequestData {
	public static final String JSON_TEMPLATE = "template";
	public static final String JSON_VEHICLE_TYPE = "vehicleType";
	public static final String JSON_ODOMETER = "odometer";
	public static final String JSON_ANDROID_VERSION = "androidVersion";
	public static final String JSON_DEVICE_NAME = "deviceName";
	public static final String JSON_BATTERY = "battery";

	private String template;
	private String vehicleType;
	private int odometer;
	private String deviceName;
	private BatteryDetail batteryDetail;
	private String androidVersion;

	@SneakyThrows
	public LoginRequest(JSONObject json) {
		super(json);
		setTemplate(json.optString(JSON_TEMPLATE));
		setVehicleType(json.getString(JSON_VEHICLE_TYPE));
		setOdometer(json.getInt(JSON_ODOMETER));
		setDeviceName(json.getString(JSON_DEVICE_NAME));
		// Battery is optional; a missing level or isCharging inside it is stored as -1.
		if (json.has(JSON_BATTERY)){
			JSONObject batteryJSON = json.getJSONObject(JSON_BATTERY);
			BatteryDetail batteryDetail = new BatteryDetail();
			batteryDetail.setLevel(batteryJSON.optInt("level", -1));
			batteryDetail.setCharging(batteryJSON.optInt("isCharging", -1));
			setBattery(batteryDetail);
		}
		setAndroidVersion(json.getString(JSON_ANDROID_VERSION));
	}

	public LoginRequest(int routeDate, String company, String driver, String vehicle,
			String route) {
		super(PacketType.LOGON, routeDate, company, driver, vehicle,
				route);
	}

	public String getTemplate() {
		return template;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	/**
	 * Caps the value at seven digits, e.g. 12345678 is returned as 9999999, while negatives pass
	 * through unchanged; toJSONObject and equals both read through this getter.
	 */
	public int getOdometer() {
		return odometer > 9999999 ? 9999999 : odometer;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public BatteryDetail getBattery() {
		return batteryDetail;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}
	
	public void setTemplate(String template) {
		this.template = template;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public void setOdometer(int odometer) {
		this.odometer = odometer;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setBattery(BatteryDetail batteryDetail){
		this.batteryDetail = batteryDetail;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	/**
	 * Battery state is not compared, and odometers are compared after capping, so 10000000 and
	 * 12000000 count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LoginRequest) {
			LoginRequest other = (LoginRequest) obj;
			return super.equals(other) && getTemplate().equals(other.getTemplate())
					&& getVehicleType().equals(other.getVehicleType()) && getOdometer() == other.getOdometer()
					&& getDeviceName().equals(other.getDeviceName()) && getAndroidVersion().equals(other.getAndroidVersion());
		}
		return false;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject json = super.toJSONObject();
		// putOpt skips a null template, as left by the second constructor, while a parsed request
		// always holds at least an empty string.
		json.putOpt(JSON_TEMPLATE, getTemplate());
		json.put(JSON_VEHICLE_TYPE, getVehicleType());
		json.put(JSON_ODOMETER, getOdometer());
		json.put(JSON_DEVICE_NAME, getDeviceName());
		if (this.batteryDetail != null){
			json.put(JSON_BATTERY, this.batteryDetail.toJSONObject());
		}
		json.put(JSON_ANDROID_VERSION, getAndroidVersion());
		return json;
	}
}
