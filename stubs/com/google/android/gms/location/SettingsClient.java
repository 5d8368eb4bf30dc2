// Stand-in for com.google.android.gms.location.SettingsClient (play-services-location): checks the platform location settings a request needs.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/**
 * High accuracy needs the GPS provider (the network one on a device without GPS); the other
 * priorities need the network provider (GPS on a device without one); passive needs nothing.
 * A needed provider the device lacks gives SETTINGS_CHANGE_UNAVAILABLE. Location switched off or a
 * needed provider disabled gives RESOLUTION_REQUIRED, resolved in the system location settings.
 */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        boolean satisfied = LocationManagerCompat.isLocationEnabled(locationManager);
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (locationRequest.getPriority() == Priority.PRIORITY_PASSIVE) continue;
            String first = locationRequest.getPriority() == Priority.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            String second = LocationManager.GPS_PROVIDER.equals(first)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            String needed = providers.contains(first) ? first : providers.contains(second) ? second : null;
            if (needed == null) {
                return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
            }
            if (!locationManager.isProviderEnabled(needed)) satisfied = false;
        }
        if (!satisfied) {
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, resolution)));
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
