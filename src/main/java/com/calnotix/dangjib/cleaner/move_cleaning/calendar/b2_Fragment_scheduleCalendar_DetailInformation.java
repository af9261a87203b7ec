/*
 * Shows one reservation to the provider: customer details, a map centred on the address, status
 * buttons, and actions to call, chat, file reports or get directions. init reads a
 * ReservationDetail2 from the "intentItem" extra, copies its fields and reports the view to the
 * server; bindDetails then writes those fields to the screen. While the screen is resumed with
 * both location permissions, LocationUpdateListener writes the device position into
 * b0_MainActivity's shared latitude3 and longitude3. The route buttons put that position and the
 * reservation's into a route URI for an external map app. The report buttons open the report
 * screen for a result, and an updated item coming back replaces reservationItem and reruns
 * refreshStatusButtons.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.calendar;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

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

public class b2_Fragment_scheduleCalendar_DetailInformation extends AppCompatActivity {
    /**
     * Starts as the "intentItem" extra and is replaced by each successful report result.
     */
    private ReservationDetail2 reservationItem;

    /**
     * Copied from reservationItem once in init. reservationDate must be an eight-digit yyyyMMdd
     * string, because updateButtonVisibility parses it with Integer.parseInt.
     */
    private String reservationDate, customerName, phoneNumber, serviceTitle, pyeong, serviceType,
            addressDetail, amountText, memoText, routeUrl, greetingMessage;
    private double longitude, latitude;
    /**
     * Route template: sp holds the start as latitude,longitude, ep holds the end, and the travel
     * mode is appended after by=.
     */
    private StringBuilder routeUrlBuilder;

    private MapView tMapView;
    private ImageButton zoomInButton, zoomOutButton, chatButton;

    private LocationManager locationManager;
    private LocationUpdateListener locationListener;
    /**
     * Set in startLocationUpdates and reused by prepareRouteLocation, which therefore relies on
     * that method having run first.
     */
    private long minTimeMs;
    private float minDistance;
    private Location lastLocation;
    /**
     * Limits the permission prompt in onResume to once per instance of this screen.
     */
    private boolean permissionsAsked;
    /**
     * Detail keys; the presence of serviceEndAt or serviceBeginAt decides which status button
     * shows.
     */
    private HashMap<String, String> reservationInfo;

    private TextView customerNameView, serviceTitleView, pyeongView, serviceTypeView,
            addressText, addressView, amountView, memoView;

    private Toolbar toolbar;

    private Button completedButton, publicTransitButton, footButton, carButton, inProgressButton, scheduledButton, notStartedButton;

    /**
     * Static, so the zoom level outlives this screen: init opens the map at the last level used on
     * any instance.
     */
    private static int currentZoom = 14, minZoom = 14, maxZoom = 19;

    private FrameLayout mapContainer;

    /**
     * The scheduled report returns under reportRequestCode and the progress report under
     * progressRequestCode. onActivityResult treats both the same way.
     */
    private final int reportRequestCode = 1,
            progressRequestCode = 2;

    /**
     * Both permissions are always requested together, under request code 125.
     */
    private static final String[] locationPermissions = {
            ACCESS_FINE_LOCATION,
            ACCESS_COARSE_LOCATION
    };
    private static final String[] coarseLocationPermission = {
            ACCESS_COARSE_LOCATION
    };
    private static final String[] fineLocationPermission = {
            ACCESS_FINE_LOCATION
    };

    /**
     * Precondition: the intent carries a ReservationDetail2 under "intentItem"; every field below
     * is read from it.
     */
    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            reservationItem = (ReservationDetail2) intent.getSerializableExtra("intentItem");
            requestDetailHit(reservationItem.getReservationId());
        }

        zoomInButton = findViewById(R.id.map2_button_zoomIn);
        zoomOutButton = findViewById(R.id.map2_button_zoomOut);
        addressText = findViewById(R.id.map2_userAddress);
        mapContainer = findViewById(R.id.mapContainer);

        reservationDate = reservationItem.getBookedDate();
        customerName = reservationItem.getUserFullName();
        phoneNumber = reservationItem.getPhone();
        serviceTitle = reservationItem.getBookedDateText();
        pyeong = reservationItem.getPyeong();
        serviceType = reservationItem.getServiceType();
        addressDetail = reservationItem.getAddress();
        amountText = reservationItem.getIncome();
        memoText = reservationItem.getRequirement();
        longitude = reservationItem.getLongitude();
        latitude = reservationItem.getLatitude();
        reservationInfo = reservationItem.getDetails();

        customerNameView = findViewById(R.id.textView_customerName__fragment_scheduleCalendar_detailInformation);
        serviceTitleView = findViewById(R.id.textView_serviceTitle__fragment_scheduleCalendar_detailInformation);
        pyeongView = findViewById(R.id.textView_rating__fragment_scheduleCalendar_detailInformation);
        serviceTypeView = findViewById(R.id.textView_reviewerName__fragment_scheduleCalendar_detailInformation);
        addressView = findViewById(R.id.textView_address__fragment_scheduleCalendar_detailInformation);
        amountView = findViewById(R.id.textView_amount__fragment_scheduleCalendar_detailInformation);
        memoView = findViewById(R.id.textView_memo__fragment_scheduleCalendar_detailInformation);
        toolbar = findViewById(R.id.toolbar);
        publicTransitButton = findViewById(R.id.publicTransit__fragment_scheduleCalendar_detailInformation);
        footButton = findViewById(R.id.foot__fragment_scheduleCalendar_detailInformation);
        carButton = findViewById(R.id.car__fragment_scheduleCalendar_detailInformation);
        notStartedButton = findViewById(R.id.button_notStarted__fragment_scheduleCalendar_detailInformation);
        scheduledButton = findViewById(R.id.button_scheduledReport__fragment_scheduleCalendar_detailInformation);
        inProgressButton = findViewById(R.id.button_progressReport__fragment_scheduleCalendar_detailInformation);
        completedButton = findViewById(R.id.button_calendar_completed);

        chatButton = findViewById(R.id.imageButton_messenger);

        // launchDaumMap hard-codes the offsets of the placeholder digits in this string, so the
        // two must change together.
        routeUrlBuilder = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");

        greetingMessage = "안녕하세요. 해피홈 클리닝팀입니다.\n";

// T Map
        tMapView = new MapView(this);
        tMapView.setSKTMapApiKey(getString(R.string.google_maps_key));
        // Opens at the shared currentZoom and centres on the reservation's coordinates.
        tMapView.setZoomLevel(currentZoom);
        tMapView.setTMapLogoPosition(MapView.LogoPosition.POSITION_BOTTOMLEFT);
        tMapView.setCenterLocation(longitude, latitude);
        tMapView.setUserScrollZoomEnable(true);

        // The map view is created in code and placed into the layout's container.
        mapContainer.addView(tMapView);

        addressText.setText(reservationItem.getAddress());
    }

    /**
     * Fire and forget: the callback ignores both the result and any error.
     */
    private void requestDetailHit(String reservationId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reservationId", reservationId);

        ParseCloud.callFunctionInBackground("provider.postReservationDetailsHit", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> status, ParseException e) {

            }
        });
    }


    /**
     * 정확한 위치 권한 검증
     */
    private boolean hasFineLocationPermission() {
        return hasPermission(ACCESS_FINE_LOCATION);
    }

    private boolean hasCoarseLocationPermission() {
        return hasPermission(ACCESS_COARSE_LOCATION);
    }


    /**
     * Compares today and reservationDate as yyyyMMdd integers, whose numeric order follows
     * calendar order. A past day shows only the completed button, the same day defers to
     * refreshStatusButtons, and a later day shows only the not-started button.
     */
    private void updateButtonVisibility() {
        // Defaults only; every branch below sets all four buttons again.
        notStartedButton.setVisibility(View.VISIBLE);
        scheduledButton.setVisibility(View.GONE);
        inProgressButton.setVisibility(View.GONE);
        completedButton.setVisibility(View.GONE);
        String currentTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (Integer.parseInt(currentTime) > Integer.parseInt(reservationDate)) {
            notStartedButton.setVisibility(View.GONE);
            scheduledButton.setVisibility(View.GONE);
            inProgressButton.setVisibility(View.GONE);
            completedButton.setVisibility(View.VISIBLE);
        } else if (Integer.parseInt(currentTime) == Integer.parseInt(reservationDate)) {
            refreshStatusButtons();
        } else {
            notStartedButton.setVisibility(View.VISIBLE);
            scheduledButton.setVisibility(View.GONE);
            inProgressButton.setVisibility(View.GONE);
            completedButton.setVisibility(View.GONE);

        }
    }

    /**
     * Without both permissions it only asks for them, and the caller still launches the route with
     * whatever position is stored. With them, it registers the listener again and, if no position
     * is stored yet, seeds the shared coordinates from the last GPS fix.
     */
    private void prepareRouteLocation() {
        if (!hasFineLocationPermission() || !hasCoarseLocationPermission()) {
            ActivityCompat.requestPermissions(this, locationPermissions, 125);
        } else {
            try {
                // locationManager is set by startLocationUpdates, which onResume runs whenever
                // both permissions are held.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        minTimeMs, minDistance,
                        locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        minTimeMs, minDistance,
                        locationListener);
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            // A latitude of 0.0 means no position is stored yet; an already stored position is
            // kept even when the last fix differs.
            if (b0_MainActivity.latitude3 == 0.0 && lastLocation != null) {
                b0_MainActivity.latitude3 = lastLocation.getLatitude();
                b0_MainActivity.longitude3 = lastLocation.getLongitude();
            }
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Registers one listener on both the GPS and network providers: updates every 10000 ms with no
     * distance threshold. Runs on every onResume that has permission; onPause removes it.
     */
    private void startLocationUpdates() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        minTimeMs = 10000;
        minDistance = 0;

        locationListener = new LocationUpdateListener();

        // requestLocationUpdates throws SecurityException without the permission; here it is only
        // logged, and no updates arrive.
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    minTimeMs, minDistance,
                    locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    minTimeMs, minDistance,
                    locationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel action of the no-chat-room dialog. It reads the dialog from the capture at click
     * time, because the dialog does not exist yet when the lambda is made.
     */
    private static void dismissDialog(Capture capture, View view) {
        ((TwoButtonDialog) capture.get()).dismiss();
    }

    /**
     * Confirm action of the same dialog: it dismisses the dialog, then opens the dialer with the
     * customer's number, or shows an error toast when the number is empty.
     */
    private void callCustomer(Capture capture, View view) {
        ((TwoButtonDialog) capture.get()).dismiss();
        if (TextUtils.isEmpty(phoneNumber))
            Toast.makeText(this, "오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
        else
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * customerName and pyeong must be non-null: new StringBuilder(null) throws
     * NullPointerException.
     */
    private void bindDetails() {
        customerNameView.setText(new StringBuilder(customerName).append(" 고객님께 연락하기").toString());
        serviceTitleView.setText(serviceTitle);
        pyeongView.setText(new StringBuilder(pyeong).append("평").toString());
        serviceTypeView.setText(serviceType);
        addressView.setText(addressDetail);
        amountView.setText(amountText);
        memoView.setText(memoText);
    }

    /**
     * Precondition: onClick has already appended a travel mode after by=.
     */
    private void launchDaumMap() {
        // Replacements go from the highest offset down so that longer numbers cannot shift the
        // offsets still to be used. Each replaces the "0." of a slot and keeps its final "0". For
        // example, a latitude of 37.5 turns the slot at 31 into "37.50".
        routeUrlBuilder.replace(35, 37, Double.toString(longitude));
        routeUrlBuilder.replace(31, 33, Double.toString(latitude));
        routeUrlBuilder.replace(24, 26, b0_MainActivity.longitude3.toString());
        routeUrlBuilder.replace(20, 22, b0_MainActivity.latitude3.toString());

        routeUrl = routeUrlBuilder.toString();

        // When no app handles the route scheme, the catch shows a toast and opens the map app's
        // store page instead.
        Intent daumMap = new Intent(Intent.ACTION_VIEW, Uri.parse(routeUrl));

        try {
            startActivity(daumMap);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "다음지도 앱을 설치해주세요.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.daum.android.map")));
        }

        // replace edits the builder in place, so the template is rebuilt here. That points the
        // next launch's offsets at the placeholders again and drops the old travel mode.
        routeUrlBuilder = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");
    }

    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }


    /**
     * Both report codes expect an updated "intentItem" back on RESULT_OK. It refreshes the status
     * buttons, and it opens chat when "com.calnotix.dangjib.cleaner.jumpToChatRoom" is true. Any
     * other result code except RESULT_CANCELED shows a failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case reportRequestCode:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            // The returned item replaces the old one, and its details decide which
                            // status button shows.
                            reservationItem = (ReservationDetail2) data.getSerializableExtra("intentItem");
                            reservationInfo = reservationItem.getDetails();
                            refreshStatusButtons();
                            boolean requestChat = data.getBooleanExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", false);
                            // performClick runs the chat button's click handling as a tap would,
                            // which opens the chat room or the call dialog.
                            if (requestChat) {
                                chatButton.performClick();
                            }
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                    default:
                        String failedMessage = getString(R.string.failed_to_start_activity);
                        Toast.makeText(getApplicationContext(), failedMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            case progressRequestCode:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            reservationItem = (ReservationDetail2) data.getSerializableExtra("intentItem");
                            reservationInfo = reservationItem.getDetails();
                            refreshStatusButtons();

                            boolean requestChat = data.getBooleanExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", false);
                            if (requestChat) {
                                chatButton.performClick();
                            }
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                    default:
                        String failedMessage = getString(R.string.failed_to_start_activity);
                        Toast.makeText(getApplicationContext(), failedMessage, Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                // Request codes not started by this class go to the superclass.
                super.onActivityResult(requestCode,
                        resultCode,
                        data);
        }
    }

    /**
     * Click handler for the screen's buttons, dispatched on the view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButton_phone__fragment_scheduleCalendar_detailInformation:
                // Opens the dialer with the stored number as it is.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                break;

            case R.id.imageButton_messenger:
                // An existing chat room opens directly; otherwise a two-button dialog offers to
                // call the customer instead.
                if (!TextUtils.isEmpty(reservationItem.chatRoomId)) {
                    startActivity(new Intent(this, ChattingRoomActivity.class)
                            .putExtra("com.calnotix.dangjib.cleaner.chatRoom", reservationItem.chatRoomId));
                } else {
                    // The capture lets both lambdas reach the dialog they are passed to, which is
                    // stored only after it is constructed.
                    Capture<TwoButtonDialog> twoButtonDialog = new Capture<>();
                    twoButtonDialog.set(new TwoButtonDialog(this,
                            v -> dismissDialog(twoButtonDialog, v), v -> callCustomer(twoButtonDialog, v)));
                    twoButtonDialog.get().show();
                }

                break;
            case R.id.button_scheduledReport__fragment_scheduleCalendar_detailInformation:
                Intent scheduledIntent = new Intent(getApplicationContext(), b2_Fragment_scheduleCalendar_DetailInformation_Report.class);
                scheduledIntent.putExtra("intentItem", reservationItem);
                // reportCode tells the report screen which report to show: 1 here for the
                // scheduled report, 2 below for the progress report. Each result comes back to
                // onActivityResult under the matching request code.
                scheduledIntent.putExtra("reportCode", 1);
                startActivityForResult(scheduledIntent, reportRequestCode);
                break;

            case R.id.button_progressReport__fragment_scheduleCalendar_detailInformation:
                Intent progressIntent = new Intent(getApplicationContext(), b2_Fragment_scheduleCalendar_DetailInformation_Report.class);
                progressIntent.putExtra("intentItem", reservationItem);
                progressIntent.putExtra("reportCode", 2);
                startActivityForResult(progressIntent, progressRequestCode);
                break;

            case R.id.publicTransit__fragment_scheduleCalendar_detailInformation:
                // Each route button highlights itself, appends its mode after by= and launches the
                // route; onResume restores the plain look when the screen comes back.
                prepareRouteLocation();

                publicTransitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                publicTransitButton.setTextColor(getResources().getColor(R.color.white));
                routeUrlBuilder.append("PUBLICTRANSIT");
                launchDaumMap();
                break;

            case R.id.foot__fragment_scheduleCalendar_detailInformation:
                prepareRouteLocation();

                footButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                footButton.setTextColor(getResources().getColor(R.color.white));
                routeUrlBuilder.append("FOOT");
                launchDaumMap();
                break;

            case R.id.car__fragment_scheduleCalendar_detailInformation:
                prepareRouteLocation();

                carButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                carButton.setTextColor(getResources().getColor(R.color.white));
                routeUrlBuilder.append("CAR");
                launchDaumMap();
                break;

            case R.id.map2_button_zoomIn:
                // The level is read back from the map after each step. Any step re-enables the
                // opposite button, and zoom-in disables itself once the level reaches maxZoom, 19.
                tMapView.zoomIn();
                currentZoom = tMapView.getZoomLevel();

                if (!zoomOutButton.isEnabled())
                    zoomOutButton.setEnabled(true);
                if (currentZoom >= maxZoom)
                    zoomInButton.setEnabled(false);
                break;

            case R.id.map2_button_zoomOut:
                tMapView.zoomOut();
                currentZoom = tMapView.getZoomLevel();

                if (!zoomInButton.isEnabled())
                    zoomInButton.setEnabled(true);
                // Zoom-out disables itself only below minZoom: from 14 one step gives 13, which is
                // less than 14, so the button turns off at 13.
                if (currentZoom < minZoom)
                    zoomOutButton.setEnabled(false);
                break;

            case R.id.fragment_scheduleCalendar_detailInformation_backButton:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up its views, and bindDetails needs the strings
        // that init copies.
        setContentView(R.layout.fragment_calendar_detail_information);

        init();
        setupToolbar();
        bindDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _StarterApplication starterApplication = (_StarterApplication) getApplication();


        // Initialize the location manager. The permissions are asked for once per screen, because
        // the prompt itself pauses and resumes the screen.
        if ((!hasCoarseLocationPermission() || !hasFineLocationPermission()) && !permissionsAsked) {
            permissionsAsked = true;
            ActivityCompat.requestPermissions(this, locationPermissions, 125);
        }
        // Checked again after the prompt, so updates start on any resume where both permissions
        // are held, including a resume after the user grants them.
        if (hasFineLocationPermission() && hasCoarseLocationPermission()) {
            startLocationUpdates();
        }

        // Recomputed against the current day on every resume.
        updateButtonVisibility();

        // Removes the highlight a route button gave itself before the map app opened.
        publicTransitButton.setBackgroundResource(R.drawable.selector__cornered_background);
        publicTransitButton.setTextColor(getResources().getColor(R.color.black));
        footButton.setBackgroundResource(R.drawable.selector__cornered_background);
        footButton.setTextColor(getResources().getColor(R.color.black));
        carButton.setBackgroundResource(R.drawable.selector__cornered_background);
        carButton.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the listener again.
        if (locationManager != null) locationManager.removeUpdates(locationListener);
    }


    /**
     * serviceEndAt takes precedence over serviceBeginAt. An end time shows the completed button, a
     * begin time alone shows the progress report button, and neither shows the scheduled report
     * button. Precondition: reservationInfo is not null.
     */
    public void refreshStatusButtons() {
        if (reservationInfo.containsKey("serviceEndAt")) {
            notStartedButton.setVisibility(View.GONE);
            scheduledButton.setVisibility(View.GONE);
            inProgressButton.setVisibility(View.GONE);
            completedButton.setVisibility(View.VISIBLE);

        } else if (reservationInfo.containsKey("serviceBeginAt")) {
            notStartedButton.setVisibility(View.GONE);
            scheduledButton.setVisibility(View.GONE);
            inProgressButton.setVisibility(View.VISIBLE);
            completedButton.setVisibility(View.GONE);

        } else {
            notStartedButton.setVisibility(View.GONE);
            scheduledButton.setVisibility(View.VISIBLE);
            inProgressButton.setVisibility(View.GONE);
            completedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only position changes matter here; the provider and status callbacks do nothing.
     */
    class LocationUpdateListener implements LocationListener {
        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider,
                                    int status,
                                    Bundle extras) {
        }

        /**
         * Writes into b0_MainActivity's static fields, where launchDaumMap reads them as the route
         * start.
         */
        @Override
        public void onLocationChanged(Location location) {
            // 위치 위도 경도 얻어오기 및 업데이트하기
            b0_MainActivity.latitude3 = location.getLatitude();
            b0_MainActivity.longitude3 = location.getLongitude();
        }
    }
}
