/*
 * Declares the Retrofit call for route directions: a single GET to route whose query carries the
 * access token, start and end points, bearing, vehicle, voice units, locale, weighting and two
 * flags. The nested enum tags such requests with the NAVIGATION service type.
 */
package com.belretix.mobile.services.network.services;

import com.belretix.mobile.services.network.Service;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NavigationService {

    enum Endpoint implements Service.Endpoint {
        GET_DIRECTIONS,
        UNSPECIFIED;

        @Override
        public Service.ServiceType getService() {
            return Service.ServiceType.NAVIGATION;
        }
    }

    /**
     * Both coordinates use the point name, so Retrofit sends two point parameters, source first
     * and destination second.
     */
    @GET("route")
    Observable<ResponseBody> getDirections(
            @Query("access_token") String accessToken,
            @Query("point") String sourceCoordinates,
            @Query("point") String destCoordinates,
            @Query("bearing") double bearing,
            @Query("vehicle") String vehicle,
            @Query("voice_units") String voiceUnits,
            @Query("locale") String locale,
            @Query("weighting") String weighting,
            @Query("elevation") boolean elevation,
            @Query("points_encoded") boolean pointsEncoded);
}
