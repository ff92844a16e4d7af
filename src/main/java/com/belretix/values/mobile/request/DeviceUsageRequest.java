/*
 * Carries a device-usage packet: a customer key, a device id and an increment flag on top of the
 * shared request fields. It is built either from JSON or from company, driver, route date, vehicle
 * and route values, and written back to JSON by toJSONObject.
 */
package com.belretix.values.mobile.request;

import org.json.JSONObject;

public class DeviceUsageRequest extends AbstractRequestData
{
	public static final String
		JSON_CUSTOMER_KEY	= "customerKey",
		JSON_DEVICE_ID		= "deviceId",
		JSON_INCREMENT		= "increment";

	private String sCustomerKey;
	private String sDeviceId;
	private boolean bIncrement;
	
	public DeviceUsageRequest(JSONObject json)
	{
		super(json);
		
		try
		{
			// get(...).toString() also accepts non-string JSON values as their text; a missing key
			// throws JSONException, which is rethrown unchecked.
			this.setCustomerKey(json.get(JSON_CUSTOMER_KEY).toString());
			this.setDeviceId(json.get(JSON_DEVICE_ID).toString());
			this.setIncrement(json.getBoolean(JSON_INCREMENT));
		}
		catch(Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Leaves the customer key and device id null and increment false until the setters are called.
	 */
	public DeviceUsageRequest(String sCompany, String sDriver, int iRouteDate, String sVehicle, String sRoute)
	{
		super(PacketType.DEVICE_USAGE, iRouteDate, sCompany, sDriver, sVehicle, sRoute);
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean bReturn = (o instanceof DeviceUsageRequest);
		if(bReturn)
		{
			DeviceUsageRequest request = (DeviceUsageRequest)o;
			// Calls equals on this object's customer key and device id, so both must be set.
			bReturn =
				super.equals(o) &&
				(this.getCustomerKey().equals(request.getCustomerKey())) &&
				(this.getDeviceId().equals(request.getDeviceId())) &&
				(this.getIncrement() == request.getIncrement()); 
		}
		
		return bReturn;
	}
	
	public String getCustomerKey()
	{
		return this.sCustomerKey;
	}
	
	public void setCustomerKey(String sCustomerKey)
	{
		this.sCustomerKey = sCustomerKey;
	}
	
	public String getDeviceId() 
	{
		return this.sDeviceId;
	}
	
	public void setDeviceId(String sDeviceId) 
	{
		this.sDeviceId = sDeviceId;
	}

	public boolean getIncrement() 
	{
		return this.bIncrement;
	}
	
	public void setIncrement(boolean bIncrement) 
	{
		this.bIncrement = bIncrement;
	}
	
	@Override
	public JSONObject toJSONObject()
	{
		JSONObject jsonReturn = null;
		
		try
		{		
			// Start from the base request fields
			jsonReturn = super.toJSONObject();
			
			// Add this request's fields
			jsonReturn.put(JSON_CUSTOMER_KEY, this.getCustomerKey());
			// org.json drops a key whose value is null, so unset fields are left out of the
			// output.
			jsonReturn.put(JSON_DEVICE_ID, this.getDeviceId());
			jsonReturn.put(JSON_INCREMENT, this.getIncrement());
		}
		catch(Throwable e)
		{
			throw rethrow(e);
		}
		
		return jsonReturn;
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Never returns; the RuntimeException return type only lets callers write throw rethrow(e)
		// so the compiler sees every path ending in a throw.
		throw (T) thrown;
	}
}
