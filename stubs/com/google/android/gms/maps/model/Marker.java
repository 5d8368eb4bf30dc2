// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps): a marker on the map, at most one of whose info windows is open.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mapMarkers;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final float zIndex;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap.addMarker; mapMarkers is the map's own list, which the marker leaves on
     * remove().
     */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.zIndex = options.getZIndex();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getZIndex() {
        return zIndex;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        infoWindowShown = false;
        mapMarkers.remove(this);
    }

    public void showInfoWindow() {
        if (!mapMarkers.contains(this)) return;
        for (Marker marker : mapMarkers) marker.infoWindowShown = false;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
