/*
 * Sends queued tasks to the mobile server and turns each reply into a NetworkResponse. The
 * Retrofit service it calls is built from stored server and version preferences. Each packet type
 * maps to exactly one endpoint call, which runs synchronously on the caller's thread. Token
 * expiry, refresh-token requests, login and sync requests are broadcast as intents so other
 * components can act on them. The access token, service instance and login state used here come
 * from BaseNetworkClient.
 */
package com.belretix.mobile.services.network;

import android.content.Context;
import android.content.Intent;

import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.data.QueuedTask;
import com.belretix.mobile.services.network.services.MobilePakService;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.values.mobile.request.LogDataRequest;
import com.belretix.values.mobile.request.PacketType;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

class NetworkServiceClient extends BaseNetworkClient {

	NetworkServiceClient(Context context) {
		super(context);
	}

	/**
	 * Rebuilds the service from the "server" and "version" preferences, which default to empty
	 * strings. Both are read only here, so a later change to either takes effect only after this
	 * runs again. Reads and connects each give up after one minute.
	 */
	@Override
	public void updateMobilePakService() {
		MobilePakDb db = MobilePakDb.getInstance();

		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.readTimeout(1, TimeUnit.MINUTES)
				.connectTimeout(1, TimeUnit.MINUTES);

		mobilePakService = new Retrofit.Builder()
				.baseUrl(getMobilePakServerBaseUrl(db.getPreference(this.getContext().getContentResolver(), "server", ""), db.getPreference(this.getContext().getContentResolver(), "version", "")))
				.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
				.addConverterFactory(MoshiConverterFactory.create())
				.client(builder.build())
				.build()
				.create(MobilePakService.class);
	}

	/**
	 * Marks the token expired locally, then tells other listeners to update their own expiry
	 * times.
	 */
	@Override
	void expireAccessToken() {
		this.setAccessTokenExpired();
		// 2 * 15000 ms is 30000 ms, so the new expiry is 30 seconds from now; for example, 1000000
		// becomes 1030000.
		this.setAccessTokenExpirationTime(System.currentTimeMillis() + (2 * 15000));

		//Update the expiration time for others
		Intent intent = new Intent();
		intent.setAction("com.belretix.mobile.SERVICE_RESET_TOKENS");
		this.getContext().sendBroadcast(intent);
	}

	/**
	 * Only broadcasts a request for the refresh token; no reply is awaited or delivered to the
	 * observer here.
	 */
	@Override
	void retrieveRefreshToken(NetworkObserver observer) {
		Intent intent = new Intent();
		intent.setAction("com.belretix.mobile.SERVICE_GET_RTOKEN");
		this.getContext().sendBroadcast(intent);
	}

	@Override
	void setLoggedIn(boolean broadcastAuth) {
		this.setLoggedIn();

		// The local logged-in state is set either way; the broadcast goes out only when the caller
		// asks for it.
		if(broadcastAuth) {
			Intent intent = new Intent();
			intent.setAction("com.belretix.mobile.SERVICE_SET_LOGGED_IN");
			this.getContext().sendBroadcast(intent);
		}
	}

	/**
	 * Both conditions must hold; a configured client without authentication is not ready.
	 */
	boolean isReady() {
		return this.isConfigured() && this.isAuthenticated();
	}

	void sync() {
		Intent intent = new Intent();
		intent.setAction("com.belretix.mobile.SERVICE_REQUEST_SYNC");
		this.getContext().sendBroadcast(intent);
	}

	private void log(String tag, String message) {
		MobilePakTools.log(getContext(), message, tag, LogDataRequest.LogLevel.INFO);
	}

	/**
	 * Returns null for packet types with no case below. A timeout or unresolved host gives
	 * NETWORK_UNREACHABLE. Every other failure, including a non-2xx reply or an empty body, gives
	 * UNKNOWN_RESPONSE.
	 */
	NetworkResponse sendRequest(QueuedTask task) {
		Call<ResponseBody> call = null;
		MobilePakService.Endpoint endpoint = null;

		try {
			// Parsing the stored request as a JSONObject and re-serializing it means a malformed
			// request throws here. It is caught below and ends as UNKNOWN_RESPONSE without any
			// network call.
			RequestBody body = RequestBody.create(new JSONObject(task.getRequest()).toString(), MediaType.parse("application/json"));

			// The endpoint chosen here is passed to the response processor so it knows how to read
			// the reply. Every call sends the current access token.
			switch(task.getPacketType()) {
				case LOGOFF:
					endpoint = MobilePakService.Endpoint.LOGOFF;
					call = getMobilePakService().logoff(getAccessToken(), body);
					break;
				case LLU:
					endpoint = MobilePakService.Endpoint.GEOCODE_UPDATE;
					call = getMobilePakService().updateGeocodeSync(getAccessToken(), body);
					break;
				case INSPECTION_LIST:
					endpoint = MobilePakService.Endpoint.INSPECTION;
					call = getMobilePakService().sendInspectionReport(getAccessToken(), body);
					break;
				case PAUSE:
					endpoint = MobilePakService.Endpoint.PAUSE_STOP;
					call = getMobilePakService().pauseStop(getAccessToken(), body);
					break;
				case HOLD_STOP:
					endpoint = MobilePakService.Endpoint.HOLD_STOP;
					call = getMobilePakService().holdStop(getAccessToken(), body);
					break;
				case CONFIRMATION:
					endpoint = MobilePakService.Endpoint.CONFIRM_STOP;
					call = getMobilePakService().completeStop(getAccessToken(), body);
					break;
				case WIP:
					endpoint = MobilePakService.Endpoint.WIP_STOP;
					call = getMobilePakService().wipStop(getAccessToken(), body);
					break;
				case MESSAGE_UP:
					endpoint = MobilePakService.Endpoint.MESSAGE_UP;
					call = getMobilePakService().sendMessage(getAccessToken(), body);
					break;
				case LOG_DATA:
					endpoint = MobilePakService.Endpoint.LOG;
					call = getMobilePakService().log(getAccessToken(), body);
					break;
				case RELOAD_XREF:
					endpoint = MobilePakService.Endpoint.RELOAD_XREF;
					call = getMobilePakService().reloadXREF(getAccessToken(), body);
					break;
				case RESEND:
					endpoint = MobilePakService.Endpoint.RESEND;
					call = getMobilePakService().resend(getAccessToken(), body);
					break;
				case MORE:
					endpoint = MobilePakService.Endpoint.MORE;
					call = getMobilePakService().loadMoreStops(getAccessToken(), body);
					break;
				case RFID_ISSUE:
					endpoint = MobilePakService.Endpoint.RFID;
					call = getMobilePakService().issueRfid(getAccessToken(), body);
					break;
				case PICTURE_INFO:
					endpoint = MobilePakService.Endpoint.PICTURE_UP;
					call = getMobilePakService().uploadPicture(getAccessToken(), body);
					break;
				case PICTURE_DEL:
					endpoint = MobilePakService.Endpoint.PICTURE_DELETE;
					call = getMobilePakService().deletePicture(getAccessToken(), body);
					break;
				case EXTRA_SERVICE:
					endpoint = MobilePakService.Endpoint.EXTRA_SERVICE;
					call = getMobilePakService().addExtraService(getAccessToken(), body);
					break;
				case DRIVER_ACTIVITY:
					endpoint = MobilePakService.Endpoint.DRIVER_ACTIVITY;
					call = getMobilePakService().updateDriverActivity(getAccessToken(), body);
					break;
				case DISPOSAL:
					endpoint = MobilePakService.Endpoint.DISPOSAL;
					call = getMobilePakService().addDisposal(getAccessToken(), body);
					break;
				case CONTAINER:
					endpoint = MobilePakService.Endpoint.CONTAINER;
					call = getMobilePakService().addContainer(getAccessToken(), body);
					break;
				case GPS:
					endpoint = MobilePakService.Endpoint.GPS;
					call = getMobilePakService().pingGps(getAccessToken(), body);
					break;
				case FUEL:
					endpoint = MobilePakService.Endpoint.FUEL;
					call = getMobilePakService().addFuel(getAccessToken(), body);
					break;
				case STATUS:
					endpoint = MobilePakService.Endpoint.SERVICE_STATUS;
					call = getMobilePakService().updateServiceStatus(getAccessToken(), body);
					break;
			}

			// Reached when the packet type has no case above; callers must handle this null.
			if(call == null) {
				return null;
			}

			// Blocks until the server answers or the one-minute timeout fires.
			Response<ResponseBody> response = call.execute();

			if(response.isSuccessful() && response.body() != null) {
				return getMobilePakServiceResponse().process(endpoint, response.body());
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();

			if(ex.getMessage() != null) {
				// Only these two message patterns count as "no network". A failure with a null
				// message skips this check and the log below.
				if (ex.getMessage().equals("timeout") || ex.getMessage().contains("Unable to resolve host")) {
					return new NetworkResponse(ResponseCode.NETWORK_UNREACHABLE);
				} else {
					// The log holds the header byte count, the header names and the raw task
					// request. LOG_DATA tasks are not logged, and nothing is logged when no call
					// was built.
					if (call != null && task.getPacketType() != PacketType.LOG_DATA) {
						//Header names only, the values carry the access token
						log("NET", "Headers (" + call.request().headers().byteCount() + "): " + call.request().headers().names() + " | Task: " + task.getRequest());
					}
				}
			}
		}

		return new NetworkResponse(ResponseCode.UNKNOWN_RESPONSE);
	}
}
