/*
 * Declares the Retrofit contract for the mobile back end: each method maps to one relative path,
 * and most take the Authorization header value plus a prebuilt request body. Write-style calls
 * return a Call for the caller to execute. Master, settings, route validation, one geocode
 * variant, logon, serial numbers, auth and refresh return RxJava Observables instead. The nested
 * Endpoint enum names each operation so MobilePakServiceResponse.process can pick a parser for the
 * reply body, and every constant reports the MOBILE_PAK service type.
 */
package com.belretix.mobile.services.network.services;

import com.belretix.mobile.services.network.Service;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MobilePakService {

    /**
     * Constants are matched in MobilePakServiceResponse.process; DEVICE_USAGE and UNSPECIFIED have
     * no case there, so they fall to its default, which returns OK without reading the body.
     */
    enum Endpoint implements Service.Endpoint {
        MASTER,
        GEOCODE_UPDATE,
        DEVICE_USAGE,
        INSPECTION,
        PAUSE_STOP,
        HOLD_STOP,
        CONFIRM_STOP,
        WIP_STOP,
        MESSAGE_UP,
        LOG,
        RELOAD_XREF,
        RESEND,
        MORE,
        LOGOFF,
        LOGON,
        RFID,
        PICTURE_UP,
        PICTURE_DELETE,
        EXTRA_SERVICE,
        DRIVER_ACTIVITY,
        DISPOSAL,
        CONTAINER,
        GPS,
        FUEL,
        SERIAL_NUMBERS,
        SERVICE_STATUS,
        FETCH_SETTINGS,
        VALIDATE_ROUTE,
        AUTH,
        REFRESH_TOKEN,
        UNSPECIFIED;

        @Override
        public Service.ServiceType getService() {
            return Service.ServiceType.MOBILE_PAK;
        }
    }

    /**
     * Call-returning methods send nothing until the caller executes or enqueues the Call, and the
     * RequestBody is written as given, so the caller builds the payload.
     */
    @POST("receive/log_data")
    Call<ResponseBody> log(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * The request payload travels as the json query parameter of a GET rather than as a body, so
     * Retrofit URL-encodes it into the request URL.
     */
    @GET("master")
    Observable<ResponseBody> getMaster(@Header("Authorization") String authorization, @Query("json") String requestBody);

    /**
     * Settings are looked up by the company and vehicle query values; the reply is read for a
     * status field and, on success, a data object.
     */
    @GET("fetch_settings")
    Observable<ResponseBody> fetchSettings(@Header("Authorization") String authorization, @Query("company") String company, @Query("vehicle") String vehicle);

    @GET("validate_route")
    Observable<ResponseBody> validateRoute(@Header("Authorization") String authorization, @Query("json") String requestBody);

    /**
     * The same geocode path is declared twice: as a Call for synchronous callers here, and as an
     * Observable below for reactive callers.
     */
    @POST("receive/geocode/update")
    Call<ResponseBody> updateGeocodeSync(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/geocode/update")
    Observable<ResponseBody> updateGeocode(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/inspection")
    Call<ResponseBody> sendInspectionReport(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/rfid")
    Call<ResponseBody> issueRfid(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/picture/info")
    Call<ResponseBody> uploadPicture(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/picture/delete")
    Call<ResponseBody> deletePicture(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/pause")
    Call<ResponseBody> pauseStop(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/hold_stop")
    Call<ResponseBody> holdStop(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/wip")
    Call<ResponseBody> wipStop(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/confirmation")
    Call<ResponseBody> completeStop(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/message/upload")
    Call<ResponseBody> sendMessage(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/deviceUsage")
    Call<ResponseBody> updateDeviceUsage(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/load_xref")
    Call<ResponseBody> reloadXREF(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/resend")
    Call<ResponseBody> resend(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/more")
    Call<ResponseBody> loadMoreStops(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/logoff")
    Call<ResponseBody> logoff(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * Logon returns an Observable, so the request is sent only when the caller subscribes.
     */
    @POST("receive/logon")
    Observable<ResponseBody> logon(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/extra_service")
    Call<ResponseBody> addExtraService(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/driver_activity")
    Call<ResponseBody> updateDriverActivity(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/disposal")
    Call<ResponseBody> addDisposal(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/container")
    Call<ResponseBody> addContainer(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/gps")
    Call<ResponseBody> pingGps(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    @POST("receive/fuel")
    Call<ResponseBody> addFuel(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * The parameter named requestBody is sent as the dataset query value, alongside company and
     * equipmentCode; the reply is read for a serialNumbers array.
     */
    @GET("receive/serialNumbers")
    Observable<ResponseBody> getAvailableSerialNumbers(@Header("Authorization") String authorization, @Query("dataset") String requestBody, @Query("company") String company, @Query("equipmentCode") String equipmentCode);

    @POST("receive/service_status")
    Call<ResponseBody> updateServiceStatus(@Header("Authorization") String authorization, @Body RequestBody requestBody);

    /**
     * Auth sends no Authorization header. The Retrofit converter turns the params map into the
     * body, and a successful reply supplies a token field, while the refresh token is read back
     * from the client's cookie jar.
     */
    @POST("auth")
    Observable<ResponseBody> auth(@Body Map<String, Object> params);

    /**
     * Nothing in this declaration supplies a credential, so whatever the refresh call
     * authenticates with has to be attached by the HTTP client itself; the reply's token field
     * replaces the access token.
     */
    @POST("refresh")
    Observable<ResponseBody> refreshToken();
}
