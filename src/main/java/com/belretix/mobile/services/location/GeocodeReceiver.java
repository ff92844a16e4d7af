/*
 * Turns addresses into coordinates by sending each one to a map web API over OkHttp and reporting
 * the result to a single listener by address id. A set of processed XREF keys stops an address
 * from being requested again until forceGeocode or clear removes it, and a per-address attempt
 * count caps retries. Results use sentinel coordinates: real latitude and longitude on success, -1
 * when the API cannot place the address, and -2 once attempts run out. Requests are enqueued
 * asynchronously, so listener calls arrive on OkHttp's callback threads.
 */
package com.belretix.mobile.services.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.belretix.mobile.R;
import com.belretix.mobile.data.Address;
import com.belretix.values.XREF;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeReceiver {

    public interface OnAddressLocationListener {
        void onAddressLocationReceived(long id, double lat, double lng);
    }

    private final String TAG = GeocodeReceiver.class.getSimpleName();
    private final Context context;
    /**
     * Must be set before geocoding starts, because every result path calls it directly.
     */
    private OnAddressLocationListener listener;
    /**
     * Guarded by this object's lock; only the synchronized methods and the callback's synchronized
     * block touch it.
     */
    private final HashSet<XREF> processed;
    private final OkHttpClient client = new OkHttpClient();

    public GeocodeReceiver(Context context) {
        this.context = context;
        processed = new HashSet<>();
    }

    public void setListener(OnAddressLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Computes a MAC of value with the named algorithm and a Base64-encoded key and returns it as
     * URL-safe Base64 without line wraps. If any step throws, it logs the error and returns an
     * empty result.
     */
    private String produceSignature(String algorithm, String value, String privateKey){
        try {
            final SecretKeySpec keyspec = new SecretKeySpec(Base64.decode(privateKey,Base64.DEFAULT), algorithm);
            final Mac mac = Mac.getInstance(algorithm);
            mac.init(keyspec);
            return  Base64.encodeToString(mac.doFinal(value.getBytes()),Base64.URL_SAFE + Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "Exception [" + e.getMessage()+ "]", e);
            return "";
        }
    }

    private String buildRequestURL(String address1, String address2, String address3) {
        try {
            String basicUrl = context.getString(R.string.apiUrl_map);
            String key = context.getString(R.string.gmaps_api_key);

            String encodedAddress = URLEncoder.encode(address1 + " " + (!TextUtils.isEmpty(address3) ? address3 : address2), "UTF-8");
            String encodedKey = URLEncoder.encode(key, "UTF-8");

            String params = String.format("?address=%s&key=%s", encodedAddress, encodedKey);

            return String.format("%s%s", basicUrl, params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Clears the processed mark first so that geocode sends a new request; the attempt count still
     * rises, and that is what ends the retry loop started from onResponse.
     */
    public synchronized void forceGeocode(Address address) {
        processed.remove(address.getXREF());
        geocode(address);
    }

    /**
     * Synchronized so the processed check and the mark happen together; a second call for the same
     * XREF while the first is outstanding is skipped.
     */
    private synchronized void geocode(Address address) {
        Log.d(TAG, "Processing " + address.toString());
        if (processed.contains(address.getXREF())) {
            Log.d(TAG, "Skipped " + address.toString());
            return;
        }

        // The count rises and the address is marked before the limit check, so an address over the
        // limit also stays marked and geocodeAll will not send it again.
        address.increaseGeocodingAttempts();
        processed.add(address.getXREF());

        // If the count starts at zero, three ERROR replies lead to three requests, and the fourth
        // call reports -2, -2 without sending a request.
        if (address.getGeocodingAttempts() > 3) {
            Log.d(TAG, "Too many attempts; Marked as over limit address " + address);
            listener.onAddressLocationReceived(address.getId(), -2.0, -2.0);
            return;
        }

        Request request = new Request.Builder()
                .url(buildRequestURL(address.getLine1(), address.getLine2(), address.getLine3()))
                .get()
                .tag(address.getXREF())
                .header("Content-Type", "application/x-www-form-urlencoded")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    // Stops without reporting when the context or its content resolver is gone.
                    if (context == null || context.getContentResolver() == null) return;

                    // A non-2xx reply throws out of onResponse; the try block still closes the
                    // body, and the listener hears nothing.
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                    JSONObject res = new JSONObject(responseBody.string());

                    // ZERO_RESULTS means the API found no match, which is reported as -1, -1.
                    if (res.get("status").equals("ZERO_RESULTS")) {
                        Log.d(TAG, "Marked as bad address " + address);
                        listener.onAddressLocationReceived(address.getId(), -1.0, -1.0);


                    } else if(res.get("status").equals("UNKNOWN_ERROR") || res.get("status").equals("ERROR")) {
                        Log.d(TAG, "Retrying " + address);
                        // Retries through forceGeocode, which raises the attempt count, so the
                        // chain ends in a -2 report once the limit is passed.
                        forceGeocode(address);

                    } else {
                        // Takes the first result's geometry location; a missing field throws
                        // JSONException, which is only printed.
                        double latitude = ((JSONArray) res.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                        double longitude = ((JSONArray) res.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");

                        // The callback runs off the caller's thread, so it takes the same lock as
                        // the synchronized methods before touching processed.
                        synchronized (GeocodeReceiver.this) {
                            processed.add(address.getXREF());
                        }

                        // A location of exactly 0, 0 is treated as a failed lookup and reported as
                        // -1, -1.
                        if (latitude == 0d && longitude == 0d) {
                            Log.d(TAG, "Marked as bad address " + address);
                            listener.onAddressLocationReceived(address.getId(), -1.0, -1.0);
                        } else {
                            Log.d(TAG, "Retrieved geocode for " + address + " " + latitude + ", " + longitude);
                            listener.onAddressLocationReceived(address.getId(), latitude, longitude);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Not synchronized itself, but each geocode call takes the lock; any later entry in the list
     * with an XREF already seen is skipped.
     */
    public void geocodeAll(List<Address> addresses) {
        for (Address address : addresses) {
            geocode(address);
        }
    }

    /**
     * Empties the processed set and cancels queued and running calls, so every address can be
     * requested again. Cancelled calls end in onFailure, which reports nothing.
     */
    public synchronized void clear() {
        processed.clear();
        client.dispatcher().cancelAll();
    }

    /**
     * True while any call is queued or running in the dispatcher; a retry is enqueued from inside
     * the running callback, so the client stays busy through a retry chain.
     */
    public boolean isBusy() {
        return (client.dispatcher().queuedCallsCount() > 0 || client.dispatcher().runningCallsCount() > 0);
    }
}
