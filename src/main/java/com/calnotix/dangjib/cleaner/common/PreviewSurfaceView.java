/*
 * onTouchEvent turns a tap into a 200-pixel square around the finger, maps it to the camera's
 * -1000 to 1000 area coordinates for CameraPreview.doTouchFocus, and hands the same screen square
 * to the DrawingView, if one is set, to draw. attachPreview must run first; until then taps are
 * ignored.
 */
package com.calnotix.dangjib.cleaner.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import camera.CameraPreview;

/**
 * Touch layer over the camera frame: a tap focuses the camera on that spot and DrawingView marks
 * it.
 */
public class PreviewSurfaceView extends View {
    private static final int HALF_SIDE = 100;
    private CameraPreview preview;
    private DrawingView drawingView;

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachPreview(CameraActivity activity, CameraPreview preview) {
        this.preview = preview;
    }

    public void setDrawingFocusBox(DrawingView drawingView) {
        this.drawingView = drawingView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture focuses; a zero size would also divide by zero in
        // toArea.
        if (preview == null || event.getAction() != MotionEvent.ACTION_DOWN || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int x = (int) event.getX(), y = (int) event.getY();
        Rect touchRect = new Rect(x - HALF_SIDE, y - HALF_SIDE, x + HALF_SIDE, y + HALF_SIDE);
        // Camera areas run from -1000 to 1000 across the view on each axis.
        preview.doTouchFocus(new Rect(toArea(touchRect.left, getWidth()), toArea(touchRect.top, getHeight()),
                toArea(touchRect.right, getWidth()), toArea(touchRect.bottom, getHeight())));
        if (drawingView != null) {
            drawingView.setHighlight(true, touchRect);
            drawingView.invalidate();
        }
        return true;
    }

    private static int toArea(int position, int size) {
        // Width 1000: position 250 gives 250 * 2000 / 1000 - 1000 = -500, and a box edge at -50
        // gives -1100, clamped to -1000.
        return Math.max(-1000, Math.min(1000, position * 2000 / size - 1000));
    }
}
