/*
 * A MapLayer whose draw leaves the canvas untouched in every case.
 */
package com.skt.Tmap;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Place labels. The app shows none, so nothing is drawn.
 */
public class LabelLayer extends MapLayer {

    @Override
    public void draw(Canvas canvas, RectF geoBounds, boolean showLabels) {
    }
}
