/*
 * Base for items MapView paints, passing itself in; release and onClick do nothing unless a
 * subclass overrides them.
 */
package com.skt.Tmap;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * Something MapView draws over its layers and offers taps to. The app adds none.
 */
public abstract class Overlay {

    public abstract void draw(Canvas canvas, MapView mapView, boolean showCallout);

    public void release() {
    }

    public void onClick(PointF point, MapView mapView) {
    }
}
