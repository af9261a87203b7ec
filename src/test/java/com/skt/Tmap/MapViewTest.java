package com.skt.Tmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewTest {

    /** The map the detail screens build: key, zoom 15, logo, centre (longitude, latitude), added to a container. */
    private MapView showMap(AppCompatActivity activity, String[] refusal) {
        MapView map = new MapView(activity);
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
        container.addView(map);
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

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

        assertTrue(map.getWidth() > 0);
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // No frame is handed to the map's image: no tile was drawn or asked for.
        assertNull(((ImageView) map.getChildAt(0)).getDrawable());
        assertFalse(activity.isFinishing());
        map.zoomIn();
        awaitZoom(map, 16);
    }
}
