/*
 * The handler registers itself as the listener of its own ScaleGestureDetector, so every touch
 * event must go through handleTouchEvent for pinches to be seen. onScaleBegin resets the running
 * product, onScale multiplies each event's factor into it and reports it with the focus x, and
 * onScaleEnd reports the final focus.
 */
package com.skt.Tmap;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection for MapView: reports the scale factor gathered since the pinch began, and its end
 * at the focus point.
 */
public class GestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public interface TouchListener {
        void onScale(float x, float scaleFactor);

        void onScaleEnd(float x, PointF focus);
    }

    private final ScaleGestureDetector detector;
    private final TouchListener listener;
    /**
     * Product since the pinch began: factors 1.1 then 1.2 give 1.32.
     */
    private float totalScale = 1.0f;

    public GestureHandler(Context context, TouchListener listener) {
        this.listener = listener;
        this.detector = new ScaleGestureDetector(context, this);
    }

    public boolean isScaling() {
        return detector.isInProgress();
    }

    /** True while a pinch is going on, so the caller skips its own tap and scroll detection. */
    public boolean handleTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return detector.isInProgress();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        totalScale = 1.0f;
        // Returning true lets the detector go on to onScale for this pinch.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        totalScale *= detector.getScaleFactor();
        listener.onScale(detector.getFocusX(), totalScale);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd(detector.getFocusX(), new PointF(detector.getFocusX(), detector.getFocusY()));
    }
}
