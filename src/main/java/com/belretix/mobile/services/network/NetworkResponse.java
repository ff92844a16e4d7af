/*
 * Carries the outcome of one network call: a response code, an optional Bundle of parsed data, the
 * raw body text and the endpoint it belongs to. Endpoint and raw body start at defaults and are
 * filled in afterwards through the setters.
 */
package com.belretix.mobile.services.network;

import android.os.Bundle;

import com.belretix.mobile.services.network.services.UpdateService;

public class NetworkResponse
{
    private Service.Endpoint endpoint;
    private ResponseCode responseCode;
    private Bundle responseData;
    private String rawBody;

    public NetworkResponse(ResponseCode code, Bundle data)
    {
        // Delegates to the code-only constructor for the endpoint default, then attaches the data;
        // the code-only form leaves responseData null.
        this(code);
        responseData = data;
        rawBody = "";
    }

    public NetworkResponse(ResponseCode code)
    {
        responseCode = code;
        rawBody = "";
        // The endpoint stays UNSPECIFIED until setEndpoint is called, so readers never get a null
        // endpoint.
        endpoint = UpdateService.Endpoint.UNSPECIFIED;
    }

    public void setEndpoint(Service.Endpoint endpoint)
    {
        this.endpoint = endpoint;
    }

    public void setRawBody(String rawBody)
    {
        this.rawBody = rawBody;
    }

    public Service.Endpoint getEndpoint()
    {
        return endpoint;
    }

    public ResponseCode getResponseCode()
    {
        return responseCode;
    }

    public Bundle getResponseData()
    {
        return responseData;
    }

    public String getRawBody()
    {
        return rawBody;
    }
}
