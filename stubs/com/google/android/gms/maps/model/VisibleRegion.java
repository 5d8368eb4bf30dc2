// Stand-in for com.google.android.gms.maps.model.VisibleRegion (play-services-maps): the part of the map in view.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
