/*
 * draw converts MapView's location point to screen pixels and paints the icon over it; until
 * setIcon supplies a bitmap and iconVisible is true it draws nothing.
 */
package com.skt.Tmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The current-location icon, drawn centred on the map's location point while iconVisible.
 */
public class IconLayer extends MapLayer {

    public boolean iconVisible = false;
    public boolean sightVisible = false;
    private Bitmap icon;

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public void draw(Canvas canvas, RectF geoBounds, boolean showLabels) {
        if (!iconVisible || icon == null) {
            return;
        }
        GeoPoint point = mapView.getLocationPoint();
        int x = mapView.getScreenXForLocation(point.getLongitude(), point.getLatitude());
        int y = mapView.getScreenYForLocation(point.getLongitude(), point.getLatitude());
        // Offsetting by half the bitmap centres it: a 40 by 40 icon at (200, 300) is drawn from
        // (180, 280).
        canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
    }
}
