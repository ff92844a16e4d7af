/*
 * Turns raw MobilePak response bodies into NetworkResponse results and applies their side effects.
 * process casts the endpoint to MobilePakService.Endpoint and dispatches on it. Stop-related
 * receive endpoints update stops, items, notes and messages through dbHelper; MASTER writes
 * reference data to the content provider; VALIDATE_ROUTE requests reloads for stops missing
 * locally; AUTH and REFRESH_TOKEN store tokens and expiry times on networkClient. Each parser
 * reads the body once with string(), and parse or I/O failures become INCOMPLETE, except in the
 * two token parsers, which return ERROR.
 */
package com.belretix.mobile.services.network.services;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.belretix.mobile.data.MasterDataFactory;
import com.belretix.mobile.data.RouteStop;
import com.belretix.mobile.data.RouteStopItem;
import com.belretix.mobile.data.SessionData;
import com.belretix.mobile.services.network.BaseNetworkClient;
import com.belretix.mobile.services.network.BaseServiceResponse;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.services.network.ResponseCode;
import com.belretix.mobile.services.network.Service;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.XREF;
import com.belretix.values.mobile.response.AbstractResponseData;
import com.belretix.values.mobile.response.AddResponse;
import com.belretix.values.mobile.response.CancelResponse;
import com.belretix.values.mobile.response.MessageResponse;
import com.belretix.values.mobile.response.MobilePakResponse;
import com.belretix.values.mobile.response.ResultCode;
import com.belretix.values.mobile.response.RouteDetail;
import com.belretix.values.mobile.response.RouteListEntryResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePakServiceResponse extends BaseServiceResponse {

    /**
     * Largest number of XREFs put into one reload request by processValidateRouteResponse; for
     * example 23 missing stops are requested as 10, 10 and a final 3.
     */
    private static final int MAX_XRF_ROUTE_ROWS = 10;

    public MobilePakServiceResponse(BaseNetworkClient client) {
        super(client);
    }

    /**
     * Dispatches purely on the endpoint constant, not on body content. The cast throws
     * ClassCastException for an endpoint of another service type, and DEVICE_USAGE and UNSPECIFIED
     * reach the default, which returns OK without reading the body.
     */
    @Override
    public NetworkResponse process(Service.Endpoint endpoint, ResponseBody responseBody) {
        MobilePakService.Endpoint mpEndpoint = (MobilePakService.Endpoint) endpoint;
        switch(mpEndpoint) {
            case GPS:
            case LOGON:
            case LOGOFF:
            case RFID:
            case LOG:
            case RESEND:
            case MESSAGE_UP:
            case PICTURE_UP:
            case DISPOSAL:
            case CONTAINER:
            case EXTRA_SERVICE:
            case DRIVER_ACTIVITY:
            case PICTURE_DELETE:
            case GEOCODE_UPDATE:
            case INSPECTION:
            case PAUSE_STOP:
            case HOLD_STOP:
            case CONFIRM_STOP:
            case WIP_STOP:
            case RELOAD_XREF:
            case MORE:
                return processReceiveResponse(mpEndpoint, responseBody);
            case MASTER:
                return processMasterResponse(responseBody);
            case FETCH_SETTINGS:
                return processFetchSettingsResponse(responseBody);
            case VALIDATE_ROUTE:
                return processValidateRouteResponse(responseBody);
            case SERIAL_NUMBERS:
                return processSerialNumbers(responseBody);
            case AUTH:
                return processAuthResponse(responseBody);
            case REFRESH_TOKEN:
                return processRefreshTokenResponse(responseBody);
            default:
                return new NetworkResponse(ResponseCode.OK);
        }
    }

    /**
     * Builds one ContentProviderOperation per reference-data entry, then applies each in its own
     * single-item batch, so a SQLException on one row is logged and the remaining rows still go
     * in. The returned code comes from the message's result code even if some rows failed.
     */
    private NetworkResponse processMasterResponse(ResponseBody responseBody) {
        try {
            Context context = networkClient.getContext();

            MobilePakResponse message = new MobilePakResponse(new JSONObject(responseBody.string()));
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            for(AbstractResponseData responseData : message.getListData()) {
                // Entry types not named below are ignored by the master load.
                switch (responseData.getType()) {
                    case COMPANY:
                    case YARD:
                    case DRIVER:
                    case FACILITY:
                    case NOTE_CODE:
                    case DELAY_CODE:
                    case SERVICE_CODE:
                    case MATERIAL:
                    case ROUTE:
                    case CHARGE:
                    case VEHICLE:
                    case TERMS_CONDITIONS:
                    case ROUTE_LIST_ENTRY:
                        operationList.add(MasterDataFactory.produceOperation(dbHelper, context.getContentResolver(), responseData));
                        break;
                }
            }

            if(!operationList.isEmpty()) {
                ContentResolver resolver = networkClient.getContext().getContentResolver();
                for(ContentProviderOperation operation : operationList) {
                    // Null operations are skipped so they never reach applyBatch.
                    if (operation == null) continue;
                    ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                    batch.add(operation);
                    try {
                        resolver.applyBatch("com.belretix.mobile.provider.MobilePakProvider", batch);
                    }
                    catch(SQLException ex) {
                        Log.i(MasterDataFactory.LOG_TAG, "Failed on insert/update in batch: " + ex.toString(), ex);
                    }
                }
            }

            return new NetworkResponse(ResponseCode.fromBelretixValues(message.getResultCode()));

        } catch (JSONException | IOException | OperationApplicationException | RemoteException e) {
            e.printStackTrace();
        }
        return new NetworkResponse(ResponseCode.INCOMPLETE);
    }

    /**
     * Handles the shared reply shape of the receive endpoints. ADD entries for the current session
     * are gathered into three maps keyed by XREF and written together after the loop. MESSAGE and
     * CANCEL/CAX entries act on the database immediately, so a cancel is applied before any adds
     * from the same reply are stored. A repeated XREF among ADD entries replaces the earlier stop,
     * notes and items in all three maps.
     */
    private NetworkResponse processReceiveResponse(MobilePakService.Endpoint endpoint, ResponseBody responseBody) {
        try {
            Context context = networkClient.getContext();
            MobilePakResponse message = new MobilePakResponse(new JSONObject(responseBody.string()));
            // Tracking added stops in order to batch database inserts.
            Map<XREF, RouteStop> addedStopMap = new HashMap<>();
            Map<XREF, List<String>> addedStopNotesMap = new HashMap<>();
            // Add stop items to another map so stops and items can be inserted at the same time.
            Map<XREF, List<RouteStopItem>> addedStopItemsMap = new HashMap<>();

            for(AbstractResponseData responseData : message.getListData()) {
                switch (responseData.getType()) {
                    case ADD:
                        AddResponse responseAdd = (AddResponse) responseData;
                        // The session is reloaded from dbHelper for every ADD entry; adds for
                        // another company, vehicle, route, date or driver are dropped without
                        // notice.
                        if(isInSession(responseAdd)) {
                            RouteStop addedStop = new RouteStop(responseAdd);
                            addedStopMap.put(addedStop.getXREF(), addedStop);
                            addedStopNotesMap.put(addedStop.getXREF(), responseAdd.getNotes());
                            List<RouteStopItem> stopItems = new ArrayList<>();
                            for(RouteDetail rd : responseAdd.getRouteDetails()) {
                                // Each detail is rendered to item JSON carrying the parent stop's
                                // XREF string and parsed back into a RouteStopItem, so every item
                                // is linked to the stop being added.
                                JSONObject json = new JSONObject(rd.toRouteStopItemJson(responseAdd.getXREF().toString()));
                                RouteStopItem routeStopItem = RouteStopItem.fromJSON(json);
                                stopItems.add(routeStopItem);
                            }
                            addedStopItemsMap.put(addedStop.getXREF(), stopItems);
                        }
                        break;
                    case MESSAGE:
                        MessageResponse messageResponse = (MessageResponse) responseData;
                        dbHelper.addMessageRecord(context.getContentResolver(), false, messageResponse.getMessage(), -1);
                        // A DISPLAY_MESSAGE broadcast goes out once per MESSAGE entry, after its
                        // record is stored.
                        Intent intent = new Intent();
                        intent.setAction("com.belretix.mobile.DISPLAY_MESSAGE");
                        context.sendBroadcast(intent);
                        break;
                    case CANCEL:
                    case CAX:
                        CancelResponse cancelResponse = (CancelResponse) responseData;
                        // Cancels delete the stop by XREF at once; an ADD for the same XREF in
                        // this reply is still written afterwards by addRoutes.
                        dbHelper.deleteRouteStop(context.getContentResolver(), cancelResponse.getXREF());
                        break;
                }
            }

            if(!addedStopMap.isEmpty()) {
                addRoutes(addedStopMap, addedStopNotesMap, addedStopItemsMap);
                // INITIAL_STOPS_LOADED is sent only when stops were added, the endpoint is not
                // RELOAD_XREF, the result code is not EOD_MORE_DATA, and a context exists; for
                // example a MORE reply without EOD_MORE_DATA still triggers it.
                if(!isProcessingMoreStops(endpoint, message.getResultCode()) && context != null) {
                    context.sendBroadcast(new Intent("com.belretix.mobile.INITIAL_STOPS_LOADED"));
                }
            }

            // Adds and cancels have already been stored at this point, whatever result code the
            // message carries.
            return new NetworkResponse(ResponseCode.fromBelretixValues(message.getResultCode()));

        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return new NetworkResponse(ResponseCode.INCOMPLETE);
    }

    /**
     * Writes the collected adds by walking the item map. Cancelled items are deleted along with
     * their serial numbers; kept items have their serial numbers added against their stop. Then
     * all kept items are inserted in one call, then the notes, then the stops. The three maps are
     * filled together in processReceiveResponse, so currentStop is found for every item key.
     */
    private void addRoutes(Map<XREF, RouteStop> stopMap, Map<XREF, List<String>> notes, Map<XREF, List<RouteStopItem>> routeStopItemMap) {
        Context context = networkClient.getContext();
        List<RouteStopItem> allStopItemsToInsert = new ArrayList<>();
        Iterator<Map.Entry<XREF, List<RouteStopItem>>> itemIterator = routeStopItemMap.entrySet().iterator();
        while(itemIterator.hasNext()) {
            Map.Entry<XREF, List<RouteStopItem>> items = itemIterator.next();
            RouteStop currentStop = stopMap.get(items.getKey());
            for(RouteStopItem routeStopItem : items.getValue()) {
                if(routeStopItem.isCancel()) {
                    //Delete StopItem row from db, and any serial number row that matches.
                    dbHelper.deleteRouteStopItems(context.getContentResolver(), items.getKey(), routeStopItem.getLiftId());
                    // Serial numbers that are empty or only whitespace are skipped, both when
                    // deleting and when adding.
                    if(!routeStopItem.getSerialNumber().trim().equals("")) {
                        dbHelper.deleteSerialNumber(context.getContentResolver(), routeStopItem);
                    }
                } else {
                    if(!routeStopItem.getSerialNumber().trim().equals("")) {
                        dbHelper.addSerialNumber(context.getContentResolver(), routeStopItem, currentStop);
                    }
                    allStopItemsToInsert.add(routeStopItem);
                }
            }
        }
        // The bulk item insert is skipped when nothing was kept, but notes and stops are still
        // written even if every item was a cancel.
        if (!allStopItemsToInsert.isEmpty()) {
            dbHelper.addRouteStopItemMultiple(context.getContentResolver(), allStopItemsToInsert);
        }
        dbHelper.addNoteMultiple(context.getContentResolver(), notes);
        dbHelper.addRouteStopMultiple(context.getContentResolver(), new ArrayList<>(stopMap.values()));
    }

    /**
     * True for the RELOAD_XREF endpoint or for any reply whose result code is EOD_MORE_DATA;
     * either one suppresses the INITIAL_STOPS_LOADED broadcast.
     */
    private boolean isProcessingMoreStops(MobilePakService.Endpoint endpoint, ResultCode resultCode) {
        return endpoint == MobilePakService.Endpoint.RELOAD_XREF || resultCode == ResultCode.EOD_MORE_DATA;
    }

    // Verifies the route data in the message matches the local user's current session data.
    private boolean isInSession(AddResponse responseData) {
        Context context = networkClient.getContext();
        SessionData sessionData = dbHelper.getSession(context);
        // With no stored session, every ADD entry is rejected.
        if (sessionData == null) {
            return false;
        }
        // The session's route date is formatted with PacketBuilder.format_CYMD and parsed as an
        // int to compare with the reply's route date; a value that is not all digits throws
        // NumberFormatException, which the caller's JSONException/IOException catch does not
        // cover.
        int receivedDate = Integer.parseInt(sessionData.getRouteDate(PacketBuilder.format_CYMD));
        return (sessionData.getCompany().equals(responseData.getRouteCompany()))
                && (sessionData.getVehicle().equals(responseData.getVehicle()))
                && (sessionData.getRoute().equals(responseData.getRoute()))
                && (receivedDate == responseData.getRouteDate())
                && (sessionData.getDriver().equals(responseData.getDriver()));
    }

    /**
     * Reads the status field as an int code. A missing or empty status yields ERROR with an empty
     * Bundle, and a non-numeric status throws NumberFormatException, which is not caught here.
     * Only an OK status copies the data object, as a JSON string, under the data key; other codes
     * are returned with an empty Bundle, and an OK reply lacking data throws JSONException and
     * becomes INCOMPLETE.
     */
    private NetworkResponse processFetchSettingsResponse(ResponseBody body) {
        try {
            JSONObject jsonObject = new JSONObject(body.string());
            Bundle args = new Bundle();
            if (!jsonObject.optString("status").equals("")) {
                ResponseCode statusCode = ResponseCode.fromValue(Integer.parseInt(jsonObject.optString("status")));
                if (statusCode == ResponseCode.OK) {
                    args.putString("data", jsonObject.getJSONObject("data").toString());
                }
                return new NetworkResponse(statusCode, args);
            } else {
                return new NetworkResponse(ResponseCode.ERROR, args);
            }

        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return new NetworkResponse(ResponseCode.INCOMPLETE);
    }

    /**
     * Process response for validating the route at the beginning of the day, and request
     * a reload of any route entries that are not yet stored locally
     *
     * @param body Response from server
     * @return final status of the request
     */
    private NetworkResponse processValidateRouteResponse(ResponseBody body) {
        try {
            Context context = getContext();
            JSONObject response = new JSONObject(body.string());
            MobilePakResponse message = new MobilePakResponse(response);

            ArrayList<String> xrefList = new ArrayList<>();

            // Only ROUTE_LIST_ENTRY entries whose XREF has no local stop are collected. The
            // message's own result code is never checked, so OK is returned whenever parsing
            // succeeds.
            for (AbstractResponseData responseData : message.getListData()) {
                switch(responseData.getType()) {
                    case ROUTE_LIST_ENTRY:
                        final RouteListEntryResponse routeListEntry = (RouteListEntryResponse) responseData;
                        final RouteStop xref = dbHelper.getRouteStop(context.getContentResolver(), routeListEntry.getXREF());
                        if (xref == null) {
                            xrefList.add(routeListEntry.getXREF().toString());

                            // Send reloads in batches of at most 10 items
                            if (xrefList.size() >= MAX_XRF_ROUTE_ROWS) {
                                // A batch is sent as soon as it reaches the limit; for example 20
                                // missing stops go out as two requests of 10, and the final call
                                // below then sees an empty list and sends nothing.
                                submitReloadXREF(xrefList);
                                // Clearing starts the next batch empty, so XREFs already requested
                                // are not requested again.
                                xrefList.clear();
                            }
                        }

                        break;
                    default:
                        break;
                }
            }

            // Flushes whatever remains below the limit.
            submitReloadXREF(xrefList);
            return new NetworkResponse(ResponseCode.OK);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new NetworkResponse(ResponseCode.INCOMPLETE);
        }
    }

    /**
     * Does nothing for an empty list or a missing context. Otherwise it builds a reload packet
     * from the current session and the XREF strings and hands it to
     * MobilePakTools.submitNetworkRequest.
     */
    private void submitReloadXREF(ArrayList<String> xrefList) {
        final Context context = getContext();
        if (!xrefList.isEmpty() && context != null) {
            final SessionData session = dbHelper.getSession(context);
            MobilePakTools.submitNetworkRequest(context.getContentResolver(), dbHelper, PacketBuilder.createReloadXREF(context, session, xrefList));
        }
    }

    /**
     * Expects a serialNumbers array and returns its entries as strings in a Bundle under data. An
     * empty array gives OK with an empty list; a missing array throws JSONException and becomes
     * INCOMPLETE.
     */
    private NetworkResponse processSerialNumbers(ResponseBody body) {
        try {
            JSONObject response = new JSONObject(body.string());
            ArrayList<String> serialNumberList = new ArrayList<>();
            final JSONArray array = response.getJSONArray("serialNumbers");
            for (int i = 0; i < array.length(); i++) {
                serialNumberList.add(array.getString(i));
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("data", serialNumberList);
            return new NetworkResponse(ResponseCode.OK, bundle);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new NetworkResponse(ResponseCode.INCOMPLETE);
        }
    }

    /**
     * Process response from the authorization endpoint. Successful response sets the current access
     * and refresh tokens
     *
     * @param body Response from server
     * @return final status of the request
     */
    private NetworkResponse processAuthResponse(ResponseBody body) {
        try {
            JSONObject response = new JSONObject(body.string());

            // A non-empty Error field wins over any token in the same reply, and its text is
            // returned under errorMessage.
            if (!response.optString("Error").equals("")) {
                Bundle bundle = new Bundle();
                String errorMessage = response.getString("Error");
                bundle.putString("errorMessage", errorMessage);

                return new NetworkResponse(ResponseCode.ERROR, bundle);
            }

            // The refresh token comes from the client's cookie jar as a JSON string, not from the
            // reply body.
            String refreshToken = networkClient.getCookieJar().getCookieAsJson("refreshToken");

            // Save refresh token in database so session can be retrieved later
            dbHelper.setPreference(getContext().getContentResolver(), "refreshToken", refreshToken);

            // A reply without a token field stores an empty string as the access token. The
            // preference and access token are both set before the cookie JSON is parsed, so a
            // cookie that is not valid JSON returns ERROR with both already changed.
            String accessToken = response.optString("token");
            networkClient.setAccessToken(accessToken);
            JSONObject refreshTokenCookie = new JSONObject(refreshToken);

            // expiresAt is taken from the cookie JSON, or -1 when the field is absent.
            networkClient.setRefreshTokenExpirationTime(refreshTokenCookie.optLong("expiresAt", -1));
            // The access token is treated as valid for 13 minutes from now: 1000 × 60 × 13 =
            // 780,000 ms.
            networkClient.setAccessTokenExpirationTime(System.currentTimeMillis() + (1000 * 60 * 13));
            networkClient.resetAccessTokenExpired();
            Log.e("NetworkClient", "Authorized");
            return new NetworkResponse(ResponseCode.OK);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Unlike the non-token parsers, failures here return ERROR rather than INCOMPLETE.
            return new NetworkResponse(ResponseCode.ERROR);
        }
    }

    /**
     * Process response from the refresh token endpoint.
     * Successful response sets the current access token
     *
     * @param body Response from server
     * @return final status of the request
     */
    private NetworkResponse processRefreshTokenResponse(ResponseBody body) {
        try {
            JSONObject response = new JSONObject(body.string());

            if (!response.optString("Error").equals("")) {
                Bundle bundle = new Bundle();
                String errorMessage = response.getString("Error");
                bundle.putString("errorMessage", errorMessage);

                return new NetworkResponse(ResponseCode.ERROR, bundle);
            }

            // Only the access token and its 13-minute expiry are updated; the stored refresh token
            // and its expiry are left unchanged.
            String accessToken = response.optString("token");
            networkClient.setAccessToken(accessToken);
            networkClient.setAccessTokenExpirationTime(System.currentTimeMillis() + (1000 * 60 * 13));
            networkClient.resetAccessTokenExpired();

            // Now that network client has a new access token, attempt sync again
            Intent retrySuspended = new Intent();
            retrySuspended.setAction("com.belretix.mobile.SERVICE_REQUEST_SYNC");
            // Sent through the application context, only after the token and expiry are set, and
            // never on the Error path.
            networkClient.getContext().getApplicationContext().sendBroadcast(retrySuspended);

            Log.d("NetworkClient", "Refreshed access tokens successfully");
            return new NetworkResponse(ResponseCode.OK);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new NetworkResponse(ResponseCode.ERROR);
        }
    }
}
