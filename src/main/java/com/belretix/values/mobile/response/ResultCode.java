package com.belretix.values.mobile.response;

/**
 * Lists all possible return codes for this application.
 */
public enum ResultCode {
    EOD_OK ("0000"),
    EOD_UNKNOWN_TYPE ("0001"),
    EOD_NO_ROWS ("0002"),
    EOD_INVALID_VEHICLE ("0003"),
    EOD_MORE_DATA ("0004"),
    CODE_NETWORK_UNREACHABLE ("1000"),
    CODE_CONNECTION_TIMEOUT ("1001"),
    CODE_SOCKET_TIMEOUT ("1002"),
    CODE_NETWORK_ERROR ("1003"),
    CODE_UNKNOWN_HOST ("1004"),
    CODE_INVALID_CONTEXT ("1005"),
    EOD_MAINTENANCE ("4444"),
    CODE_INCOMPLETE ("9000"),
    CODE_ERROR ("9996"),
    EOD_INVALID_PARAMETERS ("9997"),
    EOD_DEVICE_NOT_VALID ("9998"),
    EOD_DEVICE_INACTIVE ("9999");

    private String value;

    /**
     * Converts the String value to a ResultCode for this application.
     * @param result code String to be converted
     * @return the corresponding ResultCode.
     */
    public static ResultCode fromValue(String result) {

        for (ResultCode code : ResultCode.values()) {
            // result must not be null. The match is exact and case-sensitive against the
            // four-digit code, e.g. "0004" gives EOD_MORE_DATA.
            if (result.equals(code.toString())) {
                return code;
            }
        }

        // Any unrecognised code is reported as EOD_INVALID_PARAMETERS and cannot be told apart
        // from a real "9997".
        return EOD_INVALID_PARAMETERS;
    }

    /**
     * Constructor
     * @param value of the result code
     */
    private ResultCode(String value) {
        this.value = value;
    }

    /**
     * Returns a String representing this object
     * @return a String representing this object
     */
    @Override
    public String toString() {
        return this.value;
    }
}
