/*
 * A layer whose draw is empty, so it paints nothing whatever bounds or labels it gets.
 */
package com.skt.Tmap;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Overlay shapes. The app adds none, so nothing is drawn.
 */
public class OverlayLayer extends MapLayer {

    @Override
    public void draw(Canvas canvas, RectF geoBounds, boolean showLabels) {
    }
}
