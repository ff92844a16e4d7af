/*
 * Adds a yard id, a record type and a serial number to the common request header for CONTAINER
 * packets. The JSON constructor fills the header through the superclass first and then reads the
 * three container keys from the same object. toJSONObject extends the superclass's object with
 * those same keys, so parsing and writing stay symmetric.
 */
package com.belretix.values.mobile.request;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class ContainerRequest extends AbstractRequestData {
	/**
	 * The id field is sent and received under the key yardId.
	 */
	public static final String JSON_ID = "yardId";
	public static final String JSON_RECORD_TYPE = "recordType";
	public static final String JSON_SERIAL_NO = "serial";

	// ---------------------------------------------------
	// Instance Data
	// ---------------------------------------------------
	private String id;
	private String recordType;
	private String serialNo;

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------
	@SneakyThrows
	public ContainerRequest(JSONObject data) {
		super(data);
		// All three container keys are required here; getString throws JSONException if any is
		// missing.
		setId(data.getString(JSON_ID));
		setRecordType(data.getString(JSON_RECORD_TYPE));
		setSerialNo(data.getString(JSON_SERIAL_NO));
	}

	/**
	 * Field constructor that fixes the type to CONTAINER and leaves id, record type and serial
	 * null until their setters are called.
	 */
	public ContainerRequest(int routeDate, String company, String driver, String vehicle, String route) {
		super(PacketType.CONTAINER, routeDate, company, driver, vehicle, route);
	}

	// ---------------------------------------------------
	// Getter Methods
	// ---------------------------------------------------
	public String getId() {
		return id;
	}

	public String getRecordType() {
		return recordType;
	}

	public String getSerialNo() {
		return serialNo;
	}

	// ---------------------------------------------------
	// Setter Methods
	// ---------------------------------------------------
	public void setId(String id) {
		this.id = id;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	// ---------------------------------------------------
	// Methods
	// ---------------------------------------------------
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;

		if (o instanceof ContainerRequest) {
			ContainerRequest containerRequest = (ContainerRequest) o;

			// Header equality comes from super.equals. The id is compared null-safely, and record
			// type and serial are compared with equals.
			isEquals = super.equals(o) && (getId() != null ? getId().equals(containerRequest.getId()) : containerRequest.getId() == null)
					&& (getRecordType().equals(containerRequest.getRecordType()))
					&& (getSerialNo().equals(containerRequest.getSerialNo()));
		}
		return isEquals;
	}

	@Override
	@SneakyThrows
	public JSONObject toJSONObject() {
		JSONObject data = super.toJSONObject();

		data.put(JSON_ID, getId());
		data.put(JSON_RECORD_TYPE, getRecordType());
		data.put(JSON_SERIAL_NO, getSerialNo());

		return data;
	}
}
