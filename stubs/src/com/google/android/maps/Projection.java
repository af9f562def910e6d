/* Stand-in for Google Maps v1 (com.google.android.maps), which can't be had: turns points into
 * pixels of its map view. */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    private double pixelsPerMicrodegree() {
        return 256.0 * (1 << mMapView.getZoomLevel()) / 360e6;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) out = new Point();
        GeoPoint c = mMapView.getMapCenter();
        double scale = pixelsPerMicrodegree();
        out.x = (int) Math.round(mMapView.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) * scale);
        // Latitude is scaled linearly here, unlike Google Maps, whose Mercator map stretches it
        // more and more away from the equator.
        out.y = (int) Math.round(mMapView.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) * scale);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint c = mMapView.getMapCenter();
        double scale = pixelsPerMicrodegree();
        return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - mMapView.getHeight() / 2.0) / scale),
                (int) Math.round(c.getLongitudeE6() + (x - mMapView.getWidth() / 2.0) / scale));
    }
}
