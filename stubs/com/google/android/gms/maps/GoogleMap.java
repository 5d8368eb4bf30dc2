// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps): keeps markers and camera and calls the listeners; no tiles are drawn.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Each camera move, and each change of the view's size, is followed by one onCameraIdle posted to
 * the main looper. performClick and performInfoWindowClick are what a tap on the map or on the
 * open info window does.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Hit area of a marker without an icon, in pixels. */
    private static final int DEFAULT_MARKER_SIZE = 48;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final ArrayList<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int width;
    private int height;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean cameraIdlePending;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        for (Marker marker : markers) marker.hideInfoWindow();
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.target, update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, width, height);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * A tap at the given point. The marker whose icon (anchored at its bottom centre) covers the
     * point, the highest zIndex first, gets the click; unless the listener returns true, the camera
     * centres on it and its info window opens. A tap on no marker closes the info window and goes
     * to the map click listener.
     */
    public void performClick(LatLng point) {
        Projection projection = getProjection();
        Point tap = projection.toScreenLocation(point);
        Marker hit = null;
        for (Marker marker : markers) {
            Point anchor = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            int w = icon == null ? DEFAULT_MARKER_SIZE : icon.getWidth();
            int h = icon == null ? DEFAULT_MARKER_SIZE : icon.getHeight();
            if (tap.x >= anchor.x - w / 2 && tap.x <= anchor.x + w / 2 && tap.y >= anchor.y - h && tap.y <= anchor.y
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hit)) {
                moveTo(hit.getPosition(), zoom);
                hit.showInfoWindow();
            }
        } else {
            for (Marker marker : markers) marker.hideInfoWindow();
            if (onMapClickListener != null) onMapClickListener.onMapClick(point);
        }
    }

    /**
     * A tap on the open info window, if one is open.
     */
    public void performInfoWindowClick() {
        for (Marker marker : new ArrayList<>(markers)) {
            if (marker.isInfoWindowShown()) {
                if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
                return;
            }
        }
    }

    void setViewSize(int width, int height) {
        if (this.width == width && this.height == height) return;
        this.width = width;
        this.height = height;
        postCameraIdle();
    }

    private void moveTo(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        postCameraIdle();
    }

    private void postCameraIdle() {
        if (cameraIdlePending) return;
        cameraIdlePending = true;
        handler.post(() -> {
            cameraIdlePending = false;
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }
}
