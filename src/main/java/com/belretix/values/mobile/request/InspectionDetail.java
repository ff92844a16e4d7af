/*
 * Holds one inspection line item: a description, a pre and a post result, and a type code of B or
 * S. It converts to and from JSON with the type stored as its one-letter code. Its toString and
 * hashCode both derive from that JSON, so items with equal fields hash alike.
 * InspectionListRequest nests a list of these.
 */
package com.belretix.values.mobile.request;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionDetail
{
	public static final String	JSON_DESCRIPTION				= "description";
	public static final String	JSON_PRE_RESULT					= "preResult";
	public static final String	JSON_POST_RESULT				= "postResult";
	public static final String	JSON_INSPECTION_DETAIL_TYPE	    = "inspectionDetailType";

	public enum InspectionDetailType
	{
		BOOLEAN ("B"),
		BOOLEANWITHSTRING ("S");

		private String value;

		/**
		 * Matching ignores case, so "s" gives BOOLEANWITHSTRING; null or an unknown code such as
		 * "X" falls back to BOOLEAN instead of failing.
		 */
		public static InspectionDetailType fromString(String value)
		{
			if(value != null) {
				for (InspectionDetailType enumValue : InspectionDetailType.values()) {
					if(value.equalsIgnoreCase(enumValue.value)) {
						return enumValue;
					}
				}
			}

			return InspectionDetailType.BOOLEAN;
		}

		InspectionDetailType(String value)
		{
			this.value = value;
		}

		@Override
		public String toString()
		{
			return this.value;
		}
	}


	private String	description;
	private String	preResult;
	private String	postResult;
	private InspectionDetailType inspectionDetailType;

	/**
	 * All four keys are required and a missing one throws JSONException, but an unknown type code
	 * is accepted and becomes BOOLEAN.
	 */
	public InspectionDetail(final JSONObject json)
	{
		try
		{
			this.setDescription(json.getString(JSON_DESCRIPTION));
			this.setPreResult(json.getString(JSON_PRE_RESULT));
			this.setPostResult(json.getString(JSON_POST_RESULT));
			this.setInspectionDetailType(InspectionDetailType.fromString(json.getString(JSON_INSPECTION_DETAIL_TYPE)));
		}
		catch (JSONException e)
		{
			throw rethrowUnchecked(e);
		}
	}

	public InspectionDetail(final String description, final String preResult, final String postResult, final InspectionDetailType inspectionDetailType)
	{
		this.setDescription(description);
		this.setPreResult(preResult);
		this.setPostResult(postResult);
		this.setInspectionDetailType(inspectionDetailType);
	}

	public String getDescription()
	{
		return description;
	}

	public String getPreResult()
	{
		return preResult;
	}

	public String getPostResult()
	{
		return postResult;
	}

	public InspectionDetailType getInspectionDetailType()
	{
		return inspectionDetailType;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setPreResult(String preResult)
	{
		this.preResult = preResult;
	}

	public void setPostResult(String postResult)
	{
		this.postResult = postResult;
	}

	public void setInspectionDetailType(InspectionDetailType inspectionDetailType) { this.inspectionDetailType= inspectionDetailType; }

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof InspectionDetail)
		{
			InspectionDetail inspectionDetail = (InspectionDetail) object;
			// Each field is compared by calling equals on this object's value, so all four must be
			// non-null on this side.
			if (this.getDescription().equals(inspectionDetail.getDescription()) && this.getPreResult().equals(inspectionDetail.getPreResult()) && this.getPostResult().equals(inspectionDetail.getPostResult()) && this.getInspectionDetailType().equals(inspectionDetail.getInspectionDetailType()))
			{
				return true;
			}
		}
		return false;
	}

	public JSONObject toJSONObject()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(JSON_DESCRIPTION, this.getDescription());
			jsonObject.put(JSON_PRE_RESULT, this.getPreResult());
			jsonObject.put(JSON_POST_RESULT, this.getPostResult());
			// The enum's toString yields the code, so BOOLEANWITHSTRING is written as "S", which
			// fromString reads back to the same constant.
			jsonObject.put(JSON_INSPECTION_DETAIL_TYPE, this.getInspectionDetailType().toString());
			return jsonObject;
		}
		catch (JSONException e)
		{
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public String toString()
	{
		return this.toJSONObject().toString();
	}

	@Override
	public int hashCode()
	{
		// Hashing the JSON text keeps hashCode in line with equals, since equal fields produce the
		// same JSON and so the same hash.
		return this.toString().hashCode();
	}

	// Rethrows a checked exception as is, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T
	{
		throw (T) throwable;
	}
}
