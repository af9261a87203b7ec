/*
 * Robolectric tests for LocationActivity used as a helper built on a host activity, and for a
 * BaseLocationActivity subclass. Each test sets the emulated permissions and GPS provider state,
 * then calls checkPermissionsAndStart and idles the main looper so posted work runs. It then
 * checks the dialog shown, the permission requested, the static latitude and longitude, or the
 * registered location listeners. The denied-for-good flag outlives a helper, so tearDown clears it
 * for the next test.
 */
package app.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.calnotix.dangjib.cleaner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** LocationActivity as its hosts use it: new LocationActivity(hostActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapLocationHelperTest {

    private AppCompatActivity host;
    /**
     * The emulated LocationManager of host; tests switch its GPS provider and push fixes through
     * it.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        locations = shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        // A fresh helper on the same host is enough to clear the flag, which the permission test
        // shows is read even by a helper on another host.
        new LocationActivity(host).setDeniedPermanently(false);
    }

    private void grant(String... permissions) {
        // Grants at application level, so every activity of the test application, including a
        // second host, sees the permissions.
        shadowOf(host.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void grantedWithGpsOnFollowsTheDevice() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationActivity helper = new LocationActivity(host);
        helper.checkPermissionsAndStart();
        // Runs what checkPermissionsAndStart posted to the main looper, so a dialog it would show
        // already exists before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(helper.isLocationReady());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.4979);
        fix.setLongitude(127.0276);
        // The fix reaches the helper's listener and lands in the static fields
        // LocationActivity.latitude and longitude, compared to within 1e-9.
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(37.4979, LocationActivity.latitude, 1e-9);
        assertEquals(127.0276, LocationActivity.longitude, 1e-9);
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationActivity helper = new LocationActivity(host);
        assertFalse(helper.isLocationReady());
        helper.checkPermissionsAndStart();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "네"
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is started for a result, so it is read from the activities started
        // for result rather than from plain starts.
        ShadowActivity.IntentForResult settings = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.intent.getAction());

        // The back key on the dialog closes the host screen.
        helper.checkPermissionsAndStart();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(host.isFinishing());
    }

    @Test
    public void missingPermissionIsRequestedUnlessDeniedForGood() {
        // Fine alone is not enough: coarse location is checked too.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationActivity helper = new LocationActivity(host);
        assertFalse(helper.isLocationReady());
        helper.checkPermissionsAndStart();
        assertEquals(125, shadowOf(host).getLastRequestedPermission().requestCode);

        // Once the host marks the permission denied for good, the next helper tells its callback
        // instead of asking again.
        helper.setDeniedPermanently(true);
        // A new host with no recorded request shows that the second helper asks for nothing.
        AppCompatActivity nextHost = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] told = new boolean[1];
        LocationActivity later = new LocationActivity(nextHost);
        // The array lets the lambda set a flag the test reads afterwards.
        later.setCallback(() -> told[0] = true);
        later.checkPermissionsAndStart();
        assertTrue(told[0]);
        assertNull(shadowOf(nextHost).getLastRequestedPermission());
    }

    @Test
    public void hostClosingRemovesTheLocationUpdates() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ShadowLocationManager updates = shadowOf((LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE));
        updates.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Updates are registered on this screen's own LocationManager, so its listener list is
        // checked rather than host's.
        new LocationActivity(screen.get()).checkPermissionsAndStart();
        assertFalse(updates.getLocationUpdateListeners().isEmpty());

        // Only stepping the controller to destroy happens here, so the host's lifecycle alone must
        // remove the listener.
        screen.pause().stop().destroy();
        assertTrue(updates.getLocationUpdateListeners().isEmpty());
    }

    /** A location screen as the MO, MC and WA screens are: BaseLocationActivity with a layout. */
    public static class LocationScreen extends BaseLocationActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the theme is in place for whatever that call inflates.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected int getLayoutId() {
            // A platform layout, so the screen can be created without a layout of its own.
            return android.R.layout.simple_list_item_1;
        }
    }

    @Test
    public void locationScreenWithoutPermissionAsksOnce() {
        int[] asked = new int[1];
        // The delegate counts each permission request; returning false lets ActivityCompat go on
        // with its normal request.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                asked[0]++;
                return false;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
        try {
            // Only create is run, so the count covers what onCreate asks for while no permission
            // is granted.
            Robolectric.buildActivity(LocationScreen.class).create();
        } finally {
            // The delegate is static, so it is cleared even if create throws, keeping it out of
            // later tests.
            ActivityCompat.setPermissionCompatDelegate(null);
        }
        assertEquals(1, asked[0]);
    }
}
