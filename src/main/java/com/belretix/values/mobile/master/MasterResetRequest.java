/*
 * Master request of type MASTER_RESET that adds a vehicle string to the base fields. When parsing,
 * the vehicle key is required, and when serializing it is written after the base keys. Equality
 * adds a comparison of the vehicle to the base check.
 */
package com.belretix.values.mobile.master;

import com.belretix.values.mobile.request.PacketType;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MasterResetRequest extends AbstractMasterRequest
{
	public static final String JSON_VEHICLE = "vehicle";
	
	protected String vehicle;
	
	public MasterResetRequest(String company, String vehicle)
	{
		super(PacketType.MASTER_RESET, company);
		setVehicle(vehicle);
	}
	
	@SneakyThrows
	public MasterResetRequest(JSONObject obj)
	{
		super(obj);
		// getString throws JSONException if the vehicle is absent. @SneakyThrows passes it on
		// unchecked, and MasterDataRequest then catches it.
		setVehicle(obj.getString(JSON_VEHICLE));
	}

	public String getVehicle() {
		return vehicle;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof MasterResetRequest)
		{
			MasterResetRequest other = (MasterResetRequest)obj;
			// The instanceof test keeps a vehicle request with identical fields from being equal
			// to a reset request.
			return super.equals(other) && this.getVehicle().equals(other.getVehicle());
		}
		return false;
	}
	
	@Override
	@SneakyThrows
	public JSONObject toJSONObject()
	{
		// Starts from the base object so that type, company, coordinates, timestamp and offset are
		// already present.
		JSONObject obj = super.toJSONObject();
		obj.put(JSON_VEHICLE, getVehicle());
		return obj;
	}
}
