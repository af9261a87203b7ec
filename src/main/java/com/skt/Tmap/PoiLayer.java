/*
 * A layer whose draw is empty and whose setRotate only changes what isRotationFixed reports.
 */
package com.skt.Tmap;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Paths reported to the click listeners. The app adds none, so nothing is drawn or found.
 */
public class PoiLayer extends MapLayer {

    private boolean rotate = true;

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    @Override
    public boolean isRotationFixed() {
        return !rotate;
    }

    public ArrayList<PathItem> getItemsAt(PointF point) {
        // A fresh empty list on every call, so a caller may add to it without touching the layer.
        return new ArrayList<PathItem>();
    }

    @Override
    public void draw(Canvas canvas, RectF geoBounds, boolean showLabels) {
    }
}
