/*
 * Holds the data of an ADD response as a flat set of typed fields plus two lists, notes and route
 * details, and converts it to and from a JSONObject. The JSON constructor reads each key after the
 * base constructor has read "type". toJSONObject writes the same keys onto the base object, so the
 * two must name the same keys for a round trip to give an equal object. Setters are plain
 * assignments, except setXREF and the two add methods, which append to lists that start empty.
 * equals compares every field; the inherited hashCode hashes the JSON text.
 */
package com.belretix.values.mobile.response;

import lombok.SneakyThrows;

import com.belretix.values.PostalAddress;
import com.belretix.values.XREF;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddResponse extends AbstractResponseData
{
	/**
	 * These constants are the JSON key names, and changing a value changes the wire format. Some
	 * key texts differ from their field: "account" fills account, "rdtlId" fills routeId and
	 * "material" fills materialCode.
	 */
	public static final String JSON_XREF = "xref";
	public static final String JSON_THIRD_EYE_STOP_ID = "thirdEyeStopId";
	public static final String JSON_ROUTE_COMPANY = "routeCompany";
	public static final String JSON_CUSTOMER_COMPANY = "customerCompany";
	public static final String JSON_CUSTOMER_NUMBER = "account";
	public static final String JSON_ROUTE_DATE = "routeDate";
	public static final String JSON_SERVICE_NAME = "serviceName";
	public static final String JSON_SERVICE_DESCRIPTION = "serviceDescription";
	public static final String JSON_SERVICE_ADDRESS = "serviceAddress";
	public static final String JSON_QUANTITY = "quantity";
	public static final String JSON_NOTES = "notes";
	public static final String JSON_DETAILS = "details";
	public static final String JSON_SEQUENCE = "sequence";
	public static final String JSON_SCHEDULE = "schedule";
	public static final String JSON_ROUTE = "route";
	public static final String JSON_VEHICLE = "vehicle";
	public static final String JSON_DRIVER = "driver";
	public static final String JSON_RDTL_ID = "rdtlId";
	public static final String JSON_VIP = "VIP";
	public static final String JSON_SERIAL_NUMBER_REQUIRED = "serialNumberRequired";
	public static final String JSON_SERIAL_NUMBER_TYPE = "serialNumberType";
	public static final String JSON_WORK_ORDER = "workOrder";
	public static final String JSON_WORK_ORDER_SERVICE_TYPE = "workOrderServiceType";
	public static final String JSON_WORK_ORDER_USER_1_DESCRIPTION = "workOrderUser1Description";
	public static final String JSON_WORK_ORDER_USER_2_DESCRIPTION = "workOrderUser2Description";
	public static final String JSON_WORK_ORDER_USER_1 = "workOrderUser1";
	public static final String JSON_WORK_ORDER_USER_2 = "workOrderUser2";
	public static final String JSON_PRIORITY_CODE = "priorityCode";
	public static final String JSON_PRIORITY_DESCRIPTION = "priorityDescription";
	public static final String JSON_EQUIPMENT_CODE = "equipmentCode";
	public static final String JSON_ACTION_CODE = "actionCode";
	public static final String JSON_MATERIAL_CODE = "material";
	public static final String JSON_LEED_TYPE = "leedType";
	public static final String JSON_LATITUDE = "latitude";
	public static final String JSON_LONGITUDE = "longitude";
	private XREF xref;
	private String thirdEyeStopId;
	private String customerCompany;
	private String routeCompany;
	private int account;
	private int routeDate;
	private String serviceName;
	private String serviceDescription;
	private PostalAddress postalAddress;
	private int quantity;
	/**
	 * Both lists start empty and are never replaced, only appended to, so their getters never
	 * return null.
	 */
	private List<String> notes = new ArrayList<String>();
	private List<RouteDetail> details = new ArrayList<RouteDetail>();
	private int sequence;
	private String schedule;
	private String route;
	private String vehicle;
	private String driver;
	/**
	 * Holds the value exchanged under "rdtlId" through getRdtlId and setRdtlId.
	 */
	private int routeId;
	/**
	 * This is the only field parsed with a default, so it is null after reading JSON that lacks
	 * "VIP".
	 */
	private String vip;
	private String serialNumberRequired;
	private String serialNumberType;
	private int workOrder;
	private String workOrderServiceType;
	private String workOrderUser1Description;
	private String workOrderUser2Description;
	private String workOrderUser1;
	private String workOrderUser2;
	private String priorityCode;
	private String priorityDescription;
	private String equipmentCode;
	private String actionCode;
	private String materialCode;
	private String leedType;
	private double latitude;
	private double longitude;

	/**
	 * Sets only the type, leaving references null and numbers zero. The fields that toJSONObject
	 * dereferences must be set before toJSONObject, toString or hashCode is called.
	 */
	public AddResponse()
	{
		super( ResponseType.ADD );
	}

	@SneakyThrows
	public AddResponse( JSONObject json )
	{
		// The base constructor reads "type" from the same object, so the stored type is whatever
		// the JSON holds.
		super( json );
		// getString, getInt, getJSONObject and getDouble throw JSONException when a key is missing
		// or cannot be converted, so every key read this way is required. @SneakyThrows lets that
		// exception leave the constructor without a throws clause.
		setXREF( json.getString( JSON_XREF ) );
		setThirdEyeStopId( json.getString( JSON_THIRD_EYE_STOP_ID ) );
		setRouteCompany( json.getString( JSON_ROUTE_COMPANY ) );
		setCustomerCompany( json.getString( JSON_CUSTOMER_COMPANY ) );
		setAccount( json.getInt( JSON_CUSTOMER_NUMBER ) );
		setRouteDate( json.getInt( JSON_ROUTE_DATE ) );
		setServiceName( json.getString( JSON_SERVICE_NAME ) );
		setServiceDescription( json.getString( JSON_SERVICE_DESCRIPTION ) );
		// The address comes from a nested JSON object, not a string.
		setServiceAddress( new PostalAddress( json.getJSONObject( JSON_SERVICE_ADDRESS ) ) );
		setQuantity( json.getInt( JSON_QUANTITY ) );

		// optJSONArray returns null when "notes" is absent or not an array, so a missing list
		// leaves notes empty instead of failing. Each element is appended in array order.
		JSONArray array = json.optJSONArray( JSON_NOTES );
		if( array != null )
		{
			for( int i = 0; i < array.length(); i++ )
			{
				addNote( array.getString( i ) );
			}
		}

		// Each element must be an object; RouteDetail parses it, and the result is appended in
		// array order.
		array = json.optJSONArray( JSON_DETAILS );
		if( array != null )
		{
			for( int i = 0; i < array.length(); i++ )
			{
				addRouteDetail( new RouteDetail( array.getJSONObject( i ) ) );
			}
		}

		setSequence( json.getInt( JSON_SEQUENCE ) );
		setSchedule( json.getString( JSON_SCHEDULE ) );
		setRoute( json.getString( JSON_ROUTE ) );
		setVehicle( json.getString( JSON_VEHICLE ) );
		setDriver( json.getString( JSON_DRIVER ) );
		setRdtlId( json.getInt( JSON_RDTL_ID ) );
		// Optional key: a missing "VIP" yields null. This matches toJSONObject, where put with a
		// null value leaves the key out.
		setVIP( json.optString( JSON_VIP, null ) );
		setSerialNumberRequired( json.getString( JSON_SERIAL_NUMBER_REQUIRED ) );
		setSerialNumberType( json.getString( JSON_SERIAL_NUMBER_TYPE ) );
		setWorkOrder( json.getInt( JSON_WORK_ORDER ) );
		setWorkOrderServiceType( json.getString( JSON_WORK_ORDER_SERVICE_TYPE ) );
		setWorkOrderUser1Description( json.getString( JSON_WORK_ORDER_USER_1_DESCRIPTION ) );
		setWorkOrderUser2Description( json.getString( JSON_WORK_ORDER_USER_2_DESCRIPTION ) );
		setWorkOrderUser1( json.getString( JSON_WORK_ORDER_USER_1 ) );
		setWorkOrderUser2( json.getString( JSON_WORK_ORDER_USER_2 ) );
		setPriorityCode( json.getString( JSON_PRIORITY_CODE ) );
		setPriorityDescription( json.getString( JSON_PRIORITY_DESCRIPTION ) );
		setEquipmentCode( json.getString( JSON_EQUIPMENT_CODE ) );
		setActionCode( json.getString( JSON_ACTION_CODE ) );
		setMaterialCode( json.getString( JSON_MATERIAL_CODE ) );
		setLeedType( json.getString( JSON_LEED_TYPE ) );
		// Coordinates are read as doubles, so an integer such as 40 becomes 40.0.
		setLatitude( json.getDouble( JSON_LATITUDE ) );
		setLongitude( json.getDouble( JSON_LONGITUDE ) );
	}

	public XREF getXREF()
	{
		return xref;
	}

	public String getThirdEyeStopId()
	{
		return thirdEyeStopId;
	}

	public String getRouteCompany()
	{
		return routeCompany;
	}

	public String getCustomerCompany()
	{
		return customerCompany;
	}

	public int getAccount()
	{
		return account;
	}

	public int getRouteDate()
	{
		return routeDate;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String getServiceDescription()
	{
		return serviceDescription;
	}

	public PostalAddress getServiceAddress()
	{
		return postalAddress;
	}

	public int getQuantity()
	{
		return quantity;
	}

	/**
	 * Returns the live list, so changes made through it alter this object, its equality and its
	 * JSON.
	 */
	public List<String> getNotes()
	{
		return notes;
	}

	public List<RouteDetail> getRouteDetails()
	{
		return details;
	}

	public int getSequence()
	{
		return sequence;
	}

	public String getSchedule()
	{
		return schedule;
	}

	public String getRoute()
	{
		return route;
	}

	public String getVehicle()
	{
		return vehicle;
	}

	public String getDriver()
	{
		return driver;
	}

	public int getRdtlId()
	{
		return routeId;
	}

	public String getVIP()
	{
		return vip;
	}

	public String getSerialNumberRequired()
	{
		return serialNumberRequired;
	}

	public String getSerialNumberType()
	{
		return serialNumberType;
	}

	public int getWorkOrder()
	{
		return workOrder;
	}

	public String getWorkOrderServiceType()
	{
		return workOrderServiceType;
	}

	public String getWorkOrderUser1Description()
	{
		return workOrderUser1Description;
	}

	public String getWorkOrderUser2Description()
	{
		return workOrderUser2Description;
	}

	public String getWorkOrderUser1()
	{
		return workOrderUser1;
	}

	public String getWorkOrderUser2()
	{
		return workOrderUser2;
	}

	public String getPriorityCode()
	{
		return priorityCode;
	}

	public String getPriorityDescription()
	{
		return priorityDescription;
	}

	public String getEquipmentCode()
	{
		return equipmentCode;
	}

	public String getActionCode()
	{
		return actionCode;
	}

	public String getMaterialCode()
	{
		return materialCode;
	}

	public String getLeedType()
	{
		return leedType;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	/**
	 * A null clears the reference; any other string is wrapped in a new XREF and passed to the
	 * XREF overload, so both setters end at the same field.
	 */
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

	public void setThirdEyeStopId( String s )
	{
		thirdEyeStopId = s;
	}

	public void setRouteCompany( String s )
	{
		routeCompany = s;
	}

	public void setCustomerCompany( String s )
	{
		customerCompany = s;
	}

	public void setAccount( int v )
	{
		account = v;
	}

	public void setRouteDate( int v )
	{
		routeDate = v;
	}

	public void setServiceName( String s )
	{
		serviceName = s;
	}

	public void setServiceDescription( String s )
	{
		serviceDescription = s;
	}

	public void setServiceAddress( PostalAddress adr )
	{
		postalAddress = adr;
	}

	public void setQuantity( int v )
	{
		quantity = v;
	}

	/**
	 * Duplicates are kept, and insertion order carries into the JSON array.
	 */
	public void addNote( String note )
	{
		notes.add( note );
	}

	public void addRouteDetail( RouteDetail detail )
	{
		details.add( detail );
	}

	public void setSequence( int v )
	{
		sequence = v;
	}

	public void setSchedule( String s )
	{
		schedule = s;
	}

	public void setRoute( String s )
	{
		route = s;
	}

	public void setVehicle( String s )
	{
		vehicle = s;
	}

	public void setDriver( String s )
	{
		driver = s;
	}

	public void setRdtlId( int v )
	{
		routeId = v;
	}

	public void setVIP( String s )
	{
		vip = s;
	}

	public void setSerialNumberRequired( String s )
	{
		serialNumberRequired = s;
	}

	public void setSerialNumberType( String s )
	{
		serialNumberType = s;
	}

	public void setWorkOrder( int v )
	{
		workOrder = v;
	}

	public void setWorkOrderServiceType( String s )
	{
		workOrderServiceType = s;
	}

	public void setWorkOrderUser1Description( String s )
	{
		workOrderUser1Description = s;
	}

	public void setWorkOrderUser2Description( String s )
	{
		workOrderUser2Description = s;
	}

	public void setWorkOrderUser1( String s )
	{
		workOrderUser1 = s;
	}

	public void setWorkOrderUser2( String s )
	{
		workOrderUser2 = s;
	}

	public void setPriorityCode( String s )
	{
		priorityCode = s;
	}

	public void setPriorityDescription( String s )
	{
		priorityDescription = s;
	}

	public void setEquipmentCode( String s )
	{
		equipmentCode = s;
	}

	public void setActionCode( String s )
	{
		actionCode = s;
	}

	public void setMaterialCode( String s )
	{
		materialCode = s;
	}

	public void setLeedType( String s )
	{
		leedType = s;
	}

	public void setLatitude( double v )
	{
		latitude = v;
	}

	public void setLongitude( double v )
	{
		longitude = v;
	}

	@Override
	public boolean equals( Object obj )
	{
		if( obj instanceof AddResponse )
		{
			AddResponse that = (AddResponse)obj;
			// Primitives are boxed for Objects.equals, so doubles compare by Double.equals: NaN
			// equals NaN, but 0.0 and -0.0 differ. The lists are equal only when they hold equal
			// elements in the same order. XREF, PostalAddress and RouteDetail use their own
			// equals.
			return super.equals( that ) && //
				Objects.equals( this.getXREF(), that.getXREF() ) && //
				Objects.equals( this.getThirdEyeStopId(), that.getThirdEyeStopId() ) && //
				Objects.equals( this.getRouteCompany(), that.getRouteCompany() ) && //
				Objects.equals( this.getCustomerCompany(), that.getCustomerCompany() ) && //
				Objects.equals( this.getAccount(), that.getAccount() ) && //
				Objects.equals( this.getRouteDate(), that.getRouteDate() ) && //
				Objects.equals( this.getServiceName(), that.getServiceName() ) && //
				Objects.equals( this.getServiceDescription(), that.getServiceDescription() ) && //
				Objects.equals( this.getServiceAddress(), that.getServiceAddress() ) && //
				Objects.equals( this.getQuantity(), that.getQuantity() ) && //
				Objects.equals( this.getNotes(), that.getNotes() ) && //
				Objects.equals( this.getRouteDetails(), that.getRouteDetails() ) && //
				Objects.equals( this.getSequence(), that.getSequence() ) && //
				Objects.equals( this.getSchedule(), that.getSchedule() ) && //
				Objects.equals( this.getRoute(), that.getRoute() ) && //
				Objects.equals( this.getVehicle(), that.getVehicle() ) && //
				Objects.equals( this.getDriver(), that.getDriver() ) && //
				Objects.equals( this.getRdtlId(), that.getRdtlId() ) && //
				Objects.equals( this.getVIP(), that.getVIP() ) && //
				Objects.equals( this.getSerialNumberRequired(), that.getSerialNumberRequired() ) && //
				Objects.equals( this.getSerialNumberType(), that.getSerialNumberType() ) && //
				Objects.equals( this.getWorkOrder(), that.getWorkOrder() ) && //
				Objects.equals( this.getWorkOrderServiceType(), that.getWorkOrderServiceType() ) && //
				Objects.equals( this.getWorkOrderUser1Description(), that.getWorkOrderUser1Description() ) && //
				Objects.equals( this.getWorkOrderUser2Description(), that.getWorkOrderUser2Description() ) && //
				Objects.equals( this.getWorkOrderUser1(), that.getWorkOrderUser1() ) && //
				Objects.equals( this.getWorkOrderUser2(), that.getWorkOrderUser2() ) && //
				Objects.equals( this.getPriorityCode(), that.getPriorityCode() ) && //
				Objects.equals( this.getPriorityDescription(), that.getPriorityDescription() ) && //
				Objects.equals( this.getEquipmentCode(), that.getEquipmentCode() ) && //
				Objects.equals( this.getActionCode(), that.getActionCode() ) && //
				Objects.equals( this.getMaterialCode(), that.getMaterialCode() ) && //
				Objects.equals( this.getLeedType(), that.getLeedType() ) && //
				Objects.equals( this.getLatitude(), that.getLatitude() ) && //
				Objects.equals( this.getLongitude(), that.getLongitude() );
		}
		return false;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject()
	{
		// Starts from the base object, which already holds "type".
		JSONObject json = super.toJSONObject();
		// getXREF, getServiceAddress and every getter followed by toString are dereferenced, so
		// those fields must be non-null here. The other strings may be null, but org.json's put
		// drops a key whose value is null. The JSON constructor then fails on any such key except
		// "VIP".
		json.put( JSON_XREF, getXREF().toString() );
		json.put( JSON_THIRD_EYE_STOP_ID, getThirdEyeStopId() );
		json.put( JSON_ROUTE_COMPANY, getRouteCompany() );
		json.put( JSON_CUSTOMER_COMPANY, getCustomerCompany() );
		json.put( JSON_CUSTOMER_NUMBER, getAccount() );
		json.put( JSON_ROUTE_DATE, getRouteDate() );
		json.put( JSON_SERVICE_NAME, getServiceName() );
		json.put( JSON_SERVICE_DESCRIPTION, getServiceDescription().toString() );
		json.put( JSON_SERVICE_ADDRESS, getServiceAddress().toJSONObject() );
		json.put( JSON_QUANTITY, getQuantity() );

		// An array is built only for a non-empty list; otherwise array stays null and putOpt skips
		// the key. Notes ["a","b"] give "notes":["a","b"], while an empty list gives no key, which
		// the constructor reads back as an empty list.
		JSONArray array = notes.size() > 0 ? new JSONArray() : null;
		if( array != null )
		{
			for( String s : notes )
			{
				array.put( s );
			}
		}
		json.putOpt( JSON_NOTES, array );

		// Same rule as notes: each RouteDetail contributes its own JSON object, and an empty list
		// writes no "details" key.
		array = details.size() > 0 ? new JSONArray() : null;
		if( array != null )
		{
			for( RouteDetail detail : details )
			{
				array.put( detail.toJSONObject() );
			}
		}
		json.putOpt( JSON_DETAILS, array );

		json.put( JSON_SEQUENCE, getSequence() );
		json.put( JSON_SCHEDULE, getSchedule().toString() );
		json.put( JSON_ROUTE, getRoute().toString() );
		json.put( JSON_VEHICLE, getVehicle().toString() );
		json.put( JSON_DRIVER, getDriver().toString() );
		json.put( JSON_RDTL_ID, getRdtlId() );
		json.put( JSON_VIP, getVIP() );
		json.put( JSON_SERIAL_NUMBER_REQUIRED, getSerialNumberRequired() );
		json.put( JSON_SERIAL_NUMBER_TYPE, getSerialNumberType() );
		json.put( JSON_WORK_ORDER, getWorkOrder() );
		json.put( JSON_WORK_ORDER_SERVICE_TYPE, getWorkOrderServiceType() );
		json.put( JSON_WORK_ORDER_USER_1_DESCRIPTION, getWorkOrderUser1Description() );
		json.put( JSON_WORK_ORDER_USER_2_DESCRIPTION, getWorkOrderUser2Description() );
		json.put( JSON_WORK_ORDER_USER_1, getWorkOrderUser1() );
		json.put( JSON_WORK_ORDER_USER_2, getWorkOrderUser2() );
		json.put( JSON_PRIORITY_DESCRIPTION, getPriorityDescription() );
		json.put( JSON_PRIORITY_CODE, getPriorityCode() );
		json.put( JSON_EQUIPMENT_CODE, getEquipmentCode() );
		json.put( JSON_ACTION_CODE, getActionCode().toString() );
		json.put( JSON_MATERIAL_CODE, getMaterialCode().toString() );
		json.put( JSON_LEED_TYPE, getLeedType().toString() );
		// put with a double throws JSONException for NaN or infinite values, and @SneakyThrows
		// lets it escape, so both coordinates must be finite here.
		json.put( JSON_LATITUDE, getLatitude() );
		json.put( JSON_LONGITUDE, getLongitude() );
		return json;
	}
}
