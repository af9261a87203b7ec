/*
 * Plain holder for the camera setup: display orientation, autofocus availability, screen size, and
 * the chosen picture and preview sizes. Setters store what they are given without checks, and
 * getters return it unchanged; values are null, zero or false until they are set.
 */
package camera;

import android.graphics.Point;
import android.hardware.Camera;

public class CameraSettings {
    /**
     * When CameraPreview sets it, the value is in degrees from 0 to 270, taken from its rotation
     * calculation.
     */
    private int displayOrientation;
    private boolean autoFocus;
    private Point screenSize;
    private Camera.Size pictureSize, previewSize;

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public Point getScreenSize() {
        return screenSize;
    }

    public Camera.Size getPictureSize() {
        return pictureSize;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setScreenSize(Point screenSize) {
        this.screenSize = screenSize;
    }

    public void setPictureSize(Camera.Size pictureSize) {
        this.pictureSize = pictureSize;
    }

    public void setPreviewSize(Camera.Size previewSize) {
        this.previewSize = previewSize;
    }
}
