/*
 * Picks the request subclass from the type key of the nested data object: company, vehicle and
 * reset types get their matching class, and any other parsed type gives null.
 */
package com.belretix.values.mobile.master;

import com.belretix.values.mobile.request.PacketType;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MasterDataFactory
{
	@SneakyThrows
	public static AbstractMasterRequest getInstance(JSONObject obj)
	{
		PacketType packetType = PacketType.fromString(obj.getString(AbstractMasterRequest.JSON_TYPE));
		switch(packetType)
		{
		case MASTER_COMPANY:
			return new MasterCompanyRequest(obj);
			
		case MASTER_VEHICLE:
			return new MasterVehicleRequest(obj);
			
		case MASTER_RESET:
			return new MasterResetRequest(obj);

		// Unhandled types return null instead of throwing, and MasterDataRequest stores that null
		// as its data without marking itself bad.
		default:
			return null;
		}
	}
}
