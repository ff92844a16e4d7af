/*
 * Base for the mobile response messages: it holds only the ResponseType, which it reads from the
 * "type" key when built from JSON and writes back in toJSONObject. Subclasses call
 * super.toJSONObject() and add their own keys. toString renders that JSON, and hashCode hashes the
 * resulting text, so the hash covers every key a subclass writes.
 */
package com.belretix.values.mobile.response;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class AbstractResponseData
{
	protected static final String DELIM = "|";
	public static final String JSON_TYPE = "type";

	public static String removeDelimiter( String s )
	{
		// Each "|" becomes "/", so "A|B" yields "A/B"; a null argument is returned as null.
		return s != null ? s.replace( DELIM, "/" ) : s;
	}

	protected ResponseType responseType;

	@SneakyThrows
	public AbstractResponseData( JSONObject json )
	{
		// A missing or non-string "type" key makes getString throw.
		setType( ResponseType.fromString( json.getString( JSON_TYPE ) ) );
	}

	public AbstractResponseData( ResponseType type )
	{
		setType( type );
	}

	@Override
	public boolean equals( Object obj )
	{
		if( obj instanceof AbstractResponseData )
		{
			AbstractResponseData that = (AbstractResponseData)obj;
			return getType().equals( that.getType() );
		}
		return false;
	}

	public ResponseType getType()
	{
		return responseType;
	}

	public void setType( ResponseType type )
	{
		responseType = type;
	}

	@SneakyThrows
	public JSONObject toJSONObject()
	{
		JSONObject json = new JSONObject();
		json.put( JSON_TYPE, getType().toString() );
		return json;
	}

	@Override
	public String toString()
	{
		return toJSONObject().toString();
	}

	/**
	 * @return hash code for this instance.
	 */
	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}
}
