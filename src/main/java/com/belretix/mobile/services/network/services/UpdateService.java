/*
 * Retrofit declarations for the update service. Three GET calls put the customer key in the path
 * and emit the raw response body through an RxJava Observable. The enum tags each endpoint as
 * belonging to the UPDATE service.
 */
package com.belretix.mobile.services.network.services;

import com.belretix.mobile.services.network.Service;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UpdateService {

    @GET("activate/{customerKey}")
    Observable<ResponseBody> activateDevice(@Path("customerKey") String customerKey);

    /**
     * The build value is sent as a query parameter, for example update/KEY?build=42.
     */
    @GET("update/{customerKey}")
    Observable<ResponseBody> update(@Path("customerKey") String customerKey, @Query("build") String build);

    @GET("flags/{customerKey}")
    Observable<ResponseBody> flags(@Path("customerKey") String customerKey);

    enum Endpoint implements Service.Endpoint {
        ACTIVATE_DEVICE,
        UPDATE_PRODUCT,
        FLAGS,
        UNSPECIFIED;

        @Override
        public Service.ServiceType getService() {
            return Service.ServiceType.UPDATE;
        }
    }
}
