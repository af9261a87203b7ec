/*
 * Robolectric tests of MapView as showMap sets it up: centring and zoom, behaviour under a refused
 * API key, how double taps, zooms and flings queue or cut each other off, and the release of
 * compass sensors. Map moves finish off the main thread, so the tests poll or sleep rather than
 * assert at once.
 */
package com.skt.Tmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewTest {

    /** The map the detail screens build: key, zoom 15, logo, centre (longitude, latitude), added to a container. */
    private MapView showMap(AppCompatActivity activity, String[] refusal) {
        MapView map = new MapView(activity);
        // refusal is a one-slot array so the anonymous listener can hand the error message back to
        // the caller; onSuccess leaves the slot null.
        map.setOnApiKeyListener(new MapView.ApiKeyListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String errorMsg) {
                refusal[0] = errorMsg;
            }
        });
        map.setSKTMapApiKey("any-key");
        map.setZoomLevel(15);
        map.setTMapLogoPosition(MapView.LogoPosition.POSITION_BOTTOMLEFT);
        map.setCenterLocation(127.0276, 37.4979);
        map.setUserScrollZoomEnable(true);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Attaching the map gives it a layout and a non-zero size, which the centre taps and the
        // bitmap need.
        container.addView(map);
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /**
     * Polls every 50 ms for up to 100 tries, about five seconds, then asserts, so a stuck move
     * fails showing the level it reached.
     */
    private static void awaitZoom(MapView map, int level) throws InterruptedException {
        for (int i = 0; i < 100 && map.getZoomLevel() != level; i++) {
            Thread.sleep(50);
        }
        assertEquals(level, map.getZoomLevel());
    }

    @Test
    public void mapIsCentredOnTheAddressAndZoomsInAndOut() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapView map = showMap(activity, new String[1]);
        awaitZoom(map, 15);
        assertEquals(127.0276, map.getCenterPoint().getLongitude(), 1e-9);
        assertEquals(37.4979, map.getCenterPoint().getLatitude(), 1e-9);

        // Zooming in and back out must return to 15 and leave the longitude unchanged, so zooming
        // keeps the centre.
        map.zoomIn();
        awaitZoom(map, 16);
        map.zoomOut();
        awaitZoom(map, 15);
        assertEquals(127.0276, map.getLongitude(), 1e-9);
    }

    @Test
    public void refusedKeyLeavesAnEmptyMapThatStillWorks() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String[] refusal = new String[1];
        MapView map = showMap(activity, refusal);
        assertTrue(refusal[0] != null && !refusal[0].equals("OK"));
        assertFalse(Projection.apiKeyValid);

        // Bitmap.createBitmap throws on a zero width or height, so the size is checked before
        // drawing.
        assertTrue(map.getWidth() > 0);
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // No frame is handed to the map's image: no tile was drawn or asked for.
        assertNull(((ImageView) map.getChildAt(0)).getDrawable());
        assertFalse(activity.isFinishing());
        map.zoomIn();
        awaitZoom(map, 16);
    }

    /**
     * An ACTION_UP at the centre of the view, with both times and the meta state 0, used as the
     * double-tap point.
     */
    private static MotionEvent centre(MapView map) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0);
    }

    /**
     * Same five-second bound as awaitZoom, but with no assertion: a thread still running
     * afterwards does not fail the test.
     */
    private static void awaitIdle(MapView map) throws InterruptedException {
        for (int i = 0; i < 100 && map.getAnimatedDraggingThread().isRunning(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void doubleTapsAndLaterZoomsEachRunToTheirEnd() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapView map = showMap(activity, new String[1]);
        map.setUserScrollZoomEnable(false); // double tap zooms in
        map.onDoubleTap(centre(map));
        Thread.sleep(100);
        // A second move waits for the first to end instead of running beside it.
        map.onDoubleTap(centre(map));
        // Counts the live JVM threads named "Animatable Moving"; exactly one means the second tap
        // did not start a thread of its own.
        long moving = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("Animatable Moving")).count();
        assertEquals(1, moving);
        // Both taps were asked at 15, so they end at 16, not 17: a tap zooms one level above where
        // it was asked.
        awaitZoom(map, 16);
        awaitIdle(map);

        // A zoom from 16 to 11 passes the 15 the move started at and steps through the levels between.
        Set<Integer> levels = new HashSet<>();
        map.setZoomLevel(11);
        // Samples every 5 ms for up to 500 tries, about 2.5 seconds; the loop stops once 11 is
        // reached, so 11 itself is never added.
        for (int i = 0; i < 500 && map.getZoomLevel() != 11; i++) {
            levels.add(map.getZoomLevel());
            Thread.sleep(5);
        }
        // 13 lies strictly between 16 and 11, so seeing it shows stepped levels rather than a
        // jump; the set's contents are the failure message.
        assertTrue(levels.toString(), levels.contains(13));
        awaitZoom(map, 11);
    }

    @Test
    public void doubleTapDuringAZoomKeepsItsZoomStep() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapView map = showMap(activity, new String[1]);
        map.setUserScrollZoomEnable(false);
        // Nothing waits after this, so the zoom to 13 is still under way when the tap arrives.
        map.setZoomLevel(13);
        // Asked at 15, so it zooms to 16 once the zoom to 13 is done.
        map.onDoubleTap(centre(map));
        awaitZoom(map, 16);
    }

    @Test
    public void aNewFlingStopsTheOneBefore() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapView map = showMap(activity, new String[1]);
        map.setScrollAnimation(true);
        // A horizontal fling: down at x 300, up at x 220 after 100 ms, then 5000 px/s along x and
        // none along y.
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0);
        MotionEvent to = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 220, 300, 0);
        double start = map.getLongitude();
        map.onFling(from, to, 5000, 0);
        Thread.sleep(1000);
        double one = Math.abs(map.getLongitude() - start);
        assertTrue(one > 0);

        start = map.getLongitude();
        map.onFling(from, to, 5000, 0);
        Thread.sleep(100);
        map.onFling(from, to, 5000, 0);
        Thread.sleep(1000);
        // The first fling took a few steps only: together less than two whole flings.
        assertTrue(Math.abs(map.getLongitude() - start) / one < 1.7);
    }

    @Test
    public void compassSensorsAreReleasedWhenTheMapLeavesTheScreen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Robolectric's SensorManager lists no sensors until they are added, so both compass
        // sensors are registered before the map asks for them.
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        MapView map = showMap(activity, new String[1]);
        map.setCompassMode(true);
        // hasListener(map) checks that the map itself is the registered SensorEventListener.
        assertTrue(sensors.hasListener(map));

        ((ViewGroup) map.getParent()).removeView(map);
        assertFalse(sensors.hasListener(map));
    }
}
