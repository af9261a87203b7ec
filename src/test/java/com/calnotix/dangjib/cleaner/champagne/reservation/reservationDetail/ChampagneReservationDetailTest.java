/*
 * Opens ReservationDetail directly with a BookingInfo for MO-R1 and checks what it shows and what
 * it starts. The first test checks the header texts and the map, the call and chat intents, and
 * the arrival report round trip that swaps the depart button for workStart. The second checks
 * which bottom button appears for a given day, estimate state and done flag.
 */
package com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.calnotix.dangjib.cleaner.champagne.messenger.ChattingRoomActivity;
import com.skt.Tmap.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;

import app.booking.BookingInfo;

@RunWith(RobolectricTestRunner.class)
public class ChampagneReservationDetailTest {
    @Before
    public void setUp() {
        TestBackend.loginAs("MO");
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /** The detail of MO-R1 on that day with those details, handed over as the MO lists build it. */
    private static ReservationDetail open(String date, HashMap<String, Object> details, int done) {
        BookingInfo item = new BookingInfo("정하늘", "010-1234-0000", "MO-R1", "사무실 청소", date, "09:00",
                "서울 마포구 서교동 123-4 2층", "회의실 위주로 부탁드립니다.", "80,000 원",
                new java.util.ArrayList<>(Arrays.asList("창틀 청소", "바닥 왁스")), 37.55, 126.92, details, 0, done, 0)
                .setMemo("consumer-mo-r1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservationDetail.class).putExtra("intentItem", item);
        return Robolectric.buildActivity(ReservationDetail.class, intent).setup().get();
    }

    private static boolean shows(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheReservationAndReportsTheArrival() {
        ReservationDetail screen = open(ChampagneData.day(0), new HashMap<>(), 0);
        assertEquals("사무실 청소", ((TextView) screen.findViewById(R.id.serviceName)).getText().toString());
        assertEquals("정하늘 고객님께 연락하기", ((TextView) screen.findViewById(R.id.contactText)).getText().toString());
        assertEquals("80,000 원", ((TextView) screen.findViewById(R.id.price)).getText().toString());
        assertTrue(((FrameLayout) screen.findViewById(R.id.mapContainer)).getChildAt(0) instanceof MapView);
        ShadowActivity shadow = shadowOf(screen);

        screen.findViewById(R.id.call).performClick();
        // The call button starts an intent whose data is a tel: URI built from the second
        // constructor argument, the customer phone.
        assertEquals("tel:010-1234-0000", shadow.getNextStartedActivity().getDataString());
        screen.findViewById(R.id.chat).performClick();
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(ChattingRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("consumer-mo-r1", chat.getStringExtra("com.calnotix.dangjib.cleaner.chatRoom"));

        assertTrue(shows(screen, R.id.depart));
        screen.findViewById(R.id.depart).performClick();
        ShadowActivity.IntentForResult report = shadow.getNextStartedActivityForResult();
        // Depart starts a report for result with reportCode 1, the arrival report.
        assertEquals(1, report.intent.getIntExtra("reportCode", 0));
        BookingInfo begun = report.intent.getParcelableExtra("intentItem");
        // The result is built here rather than fetched: the item comes back with serviceBeginAt
        // set to today at 090000, as a successful arrival report returns it. The screen then moves
        // to the started state without a backend call.
        HashMap<String, Object> details = new HashMap<>();
        details.put("serviceBeginAt", ChampagneData.day(0) + "T090000");
        begun.setExtras(details);
        shadow.receiveResult(report.intent, Activity.RESULT_OK, new Intent().putExtra("intentItem", begun));
        assertTrue(shows(screen, R.id.workStart));
        assertEquals(View.GONE, screen.findViewById(R.id.depart).getVisibility());
    }

    @Test
    public void theButtonsFollowTheDayAndTheEstimate() {
        HashMap<String, Object> requested = new HashMap<>();
        requested.put("estimateState", 0);
        // Nine days ahead, estimateState 0 shows estimate_write and estimateState 1 shows
        // estimate_estimate_view.
        assertTrue(shows(open(ChampagneData.day(9), requested, 0), R.id.estimate_write));
        HashMap<String, Object> confirmed = new HashMap<>();
        confirmed.put("estimateState", 1);
        assertTrue(shows(open(ChampagneData.day(9), confirmed, 0), R.id.estimate_estimate_view));
        // Two days ahead with no estimate shows confirm; three days back with done set to 1 hides
        // the whole bottom bar.
        assertTrue(shows(open(ChampagneData.day(2), new HashMap<>(), 0), R.id.confirm));
        assertEquals(View.GONE, open(ChampagneData.day(-3), new HashMap<>(), 1).findViewById(R.id.bottom_bar).getVisibility());
    }
}
