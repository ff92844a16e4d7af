/*
 * Carries a hold code and an XREF for a stop as a HOLD_STOP packet on top of the shared request
 * fields. The XREF travels as a string in JSON: the constructor builds it through the String
 * setter, and toJSONObject writes it back with toString. Equality needs the hold code, the XREF
 * and the shared fields all equal.
 */
package com.belretix.values.mobile.request;

import com.belretix.values.XREF;

import org.json.JSONException;
import org.json.JSONObject;

public class HoldStopRequest extends AbstractRequestData
{
	public static final String	JSON_XREF				= "xref";
	public static final String	JSON_HOLD_CODE			= "holdCode";
	private String holdCode;
	private XREF   xref;

	public HoldStopRequest(JSONObject jsonObject)
	{
		super(jsonObject);
		try
		{
			this.setHoldCode(jsonObject.getString(JSON_HOLD_CODE));
			// The String overload of setXREF is chosen here, so the XREF is built from the JSON
			// text.
			this.setXREF(jsonObject.getString(JSON_XREF));
		}
		catch (JSONException e)
		{
			throw rethrowUnchecked(e);
		}
	}

	public HoldStopRequest(int routeDate, String company, String driver, String vehicle,String route)
	{
		super(PacketType.HOLD_STOP, routeDate, company, driver,vehicle,route);
	}

	public String getHoldCode()
	{
		return holdCode;
	}

	public XREF getXREF()
	{
		return xref;
	}

	public void setHoldCode(String holdCode)
	{
		this.holdCode = holdCode;
	}

	/**
	 * A null string clears the reference; any other string goes to the XREF constructor and is
	 * stored through the XREF overload.
	 */
	public void setXREF(String stringXREF)
	{
		if (stringXREF == null) this.xref = null;
		else this.setXREF(new XREF(stringXREF));
	}

	public void setXREF(XREF xref)
	{
		this.xref = xref;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof HoldStopRequest)
		{
			HoldStopRequest holdStopRequest = (HoldStopRequest) object;
			if (super.equals(holdStopRequest))
			{
				if (this.getHoldCode().equals(holdStopRequest.getHoldCode()) && this.getXREF().equals(holdStopRequest.getXREF()))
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
			// The XREF must be non-null here, since toString is called on it.
			jsonObject.put(JSON_XREF, this.getXREF().toString());
			jsonObject.put(JSON_HOLD_CODE, this.getHoldCode());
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
