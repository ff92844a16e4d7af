package com.belretix.mobile.services.network;

import com.belretix.values.mobile.response.ResultCode;

/**
 * Groups: 0-4 are server results, 1000-1005 and 4444 are transport or client errors, and 9991-9999
 * match ResultCode values.
 */
public enum ResponseCode {
	//Mobile Server Related Codes
	OK(0, "OK"),
	UNKNOWN(1, "Unknown Transaction"),
	NO_ROUTE_DATA(2, "No Route Data"),
	INVALID_VEHICLE(3, "Invalid Vehicle"),
	MORE_DATA(4, "More Data Available"),

	//Error Codes
	NETWORK_UNREACHABLE(1000, "Network Unreachable"),
	CONNECTION_TIMEOUT(1001, "Connection Timed Out"),
	SOCKET_TIMEOUT(1002, "Socket Timeout"),
	NETWORK_ERROR(1003, "Network Error"),
	UNKNOWN_HOST(1004, "Invalid Server"),
	INVALID_CONTEXT(1005, "Invalid Context"),
	MAINTENANCE(4444, "Maintenance"),

	INCOMPLETE(9000, "Incomplete Server Response"),

	//Belretix Values Result Code
	NO_LICENSE_REMAINING(9991, "No License Remaining"), //No additional devices can be added to license
	EMPTY_SERVER_RESPONSE(9993, "Empty Server Response"), //The server has not returned any information
	INVALID_CUSTOMER_KEY(9995, "Invalid Customer Key"),
	ERROR(9996, "Error"), //Generic request error
	INVALID_PARAMETERS(9997, "Invalid Parameters"), //Device attempted a request with incorrect parameters
	INVALID_DEVICE(9998, "Invalid Device"),
	DEACTIVATED_DEVICE(9999, "Device Deactivated"),
	UNKNOWN_RESPONSE(-1, "Unknown Response");

	private int code;
	private String description;

	ResponseCode(int code, String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * Codes must stay unique, since the first match wins. Any unknown value gives
	 * UNKNOWN_RESPONSE.
	 */
	public static ResponseCode fromValue(int val) {
		for(ResponseCode code : values()) {
			if(val == code.getCode()) {
				return code;
			}
		}
		return UNKNOWN_RESPONSE;
	}

	/**
	 * Relies on ResultCode.toString() giving the numeric code as text.
	 */
	public static ResponseCode fromBelretixValues(ResultCode val) {
		for(ResponseCode code : values()) {
			if(Integer.parseInt(val.toString()) == code.getCode()) {
				return code;
			}
		}
		return UNKNOWN_RESPONSE;
	}

	public String getDescription() {
		return description;
	}

	public int getCode(){
		return code;
	}
}
