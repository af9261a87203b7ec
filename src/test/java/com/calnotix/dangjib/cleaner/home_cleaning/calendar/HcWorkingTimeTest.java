/*
 * Tests the HC working-time screen for one day, using the stub backend and the provider's seeded
 * regular week. Each test first resets the day by posting an empty schedule list straight to the
 * cloud function. It then opens the screen with a selectedDate extra and waits for a known slot
 * text, because the slots are filled asynchronously. Clicks toggle hour buttons, and the tests
 * check the button labels, the colours of the hour labels and the toasts. One test submits, then
 * reads the saved schedule back through the matching get function.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.parse.ParseCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** c_b2_workingtime against the stub backend, as the seeded HC provider (regular week: Monday to Friday, 9:00-18:00). */
@RunWith(RobolectricTestRunner.class)
public class HcWorkingTimeTest {

    @Before
    public void setUp() {
        TestBackend.loginAs("HC");
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /**
     * Moves fromToday days ahead, then steps forward one day at a time until the weekday matches.
     * A weekday of 0 skips the stepping. For example, day(14, Calendar.MONDAY) gives the first
     * Monday on or after the day two weeks from today.
     */
    private static String day(int fromToday, int weekday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        while (weekday != 0 && day.get(Calendar.DAY_OF_WEEK) != weekday) day.add(Calendar.DATE, 1);
        return String.format(Locale.US, "%1$tY%1$tm%1$td", day);
    }

    /**
     * Calls the post function directly, bypassing the screen. The tests pass an empty list to
     * reset the day's stored schedule before they start, and again after saving.
     */
    private static List<HashMap<String, Object>> post(String date, ArrayList<HashMap<String, Object>> schedules) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("date", date);
        params.put("schedules", schedules);
        return ParseCloud.callFunction("provider.HouseClean.postProviderSchedule", params);
    }

    /** Opens the day and waits until its slots are drawn: the given slot shows the given text. */
    private static c_b2_workingtime open(String date, int slot, String loaded) {
        c_b2_workingtime screen = Robolectric.buildActivity(c_b2_workingtime.class,
                new Intent(RuntimeEnvironment.getApplication(), c_b2_workingtime.class).putExtra("selectedDate", date)).setup().get();
        // The wait checks for the given text in the given slot button. That is how the test knows
        // the day's slots have loaded and been drawn.
        TestBackend.waitFor(() -> text(screen, slot).equals(loaded), 20000);
        return screen;
    }

    private static String text(c_b2_workingtime screen, int id) {
        return ((Button) screen.findViewById(id)).getText().toString();
    }

    private static int color(c_b2_workingtime screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void oneTimeHourIsToggledOnAndSaved() throws Exception {
        String monday = day(14, Calendar.MONDAY);
        post(monday, new ArrayList<>());
        c_b2_workingtime screen = open(monday, R.id.button_3_working_time, "정기 근무 시간");
        // Next to the regular hour in button 3, button 1 starts as an off hour.
        assertEquals("휴식", text(screen, R.id.button_1_working_time));

        screen.findViewById(R.id.button_1_working_time).performClick();
        assertEquals("1회 근무 시간", text(screen, R.id.button_1_working_time));
        screen.findViewById(R.id.button_submit_working_time).performClick();
        // Submitting saves the schedule and finishes the activity. The wait ends once isFinishing
        // reports true.
        TestBackend.waitFor(screen::isFinishing, 20000);

        assertEquals(screen.getString(R.string.calendar_shift_submission_success_message), ShadowToast.getTextOfLatestToast());
        HashMap<String, Object> params = new HashMap<>();
        params.put("date", monday);
        List<HashMap<String, Object>> saved = ParseCloud.callFunction("provider.HouseClean.getProviderSchedule", params);
        // Saved hours come back as hour times 100. The toggled one-time hour is first at 700 and
        // marked clickable, and 900 follows it, the start of the regular stretch.
        assertEquals(700, saved.get(0).get("hour"));
        assertEquals(true, saved.get(0).get("clickable"));
        assertEquals(900, saved.get(1).get("hour"));
        // Clears the saved one-time hour, so the same Monday starts unchanged the next time the
        // test runs.
        post(monday, new ArrayList<>());
    }

    @Test
    public void onlyOneTimeHoursToggleAndLabelsMarkTheWorkingStretches() throws Exception {
        String monday = day(14, Calendar.MONDAY);
        post(monday, new ArrayList<>());
        c_b2_workingtime screen = open(monday, R.id.button_3_working_time, "정기 근무 시간");
        int marked = ContextCompat.getColor(screen, R.color.colorPrimaryB);
        int plain = ContextCompat.getColor(screen, R.color.colorDisabledDark);
        // regular 9-18: 9:00 and 18:00 start and end the stretch
        assertEquals(marked, color(screen, R.id.text_time_label_9));
        // Hours inside the stretch keep the plain colour. Only the first and last hours of the
        // stretch get the marked colour.
        assertEquals(plain, color(screen, R.id.text_time_label_10));
        assertEquals(marked, color(screen, R.id.text_time_label_18));

        // an off hour becomes a one-time hour and back
        screen.findViewById(R.id.button_2_working_time).performClick();
        assertEquals("1회 근무 시간", text(screen, R.id.button_2_working_time));
        // Adding 8:00 as a one-time hour moves the start of the stretch, so label 8 becomes marked
        // and label 9 goes back to plain.
        assertEquals(marked, color(screen, R.id.text_time_label_8));
        assertEquals(plain, color(screen, R.id.text_time_label_9));
        screen.findViewById(R.id.button_2_working_time).performClick();
        // A second click turns the one-time hour back into an off hour.
        assertEquals("휴식", text(screen, R.id.button_2_working_time));

        // a regular hour stays
        screen.findViewById(R.id.button_3_working_time).performClick();
        // A regular hour keeps its label when clicked, and a not-allowed toast is shown.
        assertEquals("정기 근무 시간", text(screen, R.id.button_3_working_time));
        assertEquals(screen.getString(R.string.calendar_not_allowed_error_message), ShadowToast.getTextOfLatestToast());

        // an hour of a customer's visit stays (HC-0002: in two days, 14:00-18:00)
        c_b2_workingtime visitDay = open(day(2, 0), R.id.button_8_working_time, "고객 예약");
        // Weekday 0 means no stepping, so this opens exactly two days ahead. The wait is for
        // button 8 to show a customer reservation.
        visitDay.findViewById(R.id.button_8_working_time).performClick();
        assertEquals("고객 예약", text(visitDay, R.id.button_8_working_time));
        // The error text is read through the first screen's getString. That works because both
        // screens use the same string resources.
        assertEquals(screen.getString(R.string.calendar_scheduled_error_message), ShadowToast.getTextOfLatestToast());
    }
}
