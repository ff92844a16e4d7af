/*
 * Carries a GPS packet's speed and optional battery state on top of the shared request fields, and
 * converts it to and from JSON. The JSON constructor requires speed but reads battery only when
 * the key is present. toJSONObject writes speed, and writes battery only when one is set, so a
 * request built without battery round-trips with no battery key. Equality compares the shared
 * fields and speed, and never looks at battery.
 */
package com.belretix.values.mobile.request;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSRequest extends AbstractRequestData
{
	public final static String JSON_SPEED = "speed";
	public final static String JSON_BATTERY = "battery";
	private double speed;
	private BatteryDetail batteryDetail;

	public GPSRequest(JSONObject jsonObject)
	{
		super(jsonObject);
		try
		{
			// getDouble throws JSONException when speed is missing or not numeric, and that
			// exception reaches the caller unwrapped.
			this.setSpeed(jsonObject.getDouble(JSON_SPEED));
			if (jsonObject.has(JSON_BATTERY)) {
				JSONObject jsonObjectBattery = jsonObject.getJSONObject(JSON_BATTERY);
			    BatteryDetail batteryDetail = new BatteryDetail();
			    // A missing level or isCharging defaults to -1 rather than failing, so a battery
			    // object of {} yields level -1 and charging -1.
			    batteryDetail.setLevel(jsonObjectBattery.optInt("level",-1));
			    batteryDetail.setCharging(jsonObjectBattery.optInt("isCharging",-1));
			   	this.setBattery(batteryDetail);
			}
		}
		catch (JSONException e)
		{
			// rethrowUnchecked never returns; the throw keyword only tells the compiler the
			// constructor ends here, while the JSONException itself propagates undeclared.
			throw rethrowUnchecked(e);
		}
	}

	public GPSRequest(int routeDate, String company, String driver, String vehicle,String route)
	{
		super(PacketType.GPS, routeDate, company, driver,vehicle,route);
	}

	public double getSpeed()
	{
		return speed;
	}
	
	public BatteryDetail getBattery()
	{
		return batteryDetail;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}
	
	public void setBattery(BatteryDetail batteryDetail)
	{
		this.batteryDetail = batteryDetail;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof GPSRequest)
		{
			GPSRequest gpsRequest = (GPSRequest) object;
			if (super.equals(gpsRequest))
			{
				// Speeds compare with ==, so 0.0 and -0.0 count as equal and a NaN speed never
				// matches.
				if (this.getSpeed() == gpsRequest.getSpeed()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject()
	{
		try
		{
			JSONObject jsonObject = super.toJSONObject();
			jsonObject.put(JSON_SPEED, this.getSpeed());
			if (batteryDetail != null) {
				jsonObject.put(JSON_BATTERY, batteryDetail.toJSONObject());
			}
			return jsonObject;
		}
		catch (JSONException e)
		{
			throw rethrowUnchecked(e);
		}
	}

	// Rethrows a checked exception as is, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T
	{
		throw (T) throwable;
	}
}
