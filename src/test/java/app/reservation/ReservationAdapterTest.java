/*
 * Robolectric tests for the HC alarm adapter against the running stub backend, signed in through
 * TestBackend.loginAs. Rows are bound by hand through bound() and then tapped. The test then waits
 * up to ten seconds for the activity the tap starts or the toast it raises, since each tap waits
 * for a server reply.
 */
package app.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.home_cleaning.more.c_b4_alarm_cancel_popup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import camera.AppState;

/** The HC alarm rows (c_b4_alarm's adapter) against the stub backend, signed in as the seeded HC provider. */
@RunWith(RobolectricTestRunner.class)
public class ReservationAdapterTest {
    private static final String PAGE = TestBackend.SERVER + "/web/HC/reservationDetail";
    private Activity screen;

    @Before
    public void setUp() {
        TestBackend.loginAs("HC");
        // Detail pages open at this address with ?reservationId= appended, as the second test
        // checks.
        AppState.getInstance().reservationUrl = PAGE;
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Logs out locally so the signed-in HC session does not leak into other test classes.
        TestBackend.logOutLocally();
    }

    private ReservationAdapter.ReservationViewHolder bound(ReservationAdapter adapter, ReservationAdapter.ReservationViewHolder holder, int position) {
        // Creates a holder only when none is passed in, so one holder can be rebound to check
        // recycling.
        if (holder == null) holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void aRecycledRowShowsItsOwnIconAndIsTappableAgainAfterAFailedLoad() {
        ReservationAdapter adapter = new ReservationAdapter(screen, Arrays.asList(
                new ReservationItem(5, "취소", "", "", "HC-0005"), new ReservationItem(2, "예약", "", "", "HC-9999")));
        ReservationAdapter.ReservationViewHolder holder = bound(adapter, null, 0);
        holder.container.performClick();
        assertEquals(c_b4_alarm_cancel_popup.class.getName(), TestBackend.nextStarted(screen, 10000).getComponent().getClassName());
        // After the popup opens the row is still disabled, a state that the rebind below must
        // clear.
        assertFalse(holder.container.isEnabled());

        // the holder is reused for a row whose reservation the server no longer has
        bound(adapter, holder, 1);
        // Rebinding sets the icons from the new row's own type rather than keeping the first
        // row's.
        assertEquals(View.GONE, holder.iconFirst.getVisibility());
        assertEquals(View.VISIBLE, holder.iconSecond.getVisibility());
        assertTrue(holder.container.isEnabled());
        holder.container.performClick();
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(screen.getString(R.string.failed_loading_reservation), ShadowToast.getTextOfLatestToast());
        // A failed load turns the row back on, so it can be tapped again.
        assertTrue(holder.container.isEnabled());
    }

    @Test
    public void twoRowsTappedBeforeTheRepliesOpenTheirOwnReservations() {
        ReservationAdapter adapter = new ReservationAdapter(screen, Arrays.asList(
                new ReservationItem(2, "예약", "", "", "HC-0001"), new ReservationItem(2, "예약", "", "", "HC-0002")));
        bound(adapter, null, 0).container.performClick();
        bound(adapter, null, 1).container.performClick();
        // A set, because the two replies can arrive in either order; only each page carrying its
        // own id matters.
        HashSet<String> pages = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            Intent page = TestBackend.nextStarted(screen, 10000);
            pages.add(page.getStringExtra("com.calnotix.dangjib.cleaner.URL"));
        }
        assertEquals(new HashSet<>(Arrays.asList(PAGE + "?reservationId=HC-0001", PAGE + "?reservationId=HC-0002")), pages);
    }
}
