// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (play-services-location): the status code for settings that cannot be fixed.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
