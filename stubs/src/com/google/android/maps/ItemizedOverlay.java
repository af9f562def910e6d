/* Stand-in for Google Maps v1 (com.google.android.maps), which can't be had: draws a marker at each
 * item and reports a tap on one. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable mDefaultMarker;
    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = boundCenterBottom(defaultMarker);
    }

    protected static Drawable boundCenterBottom(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h, w - w / 2, 0);
        return drawable;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // No shadow pass is drawn, unlike Maps v1, which draws a shadow of each marker when shadow
        // is true.
        if (shadow) return;
        Point p = new Point();
        for (Item item : mItems) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint tapped, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(tapped, null);
        Point p = new Point();
        for (int i = 0; i < mItems.size(); i++) {
            mapView.getProjection().toPixels(mItems.get(i).getPoint(), p);
            Rect bounds = new Rect(mDefaultMarker.getBounds());
            bounds.offset(p.x, p.y);
            if (bounds.contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
