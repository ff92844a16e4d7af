/*
 * Carries a device log entry, made of a tag, a message and a level, as a LOG_DATA packet on top of
 * the shared request fields. The JSON constructor requires all three keys and maps the level onto
 * one of two constants. toJSONObject writes them back, with the level as its lowercase text.
 * Equality compares the shared fields, tag, message and level.
 */
package com.belretix.values.mobile.request;

import org.json.JSONException;
import org.json.JSONObject;

public class LogDataRequest extends AbstractRequestData
{
	public final static String	JSON_TAG		= "tag";
	public final static String	JSON_MESSAGE	= "message";
	public final static String	JSON_LEVEL		= "level";

	public enum LogLevel
	{
		INFO	("info"),
		TRACE	("trace");

		private String value;

		/**
		 * Only "info", in any case, gives INFO; every other string, such as "debug" or "", becomes
		 * TRACE. A null value throws NullPointerException.
		 */
		public static LogLevel fromString(String value)
		{
			if (value.equalsIgnoreCase(INFO.value)) return INFO;
			else
			{
				return TRACE;
			}
		}

		LogLevel(String value)
		{
			this.value = value;
		}

		@Override
		public String toString()
		{
			return this.value;
		}
	}

	private String		tag;
	private String		message;
	private LogLevel	level;

	public LogDataRequest(JSONObject jsonObject)
	{
		super(jsonObject);
		try
		{
			this.setTag(jsonObject.getString(JSON_TAG));
			this.setMessage(jsonObject.getString(JSON_MESSAGE));
			// An unrecognised level does not fail the parse; it is read as TRACE.
			this.setLevel(LogLevel.fromString(jsonObject.getString(JSON_LEVEL)));
		}
		catch (JSONException e)
		{
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Leaves tag, message and level null; toJSONObject calls toString on the level, so it must be
	 * set first.
	 */
	public LogDataRequest(int routeDate, String company, String driver, String vehicle,String route)
	{
		super(PacketType.LOG_DATA, routeDate, company, driver,vehicle,route);
	}

	public String getTag()
	{
		return tag;
	}

	public String getMessage()
	{
		return message;
	}

	public LogLevel getLevel()
	{
		return level;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setLevel(LogLevel logLevel)
	{
		this.level = logLevel;
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof LogDataRequest)
		{
			LogDataRequest logDataRequest = (LogDataRequest) object;
			if (super.equals(logDataRequest))
			{
				// Level compares by identity, which suffices for enum constants; tag and message
				// are compared by calling equals on this object's values, so they must be non-null
				// here.
				if (	this.getTag().equals(logDataRequest.getTag()) &&
						this.getMessage().equals(logDataRequest.getMessage()) &&
						this.getLevel() == logDataRequest.getLevel())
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
			jsonObject.put(JSON_TAG, this.getTag());
			jsonObject.put(JSON_MESSAGE, this.getMessage());
			jsonObject.put(JSON_LEVEL, this.getLevel().toString());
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
