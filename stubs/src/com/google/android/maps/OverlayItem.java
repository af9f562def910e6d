/* Stand-in for Google Maps v1 (com.google.android.maps), which can't be had: one marked place. */
package com.google.android.maps;

public class OverlayItem {
    private final GeoPoint mPoint;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        // Title and snippet are dropped in this stub, unlike Google's OverlayItem, which keeps
        // them.
        mPoint = point;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }
}
