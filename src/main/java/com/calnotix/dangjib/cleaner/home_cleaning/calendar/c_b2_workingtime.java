/*
 * Lets the signed-in cleaner view and edit hourly availability for one date, as fifteen one-hour
 * slots from 7:00 to 21:00. onCreate binds the views, shows the date from the launching intent,
 * and starts loadSchedule. loadSchedule first checks the Parse session, then fetches the saved
 * slots from a cloud function, pads any missing hours as holidays (state -1), paints buttons and
 * boundary labels, and only then sets isLoaded. After that, taps on a slot flip it between holiday
 * and working, and submit sends the whole list to a second cloud function. The shared schedules
 * list ties it together: index i always means hour i+7, stored as (i+7)*100.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.parse.DParse;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.common.InitialActivity;
import com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

public class c_b2_workingtime extends AppCompatActivity {

    // Parse
    private ParseUser currentUser;
    /**
     * Object id of the current user's houseCleanCleaner pointer, set in loadSchedule after the
     * session check succeeds.
     */
    private String cleanerId;

    // local vars
    private String selectedDate;
    /**
     * Gate for every slot tap and for submission. It stays false until the server schedule has
     * been fetched, padded to fifteen entries and painted, so toggleSchedule and updateLabelColor
     * only index a complete list.
     */
    private boolean isLoaded;

    // Views
    private Toolbar toolbar;
    private TextView dateText;
    /**
     * Fifteen slot buttons, where index i is the slot starting at hour i+7, the same index it has
     * in schedules.
     */
    private Button[] timeButtons;
    /**
     * One marker per slot, shown for working and reserved slots and hidden for holiday slots by
     * updateSlot.
     */
    private View[] timeMarkers;
    /**
     * Sixteen boundary labels, one more than the slots: label i is the line at hour i+7, so slot i
     * lies between labels i and i+1, and the last label is 22:00.
     */
    private TextView[] timeLabels;
    private Button submitButton;
    private RelativeLayout contentLayout;

    /**
     * Slot maps with keys hour (hh*100 as Integer), state (-1, 0 or 1 as Integer) and clickable
     * (Boolean). onClick, toggleSchedule, both redraw passes and the submit request all work on
     * this one instance.
     */
    private ArrayList<HashMap<String, Object>> schedules;
    /**
     * Starts true and is only ever set to false, by the submit loop when any slot is not a
     * holiday. It chooses which success toast is shown, and nothing sets it back to true.
     */
    private boolean noScheduleSet = true;

    /**
     * Init activity
     */
    private void init(){
        // Init Parse
        currentUser = ParseUser.getCurrentUser();

        // Get parent activity's extras
        Intent mainActivityIntent = getIntent();
        // selectedDate is read as an eight-digit yyyyMMdd string. showDate parses it right after
        // init, and both cloud calls send it as the date.
        if (mainActivityIntent!=null){
            selectedDate = mainActivityIntent.getStringExtra("selectedDate");
        }

        isLoaded = false;

        // InitViews
        toolbar = findViewById(R.id.toolbar_main);
        dateText = findViewById(R.id.text_working_time_date);
        contentLayout = findViewById(R.id.relative_layout_working_time_content);

        // Array order must follow hour order, because updateSlot addresses buttons and markers by
        // the same index as schedules.
        timeButtons = new Button[15];
        timeButtons[0] = findViewById(R.id.button_1_working_time);
        timeButtons[1] = findViewById(R.id.button_2_working_time);
        timeButtons[2] = findViewById(R.id.button_3_working_time);
        timeButtons[3] = findViewById(R.id.button_4_working_time);
        timeButtons[4] = findViewById(R.id.button_5_working_time);
        timeButtons[5] = findViewById(R.id.button_6_working_time);
        timeButtons[6] = findViewById(R.id.button_7_working_time);
        timeButtons[7] = findViewById(R.id.button_8_working_time);
        timeButtons[8] = findViewById(R.id.button_9_working_time);
        timeButtons[9] = findViewById(R.id.button_10_working_time);
        timeButtons[10] = findViewById(R.id.button_11_working_time);
        timeButtons[11] = findViewById(R.id.button_12_working_time);
        timeButtons[12] = findViewById(R.id.button_13_working_time);
        timeButtons[13] = findViewById(R.id.button_14_working_time);
        timeButtons[14] = findViewById(R.id.button_15_working_time);

        timeMarkers = new View[15];
        timeMarkers[0] = findViewById(R.id.view_no_work_marker_1);
        timeMarkers[1] = findViewById(R.id.view_no_work_marker_2);
        timeMarkers[2] = findViewById(R.id.view_no_work_marker_3);
        timeMarkers[3] = findViewById(R.id.view_no_work_marker_4);
        timeMarkers[4] = findViewById(R.id.view_no_work_marker_5);
        timeMarkers[5] = findViewById(R.id.view_no_work_marker_6);
        timeMarkers[6] = findViewById(R.id.view_no_work_marker_7);
        timeMarkers[7] = findViewById(R.id.view_no_work_marker_8);
        timeMarkers[8] = findViewById(R.id.view_no_work_marker_9);
        timeMarkers[9] = findViewById(R.id.view_no_work_marker_10);
        timeMarkers[10] = findViewById(R.id.view_no_work_marker_11);
        timeMarkers[11] = findViewById(R.id.view_no_work_marker_12);
        timeMarkers[12] = findViewById(R.id.view_no_work_marker_13);
        timeMarkers[13] = findViewById(R.id.view_no_work_marker_14);
        timeMarkers[14] = findViewById(R.id.view_no_work_marker_15);

        timeLabels = new TextView[16];
        timeLabels[0] = findViewById(R.id.text_time_label_7);
        timeLabels[1] = findViewById(R.id.text_time_label_8);
        timeLabels[2] = findViewById(R.id.text_time_label_9);
        timeLabels[3] = findViewById(R.id.text_time_label_10);
        timeLabels[4] = findViewById(R.id.text_time_label_11);
        timeLabels[5] = findViewById(R.id.text_time_label_12);
        timeLabels[6] = findViewById(R.id.text_time_label_13);
        timeLabels[7] = findViewById(R.id.text_time_label_14);
        timeLabels[8] = findViewById(R.id.text_time_label_15);
        timeLabels[9] = findViewById(R.id.text_time_label_16);
        timeLabels[10] = findViewById(R.id.text_time_label_17);
        timeLabels[11] = findViewById(R.id.text_time_label_18);
        timeLabels[12] = findViewById(R.id.text_time_label_19);
        timeLabels[13] = findViewById(R.id.text_time_label_20);
        timeLabels[14] = findViewById(R.id.text_time_label_21);
        timeLabels[15] = findViewById(R.id.text_time_label_22);

        submitButton = findViewById(R.id.button_submit_working_time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_b2_workingtime);
        // init must run before showDate and loadSchedule, because both read the fields and views
        // it assigns.
        init();
        showDate();
        // This only starts background work. Parse delivers its callbacks on the main thread, so
        // they run after onCreate returns, when the list created on the next line already exists.
        loadSchedule();
        schedules = new ArrayList<>();
    }

    /**
     * Button n (1 to 15) toggles hour n+6. For example, button 3 calls toggleSchedule(9), which
     * edits schedules index 2. Both redraw passes follow each toggle, because a change also
     * recolours the boundary labels on either side of the slot.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_1_working_time:
                // Before loading finishes, schedules may be empty or partly filled, so the tap is
                // refused with a toast.
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(7);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_2_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(8);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_3_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(9);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_4_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(10);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_5_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(11);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_6_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(12);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_7_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(13);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_8_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(14);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_9_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(15);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_10_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(16);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_11_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(17);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_12_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(18);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_13_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(19);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_14_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(20);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            case R.id.button_15_working_time:
                if (!isLoaded){
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    break;
                }
                toggleSchedule(21);
                updateSlots(schedules);
                updateLabelColors(schedules);
                break;
            // Closes without sending anything, so local toggles are dropped.
            case R.id.button_close_working_time:
                finish();
                break;
            case R.id.button_submit_working_time:
                // Disabling first makes further taps do nothing while the request runs. Every
                // failure path below calls enableSubmit again, and success finishes the activity.
                disableSubmit(); // Prevent multiple submissions

                // Check if no shift is set
                for (int i=0; i<schedules.size(); i++) {
                    // Any state other than -1, whether working (0) or reserved (1), counts as a
                    // shift being set.
                    if ((Integer)schedules.get(i).get("state") != -1) {
                        noScheduleSet = false;
                    }
                }
                
                // Call post-provider-schedule API to save schedule
                HashMap<String, Object> params = new HashMap<>();
                params.put("date", selectedDate);
                // The full padded list is sent, holiday entries included, so the server receives
                // all fifteen hours for the date.
                params.put("schedules", schedules);

                // isLoaded is false here if submit is pressed before loading completes or after
                // the load failed. Then nothing is sent and the button is re-enabled.
                if (isLoaded){
                    ParseCloud.callFunctionInBackground(
                            "provider.HouseClean.postProviderSchedule",
                            params,
                            new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                                @Override
                                public void done(ArrayList<HashMap<String, Object>> rtn,
                                                 ParseException e) {
            
                                    // Both success branches finish the activity. They differ only
                                    // in the toast: one for an all-holiday day, one for a day with
                                    // shifts.
                                    if (e == null){
                                        if (noScheduleSet) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    getString(R.string.calendar_no_shift_message),
                                                    Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                        else {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    getString(R.string.calendar_shift_submission_success_message),
                                                    Toast.LENGTH_SHORT).show();
                                            finish();
                                        }

                                    } else {
                                        // Any save error gets the no-connection message. Edits
                                        // stay in schedules, so re-enabling submit lets the user
                                        // retry as is.
                                        Toast.makeText(
                                                getApplicationContext(),
                                                getString(R.string.general_no_connection_error_message),
                                                Toast.LENGTH_SHORT).show();
                                        enableSubmit();
                                    }
                                }
                            }
                    );
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_not_loaded_error_message), Toast.LENGTH_SHORT).show();
                    enableSubmit();
                }
                
                break;
        }
    }

    /**
     * Two-step asynchronous load. It checks the current session, then calls getProviderSchedule
     * for selectedDate. A session error or a missing user clears stored login data and returns to
     * InitialActivity instead of loading.
     */
    private void loadSchedule(){
        // Reset first so that taps and submit stay blocked for the whole time the two requests
        // run.
        isLoaded = false; // lock until schedule has been validated and loaded

        // Check if current session token is valid
        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
            @Override
            public void done(ParseSession session, ParseException e) {

                // A non-null error means the current session could not be fetched. The else branch
                // treats that like a missing user, but with the invalid-token message.
                if (e == null) {

                    // Proceed only if user is authenticated
                    if (currentUser != null){

                        // Initialize cleanerId
                        cleanerId = currentUser.getParseObject("houseCleanCleaner").getObjectId();

                        // Load existing schedule set by the user
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("date", selectedDate);
                        // The returned list may be shorter than fifteen, and the padding below
                        // fills in the gaps.
                        ParseCloud.callFunctionInBackground(
                                "provider.HouseClean.getProviderSchedule",
                                params,
                                new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                                    @Override
                                    public void done(ArrayList<HashMap<String, Object>> rtn,
                                                     ParseException e) {

                                        // On failure only a toast is shown. isLoaded stays false,
                                        // so taps and submit remain refused for this activity
                                        // instance.
                                        if (e == null){

                                            // Used only as a set of hour keys in string form. The
                                            // stored values are not read.
                                            Hashtable<String, Object> timeSlots = new Hashtable<>();
                                            // For each slot object
                                            for (int i=0; i<rtn.size(); i++){
                                                // Check integrity of response
                                                HashMap<String, Object> v = rtn.get(i);
                                                // An entry is kept only if it has exactly three keys
                                                // and hour, state and clickable are all present, so
                                                // every kept map has the shape the redraw methods
                                                // cast.
                                                if (v.size()==3 && !v.isEmpty() && !v.get("hour").equals(null) && !v.get("state").equals(null) && !v.get("clickable").equals(null)){
                                                    schedules.add(rtn.get(i));
                                                }
                                            }

                                            // Fill in the Hashtable with hours as keys
                                            for (int i=0; i<schedules.size(); i++){
                                                // The key is String.valueOf of the hour value, for
                                                // example 900 gives "900". This is what containsKey
                                                // below compares against String.valueOf(slotTime).
                                                timeSlots.put(String.valueOf(schedules.get(i).get("hour")), schedules.get(i).get("hour"));
                                            }

                                            // Fill in missing time slots into the schedules ArrayList
                                            for (int i = 0; i < 15 ; i++){

                                                HashMap<String, Object> slot = new HashMap<>();
                                                // Maps loop index to hour code: i=0 gives 700, and
                                                // i=14 gives 2100.
                                                int slotTime = (i+7)*100;

                                                // Hours the server already returned are left in
                                                // place, and only gaps get a new holiday entry.
                                                if(!timeSlots.containsKey(String.valueOf(slotTime)))
                                                {
                                                    // empty slot
                                                    slot.put("hour", slotTime);
                                                    slot.put("state", -1);
                                                    slot.put("clickable", true);
                                                    // Inserting at position i keeps index i equal to
                                                    // hour i+7 when the kept entries are in ascending
                                                    // hour order. For example, with only 900 and 1000
                                                    // returned, 700 goes to index 0, 800 to index 1, and
                                                    // 1100 onward are appended after 1000.
                                                    schedules.add(i, slot);
                                                }
                                            }

                                            // Update time slot colors
                                            updateSlots(schedules);
                                            // Label colours compare each slot with its neighbours,
                                            // so this pass needs all fifteen entries and must run
                                            // after padding.
                                            updateLabelColors(schedules);
                                            // Set last, so slot taps and submit are allowed only
                                            // once the list is complete and painted.
                                            isLoaded = true;
                                        } else {
                                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.calendar_schedule_load_error_message), Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    }
                                }
                        );
                    } else {
                        // show warning, clear info and redirect to InitialActivity
                        for (int i=0; i<b0_MainActivity.activities.size(); i++){
                            // Closes each activity held in b0_MainActivity.activities before
                            // clearing the saved session and provider info and starting
                            // InitialActivity.
                            b0_MainActivity.activities.get(i).finish(); // finish previous activities
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.sp_token_null_error_message), Toast.LENGTH_SHORT);
                        toast.show();
                        // Clears the stored user session and provider info, so the next screen
                        // starts from signed-out data.
                        DParse.ParseUser.clearUserSession();
                        DParse.ProviderInfo.clearProviderInfo();
                        Intent intent = new Intent(getApplicationContext(), InitialActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // Same sequence as the missing-user branch above, reached when the session
                    // fetch itself fails.
                    for (int i=0; i<b0_MainActivity.activities.size(); i++){
                        b0_MainActivity.activities.get(i).finish(); // finish previous activities
                    }

                    // show warning, clear info and redirect to InitialActivity
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.sp_token_invalid_error_message), Toast.LENGTH_SHORT);
                    toast.show();
                    DParse.ParseUser.clearUserSession();
                    DParse.ProviderInfo.clearProviderInfo();
                    Intent intent = new Intent(getApplicationContext(), InitialActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    /**
     * Set the toolbar and dates
     */
    private void showDate(){
        // Set toolbar
        toolbar.setTitle("");
        // The title is blanked first, so the action bar shows no app title. The date appears in
        // dateText instead.
        setSupportActionBar(toolbar);

        // Show date
        int year = Integer.parseInt(selectedDate.substring(0,4));
        // Substring ranges are 0–4 for the year, 4–6 for the month and 6–8 for the day. A null
        // selectedDate or one shorter than eight characters throws here.
        String monthTemp = selectedDate.substring(4,6);
        // Calendar months are zero-based, so a month string of "03" becomes 2.
        int month = Integer.parseInt(monthTemp)-1; // January is 0 and December is 11
        String day = selectedDate.substring(6,8);
        int dayOfMonth = Integer.parseInt(day);
        Calendar calendar = Calendar.getInstance();
        // set changes only the date fields. The time of day from getInstance stays, which does not
        // affect DAY_OF_WEEK.
        calendar.set(year, month, dayOfMonth);
        // Month and day come from the raw substrings, so their leading zeros are kept in the shown
        // text, followed by the Korean weekday name.
        String date = monthTemp + "월 " + day + "일 " + getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        dateText.setText(date);
    }

    /**
     *
     * @param dayOfWeek: dayOfWeek parsed by Calendar class's get method
     * @return the name of the day, in Korean, in String
     */
    private String getWeekdayName(int dayOfWeek){
        // Maps the Calendar.DAY_OF_WEEK values SUNDAY through SATURDAY to Korean weekday names.
        // Any other value returns a Korean text for unknown.
        switch(dayOfWeek){
            case Calendar.SUNDAY:
                return "일요일";
            case Calendar.MONDAY:
                return "월요일";
            case Calendar.TUESDAY:
                return "화요일";
            case Calendar.WEDNESDAY:
                return "수요일";
            case Calendar.THURSDAY:
                return "목요일";
            case Calendar.FRIDAY:
                return "금요일";
            case Calendar.SATURDAY:
                return "토요일";
            default:
                return "알 수 없음";
        }
    }

    /**
     * Update all slots
     * @param schedules
     */
    private void updateSlots(ArrayList<HashMap<String, Object>> schedules){
        // List index i drives button and marker i, so the list must hold no more than fifteen
        // entries, one per button.
        for (int i=0; i<schedules.size(); i++) {
            // The casts require state to be an Integer and clickable a Boolean, as loadSchedule
            // and toggleSchedule store them.
            int state = (Integer)schedules.get(i).get("state");
            boolean clickable = (Boolean)schedules.get(i).get("clickable");
            updateSlot(i, state, clickable);
        }
    }

    /**
     * Update a time slot based on its states
     * @param slotIndex: slot index (An index starts from 0)
     * @param state: state of the slot (-1: holiday, 0: void, 1: reserved)
     * @param clickable: determines whether the user can modify states
     */
    private void updateSlot(int slotIndex, int state, boolean clickable){
        // There are three looks: holiday (marker hidden, holiday colours), working (outlined oval)
        // and reserved (red). A state outside -1, 0 and 1 leaves the button as it was.
        switch (state) {
            case -1: // holiday
                timeMarkers[slotIndex].setVisibility(View.GONE);
                timeButtons[slotIndex].setBackgroundColor(getResources().getColor(R.color.colorHoliday));
                timeButtons[slotIndex].setTextColor(getResources().getColor(R.color.colorHolidayText));
                timeButtons[slotIndex].setText("휴식");
                break;
            case 0: // void yet
                // Clickable working slots are labelled as one-time hours and non-clickable ones as
                // regular hours. toggleSchedule refuses to change the non-clickable ones.
                if (clickable) {
                    timeMarkers[slotIndex].setVisibility(View.VISIBLE);
                    timeButtons[slotIndex].setBackgroundResource(R.drawable.xml_oval_small_button_b);
                    timeButtons[slotIndex].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                    timeButtons[slotIndex].setText("1회 근무 시간");
                } else {
                    timeMarkers[slotIndex].setVisibility(View.VISIBLE);
                    timeButtons[slotIndex].setBackgroundResource(R.drawable.xml_oval_small_button_b);
                    timeButtons[slotIndex].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                    timeButtons[slotIndex].setText("정기 근무 시간");
                }
                break;
            // Reserved slots keep their marker visible, like working slots, and toggleSchedule
            // only shows a toast for them.
            case 1: // reserved by consumer
                timeMarkers[slotIndex].setVisibility(View.VISIBLE);
                timeButtons[slotIndex].setBackgroundColor(getResources().getColor(R.color.colorCriticalRed));
                timeButtons[slotIndex].setTextColor(getResources().getColor(R.color.colorDisabled));
                timeButtons[slotIndex].setText("고객 예약");
                break;
        }
    }

    /**
     * Update all label colors
     * @param schedules: a list containing HashMaps (hour, state, clickable)
     */
    private void updateLabelColors(ArrayList<HashMap<String, Object>> schedules){
        for (int i=0; i<schedules.size(); i++) {
            // The cast unboxes the Integer before dividing, so an hour of 1400 gives 14.
            int hour = (int)schedules.get(i).get("hour")/100;
            int state = (Integer)schedules.get(i).get("state");
            // Each interior label is written twice, once by the slot on each side. Both calls
            // apply the same rule to the same pair of states, so the result does not depend on
            // order.
            updateLabelColor(hour, state);
        }
    }

    /**
     * Update label color at given hour
     * @param hour: lable hour for which color will chage
     */
    private void updateLabelColor(int hour, int hourState){
        // A boundary label is highlighted (colorPrimaryB) when the slots on its two sides differ
        // in being a holiday, and dark when they match. The edges count the outside as a holiday.
        // For example, with 9:00 holiday and 10:00 working, label 3 (10:00) is highlighted from
        // both sides. The method reads the schedules field, not the caller's list, and needs all
        // fifteen entries.
        int index = hour-7; // index of the cell at [hh]00 to be changed

        switch (hour){

            case 7: // 7:00
                switch (hourState){
                    case -1: // holiday
                        timeLabels[index].setTextColor(getResources().getColor(R.color.colorDisabledDark));
                        // hour-6 is index+1, the next slot. For hour 7 that is schedules index 1,
                        // the 8:00 slot.
                        if ((int)schedules.get(hour-6).get("state") == -1){ // if the state at [hh+1] is holiday
                            timeLabels[index+1].setTextColor(getResources().getColor(R.color.colorDisabledDark));
                        } else {
                            timeLabels[index+1].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                        }
                        break;
                    case 0: // void yet
                    case 1: // reserved by consumer
                        // The first slot is working, so the 7:00 edge sits between the holiday
                        // outside and a working slot and is highlighted.
                        timeLabels[index].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                        if ((int)schedules.get(hour-6).get("state") == -1){ // if the state at [hh+1] is holiday
                            timeLabels[index+1].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                        } else {
                            timeLabels[index+1].setTextColor(getResources().getColor(R.color.colorDisabledDark));
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 21: // 21:00
                switch (hourState){
                    case -1: // holiday
                        // hour-8 is index-1, the previous slot. For hour 21 that is index 13, the
                        // 20:00 slot.
                        if ((int)schedules.get(hour-8).get("state") == -1){ // if the state at [hh-1] is holiday
                            timeLabels[index].setTextColor(getResources().getColor(R.color.colorDisabledDark));
                        } else {
                            timeLabels[index].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                        }
                        // The 22:00 edge label, index 15, compares the last slot with the outside,
                        // which counts as a holiday, so a holiday last slot leaves it dark.
                        timeLabels[index+1].setTextColor(getResources().getColor(R.color.colorDisabledDark));
                        break;
                    case 0: // void yet
                    case 1: // reserved by consumer
                        if ((int)schedules.get(hour-8).get("state") == -1){ // if the state at [hh-1] is holiday
                            timeLabels[index].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                        } else {
                            timeLabels[index].setTextColor(getResources().getColor(R.color.colorDisabledDark));
                        }
                        timeLabels[index+1].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                        break;
                    default:
                        break;
                }
                break;

            // Slots from 8:00 to 20:00 have real neighbours on both sides, so both of their
            // boundary labels are decided by comparing with adjacent slots.
            default: // 8:00 ~ 20:00
                switch (hourState){
                    case -1: // holiday
                        if ((int)schedules.get(hour-8).get("state") == -1){ // if the state at [hh-1] is holiday
                            timeLabels[index].setTextColor(getResources().getColor(R.color.colorDisabledDark));
                        } else {
                            timeLabels[index].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                        }
                        if ((int)schedules.get(hour-6).get("state") == -1){ // if the state at [hh+1] is holiday
                            timeLabels[index+1].setTextColor(getResources().getColor(R.color.colorDisabledDark));
                        } else {
                            timeLabels[index+1].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                        }
                        break;
                    case 0: // void yet
                    case 1: // reserved by consumer
                        // Working and reserved slots are treated the same here, so a boundary
                        // between them stays dark.
                        if ((int)schedules.get(hour-8).get("state") == -1){ // if the state at [hh-1] is holiday
                            timeLabels[index].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                        } else {
                            timeLabels[index].setTextColor(getResources().getColor(R.color.colorDisabledDark));
                        }
                        if ((int)schedules.get(hour-6).get("state") == -1){ // if the state at [hh+1] is holiday
                            timeLabels[index+1].setTextColor(getResources().getColor(R.color.colorPrimaryB));
                        } else {
                            timeLabels[index+1].setTextColor(getResources().getColor(R.color.colorDisabledDark));
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Flips the slot for the given hour between holiday (-1) and clickable working (0). It swaps
     * in a new map at the same index rather than editing the old one, rebuilding hour as hour*100,
     * so 9 becomes 900.
     */
    private void toggleSchedule(int hour){
        // HashMap containing hour(int), state(int), clickable(boolean)
        HashMap<String, Object> v = new HashMap<>();
        // Needs the padded list: for example, hour 21 gives index 14, the last entry.
        int index = hour-7;

        switch ((int)schedules.get(index).get("state")){ // switch on the current state
            case -1:
                schedules.remove(index);
                v.put("hour", hour*100);
                v.put("state", 0);
                v.put("clickable", true);
                schedules.add(index, v);
                break;
            case 0:
                // Only clickable working slots may become holidays. Non-clickable ones stay as
                // they are and show a toast.
                if ((boolean)schedules.get(index).get("clickable")){
                    schedules.remove(index);
                    v.put("hour", hour*100);
                    v.put("state", -1);
                    v.put("clickable", true);
                    schedules.add(index, v);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.calendar_not_allowed_error_message), Toast.LENGTH_SHORT).show();
                }
                break;
            // Reserved slots cannot be toggled. After the toast, control falls into default, which
            // does nothing.
            case 1:
                Toast.makeText(getApplicationContext(), getString(R.string.calendar_scheduled_error_message), Toast.LENGTH_SHORT).show();
            default:
                break;
        }
    }

    /**
     * Restores the active drawable and white text and makes the button clickable again after a
     * failed or refused submit.
     */
    private void enableSubmit(){
        submitButton.setBackgroundResource(R.drawable.xml_large_button_b);
        submitButton.setTextColor(super.getResources().getColor(R.color.colorWhite));
        submitButton.setClickable(true);
    }

    /**
     * Greys the button out and blocks further clicks until enableSubmit runs or the activity
     * finishes.
     */
    private void disableSubmit(){
        submitButton.setBackgroundResource(R.drawable.xml_large_button_e);
        submitButton.setTextColor(super.getResources().getColor(R.color.colorDisabled));
        submitButton.setClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast throws ClassCastException if the application object is not a
        // _StarterApplication.
        _StarterApplication starterApp = (_StarterApplication) getApplication();
    }
}
