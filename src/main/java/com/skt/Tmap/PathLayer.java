/*
 * A layer with an empty draw; the Context is not kept, and setRotate only changes what
 * isRotationFixed reports.
 */
package com.skt.Tmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Route lines. The app adds none, so nothing is drawn.
 */
public class PathLayer extends MapLayer {

    private boolean rotate = true;

    public PathLayer(Context context) {
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    @Override
    public boolean isRotationFixed() {
        // setRotate(false) makes the layer report itself fixed upright.
        return !rotate;
    }

    @Override
    public void draw(Canvas canvas, RectF geoBounds, boolean showLabels) {
    }
}
