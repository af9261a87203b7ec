/*
 * Shows the signed-in provider's reservations as a list that is rebuilt each time the screen
 * starts or a dealer switches tabs. loadReservations first checks the current Parse session. If
 * the session is valid, it calls the cloud function "provider.getReservation" and turns each
 * returned map into a BookingInfo. The list is then shown through a new ReservationAdapter, or the
 * empty text is shown when nothing comes back. Dealers get a two-tab filter: the shared
 * estimateFilter flag adds an estimateState of 0 or 1 to the query. A failed session check closes
 * every tracked activity, clears the stored user and provider data, and returns to
 * InitialActivity.
 */
package com.calnotix.dangjib.cleaner.champagne.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.DParse;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseSession;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.MainActivity;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;
import com.calnotix.dangjib.cleaner.common.InitialActivity;

import app.booking.BaseToolbarActivity;
import app.booking.BookingInfo;
import app.reservation.adapter.ReservationAdapter;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// 예약 목록
public class ReservationList extends BaseToolbarActivity
{
    /**
     * Shown only when the server returns an empty list; hidden while a load is in flight.
     */
    private TextView emptyText;

    private RecyclerView reservationRecycler;
    private ReservationAdapter reservationAdapter;
    /**
     * Created once in init and reused across loads; a non-empty response clears it before
     * refilling, so entries never pile up between reloads.
     */
    private List<BookingInfo> reservations;

    // 견적관련 UI
    private boolean estimateFilter;
    /**
     * Looked up only for dealers in init. The estimate container that holds them is made visible
     * only in that case, so onClick can only reach them for dealers.
     */
    private Button leftTabButton;
    private Button rightTabButton;


    @Override
    protected int getLayoutId(){
        return R.layout.reservation_list;
    }

    @Override
    public void onResume(){
        super.onResume();
        _StarterApplication app = (_StarterApplication) getApplication();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Reloads on every start, so returning from a detail screen or another app shows fresh
        // server state rather than the previous list.
        loadReservations();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onClick(View v){
        final int blackColor = ContextCompat.getColor(this, R.color.black);
        final int whiteColor = ContextCompat.getColor(this, R.color.whiteGray);
        super.onClick(v);
        // Each tab sets estimateFilter before calling loadReservations, because the query reads
        // the flag when it is built. The selected tab gets whiteGray text on a gray background;
        // the other tab gets black text on a black background.
        switch(v.getId()) {
            case R.id.leftButton:
                estimateFilter = false;
                rightTabButton.setTextColor(blackColor);
                leftTabButton.setTextColor(whiteColor);
                leftTabButton.setBackgroundResource(R.drawable.button_gray_left);
                rightTabButton.setBackgroundResource(R.drawable.button_black_right);
                loadReservations();
                break;
            case R.id.rightButton:
                estimateFilter = true;
                leftTabButton.setTextColor(blackColor);
                rightTabButton.setTextColor(whiteColor);
                leftTabButton.setBackgroundResource(R.drawable.button_black_left);
                rightTabButton.setBackgroundResource(R.drawable.button_gray_right);
                loadReservations();
                break;
            default:
                break;
        }
    }

    /**
     * Must run before the first onStart, because loadReservations uses emptyText,
     * reservationRecycler and the reservations list without null checks.
     */
    private void init() {
        reservationRecycler = findViewById(R.id.reservationRecyclerView);
        if(reservationRecycler != null) {
            reservationRecycler.setLayoutManager(new LinearLayoutManager(this));
            reservationRecycler.setNestedScrollingEnabled(false);
        }

        reservations = new ArrayList<>();
        emptyText = findViewById(R.id.emptyText);

        // 딜러의 경우 견적 로컬 UI 를 설정한다.
        if(ProviderInfo.getCurrentProvider().getIsDealer()) {
            // Dealers start on the left tab, which sends estimateState 0.
            estimateFilter = false;
            findViewById(R.id.estimate_container).setVisibility(View.VISIBLE);
            leftTabButton = (Button) findViewById(R.id.leftButton);
            rightTabButton = (Button) findViewById(R.id.rightButton);
        }
    }

    private void loadReservations() {
        // Both views are hidden until the response arrives, so neither the old list nor the empty
        // message shows during the round trip.
        emptyText.setVisibility(View.GONE);
        reservationRecycler.setVisibility(View.GONE);

        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>()
        {
            @Override
            public void done(ParseSession sesh, ParseException e)
            {
                // The cloud call is made only when the session check succeeds; any error sends the
                // user back to login in the else branch.
                if (e == null) { // session checked
                    HashMap<String, Object> params = new HashMap<>();

                    // 딜러의 경우 상태에 따라 조회 조건이 바뀐다.
                    if(ProviderInfo.getCurrentProvider().getIsDealer())
                    {
                        // The server filters by estimateState only for dealers; other providers
                        // send an empty parameter map.
                        if(estimateFilter) params.put("estimateState", 1);
                        else params.put("estimateState", 0);
                    }
                    // The callback is expected to deliver a list of maps, one per reservation;
                    // each map's keys are read below by name.
                    ParseCloud.callFunctionInBackground
                    (
                        "provider.getReservation",
                        params,
                        new FunctionCallback<ArrayList<HashMap<String, Object>>>()
                        {
                            @Override
                            public void done(ArrayList<HashMap<String, Object>> list , ParseException e)
                            {
                                if (e == null)
                                {
                                    // An empty list leaves reservations and the adapter untouched;
                                    // only the visibility changes in the else branch.
                                    if(list.size() > 0)
                                    {
                                        reservations.clear();
                                        emptyText.setVisibility(View.GONE);
                                        reservationRecycler.setVisibility(View.VISIBLE);

                                        // Missing keys mostly come through as null fields. The
                                        // exceptions are address and location, whose failures are
                                        // caught and reported with a toast while that entry is
                                        // still added.
                                        for(HashMap<String, Object> map : list)
                                        {
                                            final String userFullName = (String) map.get("userFullName");
                                            final String userPhoneNumber = (String) map.get("phone");

                                            final String reservationId = (String) map.get("reservationId");
                                            final String serviceName = (String) map.get("serviceName");
                                            final String bookedDate = (String) map.get("bookedDate");
                                            final String bookedTime;
                                            // TimeInfo is optional; when it is absent, bookedTime
                                            // stays null and the booking is built without a time.
                                            if(map.containsKey("TimeInfo"))
                                                bookedTime = (String) map.get("TimeInfo");
                                            else bookedTime = null;

                                            // 예약 주소 조합하기
                                            String addressDone = "";
                                            HashMap<String, String> addrMap = (HashMap<String, String>) map.get("address");
                                            // If address is missing, addrMap is null, get throws,
                                            // the toast shows, and addressDone stays the empty
                                            // string.
                                            try {
                                                // byDong 과 rest를 합쳐서 최종 주소명 만들기
                                                String byDong = addrMap.get("byDong");
                                                String rest = addrMap.get("rest");
                                                addressDone = byDong + " " + rest;
                                            } catch (Exception e1) {
                                                Toast.makeText(getApplicationContext(), "jSON 오류 발생2", Toast
                                                        .LENGTH_SHORT).show();
                                                e1.printStackTrace();
                                            }

                                            final String requirement = (String) map.get("requirement");


                                            // 리워드(제공자 수입) 숫자 포매팅
                                            final NumberFormat number = NumberFormat.getInstance(Locale.KOREA);
                                            // Formats the income with Korean grouping, for example
                                            // 35000 becomes "35,000 원". When the key is absent,
                                            // the string "-1" is stored in its place.
                                            final String providerIncome =
                                                    map.containsKey("providerIncome") ? String.format("%s 원", number.format(map
                                                        .get("providerIncome"))) : "-1";

                                            // 옵션 이름
                                            final ArrayList<String> optionNames = (ArrayList<String>) map.get("optionName");

                                            // If location is null, getLatitude throws, the catch
                                            // shows a toast, and both coordinates stay 0.
                                            ParseGeoPoint reservationLocation = (ParseGeoPoint) map.get("location");
                                            double reservationLat = 0, reservationLong = 0;
                                            try {
                                                reservationLat = reservationLocation.getLatitude(); // 예약 고객의 위도
                                                reservationLong = reservationLocation.getLongitude(); // 예약 고객의 경도
                                            } catch (Exception e1){
                                                Toast.makeText(ReservationList.this, "jSON 오류 발생3", Toast
                                                        .LENGTH_SHORT).show();
                                                e1.printStackTrace();
                                            }

                                            boolean isCancelled = false;
                                            // The value is unboxed to boolean. The containsKey
                                            // check means an entry without the key counts as not
                                            // cancelled.
                                            if (map.containsKey("isCanceled") && (boolean)map.get("isCanceled"))
                                            {
                                                isCancelled = true;
                                            }


                                            HashMap<String, Object> details = (HashMap<String, Object>) map.get("details");

                                            boolean hasBeenCompleted = false;
                                            // A reservation counts as completed as soon as its
                                            // details map holds a serviceEndAt key, whatever that
                                            // key's value is. details is dereferenced here, so
                                            // each entry must carry a details map.
                                            if(details.containsKey("serviceEndAt")) hasBeenCompleted = true;

                                            // map이 아닌 리스트에 예약내역 하나의 데이터를 객체화 시키기

                                            boolean isBlocked = false; // 초기 블록 상태는 '아니오'

                                            // Check if the reservation date is in the past
                                            if
                                            (
                                                Integer.parseInt(bookedDate)
                                                <
                                                Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.KOREAN).format(new Date()))
                                            )
                                            {
                                                // 과거의 예약인 경우
                                                isBlocked = true; // 블록 값을 '예'로 변경
                                            }


                                            // The three flags are passed as 0/1 ints. isBlocked is
                                            // set when bookedDate, read as a yyyyMMdd integer, is
                                            // below today's yyyyMMdd. This works because the
                                            // fields run from year down to day, so integer order
                                            // matches calendar order. The opponent value is stored
                                            // as the booking's memo.
                                            reservations.add
                                            (
                                                new BookingInfo
                                                (
                                                    userFullName,
                                                    userPhoneNumber,
                                                    reservationId,
                                                    serviceName,
                                                    bookedDate,
                                                    bookedTime,
                                                    addressDone,
                                                    requirement,
                                                    providerIncome,
                                                    optionNames,
                                                    reservationLat,
                                                    reservationLong,
                                                    details,
                                                    isCancelled ? 1 : 0,
                                                    hasBeenCompleted ? 1 : 0,
                                                    isBlocked ? 1 : 0
                                                )
                                                    .setMemo((String)map.get("opponent"))
                                            );
                                        }
                                        // A new adapter is created for each non-empty load instead
                                        // of updating the old one.
                                        reservationAdapter = new ReservationAdapter(ReservationList.this, reservations);
                                        reservationRecycler.setAdapter(reservationAdapter);
                                        reservationAdapter.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        // An empty result shows the message; the RecyclerView
                                        // stays hidden from the start of the load.
                                        emptyText.setVisibility(View.VISIBLE);
                                        reservationRecycler.setVisibility(View.GONE);
                                    }
                                }
                                else
                                {
                                    // A failed cloud call leaves both views hidden, so the screen
                                    // stays blank apart from the toast.
                                    Toast.makeText(ReservationList.this, getString(R.string.reservation_list_error_load), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    );
                }
                else
                {
                    // Toast
                    Toast.makeText(getApplicationContext(), getString(R.string.common_expired_session), Toast
                        .LENGTH_SHORT).show();
                    // Back to login screen
                    for (int i=0; i < MainActivity.activities.size(); i++) {
                        // Finishes every activity tracked in MainActivity.activities so none
                        // remains on the back stack once the session is gone.
                        MainActivity.activities.get(i).finish();
                    }
                    // The stored user session and provider info are cleared before the login flow
                    // starts.
                    DParse.ParseUser.clearUserSession();
                    DParse.ProviderInfo.clearProviderInfo();
                    // The new InitialActivity is started before this screen finishes itself, so
                    // login becomes the visible screen.
                    Intent intent = new Intent(ReservationList.this, InitialActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
