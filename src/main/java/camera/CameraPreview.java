/*
 * A camera preview surface that opens a camera shared by all instances, chooses the focus mode and
 * the preview and picture sizes, and publishes these choices to CameraActivity.cameraInfo. The
 * constructor opens or reuses the camera and applies the focus mode, then registers for surface
 * events. surfaceChanged stops the preview, applies the chosen sizes and display orientation,
 * binds the surface and restarts the preview. surfaceDestroyed, or a failure in surfaceChanged,
 * releases the camera and nulls the shared field, so the next instance reopens it. Every step is
 * recorded with a timestamp in a text log that getErrorTrace exposes.
 */
package camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaActionSound;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calnotix.dangjib.cleaner.common.CameraActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Grows for the whole life of the object and is never cleared; getErrorTrace hands out this
     * same builder.
     */
    private StringBuilder log = new StringBuilder();

    private Size previewSize;
    private SurfaceHolder surfaceHolder;

    /**
     * Static, so it is shared by every instance: the constructor reuses a non-null camera, and
     * releaseCamera sets it to null so the next constructor opens a new one.
     */
    public static Camera camera;
    /**
     * A parameters snapshot taken in the constructor; edits to it take effect only when passed to
     * camera.setParameters, which the constructor, doTouchFocus and surfaceChanged do.
     */
    private Parameters cameraParams;
    private Activity activity;

    /**
     * Serves both as the id passed to Camera.open and getCameraInfo and as the value compared with
     * CAMERA_FACING_FRONT.
     */
    private int cameraFacing;
    private Size pictureSize;

    /**
     * A null message appends only a line break, which marks the start of each method's section;
     * any other message gets a " / time : HH:mm:ss.SSS" stamp and a line break.
     */
    private <T> void log(T message) {
        String time = " / time : " + new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(Calendar.getInstance().getTime());
        if (message == null)
            log.append(System.getProperty("line.separator"));
        else
            log.append(message).append(time).append(System.getProperty("line.separator"));
    }

    public CameraPreview(Context context, int cameraFacing) {
        super(context);
        log(null);
        log("(Constructor) Context is null? : " + (context == null));
        // The context must be an Activity or this cast throws; the activity supplies the display
        // size and rotation used later.
        activity = (Activity) context;

        this.cameraFacing = cameraFacing;
        log("(Constructor) CAMERA_FACING : " + this.cameraFacing);

        log("(Constructor) mCamera is null? : " + (camera == null));
        if (camera == null)
            camera = Camera.open(cameraFacing);

        cameraParams = camera.getParameters();
        log("(Constructor) camParams is null? : " + (cameraParams == null));

        PackageManager packageManager = context.getPackageManager();
        // Autofocus is reported only when the device has the feature and the current mode is
        // continuous-picture, auto or macro. Continuous-picture is then preferred and auto is the
        // fallback; when neither is supported the mode stays as it was.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            // SET CAMERA FEATURES
            if (camera.getParameters().getFocusMode().equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                    || camera.getParameters().getFocusMode().equals(Parameters.FOCUS_MODE_AUTO)
                    || camera.getParameters().getFocusMode().equals(Parameters.FOCUS_MODE_MACRO)) {
                CameraActivity.cameraInfo.setAutoFocus(true);
                List<String> supportedFocusModes = cameraParams.getSupportedFocusModes();
                if (supportedFocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    cameraParams.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                else {
                    if (supportedFocusModes.contains(Parameters.FOCUS_MODE_AUTO))
                        cameraParams.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                }
            } else {
                CameraActivity.cameraInfo.setAutoFocus(false);
            }
        } else {
            // NO CAMERA AF
            CameraActivity.cameraInfo.setAutoFocus(false);
        }

        // The preview size is chosen first because the picture size is chosen relative to it; both
        // read fresh parameters from the camera, not from cameraParams.
        previewSize = getOptimalPreviewSize(camera.getParameters().getSupportedPreviewSizes());
        pictureSize = getOptimalPictureSize(camera.getParameters(), previewSize);

        log("(Constructor) previewSize is null? : " + (previewSize == null));
        log("(Constructor) pictureSize : " + (pictureSize == null));

        CameraActivity.cameraInfo.setPreviewSize(previewSize);
        CameraActivity.cameraInfo.setPictureSize(pictureSize);

        // Only the focus mode is applied here; the chosen sizes are written into cameraParams in
        // surfaceChanged.
        camera.setParameters(cameraParams);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder = getHolder();
        // Registers this view so that surfaceChanged and surfaceDestroyed start the preview and
        // release the camera.
        surfaceHolder.addCallback(this);
        // deprecated setting
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * The target ratio is the camera's current picture size ratio, not the screen's, and the
     * target height is the shorter display side. Among sizes within 0.05 of that ratio, and, when
     * keepAspectRatio is set, whose ratio also appears exactly in pictureRatios, the size whose
     * height is nearest the target wins. Example: picture 4000x3000 gives 1.333 and a 1080x2340
     * display gives 1080, so 1440x1080 (difference 0) beats 960x720 (difference 360). Returns null
     * when no size passes.
     */
    private Size findPreviewSize(List<Size> sizes, List<Double> pictureRatios, boolean keepAspectRatio) {
        log(null);
        Size optimalSize = null;
        final double ASPECT_TOLERANCE = 0.05;
        Point display_size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(display_size);

        log("(findPreviewSize) width : " + camera.getParameters().getPictureSize().width);
        log("(findPreviewSize) height : " + camera.getParameters().getPictureSize().height);

        double targetRatio = (double) camera.getParameters().getPictureSize().width / camera.getParameters().getPictureSize().height;

        log("(findPreviewSize) display_size.x : " + display_size.x);
        log("(findPreviewSize) display_size.y : " + display_size.y);

        int targetHeight = Math.min(display_size.y, display_size.x);
        // If the shorter side is zero or negative, the display height is used instead.
        if (targetHeight <= 0)
            targetHeight = display_size.y;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (keepAspectRatio && !pictureRatios.contains(ratio))
                continue;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // The strict comparison keeps the earlier size when two are equally near.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        return optimalSize;
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor orientation. Back
     * camera: (orientation - degrees + 360) % 360, so a sensor at 90 with the display at 90 gives
     * 0. Front camera: the sum is taken modulo 360 and then mirrored, so a sensor at 270 with the
     * display at 0 gives 270, which becomes 90. Any exception inside the try is logged and leaves
     * the result at 0.
     */
    private int getCameraDisplayOrientation(Activity activity, int cameraId) {
        log(null);
        log("(getCameraDisplayOrientation) activity is null? : " + (activity == null));
        log("(getCameraDisplayOrientation) cameraId : " + cameraId);
        int result = 0;
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        try {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            // A rotation value outside the four constants leaves degrees at 0.
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            log("(getCameraDisplayOrientation) CAMERA_FACING : " + ((cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? "CAMERA_FACING_FRONT" : "CAMERA_FACING_BACK"));
            log("(getCameraDisplayOrientation) info.orientation : " + info.orientation);

            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                // Mirrors the angle, because the front camera's preview is shown flipped.
                result = (360 - result) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }
        } catch (Exception ex) {
            log("(getCameraDisplayOrientation) catch : " + ex.getMessage());
            ex.printStackTrace();
        }
        log("(getCameraDisplayOrientation) result : " + result);
        return result;
    }

    /**
     * Three passes, each taking the first match in list order, all capped at height 720. First,
     * exact preview ratio within the preview bounds. Second, exact ratio at any width. Third, the
     * closest ratio within the preview bounds. Ratios are compared as exact doubles: 1280x720 and
     * 1920x1080 match, but 854x480 (1.7792) does not match 1.7778. When no pass finds one, the
     * camera's current picture size is kept.
     */
    private Size getOptimalPictureSize(Parameters camParams, Size previewSize) {
        log(null);
        log("(getOptimalPictureSize) camParams is null? : " + (camParams == null));
        log("(getOptimalPictureSize) previewSize is null? : " + (previewSize == null));
        log("(getOptimalPictureSize) width : " + previewSize.width);
        log("(getOptimalPictureSize) height : " + previewSize.height);
        log("(getOptimalPictureSize) getSupportedPictureSizes is null? : " + (camParams.getSupportedPictureSizes() == null));
        log("(getOptimalPictureSize) getSupportedPictureSizes's size() : " + (camParams.getSupportedPictureSizes().size()));

        Size pictureSize = null;

        // The preview's width-to-height ratio, e.g. 1920x1080 gives 1.7778; all three passes
        // compare against it.
        double diffRatio = (double) previewSize.width / previewSize.height;
        log("(getOptimalPictureSize) previewSize (W,H):R : (" + previewSize.width + ", " + previewSize.height + ") : " + diffRatio);
        for (Size size : camParams.getSupportedPictureSizes()) {
            log("(getOptimalPictureSize) size (W,H):R : (" + size.width + ", " + size.height + ") : " + (double) size.width / size.height);
        }
        for (Size size : camParams.getSupportedPictureSizes()) {
            // Pass one requires a size no larger than the preview in either dimension, with an
            // identical ratio and a height of at most 720.
            if (size.width <= previewSize.width && size.height <= previewSize.height && diffRatio == (double) size.width / size.height && size.height <= 720) {
                pictureSize = size;
                break;
            }
        }
        if (pictureSize == null) {
            for (Size size : camParams.getSupportedPictureSizes()) {
                // Pass two drops the bound on the preview dimensions but still requires an
                // identical ratio and a height of at most 720.
                if (diffRatio == (double) size.width / size.height && size.height <= 720) {
                    pictureSize = size;
                    break;
                }
            }
        }
        if (pictureSize == null) {
            double minDist = Double.MAX_VALUE;
            for (Size size : camParams.getSupportedPictureSizes()) {
                double dist = Math.abs((double) size.width / size.height - diffRatio);
                // Pass three keeps the smallest ratio distance found so far; the strict comparison
                // lets an earlier size win a tie.
                if (size.width <= previewSize.width && size.height <= previewSize.height && (dist < minDist) && size.height <= 720) {
                    pictureSize = size;
                    minDist = dist;
                }
            }
        }
        log("(getOptimalPictureSize) pictureSize is null? : " + (pictureSize == null));
        if (pictureSize == null)
            pictureSize = camParams.getPictureSize();
        log("(getOptimalPictureSize) pictureSize info : (" + pictureSize.width + ", " + pictureSize.height + ")");
        return pictureSize;
    }

    /**
     * The first search keeps only preview ratios that some picture size at most 720 high also has,
     * so preview and photo framing match. If none fits, a second search drops that rule and keeps
     * only the 0.05 tolerance.
     */
    private Size getOptimalPreviewSize(List<Size> sizes) {
        log(null);
        log("(getOptimalPreviewSize) sizes is null? : " + (sizes == null));
        log("(getOptimalPreviewSize) activity is null? : " + (activity == null));
        log("(getOptimalPreviewSize) sizes : " + sizes.size());
        for (Size size : sizes)
            log("(getOptimalPreviewSize) size (W,H):R: (" + size.width + ", " + size.height + ") : " + (double) size.width / size.height);

        final List<Double> pictureRatios = getSupportedPictureRatios();
        log("(getOptimalPreviewSize) pictureRatios : " + pictureRatios);

        Size optimalSize = findPreviewSize(sizes, pictureRatios, true);
        if (optimalSize == null) { // Cannot find the one match the aspect ratio, ignore the requirement
            optimalSize = findPreviewSize(sizes, pictureRatios, false);
        }
        log("(getOptimalPreviewSize) optimalSize is null? : " + (optimalSize == null));
        log("(getOptimalPictureSize) optimalSize info : (" + optimalSize.width + ", " + optimalSize.height + ")");

        return optimalSize;
    }

    /**
     * Returns the distinct ratios of supported picture sizes at most 720 high, in list order.
     * Exact double equality removes duplicates, so 1280x720 and 640x360 give a single 1.7778
     * entry.
     */
    private List<Double> getSupportedPictureRatios() {
        List<Double> ratios = new ArrayList<>();
        for (Size size : camera.getParameters().getSupportedPictureSizes()) {
            if (size.height > 720) {
                continue;
            }
            double ratio = (double) size.width / size.height;
            if (!ratios.contains(ratio))
                ratios.add(ratio);
        }
        return ratios;
    }

    /**
     * Stops the preview, detaches any preview callback, then releases the camera; nulling the
     * shared field lets the next constructor reopen it. Does nothing when the camera is already
     * null.
     */
    private void releaseCamera() {
        log(null);
        log("(releaseCamera) mCamera is null? : " + (camera == null));
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Records the angle in cameraInfo before applying it to the camera. Exceptions, including
     * those from getCameraInfo, which sits outside the inner try, are logged here and not
     * rethrown.
     */
    private void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
        log(null);
        log("(setCameraDisplayOrientation) activity is null? : " + (activity == null));
        log("(setCameraDisplayOrientation) cameraId : " + cameraId);
        log("(setCameraDisplayOrientation) camera is null? : " + (camera == null));
        try {
            int result = getCameraDisplayOrientation(activity, cameraId);
            log("(setCameraDisplayOrientation) result : " + result);
            CameraActivity.cameraInfo.setDisplayOrientation(result);
            camera.setDisplayOrientation(result);
        } catch (Exception ex) {
            log("(setCameraDisplayOrientation) catch : " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Sets one area with weight 1000 as both the focus and the metering region, applies it, then
     * starts an autofocus run whose outcome goes to autoFocusCallback. The rectangle is in the
     * camera's area coordinates from -1000 to 1000. A rejected area or a failed call is logged,
     * not thrown.
     */
    public void doTouchFocus(Rect tfocusRect) {
        log("(doTouchFocus) tfocusRect is null? : " + (tfocusRect == null));
        try {
            List<Camera.Area> focusList = new ArrayList<>();
            Camera.Area focusArea = new Camera.Area(tfocusRect, 1000);
            focusList.add(focusArea);
            cameraParams.setFocusAreas(focusList);
            cameraParams.setMeteringAreas(focusList);
            camera.setParameters(cameraParams);
            log("(doTouchFocus) mAutoFocusCallback is null? : " + (autoFocusCallback == null));
            camera.autoFocus(autoFocusCallback);
        } catch (Exception ex) {
            log("(doTouchFocus) catch : " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Returns the live log builder itself, so later entries keep appearing in it.
     */
    public StringBuilder getErrorTrace() {
        return log;
    }

    /**
     * On success, plays the focus-complete sound and cancels the autofocus run on the shared
     * camera, not on the camera passed in; on failure it only logs.
     */
    AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera c) {
            log(null);
            log("(onAutoFocus) success ? : " + success);
            if (success) {
                MediaActionSound sound = new MediaActionSound();
                sound.play(MediaActionSound.FOCUS_COMPLETE);
                camera.cancelAutoFocus();
            }
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        log(null);
        log("(surfaceChanged) surfaceHolder is null? : " + (holder == null));
        log("(surfaceChanged) getSurface is null? : " + (holder.getSurface() == null));
        log("(surfaceChanged) mCamera is null? : " + (camera == null));
        // Make sure to stop the preview before resizing or reformatting it.
        if (holder.getSurface() == null || camera == null) {
            return;
        }
        try {
            // The preview must be stopped before its size or parameters change; any autofocus run
            // is cancelled with it.
            camera.stopPreview();
            camera.cancelAutoFocus();
            // set preview size and make any resize, rotate or
            // reformatting changes here
            log("(surfaceChanged) previewSize.width : " + previewSize.width);
            log("(surfaceChanged) previewSize.height : " + previewSize.height);

            cameraParams.setPreviewSize(previewSize.width, previewSize.height);
            cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
            log("(surfaceChanged) camParams is null? : " + (cameraParams == null));
            log("(surfaceChanged) camParams flatten : " + cameraParams.flatten());
            camera.setParameters(cameraParams);
            log("(surfaceChanged) activity is null? : " + (activity == null));
            log("(surfaceChanged) CAMERA_FACING : " + cameraFacing);
            log("(surfaceChanged) mCamera is null? : " + (camera == null));
            setCameraDisplayOrientation(activity, cameraFacing, camera);
            // The surface has to be bound before startPreview, or there is nothing to draw into.
            camera.setPreviewDisplay(holder);
            requestLayout();
            // start preview with new settings
            camera.startPreview();
        } catch (Exception ex) {
            log("(surfaceChanged) catch getMessage: " + ex.getMessage());
            releaseCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        log(null);
        log("(surfaceCreated)");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the shared camera as soon as the surface goes away; a later surfaceChanged then
        // returns early because the camera is null.
        releaseCamera();
        log(null);
        log("(surfaceDestroyed)");
    }
}
