// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location): fixes come from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Every request listens to all providers of the LocationManager except the passive one, whatever
 * its priority, and passes each fix on as a one-location result. A repeated request with the same
 * callback replaces the previous one, as with the real client.
 */
public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final HashMap<LocationCallback, Registration> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last-known fix of the enabled providers, or null when there is none.
     */
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            source.setResult(newest);
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeRegistration(callback);
        // A null looper means the main looper here, whereas the library delivers on the calling
        // thread's looper and throws if that thread has none.
        Registration registration = new Registration(request, callback, looper != null ? looper : Looper.getMainLooper());
        try {
            registrations.put(callback, registration);
            registration.start();
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            removeRegistration(callback);
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeRegistration(callback);
        return Tasks.forResult(null);
    }

    private void removeRegistration(LocationCallback callback) {
        Registration registration = registrations.remove(callback);
        if (registration != null) locationManager.removeUpdates(registration);
    }

    private List<String> getUsedProviders() {
        List<String> providers = new ArrayList<>();
        for (String provider : locationManager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) providers.add(provider);
        }
        return providers;
    }

    private final class Registration implements LocationListener {
        private final LocationRequest request;
        private final LocationCallback callback;
        private final Looper looper;
        private int delivered = 0;
        private boolean available = true;

        Registration(LocationRequest request, LocationCallback callback, Looper looper) {
            this.request = request;
            this.callback = callback;
            this.looper = looper;
        }

        void start() {
            for (String provider : getUsedProviders()) {
                locationManager.requestLocationUpdates(provider, request.getIntervalMillis(),
                        request.getMinUpdateDistanceMeters(), this, looper);
            }
            // Like the real client, an unavailable location is reported once the request is in.
            new Handler(looper).post(this::reportAvailability);
        }

        private boolean isActive() {
            return registrations.get(callback) == this;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!isActive()) return;
            delivered++;
            if (delivered >= request.getMaxUpdates()) removeRegistration(callback);
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onProviderEnabled(String provider) {
            reportAvailability();
        }

        @Override
        public void onProviderDisabled(String provider) {
            reportAvailability();
        }

        private void reportAvailability() {
            if (!isActive()) return;
            boolean now = false;
            for (String provider : getUsedProviders()) {
                if (locationManager.isProviderEnabled(provider)) now = true;
            }
            if (now != available) {
                available = now;
                callback.onLocationAvailability(new LocationAvailability(now));
            }
        }
    }
}
