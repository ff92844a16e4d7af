/*
 * Wraps one master request in an envelope of packet number, device number and version, with the
 * nested request under "data" in JSON. When parsing fails on a missing or mistyped field, the
 * instance takes the bad-request shape: all three numbers are -1 and data is null. Equality and
 * hashing use only the three numbers, never the data.
 */
package com.belretix.values.mobile.master;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public class MasterDataRequest
{	
	public static final String JSON_PACKET = "packet";
	public static final String JSON_DEVICE = "device";
	public static final String JSON_VERSION= "version";
	public static final String JSON_DATA   = "data";
		
	/**
	 * Built from a null object: the first getLong throws NullPointerException, which is caught, so
	 * this holds -1, -1, -1 and null data. Any other failed parse therefore equals it.
	 */
	public final static MasterDataRequest BAD_REQUEST = new MasterDataRequest(null);
	
	private long   packet;
	private long   device;
	private int    version;
	private AbstractMasterRequest data;

	public MasterDataRequest(JSONObject obj)
	{
		try
		{
			this.packet  = obj.getLong(JSON_PACKET);
			this.device  = obj.getLong(JSON_DEVICE);
			this.version = obj.getInt(JSON_VERSION);
			this.setData(MasterDataFactory.getInstance(obj.getJSONObject(JSON_DATA)));
		}
		catch(NullPointerException | JSONException ex)
		{
			// JSONException thrown inside the nested request constructors, such as a missing
			// vehicle key, is caught here as well.
			setBadRequest();
		}
	}

	public MasterDataRequest(long packet, long device, int version, AbstractMasterRequest data)
	{
		this.packet  = packet;
		this.device  = device;
		this.version = version;
		setData(data);
	}

	public long getPacket() {
		return packet;
	}

	public long getDevice() {
		return device;
	}

	public int getVersion() {
		return version;
	}

	public AbstractMasterRequest getData() {
		return data;
	}
	
	private void setBadRequest()
	{
		this.packet  = -1;
		this.device  = -1;
		this.version = -1;
		this.setData(null);
	}
	
	public void setData(AbstractMasterRequest data) {
		this.data = data;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof MasterDataRequest)
		{
			MasterDataRequest other = (MasterDataRequest)obj;
			// Two envelopes with the same numbers are equal even if their data differ.
			return this.getPacket() == other.getPacket() && this.getDevice() == other.getDevice() && this.getVersion() == other.getVersion();
		}
		return false;
	}
	
	@SneakyThrows
	public JSONObject toJSONObject()
	{
		JSONObject obj = new JSONObject();
		obj.put(JSON_PACKET, getPacket());
		obj.put(JSON_DEVICE, getDevice());
		obj.put(JSON_VERSION, getVersion());
		// Data must be set. With null data, as in BAD_REQUEST, this throws, and so does toString.
		obj.put(JSON_DATA, getData().toJSONObject());
		return obj;
	}
	
	@Override
	public String toString()
	{
		return toJSONObject().toString();
	}
	
	@Override
	public int hashCode()
	{
		// Uses the same three fields as equals, so the two stay consistent.
		return Objects.hash(getPacket(), getDevice(), getVersion());
	}
}
