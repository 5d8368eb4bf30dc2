// Stand-in for com.google.android.gms.maps.Projection (play-services-maps): screen pixels <-> lat/lng for one camera, web-mercator with 256 px tiles.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * At zoom z the whole world is 256 * 2^z pixels wide; the camera target sits in the middle of the
 * view. For example, at zoom 10 a 1024 px wide view spans 1024 / 262144 * 360 = 1.41° of longitude.
 */
public final class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.worldSize = 256.0 * Math.pow(2.0, zoom);
        this.centerX = toX(target.longitude);
        this.centerY = toY(target.latitude);
        this.width = width;
        this.height = height;
    }

    private double toX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double toY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - width / 2.0;
        double y = centerY + point.y - height / 2.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, x / worldSize * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = toX(location.longitude) - centerX;
        // The copy of the world nearest to the camera is the one in view.
        if (dx > worldSize / 2) dx -= worldSize;
        else if (dx < -worldSize / 2) dx += worldSize;
        double dy = toY(location.latitude) - centerY;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, height));
        LatLng northeast = fromScreenLocation(new Point(width, 0));
        if (width >= worldSize) {
            southwest = new LatLng(southwest.latitude, -180.0);
            northeast = new LatLng(northeast.latitude, Math.nextDown(180.0));
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
