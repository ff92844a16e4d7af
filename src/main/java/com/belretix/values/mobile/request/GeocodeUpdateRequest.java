/*
 * Carries a bin, a customer id and a source string as an LLU packet on top of the shared request
 * fields. The JSON constructor requires all three keys, and toJSONObject writes them back beside
 * the shared fields. Equality compares the shared fields and all three strings.
 */
package com.belretix.values.mobile.request;

import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeUpdateRequest extends AbstractRequestData
{
	public static final String	JSON_BIN				= "bin";
	public static final String  JSON_CUSTOMER_ID		= "customerId";
	public static final String	JSON_SOURCE				= "source";
	private String bin;
	private String customerId;
	private String source;

	public GeocodeUpdateRequest(JSONObject jsonObject)
	{
		super(jsonObject);
		try
		{
			// Each getString throws JSONException when its key is absent, so a packet lacking bin,
			// customerId or source fails construction as a whole.
			this.setBin(jsonObject.getString(JSON_BIN));
			this.setCustomerId(jsonObject.getString(JSON_CUSTOMER_ID));
			this.setSource(jsonObject.getString(JSON_SOURCE));
		}
		catch (JSONException e)
		{
			// The call never returns normally; the JSONException escapes as is, though the
			// constructor declares no checked exception.
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Leaves bin, customerId and source null; equals calls equals on this object's values, so they
	 * must be set before comparing.
	 */
	public GeocodeUpdateRequest(int routeDate, String company, String driver, String vehicle,String route)
	{
		super(PacketType.LLU, routeDate, company, driver,vehicle,route);
	}

	public String getBin()
	{
		return bin;
	}

	public String getCustomerId()
	{
		return customerId;
	}

	public String getSource()
	{
		return source;
	}

	public void setBin(String bin)
	{
		this.bin = bin;
	}

	public void setCustomerId(String customerId)
	{
		this.customerId = customerId;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof GeocodeUpdateRequest)
		{
			GeocodeUpdateRequest geocodeUpdateRequest = (GeocodeUpdateRequest) object;
			if (super.equals(geocodeUpdateRequest))
			{
				if (this.getBin().equals(geocodeUpdateRequest.getBin()) && this.getCustomerId().equals(geocodeUpdateRequest.getCustomerId()) && this.getSource().equals(geocodeUpdateRequest.getSource()))
				{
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
			// In org.json, put with a null value removes the key instead of storing null, so unset
			// fields are absent from the output.
			jsonObject.put(JSON_BIN, this.getBin());
			jsonObject.put(JSON_CUSTOMER_ID, this.getCustomerId());
			jsonObject.put(JSON_SOURCE, this.getSource());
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
