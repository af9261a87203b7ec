/*
 * Exercises CameraActivity as the web bridge opens it, using Robolectric's camera and the test
 * backend for recognition and trace uploads. Covered are tap-to-focus, the title tap that uploads
 * a log, failed recognition escalating to CameraPopup and a "false" result, missing extras, a
 * preview that cannot be built, picture-size choice and an unreachable server. grantCamera
 * prepares permission, the camera feature and the request headers before each test. Some tests set
 * the static camera.CameraPreview.camera before launch; the activity then works with that camera,
 * as the assertions on focus and picture size show.
 */
package com.calnotix.dangjib.cleaner.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BridgeCameraTest {
    /**
     * Base URL of the test backend; the OCR and trace paths are appended to it.
     */
    private static final String STUB = TestBackend.SERVER;

    @Before
    public void grantCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the runtime permission and the FEATURE_CAMERA flag are set, so the activity sees a
        // device that has a camera it may use.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // as the web bridge that opens the camera does
        InstallationRepository.RequestHeaders.initialize(app);
    }

    private ActivityController<CameraActivity> camera(String serverUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("type", "license").putExtra("title", "면허증을 찍어주세요")
                .putExtra("serverUrl", serverUrl).putExtra("traceUrl", STUB + "/camera/trace");
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // Window focus is delivered explicitly before any test interacts with the screen.
        controller.windowFocusChanged(true);
        return controller;
    }

    private static String latestTrace() {
        try {
            // Sorted newest first and limited to one record, so only the latest trace is checked,
            // and each call fetches it again from the server.
            com.google.gson.JsonArray rows = TestBackend.master("GET", "/classes/CameraTrace?order=-createdAt&limit=1", null)
                    .getAsJsonArray("results");
            // An empty result gives "", so the callers' contains checks just fail and waitFor
            // keeps polling instead of throwing.
            return rows.isEmpty() ? "" : rows.get(0).getAsJsonObject().get("log").getAsString();
        } catch (java.io.IOException e) {
            // The checked IOException is rewrapped so this helper can be called inside waitFor's
            // lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void unreadPicturesCountUpOnTheServerUntilThePopupEndsWithFalse() {
        CameraActivity activity = camera(STUB + "/camera/ocr").get();
        TextView message = activity.findViewById(R.id.messageView);
        assertEquals("면허증을 찍어주세요", message.getText().toString());

        // a tap on the frame focuses the camera there and marks the spot
        android.view.View frame = activity.findViewById(R.id.previewSurface);
        // A single ACTION_DOWN at the centre of the preview frame is enough to trigger the focus.
        frame.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                frame.getWidth() / 2f, frame.getHeight() / 2f, 0));
        assertTrue(shadowOf(camera.CameraPreview.camera).hasRequestedAutoFocus());
        // Exactly one focus area is set, for the touched spot.
        assertEquals(1, camera.CameraPreview.camera.getParameters().getFocusAreas().size());

        // a tap on the title uploads the screen's and the preview's log to the trace URL
        activity.findViewById(R.id.titleLayout).performClick();
        // Both lines must appear in the same newest record: the screen's title line and the
        // preview constructor's line.
        TestBackend.waitFor(() -> latestTrace().contains("TITLE_FROM_WEB : 면허증을 찍어주세요")
                && latestTrace().contains("(Constructor) CAMERA_FACING"), 20000);

        // Robolectric's camera takes an empty picture, which the stub cannot read.
        activity.findViewById(R.id.submitButton).performClick();
        // The first failed recognition only changes the message; the popup comes with the second
        // submit.
        TestBackend.waitFor(() -> message.getText().toString().startsWith("인식이 안돼요!"), 20000);

        activity.findViewById(R.id.submitButton).performClick();
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 20000);
        Intent popup = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Service code 1 is the popup for an unreadable picture, titled "인식이 안돼요" below.
        assertEquals(1, popup.getIntExtra("serviceCode", -1));

        CameraPopup shown = Robolectric.buildActivity(CameraPopup.class, popup).setup().get();
        assertEquals("인식이 안돼요", ((TextView) shown.findViewById(R.id.popupTitle)).getText().toString());
        shown.findViewById(R.id.popupButton).performClick();
        // The popup's button always ends it with RESULT_OK, which is then handed back to the
        // camera screen by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());

        shadowOf(activity).receiveResult(popup, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // The result is the string "false", not a boolean extra.
        assertEquals("false", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void withoutTheTypeTheScreenClosesWithTheBadExtrasPopupAndOpensNoCamera() {
        // Clears any camera left by an earlier test, so the null check below proves that this
        // launch opened none.
        camera.CameraPreview.camera = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("serverUrl", STUB + "/camera/ocr");
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        // Missing extras are reported with service code 0, and the screen finishes without a
        // camera.
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("serviceCode", -1));
        assertNull(camera.CameraPreview.camera);
    }

    @Test
    public void aFailedPreviewStillSendsTheScreensLogFromTheTitle() {
        // the camera offers only a wide preview, none near its 4:3 picture: the preview is not built
        camera.CameraPreview.camera = android.hardware.Camera.open(0);
        android.hardware.Camera.Parameters params = camera.CameraPreview.camera.getParameters();
        // initSupportedPreviewSizes resets the list, so 1280x720 becomes the only preview size
        // offered.
        shadowOf(params).initSupportedPreviewSizes();
        shadowOf(params).addSupportedPreviewSize(1280, 720);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("type", "license").putExtra("title", "사업자등록증")
                .putExtra("serverUrl", STUB + "/camera/ocr").putExtra("traceUrl", STUB + "/camera/trace");
        // The activity is started without the explicit window focus that camera() gives.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();

        activity.findViewById(R.id.titleLayout).performClick();
        TestBackend.waitFor(() -> latestTrace().contains("TITLE_FROM_WEB : 사업자등록증")
                && latestTrace().contains("(createCameraPreview) catch"), 20000);
    }

    @Test
    public void aCameraWithOnlyLargePicturesKeepsItsOwnPictureSize() {
        camera.CameraPreview.camera = android.hardware.Camera.open(0);
        android.hardware.Camera.Parameters params = camera.CameraPreview.camera.getParameters();
        // The parameter string lists 4000x3000 as the only picture size, so nothing smaller is
        // available to choose.
        params.set("picture-size-values", "4000x3000");
        params.setPictureSize(4000, 3000);
        camera.CameraPreview.camera.setParameters(params);
        CameraActivity activity = camera(STUB + "/camera/ocr").get();
        assertTrue(activity.findViewById(R.id.submitButton).isEnabled());
        // The activity keeps the camera's own 4000-wide size, and submit stays enabled.
        assertEquals(4000, CameraActivity.cameraInfo.getPictureSize().width);
    }

    @Test
    public void unreachableServerShowsTheNetworkPopupWithItsOwnText() {
        // A URL on a port where nothing listens, so the upload fails to connect rather than
        // getting a reply.
        CameraActivity activity = camera("http://localhost:9/camera/ocr").get();
        activity.findViewById(R.id.submitButton).performClick();
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 20000);
        Intent popup = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Service code 5 opens the popup titled "네트워크 오류", which is a network error.
        assertEquals(5, popup.getIntExtra("serviceCode", -1));

        CameraPopup shown = Robolectric.buildActivity(CameraPopup.class, popup).setup().get();
        assertEquals("네트워크 오류", ((TextView) shown.findViewById(R.id.popupTitle)).getText().toString());
        assertNotNull(shown.findViewById(R.id.popupButton));
    }
}
