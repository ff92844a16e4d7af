/* Stand-in for Google Play services location (can't run under Robolectric): only the members Mobile-Pak calls. */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the fixes of Android's LocationManager GPS provider (under Robolectric, those fed
 * through ShadowLocationManager) to LocationCallbacks.
 */
public class FusedLocationProviderClient {

    private static final String PROVIDER = LocationManager.GPS_PROVIDER;

    private final Context context;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers the callback on the GPS provider with the request's interval and smallest
     * displacement; callbacks run on the looper (the calling thread's, or the main one, if null).
     * A callback registered again replaces its earlier registration.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onLocationChanged(List<Location> locations) {
                if (!locations.isEmpty()) {
                    callback.onLocationResult(new LocationResult(locations));
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        locationManager().requestLocationUpdates(PROVIDER, request.intervalMillis,
                request.smallestDisplacementMeters, listener, looper);
        listeners.put(callback, listener);
    }

    /** Unregisters the callback; does nothing if it isn't registered. */
    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
    }

    /**
     * The newest last known fix of the GPS and network providers, or null if there is none. The
     * task fails with a SecurityException if the location permission is missing.
     */
    public Task<Location> getLastLocation() {
        try {
            LocationManager manager = locationManager();
            Location newest = null;
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location;
                try {
                    location = manager.getLastKnownLocation(provider);
                } catch (IllegalArgumentException noSuchProvider) {
                    location = null;
                }
                if (location != null && (newest == null
                        || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                    newest = location;
                }
            }
            return new DoneTask<>(newest, null);
        } catch (SecurityException e) {
            return new DoneTask<>(null, e);
        }
    }

    /** A task that is already finished; listeners are posted to the main looper. */
    private static final class DoneTask<T> extends Task<T> {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final T result;
        private final Exception exception;

        DoneTask(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            if (exception != null) {
                throw new IllegalStateException("The task failed", exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            mainHandler.post(() -> listener.onComplete(this));
            return this;
        }

        @Override
        public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<T> listener) {
            if (isSuccessful()) {
                mainHandler.post(() -> {
                    if (!activity.isDestroyed()) {
                        listener.onSuccess(result);
                    }
                });
            }
            return this;
        }
    }
}
