/* Stand-in for Google Maps v1 (com.google.android.maps), which can't be had: a plain view that keeps
 * its centre, zoom, overlays and modes, paints a flat background for the mode (no map tiles) and
 * draws its overlays; a tap goes to the overlays. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    int mZoom = 1;
    GeoPoint mCenter = new GeoPoint(0, 0);
    private boolean mSatellite;
    private boolean mTraffic;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows nothing, unlike Maps v1, which brings up the zoom controls.
     */
    public void displayZoomControls(boolean takeFocus) {
    }

    public int getZoomLevel() {
        return mZoom;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public MapController getController() {
        return mController;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public void setSatellite(boolean on) {
        mSatellite = on;
        invalidate();
    }

    public boolean isSatellite() {
        return mSatellite;
    }

    public void setTraffic(boolean on) {
        mTraffic = on;
        invalidate();
    }

    public boolean isTraffic() {
        return mTraffic;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mSatellite ? Color.rgb(46, 84, 52) : Color.rgb(236, 232, 220));
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts, as a tap, so dragging never pans the map, unlike Maps v1.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
            for (int i = mOverlays.size() - 1; i >= 0; i--) {
                if (mOverlays.get(i).onTap(p, this)) {
                    invalidate();
                    return true;
                }
            }
        }
        return true;
    }
}
