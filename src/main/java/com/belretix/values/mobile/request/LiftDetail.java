/*
 * Records one lift: an id, a service code, an optional serial and weight, a timestamp and a
 * latitude and longitude, converting to and from JSON with times in FMT_JSON format. A weight of
 * zero counts as no weight and an empty serial as no serial, so both are then left out of the
 * JSON. toString is the JSON text, and hashCode hashes that text.
 */
package com.belretix.values.mobile.request;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class LiftDetail
{
	public final static String	JSON_LIFT_ID		= "liftId";
	public final static String	JSON_SERVICE_CODE	= "serviceCode";
	public final static String	JSON_TIMESTAMP		= "timestamp";
	public final static String	JSON_SERIAL			= "serial";
	public final static String	JSON_WEIGHT			= "weight";
	public static final String	JSON_LATITUDE		= "latitude";
	public static final String	JSON_LONGITUDE		= "longitude";

	private int					liftId;
	private String				serviceCode;
	private String				serial;
	private double				weight;
	private DateTime			timestamp;
	private double				latitude;
	private double				longitude;

	/**
	 * Stamps the current time; serial stays null, and weight, latitude and longitude stay 0 until
	 * set.
	 */
	public LiftDetail(int liftId, String serviceCode)
	{
		this.setLiftId(liftId);
		this.setServiceCode(serviceCode);
		this.setTimestamp(new DateTime());
	}

	public LiftDetail(JSONObject jsonObjectLiftDetail)
	{
		try
		{
			this.setLiftId(jsonObjectLiftDetail.getInt(JSON_LIFT_ID));
			this.setServiceCode(jsonObjectLiftDetail.getString(JSON_SERVICE_CODE));
			// optString gives an empty string for a missing serial, which setSerial turns into
			// null.
			this.setSerial(jsonObjectLiftDetail.optString(JSON_SERIAL));
			// optDouble returns NaN for a missing or non-numeric weight, so the check leaves
			// weight at 0, which getWeight reports as null.
			if (!Double.isNaN(jsonObjectLiftDetail.optDouble(JSON_WEIGHT))) this.setWeight(jsonObjectLiftDetail.optDouble(JSON_WEIGHT));
			this.setTimestamp(AbstractRequestData.FMT_JSON.parseDateTime(jsonObjectLiftDetail.getString(JSON_TIMESTAMP)));
			// getDouble throws when latitude or longitude is missing, so both are required; the
			// NaN check only skips a value that parses as NaN, leaving 0.
			if (!Double.isNaN(jsonObjectLiftDetail.getDouble(JSON_LATITUDE))) this.setLatitude(jsonObjectLiftDetail.getDouble(JSON_LATITUDE));
			if (!Double.isNaN(jsonObjectLiftDetail.getDouble(JSON_LONGITUDE))) this.setLongitude(jsonObjectLiftDetail.getDouble(JSON_LONGITUDE));
		}
		catch (JSONException e)
		{
			throw rethrowUnchecked(e);
		}
	}

	public int getLiftId()
	{
		return liftId;
	}

	public String getServiceCode()
	{
		return serviceCode;
	}

	public String getSerial()
	{
		return serial;
	}

	public Double getWeight()
	{
		// Zero stands for no weight: a weight of 0.0 returns null, so putOpt omits the key and
		// equals treats it like an absent weight.
		if (weight == 0) return null;
		return weight;
	}

	public DateTime getTimestamp()
	{
		return timestamp;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLiftId(int liftId)
	{
		this.liftId = liftId;
	}

	public void setServiceCode(String serviceCode)
	{
		this.serviceCode = serviceCode;
	}

	public void setSerial(String serial)
	{
		// Resetting to null first means an empty string clears any earlier serial; the argument
		// itself must be non-null, since isEmpty is called on it.
		this.serial = null;
		if (!serial.isEmpty()) this.serial = serial;
	}

	public void setWeight(double weight)
	{
		this.weight = weight;
	}

	public void setTimestamp(DateTime timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setLocation(double latitude, double longitude)
	{
		this.setLatitude(latitude);
		this.setLongitude(longitude);
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof LiftDetail)
		{
			LiftDetail liftDetail = (LiftDetail) object;
			// Serial and weight are compared null-safely because either can be absent. Timestamps
			// use DateTime.equals, which also requires the same chronology and zone, not just the
			// same instant.
			if (this.getLiftId() == liftDetail.getLiftId() &&
				this.getServiceCode().equals(liftDetail.getServiceCode()) &&
				(this.getSerial() != null ? this.getSerial().equals(liftDetail.getSerial()) : liftDetail.getSerial() == null) &&
				(this.getWeight() != null ? this.getWeight().equals(liftDetail.getWeight()) : liftDetail.getWeight() == null) &&
				this.getTimestamp().equals(liftDetail.getTimestamp()) &&
				this.getLatitude() == liftDetail.getLatitude() &&
				this.getLongitude() == liftDetail.getLongitude())
			{
				return true;
			}
		}
		return false;
	}

	public JSONObject toJSONObject()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(JSON_LIFT_ID, this.getLiftId());
			jsonObject.put(JSON_SERVICE_CODE, this.getServiceCode());
			jsonObject.putOpt(JSON_SERIAL, this.getSerial());
			jsonObject.putOpt(JSON_WEIGHT, this.getWeight());
			jsonObject.put(JSON_TIMESTAMP, AbstractRequestData.FMT_JSON.print(this.getTimestamp()));
			// The boxed double is never null, so putOpt always writes the coordinates, including a
			// value of 0.
			jsonObject.putOpt(JSON_LATITUDE, this.getLatitude());
			jsonObject.putOpt(JSON_LONGITUDE, this.getLongitude());
			return jsonObject;
		}
		catch (JSONException e)
		{
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public String toString()
	{
		return this.toJSONObject().toString();
	}

	@Override
	public int hashCode()
	{
		return this.toString().hashCode();
	}

	// Rethrows a checked exception as is, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T
	{
		throw (T) throwable;
	}
}
