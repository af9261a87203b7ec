/*
 * Base for what MapView draws over the tiles: the view attaches itself, asks whether the layer
 * stays upright under rotation, then calls draw with the visible bounds.
 */
package com.skt.Tmap;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Something MapView draws over the tiles, in priority order (see MapView.addLayer).
 */
public abstract class MapLayer {

    protected MapView mapView;

    public void attach(MapView mapView) {
        this.mapView = mapView;
    }

    /** True for layers drawn upright whatever the map's rotation. */
    public boolean isRotationFixed() {
        return false;
    }

    public abstract void draw(Canvas canvas, RectF geoBounds, boolean showLabels);
}
