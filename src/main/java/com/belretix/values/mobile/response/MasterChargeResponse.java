/*
 * Holds a CHARGE response: a sequence number and five strings (company, size code, charge code,
 * description and vehicle type), each under its own JSON key. The JSON constructor requires all
 * six keys, because getInt and getString throw when one is missing. toJSONObject writes the same
 * keys onto the base object holding "type", so a parsed instance serializes back to matching
 * content.
 */
package com.belretix.values.mobile.response;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MasterChargeResponse extends AbstractResponseData
{
	public static final String JSON_SEQUENCE = "sequence";
	public static final String JSON_COMPANY = "company";
	public static final String JSON_SIZE_CODE = "sizeCode";
	public static final String JSON_CHARGE_CODE = "chargeCode";
	public static final String JSON_DESCRIPTION = "description";
	public static final String JSON_VEHICLE_TYPE = "vehicleType";
	private int sequence;
	private String company;
	private String sizeCode;
	private String chargeCode;
	private String description;
	private String vehicleType;

	/**
	 * Leaves all five strings null. Each must be set before equals, toJSONObject, toString or
	 * hashCode, since all of them call methods on these strings.
	 */
	public MasterChargeResponse()
	{
		super( ResponseType.CHARGE );
	}

	@SneakyThrows
	public MasterChargeResponse( JSONObject json )
	{
		super( json );
		setSequence( json.getInt( JSON_SEQUENCE ) );
		setCompany( json.getString( JSON_COMPANY ) );
		setSizeCode( json.getString( JSON_SIZE_CODE ) );
		setChargeCode( json.getString( JSON_CHARGE_CODE ) );
		setDescription( json.getString( JSON_DESCRIPTION ) );
		setVehicleType( json.getString( JSON_VEHICLE_TYPE ) );
	}

	public int getSequence()
	{
		return sequence;
	}

	public String getCompany()
	{
		return company;
	}

	public String getSizeCode()
	{
		return sizeCode;
	}

	public String getChargeCode()
	{
		return chargeCode;
	}

	public String getDescription()
	{
		return description;
	}

	public String getVehicleType()
	{
		return vehicleType;
	}

	public void setSequence( int v )
	{
		sequence = v;
	}

	public void setCompany( String s )
	{
		company = s;
	}

	public void setSizeCode( String s )
	{
		sizeCode = s;
	}

	public void setChargeCode( String s )
	{
		chargeCode = s;
	}

	public void setDescription( String s )
	{
		description = s;
	}

	public void setVehicleType( String s )
	{
		vehicleType = s;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( obj instanceof MasterChargeResponse )
		{
			MasterChargeResponse that = (MasterChargeResponse)obj;
			// sequence is compared with ==, and each string by calling equals on this instance's
			// value. A null string here throws, while a null on the other instance only makes the
			// result false.
			return super.equals( that ) && //
				this.getSequence() == that.getSequence() && //
				this.getCompany().equals( that.getCompany() ) && //
				this.getSizeCode().equals( that.getSizeCode() ) && //
				this.getChargeCode().equals( that.getChargeCode() ) && //
				this.getDescription().equals( that.getDescription() ) && //
				this.getVehicleType().equals( that.getVehicleType() );
		}
		return false;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject()
	{
		JSONObject json = super.toJSONObject();
		json.put( JSON_SEQUENCE, getSequence() );
		// toString on a String returns the same string, so these calls only require the value to
		// be non-null.
		json.put( JSON_COMPANY, getCompany().toString() );
		json.put( JSON_SIZE_CODE, getSizeCode().toString() );
		json.put( JSON_CHARGE_CODE, getChargeCode().toString() );
		json.put( JSON_DESCRIPTION, getDescription().toString() );
		json.put( JSON_VEHICLE_TYPE, getVehicleType().toString() );
		return json;
	}
}
