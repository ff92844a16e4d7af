/*
 * Holds a CANCEL response whose only data beyond the type is one XREF, read from and written to
 * the "xref" key.
 */
package com.belretix.values.mobile.response;

import lombok.SneakyThrows;

import com.belretix.values.XREF;

import org.json.JSONObject;

public class CancelResponse extends AbstractResponseData
{
	public static final String JSON_XREF = "xref";
	private XREF xref;

	@SneakyThrows
	public CancelResponse( JSONObject json )
	{
		super( json );
		setXREF( json.getString( JSON_XREF ) );
	}

	public CancelResponse( String xref )
	{
		this( new XREF( xref ) );
	}

	public CancelResponse( XREF xref )
	{
		super( ResponseType.CANCEL );
		setXREF( xref );
	}

	@Override
	public boolean equals( Object obj )
	{
		if( obj instanceof CancelResponse )
		{
			CancelResponse that = (CancelResponse)obj;
			// equals is called on this instance's XREF, so it must be non-null; a null XREF on the
			// other instance only makes the result false.
			return super.equals( that ) && this.getXREF().equals( that.getXREF() );
		}
		return false;
	}

	public XREF getXREF()
	{
		return xref;
	}

	public void setXREF( String xref )
	{
		if( xref == null )
		{
			this.xref = null;
		}
		else
		{
			setXREF( new XREF( xref ) );
		}
	}

	public void setXREF( XREF xref )
	{
		this.xref = xref;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject()
	{
		JSONObject json = super.toJSONObject();
		// As in equals, the XREF must be set before serializing.
		json.put( JSON_XREF, getXREF().toString() );
		return json;
	}
}
