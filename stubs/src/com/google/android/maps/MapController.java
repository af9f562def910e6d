/* Stand-in for Google Maps v1 (com.google.android.maps), which can't be had: moves and zooms its map. */
package com.google.android.maps;

public class MapController {
    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        mMapView.mZoom = Math.max(1, Math.min(21, zoomLevel));
        mMapView.invalidate();
        return mMapView.mZoom;
    }

    public void setCenter(GeoPoint point) {
        mMapView.mCenter = point;
        mMapView.invalidate();
    }

    public void animateTo(GeoPoint point) {
        // Jumps at once, unlike Maps v1, which pans there in an animation.
        setCenter(point);
    }
}
