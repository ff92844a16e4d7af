package com.belretix.mobile.services.network;

import android.content.Context;

import com.belretix.mobile.data.MobilePakDb;

import okhttp3.ResponseBody;

public abstract class BaseServiceResponse {
    protected BaseNetworkClient networkClient;
    protected MobilePakDb dbHelper;

    protected BaseServiceResponse(BaseNetworkClient networkClient) {
        this.networkClient = networkClient;
        dbHelper = MobilePakDb.getInstance();
    }

    protected Context getContext() {
        return networkClient.getContext();
    }

    /**
     * Process the response coming from the backend.
     *
     * @param endpoint The endpoint that was called.
     * @param body The raw response body.
     * @return A JSON abstraction of the response.
     */
    protected abstract NetworkResponse process(Service.Endpoint endpoint, ResponseBody body);
}
