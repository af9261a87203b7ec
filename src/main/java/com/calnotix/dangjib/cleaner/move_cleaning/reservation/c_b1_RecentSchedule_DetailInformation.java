/*
 * Shows one reservation passed in the intent extra intentItem. The screen has its details as text,
 * a MapView centered on the job site, and buttons to route there, to call or chat with the
 * customer, and to open the report screen. The device location is kept in the static fields
 * b0_MainActivity.latitude3 and longitude3. A listener registered in onResume and removed in
 * onPause writes them, and openMapRoute reads them to build a daummaps route link. Which of the
 * report, cancel, begin and end buttons shows depends on the booked date against today. On the
 * booked day itself it depends on the serviceBeginAt and serviceEndAt entries in details, which
 * the report screen can update through onActivityResult.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.reservation;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.session.TwoButtonDialog;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import bolts.Capture;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.messenger.ChattingRoomActivity;
import com.calnotix.dangjib.cleaner.move_cleaning.b0_MainActivity;
import com.skt.Tmap.MapView;
import model.ReservationDetail2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class c_b1_RecentSchedule_DetailInformation extends AppCompatActivity {
    /**
     * Current reservation; it is replaced, together with details, by the copy the report screen
     * returns.
     */
    private ReservationDetail2 reservation;

    private HashMap<String, String> details;

    /**
     * Display copies taken from reservation once in init; onActivityResult does not refresh them
     * when it replaces the reservation.
     */
    private String customerName, serviceType, pyeong, income, requirement,
            phone, bookedDateText, bookedDate, addressLine;

    private TextView customerLabel, titleView, addressView, pyeongView, requirementView, serviceTypeView, cleanTypeView, incomeView;

    private FrameLayout mapContainer;
    private MapView mapView;

    private double latitude, longitude;

    /**
     * Levels come from MapView. Zoom-in is disabled once the level reaches maxZoomLevel.
     */
    private int zoomLevel = 14, minZoomLevel = 14, maxZoomLevel = 19;

    /**
     * Route link template with 0.0 placeholders for the start and end coordinates; it is rebuilt
     * after every use because openMapRoute edits it in place.
     */
    private StringBuilder routeUrl;

    private Toolbar toolbar;

    private String greeting;

    private ImageButton zoomInButton, zoomOutButton, chatButton;

    private LocationManager locationManager;
    /**
     * Update interval and distance, set in registerLocationUpdates and reused by fetchLocation.
     */
    private long minTime;
    private float minDistance;

    private LocationUpdateListener locationListener;
    /**
     * Last known GPS fix, used only as a fallback when no start latitude has been recorded yet.
     */
    private Location currentLocation;

    private String routeUrlText;

    private final static String[] locationPermissions = new String[]
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final static String[] coarsePermissions = new String[]
            {Manifest.permission.ACCESS_COARSE_LOCATION};
    private final static String[] finePermissions = new String[]
            {Manifest.permission.ACCESS_FINE_LOCATION};


    private Button publicTransitButton, footButton, carButton, reportButton, cancelButton, beginButton, endButton;

    /**
     * Must run before setupToolbar and bindInfo, which use the views and copied fields set here.
     * The hit report is sent as soon as the reservation is read.
     */
    private void init(){
        Intent intent = getIntent();
        if(intent!=null){
            reservation = (ReservationDetail2) intent.getSerializableExtra("intentItem");
            postDetailHit(reservation.getReservationId());
        }

        mapContainer = findViewById(R.id.map_view);
        titleView = findViewById(R.id.title);
        zoomInButton = findViewById(R.id.zoomInButton);
        zoomOutButton = findViewById(R.id.zoomOutButton);

        bookedDate = reservation.getBookedDate();
        customerName = reservation.getUserFullName();
        phone = reservation.getPhone();
        addressLine = reservation.getAddress();
        pyeong = reservation.getPyeong();
        requirement = reservation.getRequirement();
        serviceType = reservation.getServiceType();
        bookedDateText = reservation.getBookedDateText();
        income = reservation.getIncome();
        latitude = reservation.getLatitude();
        longitude = reservation.getLongitude();
        details = reservation.getDetails();


        customerLabel = findViewById(R.id.customerLabel);
        addressView = findViewById(R.id.address);
        pyeongView = findViewById(R.id.pyeong);
        requirementView = findViewById(R.id.requirement);
        serviceTypeView = findViewById(R.id.serviceType);
        cleanTypeView = findViewById(R.id.cleanType);
        incomeView = findViewById(R.id.income);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        publicTransitButton = (Button) findViewById(R.id.btn_publicTransit);
        footButton = (Button) findViewById(R.id.btn_foot);
        carButton = (Button) findViewById(R.id.btn_car);

        reportButton = (Button) findViewById(R.id.reportButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        beginButton = (Button) findViewById(R.id.beginButton);
        endButton = (Button) findViewById(R.id.endButton);
        chatButton = (ImageButton) findViewById(R.id.chatButton);

        // Placeholder layout: the start latitude and longitude sit at offsets 20 and 24, the end
        // ones at 31 and 35, and the travel mode goes after by=.
        routeUrl = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");
        greeting = "안녕하세요. 샘플하우스 클리닝팀입니다.\n";

        // The map is created in code and added to mapContainer. It starts at the minimum zoom
        // level of 14 and uses the API key from a string resource.
        mapView = new MapView(this);
        mapView.setSKTMapApiKey(getString(R.string.sk2));
        mapView.setZoomLevel(zoomLevel);
        mapView.setTMapLogoPosition(MapView.LogoPosition.POSITION_BOTTOMLEFT);
        // center the map on (longitude, latitude)
        mapView.setCenterLocation(longitude, latitude);
        mapView.setUserScrollZoomEnable(true);

        mapContainer.addView(mapView);
        titleView.setText(reservation.getServiceType());

    }

    /**
     * Fire-and-forget: the callback ignores both the result and any error, so a failed call goes
     * unnoticed.
     */
    private void postDetailHit(String reservationId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("reservationId", reservationId);

        ParseCloud.callFunctionInBackground("provider.postReservationDetailsHit", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> object, ParseException e) {

            }
        });
    }

    private boolean hasFineLocation() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean hasCoarseLocation() {
        return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * bookedDate and today are both yyyyMMdd, so comparing them as integers orders them by date.
     * With today at 20240310, a booking on 20240309 is past and shows only the end button. One on
     * 20240310 defers to updateButtonVisibility, and one on 20240311 shows only the report button.
     */
    private void updateButtons(){
        reportButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        beginButton.setVisibility(View.GONE);
        endButton.setVisibility(View.GONE);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String today = sdf.format(new Date());

        if(Integer.parseInt(today)>Integer.parseInt(bookedDate)){
            reportButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            beginButton.setVisibility(View.GONE);
            endButton.setVisibility(View.VISIBLE);
        }else if(Integer.parseInt(today)==Integer.parseInt(bookedDate)){
            updateButtonVisibility();
        } else {
            reportButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            beginButton.setVisibility(View.GONE);
            endButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called before each route link is built. Without both permissions it only asks for them and
     * returns, so the link uses whatever start coordinates are already stored.
     */
    private void fetchLocation(){
        // 권한 없는 경우 사용자에게 권한요청
        if (!hasFineLocation() || !hasCoarseLocation()) {
            ActivityCompat.requestPermissions(this, locationPermissions, 125);
            return;
        }

        // 1. MainActivity의 변수에 출발지 값 없을 경우 마지막 위치정보 사용
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException sx){
            sx.printStackTrace();
        }

        // The last GPS fix seeds the start point only while latitude3 is still 0, so it does not
        // overwrite a position the listener has already delivered.
        if (b0_MainActivity.latitude3 == 0 && currentLocation!=null) {
            b0_MainActivity.latitude3 = currentLocation.getLatitude();
            b0_MainActivity.longitude3 = currentLocation.getLongitude();
        }
    }



    private boolean hasPermission(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Writes each fix straight into the static fields on b0_MainActivity, where openMapRoute reads
     * them; the provider callbacks do nothing.
     */
    class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            b0_MainActivity.latitude3 = location.getLatitude();
            b0_MainActivity.longitude3 = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Runs on each onResume once permissions are granted, and onPause removes the listener, so
     * updates arrive only while the screen is in front. A SecurityException is caught and printed,
     * and no updates are registered.
     */
    private void registerLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //location update가 일어나야 하는 조건들 정의
        minTime = 10000; //최소갱신시간(단위: ms)
        minDistance = 0; //최소갱신거리(단위: meter)
        //위치정보를 받을 리스너 설정, 실제 위치정보를 받을 구현체이다.
        locationListener = new LocationUpdateListener();
        //위치 정보 매니저로 부터 현재위치 업데이트 요청

        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
        } catch (SecurityException sx){
            sx.printStackTrace();
        }

    }

    private static void dismissDialog(Capture<TwoButtonDialog> option, View view){
        option.get().dismiss();
    }

    /**
     * Closes the dialog first, then opens the dialer with phone filled in; an empty or null phone
     * shows an error toast instead.
     */
    private void dismissAndDial(Capture<TwoButtonDialog> option, View view){
        option.get().dismiss();
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(this,"오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +phone)));
    }

    /**
     * Fills the text views from the fields copied in init. pyeong gets the 평 unit appended, and
     * income reads -1 when the list had no providerIncome.
     */
    private void bindInfo(){
        customerLabel.setText(new StringBuilder(customerName).append(" 고객님께 연락하기").toString());
        addressView.setText(addressLine);
        pyeongView.setText(new StringBuilder(pyeong).append("평").toString());
        requirementView.setText(requirement);
        serviceTypeView.setText(serviceType);
        cleanTypeView.setText(bookedDateText);
        incomeView.setText(income);
    }

    /**
     * Offsets are replaced from the end of the string back to the start, so each replacement
     * leaves the earlier offsets unchanged. Each replace(start, start+2) swaps the 0. of a 0.0
     * placeholder and keeps its final 0, which only adds a trailing zero: 37.5 becomes 37.50. The
     * travel mode must already be appended after by=.
     */
    private void openMapRoute(){
        routeUrl.replace(35,37, Double.toString(longitude));
        routeUrl.replace(31, 33, Double.toString(latitude));
        // The start point comes from the shared fields that this screen's listener and
        // fetchLocation fill with the device location.
        routeUrl.replace(24,26, b0_MainActivity.longitude3.toString());
        routeUrl.replace(20, 22, b0_MainActivity.latitude3.toString());
        routeUrlText = routeUrl.toString();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(routeUrlText));

        // If no app handles the daummaps scheme, a toast asks the user to install the map app and
        // its Play Store page opens instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "다음지도 앱을 설치해주세요.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.daum.android.map")));
        }
        // Resets the template so the next click starts from the placeholders with a single mode.
        routeUrl = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");
    }

    private void setupToolbar(){
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both report request codes are handled alike. An OK result carries the updated
        // reservation, whose details refresh the buttons, and its jumpToChatRoom extra can open
        // the chat at once. A cancel is silent, and any other result shows an error toast.
        switch (requestCode){
            case firstReportCode:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        this.reservation = (ReservationDetail2) data.getSerializableExtra("intentItem");
                        this.details = this.reservation.getDetails();
                        // Refreshes from details only, without the date check that updateButtons
                        // does.
                        updateButtonVisibility();
                        if(data.getBooleanExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", false)){
                            chatButton.performClick();
                        }
                    }
                }else if(resultCode != RESULT_CANCELED){
                    Toast.makeText(getApplicationContext(), getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
                }
                break;
            case secondReportCode:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        this.reservation = (ReservationDetail2) data.getSerializableExtra("intentItem");
                        this.details = this.reservation.getDetails();
                        updateButtonVisibility();
                        if(data.getBooleanExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", false)){
                            chatButton.performClick();
                        }
                    }
                }else if(resultCode != RESULT_CANCELED){
                    Toast.makeText(getApplicationContext(), getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * serviceEndAt wins over serviceBeginAt, and with neither present only the cancel button
     * shows. The report button is hidden in every branch.
     */
    public void updateButtonVisibility(){
        if(this.details.containsKey("serviceEndAt")) {
            this.reportButton.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
            this.beginButton.setVisibility(View.GONE);
            this.endButton.setVisibility(View.VISIBLE);
        } else if(this.details.containsKey("serviceBeginAt")) {
            this.reportButton.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
            this.beginButton.setVisibility(View.VISIBLE);
            this.endButton.setVisibility(View.GONE);
        } else {
            this.reportButton.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.VISIBLE);
            this.beginButton.setVisibility(View.GONE);
            this.endButton.setVisibility(View.GONE);
        }
    }

    public void onClick(View view){
        switch(view.getId()){
            case R.id.btn_publicTransit:
                // fetchLocation runs first so a start position can be stored, but the link is
                // built right after with whatever coordinates are current at that moment.
                fetchLocation();
                // The highlight stays until onResume restores all three route buttons.
                publicTransitButton.setBackgroundColor(getResources().getColor(R.color.darkBlue));
                publicTransitButton.setTextColor(getResources().getColor(R.color.whiteBlue));
                routeUrl.append("PUBLICTRANSIT");
                openMapRoute();
                break;
            case R.id.btn_car:
                fetchLocation();
                carButton.setBackgroundColor(getResources().getColor(R.color.darkBlue));
                carButton.setTextColor(getResources().getColor(R.color.whiteBlue));
                routeUrl.append("CAR");
                openMapRoute();
                break;
            case R.id.btn_foot:
                fetchLocation();
                footButton.setBackgroundColor(getResources().getColor(R.color.darkBlue));
                footButton.setTextColor(getResources().getColor(R.color.whiteBlue));
                routeUrl.append("FOOT");
                openMapRoute();
                break;
            case R.id.backBtn:
                finish();
                break;
            case R.id.callBtn:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +phone)));
                break;
            case R.id.zoomInButton:
                // zoom the map in
                mapView.zoomIn();
                // The level is read back from the map rather than counted, so the button limits
                // follow the map's actual level.
                zoomLevel = mapView.getZoomLevel();
                if (!zoomOutButton.isEnabled()) {
                    zoomOutButton.setEnabled(true);
                }
                if (zoomLevel >= maxZoomLevel) {
                    zoomInButton.setEnabled(false);
                }
                break;
            case R.id.zoomOutButton:
                // zoom the map out
                mapView.zoomOut();
                zoomLevel = mapView.getZoomLevel();
                if (!zoomInButton.isEnabled()) {
                    zoomInButton.setEnabled(true);
                }
                // The check is strictly below the minimum: from 14, one zoom out reaches 13 and
                // only then disables the button, while zoom-in is disabled on reaching 19.
                if (zoomLevel < minZoomLevel) {
                    zoomOutButton.setEnabled(false);
                }
                break;
            case R.id.cancelButton:
                // cancelButton and beginButton open the same report screen. They are told apart by
                // reportCode, which is also the request code that comes back to onActivityResult.
                Intent cancel = new Intent(getApplicationContext(), c_b1_RecentSchedule_DetailInformation_Report.class);
                cancel.putExtra("intentItem", this.reservation);
                cancel.putExtra("reportCode", firstReportCode);
                startActivityForResult(cancel, firstReportCode);
                break;
            case R.id.beginButton:
                Intent begin = new Intent(getApplicationContext(), c_b1_RecentSchedule_DetailInformation_Report.class);
                begin.putExtra("intentItem", this.reservation);
                begin.putExtra("reportCode", secondReportCode);
                startActivityForResult(begin, secondReportCode);
                break;
            case R.id.chatButton:
                // With a chat room id the chat opens directly; otherwise a two-button dialog
                // offers either to close it or to dial the customer.
                if(!TextUtils.isEmpty(reservation.chatRoomId)){
                    startActivity(new Intent(this, ChattingRoomActivity.class).putExtra("com.calnotix.dangjib.cleaner.chatRoom", reservation.chatRoomId));
                }else{
                    // Capture lets the lambdas reference the dialog before it is constructed; they
                    // call get() only when clicked, after set has run.
                    Capture<TwoButtonDialog> alertDialog = new Capture<>();
                    alertDialog.set(new TwoButtonDialog(this,(view1 -> dismissDialog(alertDialog, view1)), (view1 -> dismissAndDial(alertDialog, view1))));
                    alertDialog.get().show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_b1_recent_schedule_detail_information);
        // Order matters: init sets the views and fields that setupToolbar and bindInfo use.
        init();
        setupToolbar();
        bindInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _StarterApplication app = ((_StarterApplication)getApplication());
        // Location updates start only once both permissions are granted. They are asked for once
        // per screen, because the prompt itself pauses and resumes the screen.
        if ((!hasCoarseLocation() || !hasFineLocation()) && !permissionsAsked) {
            permissionsAsked = true;
            ActivityCompat.requestPermissions(this, locationPermissions, 125);
        }
        if (hasFineLocation() && hasCoarseLocation()) {
            registerLocationUpdates();
        }
        // Button state is recomputed on each resume, so it reflects today's date and any updated
        // details.
        updateButtons();
        // Clears the highlight a route button got when it was clicked.
        publicTransitButton.setBackgroundResource(R.drawable.btn_round20);
        publicTransitButton.setTextColor(getResources().getColor(R.color.colorBlue));

        footButton.setBackgroundResource(R.drawable.btn_round20);
        footButton.setTextColor(getResources().getColor(R.color.colorBlue));

        carButton.setBackgroundResource(R.drawable.btn_round20);
        carButton.setTextColor(getResources().getColor(R.color.colorBlue));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the listener again.
        if (locationManager != null) locationManager.removeUpdates(locationListener);
    }

    /**
     * Request codes for the report screen; each is also sent to it as the reportCode extra.
     */
    private final int firstReportCode = 1, secondReportCode = 2;
    /**
     * Per-instance flag, false until onResume first asks for the permissions.
     */
    private boolean permissionsAsked;
}
