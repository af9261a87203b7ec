/*
 * A MapLayer whose draw leaves the canvas untouched whatever the bounds or label flag.
 */
package com.skt.Tmap;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Clustered markers. The app adds no markers, so nothing is drawn.
 */
public class ClusterLayer extends MapLayer {

    @Override
    public void draw(Canvas canvas, RectF geoBounds, boolean showLabels) {
    }
}
