/*
 * Draws one bitmap at a geographic point and toggles a callout flag on taps. draw converts the
 * point to rotated screen pixels through MapView, shifts the bitmap by the anchor fractions, and
 * records the callout box only when told to show it. onClick flips calloutVisible, which callers
 * can read when deciding what to pass as showCallout.
 */
package com.skt.Tmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * An icon at a position, anchored at (anchorX, anchorY) of the icon (0 means the centre), with a
 * callout that a tap on the icon shows.
 */
public class Marker extends Overlay {

    private final String id;
    private final GeoPoint position;
    private final Bitmap icon;
    /**
     * Anchors are fractions of the icon size. With 0.5 and 1.0, a 40×60 icon at screen point (100,
     * 200) is drawn from (80, 140), so the point sits at the icon's bottom centre.
     */
    private float anchorX = 0.5f;
    private float anchorY = 1.0f;
    private boolean calloutVisible = false;
    private Rect calloutRect;

    public Marker(String id, GeoPoint position, Bitmap icon) {
        this.id = id;
        this.position = position;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public boolean isCalloutVisible() {
        return calloutVisible;
    }

    public void setCalloutVisible(boolean visible) {
        calloutVisible = visible;
    }

    /** Where the callout was last drawn, or null. */
    public Rect getCalloutRect() {
        return calloutRect;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean showCallout) {
        int x = mapView.getRotatedScreenX(position.getLatitude(), position.getLongitude());
        int y = mapView.getRotatedScreenY(position.getLatitude(), position.getLongitude());
        int left = x - (int) (anchorX * icon.getWidth());
        int top = y - (int) (anchorY * icon.getHeight());
        canvas.drawBitmap(icon, left, top, null);
        // The callout box is an icon-sized rectangle directly above the icon; passing false clears
        // it, so getCalloutRect then gives null.
        calloutRect = showCallout ? new Rect(left, top - icon.getHeight(), left + icon.getWidth(), top) : null;
    }

    @Override
    public void onClick(PointF point, MapView mapView) {
        calloutVisible = !calloutVisible;
    }
}
