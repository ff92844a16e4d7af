package com.belretix.mobile.services.network;

import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.mapbox.geojson.Point;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.services.network.services.MobilePakService;
import com.belretix.mobile.services.network.services.NavigationService;
import com.belretix.mobile.services.network.services.UpdateService;
import com.belretix.values.mobile.master.MasterDataRequest;
import com.belretix.values.mobile.request.MobilePakRequest;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class NetworkClient extends BaseNetworkClient {
    private static NetworkClient client;

    /**
     * Generate the singleton instance.
     *
     * @param context The application context.
     * @return The current instance of the NetworkClient.
     */
    public static NetworkClient getInstance(Context context) {
        if (client == null) {
            Timber.d("Created new instance of NetworkClient");
            client = new NetworkClient(context);
        }
        return client;
    }

    /**
     * Return the current instance of the NetworkClient if it was previously initialized.
     *
     * @return The current instance of the NetworkClient.
     */
    public static NetworkClient getInstance() {
        return client;
    }

    /**
     * Generate an instance of the NetworkClient with a new cookie jar.
     *
     * @param context The application context.
     */
    public NetworkClient(Context context) {
        super(context, new NetworkCookieJar());
    }

    /**
     * {@inheritDoc}
     */
    public void updateMobilePakService() {
        MobilePakDb dbHelper = MobilePakDb.getInstance();

        mobilePakService = createService(
                MobilePakService.class,
                getMobilePakServerBaseUrl(
                   dbHelper.getPreference(getContext().getContentResolver(), "server", ""),
                   dbHelper.getPreference(getContext().getContentResolver(), "version", "")),
                getCookieJar());

        // Notify the application.
        getContext().sendBroadcast(new Intent("com.belretix.mobile.SERVICE_UPDATE_MOBILE_PAK_SERVICE"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLoggedIn(boolean sync) {
        super.setLoggedIn();
        if(sync) sendBroadcast("com.belretix.mobile.SERVICE_SET_LOGGED_IN");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLoggedOut() {
        super.setLoggedOut();
        sendBroadcast("com.belretix.mobile.SERVICE_SET_LOGGED_OUT");
    }

    /**
     * @param isInitialStopsLoaded Indicate if the stops have been loaded the first time or not.
     */
    public void setInitialStopsLoaded(boolean isInitialStopsLoaded) {
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putBoolean("isInitialStopsLoaded", isInitialStopsLoaded)
                .apply();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAccessToken(String accessToken) {
        super.setAccessToken("Bearer " + accessToken);

        // Notify the application of a new access token.
        sendBroadcast("com.belretix.mobile.SERVICE_SET_TOKENA", "accessToken", getAccessToken());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAccessTokenExpirationTime(long accessTokenExpirationTime) {
        super.setAccessTokenExpirationTime(accessTokenExpirationTime);

        // Notify the application of a new access token expiration date/time.
        sendBroadcast(
                "com.belretix.mobile.SERVICE_SET_ATKNE",
                "tokenDate",
                String.valueOf(accessTokenExpirationTime));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetAccessTokenExpired() {
        super.resetAccessTokenExpired();

        sendBroadcast("com.belretix.mobile.SERVICE_RESET_ATKNE");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void expireAccessToken() {
        Timber.d("Getting new access tokens...");

        // Set the access token as expired.
        setAccessTokenExpired();

        refreshTokens();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveRefreshToken(NetworkObserver observer) {
        auth(observer);
    }

    /**
     * @param cookie The cookie to be set as a JSON string.
     */
    public void setRefreshToken(String cookie) {
        getCookieJar().addCookie(cookie);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRefreshTokenExpirationTime(long refreshTokenExpirationTime) {
        super.setRefreshTokenExpirationTime(refreshTokenExpirationTime);

        // Notify the application of a new refresh token expiration date/time.
        sendBroadcast(
                "com.belretix.mobile.SERVICE_SET_RTKNE",
                "tokenDate",
                String.valueOf(refreshTokenExpirationTime));
    }

    /**
     * Package a list of broadcasts to ensure data synchronization.
     */
    public void sync() {
        Timber.d("Synchronizing tokens...");
        sendBroadcast("com.belretix.mobile.SERVICE_SET_TOKENA", "accessToken", getAccessToken());
        sendBroadcast(
                "com.belretix.mobile.SERVICE_SET_ATKNE",
                "tokenDate",
                String.valueOf(getAccessTokenExpirationTime()));
        sendBroadcast(
                "com.belretix.mobile.SERVICE_SET_RTKNE",
                "tokenDate",
                String.valueOf(getRefreshTokenExpirationTime()));
    }

    /**
     * @param name Broadcast to be sent.
     */
    private void sendBroadcast(String name) {
        Intent intent = new Intent();
        intent.setAction(name);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    /**
     * @param name Broadcast to be sent.
     * @param extraName Extra to be added to the broadcast.
     * @param extra Extra message to be added to the broadcast.
     */
    private void sendBroadcast(String name, String extraName, String extra) {
        Intent intent = new Intent();
        intent.setAction(name);
        intent.putExtra(extraName, extra);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    /**
     * @return Whether the initial stops have been loaded or not.
     */
    public boolean isInitialStopsLoaded() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("isInitialStopsLoaded", true);
    }

    /**
     * Request the master data.
     *
     * @param request The details of the request.
     */
    public void sendRequest(MasterDataRequest request, NetworkObserver observer) {
        getMobilePakService().getMaster(
                getAccessToken(),
                request.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(MobilePakService.Endpoint.MASTER, observer));
    }

    /**
     * Log on to the MobilePak server.
     *
     * @param request The details of the request, sent as JSON.
     */
    public void login(MobilePakRequest request, NetworkObserver observer) {
        RequestBody body = RequestBody.create(
                request.toString(),
                MediaType.parse("application/json"));
        getMobilePakService().logon(
                getAccessToken(),
                body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(MobilePakService.Endpoint.LOGON, observer));
    }

    /**
     * Fetch settings for a specific company and vehicle pair.
     *
     * @param company The company for which we need settings.
     * @param vehicle The vehicle for which we need settings.
     */
    public void fetchSettings(String company, String vehicle, NetworkObserver observer) {
        getMobilePakService().fetchSettings(
                getAccessToken(),
                company,
                vehicle)
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(MobilePakService.Endpoint.FETCH_SETTINGS, observer));
    }

    /**
     * Send a request to validate a route.
     *
     * @param query The route query.
     */
    public void validateRoute(String query) {
        getMobilePakService().validateRoute(
                getAccessToken(),
                query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(MobilePakService.Endpoint.VALIDATE_ROUTE));
    }

    /**
     * Authenticate with the server using the stored customer key.
     *
     * @param observer The authentication observer.
     */
    public void auth(NetworkObserver observer) {
        MobilePakDb dbHelper = MobilePakDb.getInstance();

        String customerKey =
                dbHelper.getPreference(getContext().getContentResolver(), "customerKey", "");

        Map<String, Object> params = new HashMap<>();
        params.put("customerKey", customerKey);

        getMobilePakService().auth(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(MobilePakService.Endpoint.AUTH, observer));
    }

    /**
     * Request new tokens using the refresh token saved in the cookie jar.
     */
    private void refreshTokens() {
        getMobilePakService().refreshToken()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(MobilePakService.Endpoint.REFRESH_TOKEN));
    }

    /**
     * Request new tokens using the refresh token saved in the cookie jar.
     */
    public void refreshTokens(NetworkObserver observer) {
        getMobilePakService().refreshToken()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(MobilePakService.Endpoint.REFRESH_TOKEN, observer));
    }

    /**
     * Get a list of available serial numbers.
     *
     * @param company The name of the company.
     * @param equipmentCode The equipment code.
     */
    public void getAvailableSerialNumbers(String company, String equipmentCode, NetworkObserver observer) {
        MobilePakDb dbHelper = MobilePakDb.getInstance();
        // First two characters of the customer key, upper-cased.
        String customerKey =
                dbHelper.getPreference(getContext().getContentResolver(), "customerKey", "")
                .substring(0,2)
                .toUpperCase();

        getMobilePakService().getAvailableSerialNumbers(getAccessToken(), customerKey, company, equipmentCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(MobilePakService.Endpoint.SERIAL_NUMBERS, observer));
    }

    /**
     * Get turn-by-turn directions between two points.
     *
     * @param from The origin point.
     * @param to The destination point.
     * @param bearing The current bearing of the device.
     */
    public void getDirections(Point from, Point to, double bearing, NetworkObserver observer) {
        String origin = from.latitude() + "," + from.longitude();
        String destination = to.latitude() + "," + to.longitude();
        getNavigationService().getDirections(
                "YOUR_NAVIGATION_API_KEY",
                origin,
                destination,
                bearing,
            "car",
            "imperial",
            "en",
            "fastest",
                false,
                false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(NavigationService.Endpoint.GET_DIRECTIONS, observer));
    }

    /**
     * Activate the device with the update server.
     *
     * @param customerKey Customer key for the product bundle.
     * @param observer A network observer for activation results.
     */
    public void activateDevice(String customerKey, NetworkObserver observer) {
        getUpdateService().activateDevice(customerKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(UpdateService.Endpoint.ACTIVATE_DEVICE, observer));
    }

    /**
     * Check to see if an update is available for the requested product/version bundle.
     *
     * @param bundle Customer key for the product bundle.
     * @param version The version of the product bundle.
     * @param observer A network observer for update results.
     */
    public void updateProduct(String bundle, String version, NetworkObserver observer) {
        getUpdateService().update(bundle, version)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(UpdateService.Endpoint.UPDATE_PRODUCT, observer));
    }

    /**
     * Get a list of features for the requested product bundle.
     *
     * @param bundle Customer key for the product bundle.
     * @param observer A network observer for feature flag results.
     */
    public void updateFeatureFlags(String bundle, NetworkObserver observer) {
        getUpdateService().flags(bundle)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver(UpdateService.Endpoint.FLAGS, observer));
    }
}
