// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location): the answer when the settings suffice.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
