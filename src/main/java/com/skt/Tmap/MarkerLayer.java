/*
 * Holds POI items in a public id-keyed map and reports its rotation behaviour; drawing and tap
 * handling do nothing, getItemsAt always gives an empty list, and the Context is not kept.
 */
package com.skt.Tmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POI items added through MapView.addMarker, kept by id. A PoiItem has no position, so nothing is
 * drawn or hit by a tap.
 */
public class MarkerLayer extends MapLayer {

    /**
     * A LinkedHashMap keeps ids in the order they were first put; putting an existing id replaces
     * its item without moving it.
     */
    public final Map<String, PoiItem> items = new LinkedHashMap<String, PoiItem>();
    private boolean rotate = true;

    public MarkerLayer(Context context) {
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    @Override
    public boolean isRotationFixed() {
        return !rotate;
    }

    public void handleTap(PointF point) {
    }

    public ArrayList<PoiItem> getItemsAt(PointF point) {
        return new ArrayList<PoiItem>();
    }

    @Override
    public void draw(Canvas canvas, RectF geoBounds, boolean showLabels) {
    }
}
