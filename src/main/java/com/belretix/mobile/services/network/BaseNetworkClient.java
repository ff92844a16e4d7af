package com.belretix.mobile.services.network;

import android.content.Context;
import android.util.Log;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.services.network.services.MobilePakService;
import com.belretix.mobile.services.network.services.MobilePakServiceResponse;
import com.belretix.mobile.services.network.services.NavigationService;
import com.belretix.mobile.services.network.services.NavigationServiceResponse;
import com.belretix.mobile.services.network.services.UpdateService;
import com.belretix.mobile.services.network.services.UpdateServiceResponse;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

import timber.log.Timber;

public abstract class BaseNetworkClient {
    private final Context context;
    private NetworkCookieJar cookieJar;

    protected MobilePakService mobilePakService;
    private UpdateService updateService;
    private NavigationService navigationService;

    /**
     * Raw JSON response processors.
     */
    private MobilePakServiceResponse mobilePakServiceResponse;
    private UpdateServiceResponse updateServiceResponse;
    private NavigationServiceResponse navigationServiceResponse;

    /**
     * Details for the currently authenticated user.
     */
    private boolean isLoggedIn;
    private long accessTokenExpirationTime = -1;
    private boolean isAccessTokenExpired;
    private String accessToken = "";
    private long refreshTokenExpirationTime = -1;

    /**
     * Constructor without a cookie jar. Only the MobilePak service is created.
     *
     * @param context The application context.
     */
    BaseNetworkClient(Context context) {
        this.context = context;

        MobilePakDb dbHelper = MobilePakDb.getInstance();

        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(45, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .addNetworkInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .build();
                    return chain.proceed(request);
                })
                .build();

        String baseUrl = getMobilePakServerBaseUrl(
                dbHelper.getPreference(getContext().getContentResolver(), "server", ""),
                dbHelper.getPreference(getContext().getContentResolver(), "version", ""));
        if (!baseUrl.equals("/")) {
            mobilePakService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(MoshiConverterFactory.create())
                    .client(client)
                    .build()
                    .create(MobilePakService.class);
        }
        mobilePakServiceResponse = new MobilePakServiceResponse(this);
    }

    /**
     * Constructor with a cookie jar. Creates the MobilePak, update and navigation services.
     *
     * @param context The application context.
     * @param cookieJar The cookie jar for the client.
     */
    BaseNetworkClient(Context context, NetworkCookieJar cookieJar) {
        this.context = context;
        this.cookieJar = cookieJar;

        MobilePakDb dbHelper = MobilePakDb.getInstance();

        mobilePakService = createService(
                MobilePakService.class,
                getMobilePakServerBaseUrl(
                        dbHelper.getPreference(getContext().getContentResolver(), "server", ""),
                        dbHelper.getPreference(getContext().getContentResolver(), "version", "")),
                this.cookieJar);
        updateService = createService(
                UpdateService.class,
                context.getString(R.string.url_update_server),
                this.cookieJar);
        navigationService = createService(
                NavigationService.class,
                "http://routing.example:8082",
                this.cookieJar
        );

        mobilePakServiceResponse = new MobilePakServiceResponse(this);
        updateServiceResponse = new UpdateServiceResponse(this);
        navigationServiceResponse = new NavigationServiceResponse(this);
    }

    public Context getContext() {
        return context;
    }

    public NetworkCookieJar getCookieJar() {
        return cookieJar;
    }

    /**
     * Generate a service based on the server destination
     *
     * @param service The service class to be created.
     * @param baseUrl The base URL of the target server.
     * @param cookieJar A cookie jar.
     * @param <T> The type of the service class.
     * @return An instance of the service class, or null if the URL is only "/".
     */
    protected <T> T createService(Class<T> service, String baseUrl, CookieJar cookieJar) {
        if (baseUrl.equals("/")) return null;

        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .proxy(Proxy.NO_PROXY)
                .addNetworkInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .build();
                    return chain.proceed(request);
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(MoshiConverterFactory.create())
                .client(client)
                .build()
                .create(service);
    }

    /**
     * Update the current instance of the MobilePakService.
     */
    public abstract void updateMobilePakService();

    /**
     * Generate a URL that points to a MobilePak server.
     *
     * @param server The master server where the data is coming from.
     * @param version The base configuration of the desired MobilePak server.
     * @return A properly formed URL that points to a specific MobilePak server.
     */
    public String getMobilePakServerBaseUrl(String server, String version) {
        return server + version + "/";
    }

    /**
     * Set the currently authenticated user to the "Logged IN" state.
     */
    public void setLoggedIn() {
        isLoggedIn = true;
    }

    /**
     * Set the currently authenticated user to the "Logged IN" state. This method
     * takes an additional synchronization directive in order to support the
     * synchronization feature of the NetworkClient service.
     *
     * @param sync State the service synchronization desired state.
     */
    abstract void setLoggedIn(boolean sync);

    /**
     * Set the currently authenticated user to the "Logged OFF" state. This method
     * is meant to be overridden by subclasses to support the synchronization feature.
     */
    public void setLoggedOut() {
        isLoggedIn = false;
    }

    /**
     * Set the access token for the currently considered authenticated user.
     *
     * @param accessToken The access token to be set.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Set the access token to be considered expired.
     */
    void setAccessTokenExpired() {
        isAccessTokenExpired = true;
    }

    /**
     * Reset the access token to be considered valid.
     */
    public void resetAccessTokenExpired() {
        isAccessTokenExpired = false;
    }

    /**
     * Set the expiration date/time of the access token for the currently
     * considered authenticated user.
     *
     * @param expirationTime The expiration date/time to be set.
     */
    public void setAccessTokenExpirationTime(long expirationTime) {
        accessTokenExpirationTime = expirationTime;
    }

    /**
     * Set the expiration date/time of the refresh token for the currently
     * considered authenticated user.
     *
     * @param expirationTime The expiration date/time to be set.
     */
    public void setRefreshTokenExpirationTime(long expirationTime) {
        refreshTokenExpirationTime = expirationTime;
    }

    /**
     * @return The mobilePakService.
     */
    MobilePakService getMobilePakService() {
        return mobilePakService;
    }

    /**
     * @return The updateService.
     */
    UpdateService getUpdateService() {
        return updateService;
    }

    /**
     * @return The navigationService.
     */
    NavigationService getNavigationService() {
        return navigationService;
    }

    /**
     * @return The mobilePakServiceResponse.
     */
    MobilePakServiceResponse getMobilePakServiceResponse() {
        return mobilePakServiceResponse;
    }

    /**
     * @return The access token for the currently considered authenticated user.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @return if the access token expiration time has been set.
     */
    boolean isAccessTokenExpirationTimeValid() {
        return accessTokenExpirationTime != -1;
    }

    /**
     * @return if the refresh token expiration time has been set.
     */
    private boolean isRefreshTokenExpirationTimeValid() {
        return refreshTokenExpirationTime != -1;
    }

    /**
     * @return Raw access token expiration date/time.
     */
    long getAccessTokenExpirationTime() {
        return accessTokenExpirationTime;
    }

    /**
     * @return Raw refresh token expiration date/time.
     */
    long getRefreshTokenExpirationTime() {
        return refreshTokenExpirationTime;
    }

    /**
     * @return If the currently considered authenticated user is logged IN.
     */
    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    /**
     * Access and refresh tokens are only valid if they both have a valid expiration.
     *
     * @return If the MobilePak service is configured to make calls that are marked
     * with access tokens.
     */
    public boolean isConfigured() {
        return isAccessTokenExpirationTimeValid() && isRefreshTokenExpirationTimeValid();
    }

    /**
     * Once the access token is valid, it is considered to be authenticated.
     *
     * @return If the MobilePak service is authenticated and ready to use.
     */
    public boolean isAuthenticated() {
        return !isAccessTokenExpired
                && !accessToken.isEmpty()
                && !accessToken.equals("Bearer ");
    }

    /**
     * Mark the access token as expired and retrieve a new one.
     */
    abstract void expireAccessToken();

    /**
     * Retrieve the refresh token.
     *
     * @param observer An observer to be notified upon completion of the request.
     */
    abstract void retrieveRefreshToken(NetworkObserver observer);

    /**
     * Generate an observer that watches the execution of a network call.
     *
     * @param endpoint The endpoint to be executed.
     * @param observer The network observer to notify once the request is done.
     * @return A configured observer instance.
     */
    Observer<ResponseBody> getObserver(Service.Endpoint endpoint, NetworkObserver observer) {
        return new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Connection initiated.
            }

            @Override
            public void onNext(ResponseBody body) {
                // Receiving a response.
                NetworkResponse response;
                switch (endpoint.getService()) {
                    case UPDATE:
                        response = updateServiceResponse.process(endpoint, body);
                        break;
                    case NAVIGATION:
                        response = navigationServiceResponse.process(endpoint, body);
                        break;
                    default:
                        response = mobilePakServiceResponse.process(endpoint, body);
                        break;
                }
                response.setEndpoint(endpoint);
                try {
                    response.setRawBody(body.string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                observer.onSuccess(response);
            }

            @Override
            public void onError(Throwable e) {
                // Connection error.
                Timber.e(">> NETWORK ERROR in " + endpoint.toString() + ": " + e.getMessage());
                Timber.e(Log.getStackTraceString(e));
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                // Connection completed, no errors.
            }
        };
    }

    /**
     * Generate an observer that watches the execution of a network call.
     * This type of observer does not provide notifications.
     *
     * @param endpoint The endpoint to be executed.
     * @return A configured observer instance.
     */
    Observer<ResponseBody> getObserver(Service.Endpoint endpoint) {
        return new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Connection initiated.
            }

            @Override
            public void onNext(ResponseBody body) {
                // Receiving a response.
                switch (endpoint.getService()) {
                    case UPDATE:
                        updateServiceResponse.process(endpoint, body);
                        break;
                    default:
                        mobilePakServiceResponse.process(endpoint, body);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Connection error.
                Timber.e(">> NETWORK ERROR in " + endpoint.toString() + ": " + e.getMessage());
                Timber.e(Log.getStackTraceString(e));
            }

            @Override
            public void onComplete() {
                // Connection completed, no errors.
            }
        };
    }
}
