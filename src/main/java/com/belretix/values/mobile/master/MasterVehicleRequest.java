/*
 * Master request of type MASTER_VEHICLE that carries a vehicle string alongside the base fields.
 * The JSON constructor requires that key, and toJSONObject appends it to the base object. Equality
 * compares the vehicle in addition to the base fields.
 */
package com.belretix.values.mobile.master;

import com.belretix.values.mobile.request.PacketType;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MasterVehicleRequest extends AbstractMasterRequest
{
	public static final String JSON_VEHICLE = "vehicle";
	
	protected String vehicle;
	
	public MasterVehicleRequest(String company, String vehicle)
	{
		super(PacketType.MASTER_VEHICLE, company);
		setVehicle(vehicle);
	}
	
	@SneakyThrows
	public MasterVehicleRequest(JSONObject obj)
	{
		super(obj);
		// A missing vehicle key makes getString throw JSONException, rethrown unchecked through
		// @SneakyThrows.
		setVehicle(obj.getString(JSON_VEHICLE));
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof MasterVehicleRequest)
		{
			MasterVehicleRequest other = (MasterVehicleRequest)obj;
			// Only another vehicle request can match; a reset request with the same fields fails
			// the instanceof test.
			return super.equals(other) && this.getVehicle().equals(other.getVehicle());
		}
		return false;
	}
	
	public String getVehicle() {
		return vehicle;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject()
	{
		// The vehicle key is added on top of the base keys, so the type stays available to
		// MasterDataFactory when the object is read back.
		JSONObject obj = super.toJSONObject();
		obj.put(JSON_VEHICLE, getVehicle());
		return obj;
	}
}
