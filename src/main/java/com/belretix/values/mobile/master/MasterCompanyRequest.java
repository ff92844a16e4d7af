/*
 * Company-only master request: the first constructor fixes the type to MASTER_COMPANY, while the
 * JSON constructor takes whatever type the object names, and it adds no fields.
 */
package com.belretix.values.mobile.master;

import com.belretix.values.mobile.request.PacketType;

import org.json.JSONObject;

public class MasterCompanyRequest extends AbstractMasterRequest
{
	public MasterCompanyRequest(String company)
	{
		super(PacketType.MASTER_COMPANY, company);
	}
	
	public MasterCompanyRequest(JSONObject obj)
	{
		super(obj);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Requires this exact subclass, so a vehicle or reset request with equal base fields is
		// never equal to it.
		if(obj instanceof MasterCompanyRequest)
		{
			return super.equals(obj);
		}
		return false;
	}
	
	@Override
	public JSONObject toJSONObject()
	{
		return super.toJSONObject();
	}
}
