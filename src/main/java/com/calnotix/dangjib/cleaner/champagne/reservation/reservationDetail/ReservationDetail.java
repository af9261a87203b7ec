/*
 * Shows one reservation from its intent extra "intentItem": the service, the date, option tags,
 * prices, and an SKT map centred on the customer. It also offers chat, call, and route buttons
 * that open Daum Maps. onCreate runs init, which finds the views and reads the booking and posts a
 * view-count hit. It then runs bindReservation, which fills the widgets and the date and details
 * fields, and then updateButtons, which picks the action buttons. Actions such as departing,
 * starting work and estimates open ReservationReport for a result. onActivityResult replaces the
 * booking with the returned one and refreshes the buttons. A flag pair, routeLaunched and
 * exitPending, makes the first back press after returning from the map app wait instead of
 * leaving.
 */
package com.calnotix.dangjib.cleaner.champagne.reservation.reservationDetail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.booking.BaseLocationActivity;
import app.booking.BookingInfo;
import app.session.TwoButtonDialog;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import bolts.Capture;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.messenger.ChattingRoomActivity;
import com.skt.Tmap.MapView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ReservationDetail extends BaseLocationActivity
{
    /**
     * Request codes for ReservationReport; onActivityResult switches on these. Each one pairs with
     * the reportCode of the same report below.
     */
    private static final int requestCodeReportBegin = 1001;
    private static final int requestCodeReportEnd = 1002;
    private static final int requestCodeReportCancel = 1003;
    private static final int requestCodeReportAccept = 1004;


    /**
     * Passed to ReservationReport as the reportCode extra. Each is sent together with the request
     * code of the same name, except that the workStart button sends the End pair.
     */
    private static final int reportCodeBegin = 1;
    private static final int reportCodeEnd = 2;
    private static final int reportCodeCancel = 3;
    private static final int reportCodeAccept = 4;

    /**
     * Replaced whenever a report screen returns RESULT_OK with a new intentItem, so it always
     * holds the latest server state known here.
     */
    private BookingInfo reservation;
    private Intent launchIntent;

    private ImageButton chatButton;
    private ImageButton callButton;
    private FrameLayout mapContainer;
    private TextView requirementText;
    private TextView serviceNameText;
    private TextView contactText, dateText, statusText, optionText, priceText;
    private LinearLayout optionContainer;

    private RelativeLayout bottomBar;

    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private Button transitButton;
    private Button footButton;
    private Button carButton;

    private MapView tMapView;
    /**
     * Template URL with two-character "0.0" slots at fixed offsets for the start and end
     * coordinates. launchRoute writes the coordinates into it, and a route-mode click appends the
     * travel mode after "by=".
     */
    private StringBuilder routeUrl;

    /**
     * The map starts at 14, which equals minZoom, so the zoom-out button starts disabled; the zoom
     * handlers keep both buttons within 14–19.
     */
    private int zoomLevel = 14;
    private int minZoom = 14, maxZoom = 19;
    /**
     * Customer coordinates from the reservation. They fill the route end; the inherited latitude
     * and longitude fill the route start.
     */
    private double customerLatitude, customerLongitude;
    private String routeUri;

    /**
     * reservationDate holds the yyyyMMdd start date that both the date label and updateButtons
     * parse; phoneNumber is what the dial intents use.
     */
    private String phoneNumber, reservationDate;
    private ArrayList<String> tags;

    private HashMap<String, Object> details;

    private Button departButton;
    private Button workStartButton;
    private Button workEndButton;

    private Button writeEstimateButton;
    private Button viewEstimateButton;

    /**
     * routeLaunched is set when a route opens in the map app. onRestart turns it into exitPending,
     * and while exitPending is set, back presses do not leave the screen.
     */
    private boolean routeLaunched = false;
    private boolean exitPending = false;
    private Handler backHandler;

    private Button confirmButton;

    @Override
    protected int getLayoutId(){
        return R.layout.reservation_detail;
    }

    /**
     * Needs init to have found the views and read reservation. It sets reservationDate and
     * details, which updateButtons reads next.
     */
    private void bindReservation()
    {
        reservationDate = reservation.getStartTime();
        details = reservation.getExtras();
        customerLatitude = reservation.getLatitude();
        customerLongitude = reservation.getLongitude();
        // phoneNumber takes the value of getConsumerName, and the contact label is built from
        // getAddress; both dial paths use phoneNumber.
        phoneNumber = reservation.getConsumerName();
        final String contact = reservation.getAddress() + " 고객님께 연락하기";
        contactText.setText(contact);

        String service = reservation.getService();
        serviceNameText.setText(service);

        Calendar cal = Calendar.getInstance();
        // reservationDate must be at least eight digits of yyyyMMdd. The month is reduced by one
        // because Calendar months count from 0, so "03" becomes 2, which is March.
        cal.set(Integer.parseInt(reservationDate.substring(0, 4)), Integer.parseInt(reservationDate.substring(4, 6))-1, Integer.parseInt(reservationDate
                .substring(6, 8)));// Calendar 객체에 날자 설정
        String dateString = new SimpleDateFormat("MM월 dd일 (E)", Locale.KOREAN).format(cal.getTime());

        // When getEndTime returns a time, it is appended after the weekday, for example "03월 15일
        // (금) 14:00"; otherwise only the date shows.
        String time = reservation.getEndTime();
        if(time != null)
        {
            dateString += " " + time;
        }
        dateText.setText(dateString);

        tags = reservation.getTags();
        // Each tag becomes a gray chip with white text, 20px padding and a 20px right margin,
        // appended to optionContainer. An empty tag list adds nothing.
        for(String tag : tags)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 0, 20, 0);

            TextView textView = new TextView(this);
            textView.setText(tag);
            textView.setLayoutParams(params);
            textView.setBackgroundColor(Color.GRAY);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            textView.setPadding(20, 20, 20, 20);
            optionContainer.addView(textView);
        }

        // setting the SKT map
        tMapView = new MapView(this);
        tMapView.setSKTMapApiKey(getString(R.string.t_map_key));
        tMapView.setZoomLevel(zoomLevel);
        // The map opens at the minimum, so zooming out starts disabled.
        zoomOutButton.setEnabled(zoomLevel > minZoom);
        tMapView.setTMapLogoPosition(MapView.LogoPosition.POSITION_BOTTOMLEFT);
        // setCenterLocation takes longitude first, then latitude.
        tMapView.setCenterLocation(customerLongitude, customerLatitude);
        tMapView.setUserScrollZoomEnable(true);
        mapContainer.addView(tMapView);

        // bind the info widgets.
        String requirement = reservation.getTime();
        requirementText.setText(requirement);
        statusText.setText(requirement);

        // optionText shows getButtonText and priceText shows getReportButtonText, taken from the
        // booking as they are.
        String options = reservation.getButtonText();
        optionText.setText(options);

        String cost = reservation.getReportButtonText();
        priceText.setText(cost);

        // setting up the route to the customer
        this.routeUrl = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");
    }

    /**
     * Fills the template's coordinate slots and opens the route. If no app handles the daummaps
     * scheme, it opens the map app's Play Store page instead.
     */
    private void launchRoute(){
        // Slots are replaced from the rightmost one leftward: end longitude at 35, end latitude at
        // 31, start longitude at 24, start latitude at 20. A longer string written into one slot
        // shifts only the characters after it, so the smaller offsets still point at their slots.
        routeUrl.replace(35,37, Double.toString(customerLongitude));
        routeUrl.replace(31, 33, Double.toString(customerLatitude));
        // latitude and longitude are the inherited current position that fetchLocation is expected
        // to fill before this call.
        routeUrl.replace(24, 26, longitude.toString());
        routeUrl.replace(20,22, latitude.toString());
        routeUri = routeUrl.toString();

        Intent routeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(routeUri));
        try{
            startActivity(routeIntent);
        } catch(ActivityNotFoundException e){
            Toast.makeText(this, "다음지도 어플을 설치해주세요.", Toast.LENGTH_SHORT).show();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                    ".com/store/apps/details?id=net.daum.android.map"));
            startActivity(marketIntent);
        }

        // Resets the builder, so the travel mode appended by this click and the written
        // coordinates do not carry over to the next route button press.
        routeUrl = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");
    }

    /**
     * Must run before bindReservation, which uses these views and the reservation read here.
     */
    private void init(){
        chatButton = (ImageButton) findViewById(R.id.chat);
        callButton = (ImageButton) findViewById(R.id.call);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        zoomInButton = (ImageButton) findViewById(R.id.zoomIn);
        zoomOutButton = (ImageButton) findViewById(R.id.zoomOut);
        requirementText = (TextView) findViewById(R.id.requirement);
        mapContainer = (FrameLayout) findViewById(R.id.mapContainer);
        contactText = (TextView) findViewById(R.id.contactText); // 고객님께 연락하기
        serviceNameText = (TextView) findViewById(R.id.serviceName);
        dateText = (TextView) findViewById(R.id.date);
        statusText = (TextView) findViewById(R.id.status);
        optionText = (TextView) findViewById(R.id.option);
        priceText = (TextView) findViewById(R.id.price);
        optionContainer = (LinearLayout) findViewById(R.id.optionLayout);
        transitButton = (Button) findViewById(R.id.transit);
        footButton = (Button) findViewById(R.id.foot);
        carButton = (Button) findViewById(R.id.car);
        confirmButton = (Button) findViewById(R.id.confirm);
        departButton = (Button) findViewById(R.id.depart);
        workStartButton = (Button) findViewById(R.id.workStart);
        workEndButton = (Button) findViewById(R.id.workEnd);
        writeEstimateButton = (Button) findViewById(R.id.estimate_write);
        viewEstimateButton = (Button) findViewById(R.id.estimate_estimate_view);

        // 런치 인텐트 체크 및 예약 데이터 가져오기
        launchIntent = getIntent();
        if(launchIntent != null) {
            // The parcel is read under "intentItem", and getPhone supplies the id sent with the
            // view-count hit.
            reservation = launchIntent.getParcelableExtra("intentItem");
            postDetailHit(reservation.getPhone());
        }
    }



    /**
     * Opens the dialer with the number filled in but does not place the call, so no call
     * permission is needed.
     */
    private void callCustomer(){
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    // 예약 상세 열어보았다는 통계용
    private void postDetailHit(String resId)
    {
        // Results and errors are ignored; the hit is fire-and-forget and never affects the screen.
        HashMap<String, Object> params = new HashMap<>();
        params.put("reservationId", resId);
        ParseCloud.callFunctionInBackground
        (
            "provider.postReservationDetailsHit",
            params,
            new FunctionCallback<HashMap<String, Object>>()
            {
                @Override
                public void done(HashMap<String, Object> params, ParseException e)
                {
                    // nothing
                }
            }
        );
    }

    // 현재 날짜를 가져와서 예약 날짜와 비교하여 버튼을 바꿔준다
    private void updateButtons()
    {
        // 초기 상태에서 모두 비활성화
        confirmButton.setVisibility(View.GONE);
        departButton.setVisibility(View.GONE);
        workStartButton.setVisibility(View.GONE);
        workEndButton.setVisibility(View.GONE);

        // Dates are compared as yyyyMMdd integers, which order the same way as calendar days.
        String currDateStr = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date()); // 오늘날짜 받아오기

        // 이전 날자의 예약 중 이미 완료 처리된 예약은 없애버린다.
        if(Integer.parseInt(currDateStr) > Integer.parseInt(reservationDate) && reservation.getReportProgress() == 1)
        {
            // A past reservation with report progress 1 loses its action bar and both contact
            // buttons, and nothing else is set up.
            bottomBar.setVisibility(View.GONE); // Just close the option
            callButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            return; // Nothing more to do
        }
        // 오늘 예약이면 오늘 상태에 따라 각기 다른 버튼을 보여준다.
        else if(Integer.parseInt(currDateStr) == Integer.parseInt(reservationDate))
        {
            // Same-day reservations get depart, start or end buttons based on the timestamps in
            // details.
            updateStatusButtons();
        }
        // 미래의 예약인 경우
        // DETAILS에 있는 키워드에 따라서 다른 버튼 보여주기
        else if(details.containsKey("estimateState"))
        {
            // Any other date, past or future, whose details carry estimateState shows the write
            // button for 0 and the view button for 1. Other values leave both estimate buttons as
            // the layout set them.
            if((int)details.get("estimateState") == 0)
            {
                writeEstimateButton.setVisibility(View.VISIBLE);
                viewEstimateButton.setVisibility(View.GONE);
            }
            if((int)details.get("estimateState") == 1)
            {
                writeEstimateButton.setVisibility(View.GONE);
                viewEstimateButton.setVisibility(View.VISIBLE);
            }
        }
        // 과정이 필요 없는 예약의 처리(미래의 예약 - 견적 불필요)
        else
        {
            // Only a reservation that is neither today's nor holds an estimateState gets the plain
            // confirm button.
            confirmButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onRestart(){
        // Returning from the route app arrives here, since this activity was stopped. That arms
        // exitPending so the next back press does not close the screen.
        if(routeLaunched){
            exitPending = true;
        }
        super.onRestart();
    }

    /**
     * Each back press while exitPending is set posts another 3-second runnable. After the first
     * one fires, both flags are false and back leaves normally.
     */
    private void startBackPressTimer(){
        backHandler = new Handler();
        backHandler.postDelayed(new Runnable(){

            @Override
            public void run() {
                routeLaunched = false;
                exitPending = false;
            }
        }, 3000);
    }

    @Override
    public void onBackPressed(){
        if(exitPending){
            startBackPressTimer();
        } else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        // super.onClick runs first, so the base toolbar activity can handle its own views before
        // this switch.
        switch(v.getId()){
            case R.id.chat:
                // An empty memo means there is no chat room to open, so a dialog offers to call
                // instead.
                if(TextUtils.isEmpty(reservation.memo)) {
                    // 채팅방 정보가 없으면 전화 연결 Dialog를 띄운다.
                    Capture<TwoButtonDialog> dialog = new Capture<>();
                    // The Capture is created before the dialog so that both click lambdas can
                    // reach the dialog object once set stores it.
                    TwoButtonDialog dialogOne = new TwoButtonDialog(ReservationDetail.this,
                            view -> dismissDialog(dialog, view),
                            view -> dialCustomerFromPopup(dialog, view));
                    dialog.set(dialogOne);
                    dialog.get().show();
                }else {
                    // The memo is passed to ChattingRoomActivity as the room extra.
                    startActivity(new Intent(this, ChattingRoomActivity.class)
                            .putExtra("com.calnotix.dangjib.cleaner.chatRoom", reservation.memo));
                }

                break;

            case R.id.call:
                callCustomer();
                break;
            case R.id.zoomIn:
                tMapView.zoomIn();
                // The level is read back from the map rather than counted here, so the button
                // limits follow the map's actual level.
                zoomLevel = tMapView.getZoomLevel();
                if(!zoomOutButton.isEnabled())
                    zoomOutButton.setEnabled(true);
                if(zoomLevel >= maxZoom)
                    zoomInButton.setEnabled(false);
                break;

            case R.id.zoomOut:
                tMapView.zoomOut();
                zoomLevel = tMapView.getZoomLevel();
                if(!zoomInButton.isEnabled())
                    zoomInButton.setEnabled(true);
                // The zoom-out button is disabled once the map reaches minZoom 14; a zoom-in
                // always re-enables it.
                if(zoomLevel <= minZoom)
                    zoomOutButton.setEnabled(false);
                break;

            case R.id.transit:
                // fetchLocation runs before launchRoute, which reads latitude and longitude for
                // the route start.
                fetchLocation();
                transitButton.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                transitButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                // The mode is appended after "by=" before launchRoute fills the coordinates, since
                // launchRoute resets the builder after use.
                routeUrl.append("PUBLICTRANSIT");
                launchRoute();
                routeLaunched = true;
                break;

            case R.id.foot:
                fetchLocation();
                footButton.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                footButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                routeUrl.append("FOOT");
                launchRoute();
                routeLaunched = true;
                break;

            case R.id.car:
                fetchLocation();
                carButton.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                carButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                routeUrl.append("CAR");
                launchRoute();
                routeLaunched = true;
                break;

            case R.id.depart:
                // Each report button passes the current booking and a reportCode; the request code
                // chooses which branch of onActivityResult handles the answer.
                Intent departIntent = new Intent(ReservationDetail.this, ReservationReport.class);
                departIntent.putExtra("intentItem", reservation);
                departIntent.putExtra("reportCode", reportCodeBegin);
                startActivityForResult(departIntent, requestCodeReportBegin);
                break;

            case R.id.workStart:
                Intent workStartIntent = new Intent(ReservationDetail.this, ReservationReport.class);
                workStartIntent.putExtra("intentItem", reservation);
                workStartIntent.putExtra("reportCode", reportCodeEnd);
                startActivityForResult(workStartIntent, requestCodeReportEnd);
                break;

            // Opened while estimateState is 0. Its result reruns the full updateButtons, because
            // the estimate state may have changed.
            case R.id.estimate_write:
                Intent writeEstimateIntent = new Intent(ReservationDetail.this, ReservationReport.class);
                writeEstimateIntent.putExtra("intentItem", reservation);
                writeEstimateIntent.putExtra("reportCode", reportCodeAccept);
                startActivityForResult(writeEstimateIntent, requestCodeReportAccept);
                break;

            // A RESULT_OK from this report closes the detail screen entirely.
            case R.id.estimate_estimate_view:
                Intent viewEstimateIntent = new Intent(ReservationDetail.this, ReservationReport.class);
                viewEstimateIntent.putExtra("intentItem", reservation);
                viewEstimateIntent.putExtra("reportCode", reportCodeCancel);
                startActivityForResult(viewEstimateIntent, requestCodeReportCancel);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        // The order matters: bindReservation needs the views and booking from init, and
        // updateButtons needs reservationDate and details from bindReservation.
        init();
        bindReservation();
        updateButtons();
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data)
    {
        switch(req)
        {
            case requestCodeReportBegin:
                // Only RESULT_OK with data updates the screen. RESULT_CANCELED is ignored, and any
                // other code shows an error toast.
                if(res == Activity.RESULT_OK)
                {
                    if(data != null)
                    {
                        // 다음 프로세스가 있는 경우 진행
                        reservation = data.getParcelableExtra("intentItem"); // 이름은 intentItem 이지만 결국 콜백의 키워드
                        // details is refreshed together with the booking, because
                        // updateStatusButtons reads the serviceBeginAt and serviceEndAt keys from
                        // it.
                        details = reservation.getExtras();
                        updateStatusButtons();

                        // 채팅으로 바로가기
                        if(data.getBooleanExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", false))
                        {
                            // When the report asks for it, a simulated click on chat runs the same
                            // path as the chat button, including the call dialog when there is no
                            // room.
                            chatButton.performClick();
                        }
                    }
                }
                else if(res == Activity.RESULT_CANCELED)
                {
                    // nothing to do
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.reservation_detail_error_received), Toast.LENGTH_SHORT).show();
                }
                break;

            case requestCodeReportEnd:
                if(res == Activity.RESULT_OK)
                {
                    if(data != null)
                    {
                        // 다음 프로세스가 있는 경우 진행
                        reservation = data.getParcelableExtra("intentItem"); // 이름은 intentItem 이지만 결국 콜백의 키워드
                        details = reservation.getExtras();
                        updateStatusButtons();

                        // 채팅으로 바로가기
                        if(data.getBooleanExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", false))
                        {
                            chatButton.performClick();
                        }
                    }
                }
                else if(res == Activity.RESULT_CANCELED)
                {
                    // nothing to do
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.reservation_detail_error_received), Toast.LENGTH_SHORT).show();
                }
                break;

            case requestCodeReportCancel:
                if(res == Activity.RESULT_OK)
                {
                    // The cancel report's OK result finishes this screen instead of updating it.
                    finish();
                }
                else if(res == Activity.RESULT_CANCELED)
                {
                    // nothing to do
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.reservation_detail_error_received_bad_result), Toast.LENGTH_SHORT).show();
                }
                break;

            case requestCodeReportAccept:
                if(res == Activity.RESULT_OK)
                {
                    if(data != null)
                    {
                        // 다음 프로세스가 있는 경우 진행
                        reservation = data.getParcelableExtra("intentItem"); // 이름은 intentItem 이지만 결국 콜백의 키워드
                        details = reservation.getExtras();
                        // Runs the full updateButtons rather than only the status buttons, because
                        // an accepted estimate can change which branch applies. reservationDate is
                        // not re-read here.
                        updateButtons();
                    }
                }
                else if(res == Activity.RESULT_CANCELED)
                {
                    // nothing to do
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.reservation_detail_error_received_bad_result), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                // Request codes other than the four report codes go to the base location activity.
                super.onActivityResult(req, res, data);
                break;
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        _StarterApplication app = (_StarterApplication) getApplication();

        // reset the transit buttons.
        transitButton.setBackgroundResource(R.drawable.event_rounded_btn);
        transitButton.setTextColor(ContextCompat.getColor(this, R.color.subSpace));

        footButton.setBackgroundResource(R.drawable.event_rounded_btn);
        footButton.setTextColor(ContextCompat.getColor(this, R.color.subSpace));

        carButton.setBackgroundResource(R.drawable.event_rounded_btn);
        carButton.setTextColor(ContextCompat.getColor(this, R.color.subSpace));

    }

    /**
     * Closes the dialog held by the Capture; the view argument is unused.
     */
    private static void dismissDialog(Capture<TwoButtonDialog> dialog, View v){
        TwoButtonDialog dialogOne = dialog.get();
        dialogOne.dismiss();
    }



    private void dialCustomerFromPopup(Capture<TwoButtonDialog> dialog, View v){
        TwoButtonDialog dialogOne = dialog.get();
        dialogOne.dismiss();

        // Dials only when phoneNumber is non-empty; otherwise a generic error toast shows. The
        // dialog closes in either case.
        if(!TextUtils.isEmpty(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }else {
            Toast.makeText(this, "오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads details to show exactly one of depart, workStart or workEnd, and always hides confirm.
     * Called for same-day reservations and after the depart or start reports return.
     */
    public void updateStatusButtons()
    {
        // serviceEndAt is checked first, so a reservation with both timestamps shows only the end
        // button; one with neither shows depart.
        if(details.containsKey("serviceEndAt"))
        {
            confirmButton.setVisibility(View.GONE);
            departButton.setVisibility(View.GONE);
            workStartButton.setVisibility(View.GONE);
            workEndButton.setVisibility(View.VISIBLE);
        }
        else if(details.containsKey("serviceBeginAt"))
        {
            confirmButton.setVisibility(View.GONE);
            departButton.setVisibility(View.GONE);
            workStartButton.setVisibility(View.VISIBLE);
            workEndButton.setVisibility(View.GONE);
        }
        else
        {
            confirmButton.setVisibility(View.GONE);
            departButton.setVisibility(View.VISIBLE);
            workStartButton.setVisibility(View.GONE);
            workEndButton.setVisibility(View.GONE);
        }
    }
}
