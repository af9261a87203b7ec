/*
 * Drives ReservationMainFragment, hosted in a bare AppCompatActivity, with reservation MO-R1
 * rewritten on the backend to set each case. The cases are a reservation in three days, one today,
 * one already started, and one for a TimeBaseProvider. showNext saves the old reservation, adds
 * the fragment with commitNow and waits for the countdown text. tearDown restores the saved
 * reservation before logging out, so each test leaves MO-R1 as it found it.
 */
package com.calnotix.dangjib.cleaner.champagne.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;
import com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail.ReservationDetail;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.booking.BookingInfo;

@RunWith(RobolectricTestRunner.class)
public class ChampagneReservationMainFragmentTest {
    /**
     * The reservation as it was before showNext changed it; it stays null when a test never calls
     * showNext, and then tearDown restores nothing.
     */
    private JsonObject saved;
    private AppCompatActivity host;

    @Before
    public void setUp() {
        TestBackend.loginAs("MO");
    }

    @After
    public void tearDown() throws Exception {
        if (saved != null) ChampagneData.restore(saved);
        TestBackend.logOutLocally();
    }

    /** Makes MO-R1 the next reservation with these fields, then shows the tab as MainActivity does. */
    private TextView showNext(String fields) throws Exception {
        saved = ChampagneData.updateReservation("MO-R1", fields);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be found right after this
        // statement.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ReservationMainFragment()).commitNow();
        TextView countdown = host.findViewById(R.id.countdownText);
        // The countdown fills once the backend answers, so empty text means the data has not
        // arrived yet.
        TestBackend.waitFor(() -> countdown.getText().length() > 0, 10000);
        return countdown;
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void aComingReservationCountsTheDaysAndOpensItsDetail() throws Exception {
        // A reservation three days ahead shows the day count "3일" under the next-reservation
        // label.
        TextView countdown = showNext("{\"bookedDate\":\"" + ChampagneData.day(3) + "\",\"details\":{}}");
        assertEquals("3일", countdown.getText().toString());
        assertEquals("다음 예약까지", text(R.id.topLabel));

        host.findViewById(R.id.reservationLayout).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(ReservationDetail.class.getName(), detail.getComponent().getClassName());
        BookingInfo item = detail.getParcelableExtra("intentItem");
        // The reservation id arrives in the phone field and the consumer id in memo.
        assertEquals("MO-R1", item.getPhone());
        assertEquals("consumer-mo-r1", item.memo);

        host.findViewById(R.id.reservationListLayout).performClick();
        assertEquals(ReservationList.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void todaysReservationAsksToBeChecked() throws Exception {
        TextView countdown = showNext("{\"bookedDate\":\"" + ChampagneData.day(0) + "\",\"details\":{}}");
        assertEquals("오늘 서비스 예약이 있습니다.\n서비스 예약을 확인해주세요.", countdown.getText().toString());
    }

    @Test
    public void aStartedServiceShowsTheTimeSinceItsStart() throws Exception {
        // The start is set 65 minutes back: 65 × 60000 ms = 3,900,000 ms, which is one hour and
        // five minutes. Hence the countdown prefix "01시간   05분", followed by whatever seconds have
        // passed.
        String begun = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(System.currentTimeMillis() - 65 * 60000));
        TextView countdown = showNext("{\"bookedDate\":\"" + ChampagneData.day(0) + "\",\"details\":{\"serviceBeginAt\":\"" + begun + "\"}}");
        assertEquals("서비스를 시작한지", text(R.id.statusText));
        assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("01시간   05분"));
    }

    @Test
    public void aTimeBasedProviderCountsDownToTheBookedHour() throws Exception {
        // With className set to TimeBaseProvider, the status line names the day and the countdown
        // gains day, hour, minute and second fields.
        ProviderInfo.getCurrentProvider().put("className", "TimeBaseProvider");
        TextView countdown = showNext("{\"bookedDate\":\"" + ChampagneData.day(2) + "\",\"details\":{\"hours\":[930]}}");
        // the day after tomorrow is named on every day, across a month's end too
        assertEquals("다음 서비스까지 [모레]", text(R.id.statusText));
        // The pattern accepts either 1 or 2 days, since the time left to the booked hour two days
        // ahead depends on when the test runs.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("[12]일  \\d\\d시간  \\d\\d분  \\d\\d초"));
    }
}
