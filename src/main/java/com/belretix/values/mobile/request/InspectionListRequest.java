/*
 * Carries a vehicle inspection as an INSPECTION_LIST packet. It holds a name, a type code, mileage
 * and time for pre and post, remarks, picture info and a list of InspectionDetail items. The JSON
 * constructor lets the superclass read the shared fields first, then reads these and builds each
 * nested detail from the array; toJSONObject mirrors that, nesting picture info and details as
 * JSON. Name, type and picture info must be set before toJSONObject, which calls methods on the
 * type and the picture info.
 */
package com.belretix.values.mobile.request;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionListRequest extends AbstractRequestData
{
	public static final String	JSON_INSPECTION_NAME		= "inspectionName";
	public static final String	JSON_INSPECTION_TYPE		= "inspectionType";
	public static final String	JSON_PRE_MILEAGE			= "preMileage";
	public static final String	JSON_POST_MILEAGE		    = "postMileage";
	public static final String	JSON_PRE_TIMESTAMP		    = "preTime";
	public static final String	JSON_POST_TIMESTAMP		    = "postTime";
	public static final String	JSON_REMARKS				= "remarks";
	public static final String	JSON_PICTURE_INFO			= "pictureInfo";
	public static final String	JSON_INSPECTION_DETAILS		= "inspectionDetails";

	public enum InspectionType
	{
		PRE ("X"),
		POST ("Y"),
		BOTH ("B");

		private String value;

		/**
		 * Codes are X, Y and B, matched ignoring case; null or any other code yields BOTH.
		 */
		public static InspectionType fromString(String value)
		{
			if(value != null) {
				for (InspectionType enumValue : InspectionType.values()) {
					if(value.equalsIgnoreCase(enumValue.value)) {
						return enumValue;
					}
				}
			}

			return InspectionType.BOTH;
		}

		InspectionType(String value)
		{
			this.value = value;
		}

		@Override
		public String toString()
		{
			return this.value;
		}
	}


	private String inspectionName;
	private InspectionType inspectionType;
	private double preMileage;
	private double postMileage;
	protected DateTime preTimestamp;
	protected DateTime postTimestamp;
	protected String remarks;
	private PictureInfoDetail pictureInfoDetail;
	/**
	 * Starts empty and is only ever appended to; the getter returns this same list, so callers'
	 * changes to it show up in equality and in JSON.
	 */
	private List<InspectionDetail> inspectionDetails = new ArrayList<InspectionDetail>();

	public InspectionListRequest(int routeDate, String company, String driver, String vehicle, String route)
	{
		super(PacketType.INSPECTION_LIST, routeDate, company, driver, vehicle, route);
		// Both timestamps default to the time of construction, and remarks to an empty string, so
		// a fresh request already has non-null values for them.
		this.setPreTimestamp(new DateTime());
		this.setPostTimestamp(new DateTime());
		this.setRemarks("");
	}

	public InspectionListRequest(JSONObject jsonObject)
	{
		super(jsonObject);
		try
		{
			this.setInspectionName(jsonObject.getString(JSON_INSPECTION_NAME));
			this.setInspectionType(InspectionType.fromString(jsonObject.getString(JSON_INSPECTION_TYPE)));
			// Mileages are read with getDouble, so a fractional value is kept: 1234.9 is stored
			// as 1234.9.
			this.setPreMileage(jsonObject.getDouble(JSON_PRE_MILEAGE));
			this.setPostMileage(jsonObject.getDouble(JSON_POST_MILEAGE));
			// optString returns an empty string for a missing key, so an absent or empty preTime
			// leaves the field null instead of failing; a present value must match FMT_JSON, or
			// parseDateTime throws IllegalArgumentException.
			if (!jsonObject.optString(JSON_PRE_TIMESTAMP).isEmpty()){
				this.setPreTimestamp(FMT_JSON.parseDateTime(jsonObject.optString(JSON_PRE_TIMESTAMP)));
			}
			if (!jsonObject.optString(JSON_POST_TIMESTAMP).isEmpty())
			{
				this.setPostTimestamp(FMT_JSON.parseDateTime(jsonObject.optString(JSON_POST_TIMESTAMP)));
			}

			// Unlike the timestamps, remarks and pictureInfo are required keys, and a missing one
			// throws JSONException.
			this.setRemarks(jsonObject.getString(JSON_REMARKS));
			this.setPictureInfoDetail(new PictureInfoDetail(jsonObject.getJSONObject(JSON_PICTURE_INFO)));

			// The details array is optional and leaves the list empty when absent; each element
			// must be an object, or getJSONObject throws.
			JSONArray jsonArrayInspections = jsonObject.optJSONArray(JSON_INSPECTION_DETAILS);
			if(jsonArrayInspections != null)
			{
				for(int i = 0; i < jsonArrayInspections.length(); i++)
				{
					this.addInspectionDetail(new InspectionDetail(jsonArrayInspections.getJSONObject(i)));
				}
			}
		}
		catch (JSONException e)
		{
			throw rethrowUnchecked(e);
		}

	}

	public String getInspectionName()
	{
		return inspectionName;
	}

	public InspectionType getInspectionType()
	{
		return inspectionType;
	}

	public double getPreMileage()
	{
		return preMileage;
	}

	public double getPostMileage()
	{
		return postMileage;
	}

	public DateTime getPreTimestamp() { return preTimestamp; }

	public DateTime getPostTimestamp() { return postTimestamp; }

	public String getRemarks() { return remarks; }

	public PictureInfoDetail getPictureInfoDetail()
	{
		return pictureInfoDetail;
	}

	public List<InspectionDetail> getInspectionDetails()
	{
		return inspectionDetails;
	}

	public void setInspectionName(String inspectionName)
	{
		this.inspectionName = inspectionName;
	}

	public void setInspectionType(InspectionType inspectionType)
	{
		this.inspectionType = inspectionType;
	}

	public void setPreMileage(double preMileage)
	{
		this.preMileage = preMileage;
	}

	public void setPostMileage(double postMileage) { this.postMileage = postMileage; }

	public void setPreTimestamp(DateTime preTimestamp){ this.preTimestamp = preTimestamp; }

	public void setPostTimestamp(DateTime postTimestamp){ this.postTimestamp = postTimestamp; }

	public void setRemarks(String remarks){this.remarks = remarks;}

	public void setPictureInfoDetail(PictureInfoDetail pictureInfoDetail)
	{
		this.pictureInfoDetail = pictureInfoDetail;
	}


	public void addInspectionDetail(InspectionDetail inspectionDetail)
	{
		this.inspectionDetails.add(inspectionDetail);
	}

	@Override
	public boolean equals(Object object)
	{
		if (object instanceof InspectionListRequest)
		{
			InspectionListRequest inspectionListRequest = (InspectionListRequest) object;
			if (super.equals(inspectionListRequest))
			{
				// Type compares by identity, which is enough for enum constants. Details compare
				// as lists, so order matters and each element goes through
				// InspectionDetail.equals. Timestamps use compareTo, which compares instants, so
				// the same moment in two time zones counts as equal.
				if (this.getInspectionName().equals(inspectionListRequest.getInspectionName()) &&
				    this.getInspectionType() == inspectionListRequest.getInspectionType() &&
				    this.getInspectionDetails().equals(inspectionListRequest.getInspectionDetails()) &&
				    this.getPreMileage() == inspectionListRequest.getPreMileage()  &&
					this.getPostMileage() == inspectionListRequest.getPostMileage() &&
					this.getPreTimestamp().compareTo(inspectionListRequest.getPreTimestamp()) == 0 &&
					this.getPostTimestamp().compareTo(inspectionListRequest.getPostTimestamp()) == 0 &&
					this.getRemarks().equals(inspectionListRequest.getRemarks()) &&
				    this.getPictureInfoDetail().equals(inspectionListRequest.getPictureInfoDetail())) {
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
			jsonObject.put(JSON_INSPECTION_NAME, this.getInspectionName());
			jsonObject.put(JSON_INSPECTION_TYPE, this.getInspectionType().toString());
			jsonObject.put(JSON_PRE_MILEAGE, this.getPreMileage());
			jsonObject.put(JSON_POST_MILEAGE, this.getPostMileage());
			// A null timestamp is left out of the output, and the JSON constructor then reads that
			// missing key back as null.
			if (this.getPreTimestamp() != null) jsonObject.putOpt(JSON_PRE_TIMESTAMP, FMT_JSON.print(this.getPreTimestamp()));
			if (this.getPostTimestamp() != null) jsonObject.putOpt(JSON_POST_TIMESTAMP, FMT_JSON.print(this.getPostTimestamp()));
			jsonObject.put(JSON_REMARKS, this.getRemarks());
			jsonObject.put(JSON_PICTURE_INFO, this.getPictureInfoDetail().toJSONObject());


			// Starting from null means putOpt adds no key for an empty list, so an empty list
			// round-trips as an absent array and back to an empty list.
			JSONArray jsonArrayInspections = null;
			if (this.inspectionDetails.size() > 0)
			{
				jsonArrayInspections = new JSONArray();
				for (InspectionDetail inspectionDetail : this.inspectionDetails)
				{
					jsonArrayInspections.put(inspectionDetail.toJSONObject());
				}
			}

			jsonObject.putOpt(JSON_INSPECTION_DETAILS, jsonArrayInspections);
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
