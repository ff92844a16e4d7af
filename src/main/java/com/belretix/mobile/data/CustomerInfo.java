/*
 * Gson-mapped customer record; the key is read from the JSON field "cust", while server and
 * context use their field names.
 */
package com.belretix.mobile.data;

import com.google.gson.annotations.SerializedName;

public class CustomerInfo
{
	@SerializedName("cust")
	private String customerKey;
	private String server;
	private String context;
	
    public String getCustomerKey() {
        return customerKey;
    }

    public String getServer() {
        return server;
    }

    public String getContext() {
        return context;
    }
}
