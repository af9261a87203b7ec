/*
 * Robolectric tests for how the white-appliance provider reaches and builds its home screen. One
 * test follows the start screen to b0_MainActivity and checks that it shows a single web tab and
 * asks for location. The other passes a fragment class name as the reservation tab extra and
 * checks that the class is used as the tab, and that a disabled GPS provider brings up a dialog.
 */
package com.calnotix.dangjib.cleaner.white_appliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.common.WebBridgeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapWaMainTest {

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    @Test
    public void startOpensTheWaHomeWithItsOneTab() {
        TestBackend.loginAs("WA");
        // Notification permission is granted here, but location is not, so the main screen still
        // has to ask for location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        InitialActivity start = Robolectric.setupActivity(InitialActivity.class);
        // The start screen routes to the main screen only after its asynchronous checks finish, so
        // the wait here is longer than the 10000 used elsewhere.
        Intent intent = TestBackend.nextStarted(start, 20000);
        assertEquals(b0_MainActivity.class.getName(), intent.getComponent().getClassName());

        b0_MainActivity main = Robolectric.buildActivity(b0_MainActivity.class, intent).setup().get();
        // The WA home has only one tab, so the tab bar is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.host_container);
        assertTrue(shown instanceof WebBridgeFragment);
        // The web tab receives its page address as the URL argument, built from the server and the
        // WA reservation path.
        assertEquals(TestBackend.SERVER + "/web/WA/reservation", shown.getArguments().getString("com.calnotix.dangjib.cleaner.URL"));
        // no location permission yet: the screen asks for it
        assertEquals(125, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aTabNamedByClassIsThatFragmentAndGpsOffIsAskedAbout() {
        TestBackend.loginAs("WA");
        // Location is granted and the GPS provider disabled before the activity is built, so the
        // screen skips the permission request and reaches its GPS check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), b0_MainActivity.class)
                .putExtra("com.calnotix.dangjib.cleaner.URL.reservationTab", Fragment.class.getName());

        b0_MainActivity main = Robolectric.buildActivity(b0_MainActivity.class, intent).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.host_container);
        // The extra names a class, so the tab is an instance of exactly that class. The same name
        // is also passed as its URL argument.
        assertEquals(Fragment.class, shown.getClass());
        assertEquals(Fragment.class.getName(), shown.getArguments().getString("com.calnotix.dangjib.cleaner.URL"));
        // The GPS dialog is posted to the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(gps);
        assertTrue(gps.isShowing());
    }
}
