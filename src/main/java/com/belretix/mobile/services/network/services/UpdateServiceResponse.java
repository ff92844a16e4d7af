/*
 * Turns update-service responses into NetworkResponse results and applies their side effects.
 * process casts the endpoint and dispatches. Activation stores the server and version preferences
 * and refreshes the network client when either changes. The update check returns the file name and
 * the required flag in a bundle, and the flags call replaces all stored feature flags. Each
 * handler reads the body once with Gson and maps an IOException to ERROR; UNSPECIFIED returns a
 * plain OK.
 */
package com.belretix.mobile.services.network.services;

import android.os.Bundle;

import com.google.gson.Gson;
import com.belretix.mobile.data.CustomerInfo;
import com.belretix.mobile.data.FeatureFlag;
import com.belretix.mobile.data.UpdateInfo;
import com.belretix.mobile.services.network.BaseNetworkClient;
import com.belretix.mobile.services.network.BaseServiceResponse;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.services.network.ResponseCode;
import com.belretix.mobile.services.network.Service;

import java.io.IOException;

import okhttp3.ResponseBody;

public class UpdateServiceResponse extends BaseServiceResponse {

    public UpdateServiceResponse(BaseNetworkClient networkClient) {
        super(networkClient);
    }


    @Override
    public NetworkResponse process(Service.Endpoint endpoint, ResponseBody responseBody) {
        // The cast requires an UpdateService endpoint; a constant of another enum type throws
        // ClassCastException.
        switch ((UpdateService.Endpoint) endpoint) {
            case ACTIVATE_DEVICE:
                return processActivateDeviceResponse(responseBody);
            case UPDATE_PRODUCT:
                return processUpdateProductResponse(responseBody);
            case FLAGS:
                return processFlagsResponse(responseBody);
            default:
                return new NetworkResponse(ResponseCode.OK);
        }
    }

    private NetworkResponse processActivateDeviceResponse(ResponseBody responseBody) {
        try {
            // Gson returns null for an empty body, and that case is reported below as
            // INVALID_CUSTOMER_KEY.
            CustomerInfo info = new Gson().fromJson(responseBody.string(), CustomerInfo.class);
            if (info != null) {
                String currentServer = dbHelper.getPreference(getContext().getContentResolver(), "server", "");
                String currentContext = dbHelper.getPreference(getContext().getContentResolver(), "version", "");
                // The preferences are written, and the client refreshed, only when the server or
                // the version differs from what is stored. An identical activation leaves
                // everything untouched. The "version" preference receives the response's context
                // value.
                if (!currentServer.equals(info.getServer())
                        || !currentContext.equals(info.getContext())) {
                    dbHelper.setPreference(getContext().getContentResolver(), "server", info.getServer());
                    dbHelper.setPreference(getContext().getContentResolver(), "version", info.getContext());
                    // This comes after both preferences are stored, so the pair is updated
                    // together before the client is refreshed.
                    networkClient.updateMobilePakService();
                }
                return new NetworkResponse(ResponseCode.OK);
            } else {
                return new NetworkResponse(ResponseCode.INVALID_CUSTOMER_KEY);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new NetworkResponse(ResponseCode.ERROR);
        }
    }

    private NetworkResponse processUpdateProductResponse(ResponseBody responseBody) {
        try {
            // An empty body yields null and is reported as NO_ROUTE_DATA, not as ERROR.
            UpdateInfo request = new Gson().fromJson(responseBody.string(), UpdateInfo.class);
            if (request != null) {
                Bundle data = new Bundle();
                data.putString("updateFile", request.getFilename());
                data.putBoolean("updateRequired", request.isRequired());
                return new NetworkResponse(ResponseCode.OK, data);
            }
            return new NetworkResponse(ResponseCode.NO_ROUTE_DATA);
        } catch (IOException e) {
            e.printStackTrace();
            return new NetworkResponse(ResponseCode.ERROR);
        }
    }

    private NetworkResponse processFlagsResponse(ResponseBody responseBody) {
        try {
            FeatureFlag[] flags = new Gson().fromJson(responseBody.string(), FeatureFlag[].class);
            // A null result from an empty body returns ERROR before the stored flags are touched.
            if (flags == null) {
                return new NetworkResponse(ResponseCode.ERROR);
            }
            // Existing flags are cleared before the new ones are written, so the stored set
            // mirrors the latest response. A flag missing from the response stops existing, and an
            // empty array clears them all.
            dbHelper.clearFlags(getContext().getContentResolver());
            for (FeatureFlag flag : flags) {
                dbHelper.setFlag(getContext().getContentResolver(), flag.getFlag(), flag.isEnabled());
            }
            return new NetworkResponse(ResponseCode.OK);
        } catch (IOException e) {
            e.printStackTrace();
            return new NetworkResponse(ResponseCode.ERROR);
        }
    }
}
