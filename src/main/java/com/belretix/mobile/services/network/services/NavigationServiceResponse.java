/*
 * Converts the body of a directions request into a Mapbox DirectionsResponse and returns it as
 * JSON inside a NetworkResponse bundle. process dispatches on the endpoint: only GET_DIRECTIONS is
 * parsed, and any other endpoint yields a bare OK. processGetDirectionsResponse reads the body
 * once, passes the string to parseResponse, and stores the rebuilt response under the "directions"
 * key. parseResponse walks the JSON by hand, building legs, route options, routes and then
 * waypoints. It returns null when a required key is missing or malformed, and the bundle is then
 * sent without the key.
 */
package com.belretix.mobile.services.network.services;

import android.os.Bundle;

import com.mapbox.geojson.Point;
import com.mapbox.services.android.navigation.v5.models.DirectionsResponse;
import com.mapbox.services.android.navigation.v5.models.DirectionsRoute;
import com.mapbox.services.android.navigation.v5.models.DirectionsWaypoint;
import com.mapbox.services.android.navigation.v5.models.RouteLeg;
import com.mapbox.services.android.navigation.v5.models.RouteOptions;
import com.belretix.mobile.services.network.BaseNetworkClient;
import com.belretix.mobile.services.network.BaseServiceResponse;
import com.belretix.mobile.services.network.NetworkResponse;
import com.belretix.mobile.services.network.ResponseCode;
import com.belretix.mobile.services.network.Service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationServiceResponse extends BaseServiceResponse {

    public NavigationServiceResponse(BaseNetworkClient networkClient) {
        super(networkClient);
    }

    @Override
    public NetworkResponse process(Service.Endpoint endpoint, ResponseBody responseBody) {
        // The cast requires a NavigationService endpoint; passing a constant from another
        // service's enum throws ClassCastException.
        switch ((NavigationService.Endpoint) endpoint) {
            case GET_DIRECTIONS:
                return processGetDirectionsResponse(responseBody);
            default:
                return new NetworkResponse(ResponseCode.OK);
        }
    }

    /**
     * Only "legs", "routeOptions" and its "coordinates" are read with get methods, so if any of
     * them is absent a JSONException fails the whole parse. Every other field is read with opt
     * methods and falls back to an empty string, false or 0.
     */
    private DirectionsResponse parseResponse(String bodyString) {
        try {
            JSONObject obj = new JSONObject(bodyString);

            List<DirectionsRoute> directionsRoutes = new ArrayList<>();
            // A missing or non-array "routes" gives an empty route list, not an error.
            JSONArray routes = obj.optJSONArray("routes");
            if (routes != null) {
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject currentRoute = routes.optJSONObject(i);

                    //legs
                    List<RouteLeg> legs = new ArrayList<>();
                    JSONArray jsonLegs = currentRoute.getJSONArray("legs");
                    for (int j = 0; j < jsonLegs.length(); j++) {
                        // Each leg is turned back into a JSON string and handed to
                        // RouteLeg.fromJson, so the leg keeps whatever fields that library parser
                        // recognises.
                        legs.add(RouteLeg.fromJson(jsonLegs.getString(j)));
                    }

                    //route options
                    JSONObject jsonRouteOptions = currentRoute.getJSONObject("routeOptions");
                    JSONArray jsonCoordinates = jsonRouteOptions.getJSONArray("coordinates");

                    List<Point> coordinates = new ArrayList<>();
                    for (int j = 0; j < jsonCoordinates.length(); j++) {
                        // Each coordinate is a [longitude, latitude] array, and a missing or
                        // non-numeric element becomes 0. For example, [13.4] yields Point(13.4,
                        // 0).
                        coordinates.add(Point.fromLngLat(jsonCoordinates.getJSONArray(j).optDouble(0, 0), jsonCoordinates.getJSONArray(j).optDouble(1, 0)));
                    }

                    // Builder fields mirror the keys of routeOptions: absent string keys become ""
                    // and absent boolean keys become false. The access token is a fixed literal
                    // and is not read from the JSON.
                    final RouteOptions routeOptions = RouteOptions.builder()
                            .baseUrl(jsonRouteOptions.optString("baseUrl"))
                            .user(jsonRouteOptions.optString("user"))
                            .profile(jsonRouteOptions.optString("profile"))
                            .coordinates(coordinates)
                            .language(jsonRouteOptions.optString("language"))
                            .bearings(jsonRouteOptions.optString("bearings"))
                            .continueStraight(jsonRouteOptions.optBoolean("continueStraight"))
                            .roundaboutExits(jsonRouteOptions.optBoolean("roundaboutExits"))
                            .geometries(jsonRouteOptions.optString("geometries"))
                            .overview(jsonRouteOptions.optString("overview"))
                            .steps(jsonRouteOptions.optBoolean("steps"))
                            .annotations(jsonRouteOptions.optString("annotations"))
                            .voiceInstructions(jsonRouteOptions.optBoolean("voiceInstructions"))
                            .bannerInstructions(jsonRouteOptions.optBoolean("bannerInstructions"))
                            .voiceUnits(jsonRouteOptions.optString("voiceUnits"))
                            .accessToken("pk.test")
                            .requestUuid(jsonRouteOptions.optString("requestUuid"))
                            .build();

                    //directions route
                    directionsRoutes.add(DirectionsRoute.builder()
                            .distance(currentRoute.optDouble("distance", 0d))
                            .duration(currentRoute.optDouble("duration", 0d))
                            .durationTypical(currentRoute.optDouble("duration_typical", 0d))
                            .geometry(currentRoute.optString("geometry"))
                            .weight(currentRoute.optDouble("weight", 0d))
                            .weightName(currentRoute.optString("weight_name"))
                            .legs(legs)
                            .voiceLanguage(currentRoute.optString("voiceLocale"))
                            .routeOptions(routeOptions)
                            .build());
                }
            }

            //waypoints
            List<DirectionsWaypoint> directionsWaypoints = new ArrayList<>();
            // Waypoints are parsed independently of routes, and a missing array gives an empty
            // list. Each element is passed to DirectionsWaypoint.fromJson as a JSON string.
            final JSONArray waypoints = obj.optJSONArray("waypoints");
            if (waypoints != null) {
                for (int i = 0; i < waypoints.length(); i++) {
                    directionsWaypoints.add(DirectionsWaypoint.fromJson(waypoints.optString(i)));
                }
            }

            // code, uuid and message default to "" when absent from the body.
            return DirectionsResponse.builder()
                    .code(obj.optString("code"))
                    .uuid(obj.optString("uuid"))
                    .message(obj.optString("message"))
                    .routes(directionsRoutes)
                    .waypoints(directionsWaypoints)
                    .build();

        } catch (JSONException e) {
            // Any JSONException abandons the routes already built.
            e.printStackTrace();
            // Null tells processGetDirectionsResponse that parsing failed.
            return null;
        }
    }

    private NetworkResponse processGetDirectionsResponse(ResponseBody responseBody) {
        try {
            // string() consumes the body, so it can be read only once per response.
            String bodyString = responseBody.string();
            DirectionsResponse directionsResponse = parseResponse(bodyString);
            Bundle data = new Bundle();
            // A parse failure still returns OK, only without a "directions" entry, so consumers
            // must check for the key.
            if (directionsResponse != null) {
                data.putString("directions", directionsResponse.toJson());
            }
            return new NetworkResponse(ResponseCode.OK, data);
        } catch (IOException e) {
            // An IOException while reading the body is reported as INCOMPLETE rather than ERROR.
            e.printStackTrace();
            return new NetworkResponse(ResponseCode.INCOMPLETE);
        }
    }
}
