/*
 * Shows one cleaning reservation passed in the "intentItem" extra: it fills the text views,
 * centers a Tmap map on the job coordinates, and offers call, chat, route, zoom and status
 * actions. Location updates start in onResume and are removed in onPause; the listener writes the
 * device position into static latitude and longitude fields on b0_MainActivity, and
 * launchDaumMapRoute uses those as the route start point. The status button opens
 * c_b1_DetailInformation_Report for a result with code 1 or 2, and onActivityResult takes the
 * updated item back and repaints the button. init must run before populateViews and before any
 * click, since those read the fields and views it sets.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.reservation;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.session.TwoButtonDialog;
import app.booking.LocationActivity;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import bolts.Capture;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.messenger.ChattingRoomActivity;
import com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity;
import com.skt.Tmap.MapView;
import reservation.ReservationItem;

import java.util.HashMap;

public class c_b1_DetailInformation extends AppCompatActivity {

    /**
     * Created in init. Its isLocationReady gates the three route buttons, and onCreate and
     * onRequestPermissionsResult set its denied-permanently flag and its denial callback.
     */
    private LocationActivity managePermission;            // 권한관련 클래스
    /**
     * Requested together by updateCurrentLocation when either permission is missing.
     */
    private static final String[] LOCATION_PERMISSIONS = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION };

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] REQUIRED_FINE_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION };
    private Location userLocation;                        // 유저 위치정보 로케이션

    private LocationManager mlocManager;                  // 위치 관리자
    private GpsLocationListener mlocListener;             // 로케이션 리스너
    private long minTimems;                               // 10초에 한번씩 GPS 신호 받기(최소한)
    private float minDistancem;                           // 움직이지 않는다 해도 그래도 계속 받아라.
    private Toolbar toolbar;
    private Boolean confirmed;
    private ImageView statusImageView;
    private int reservationStatus;
    private Double latitude, longitude;
    private String customerName, phoneNumber, serviceDateText, serviceTimeText, priceText, statusText, memoText;
    private String actionButtonText, routeUrl;
    /**
     * Holds the route URL template with 0.0 placeholders for the start and end points. The route
     * buttons append the travel mode, launchDaumMapRoute writes the coordinates over the
     * placeholders by fixed offsets, and the builder is then reset so the next click starts again
     * from the template.
     */
    private StringBuilder routeUrlBuilder;
    private TextView rsvCustomerName, rsvserviceDate, rsvserviceTime, rsvPrice, rsvMemo, rsvstatus, addressTextV;
    private FrameLayout tmapThing;
    private MapView tmapView;
    private Button statusBtn;
    /**
     * Set after a route is launched. While it is true, onBackPressed swallows the back press and
     * schedules a reset 3 seconds later, so a back press made after that delay leaves the screen.
     */
    private boolean routeExit;
    /**
     * Request codes for the report screen. The same value is also sent as its reportCode extra and
     * matches that screen's constants and reservationStatus 1 and 2.
     */
    private final int CODE_ARRIVAL = 1;
    private final int CODE_DEPARTURE = 2;
    private ReservationItem intentItem;
    private String greeting;
    private LinearLayout rsvMemoLay;
    private ImageButton outCallBtn, msgBtn;
    private boolean chatBtnHide;
    /**
     * Starting zoom for the map in init; the plus and minus handlers refresh it from the map after
     * each zoom.
     */
    private int mapZoomStep = 14;
    /**
     * Bounds that decide when the plus and minus buttons are turned off.
     */
    private int MIN_ZOOM_LEVEL = 14, MAX_ZOOM_LEVEL = 19;
    private ImageButton plusBtn, minusBtn;


    /**
     * Has only a positive button, which leads to this app's system details page through
     * openAppSettings. It is reached through the LocationActivity callback's onDenied.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.service_permission_title);
        builder.setMessage(R.string.service_permission_desc);
        builder.setPositiveButton("설정하러가기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.show();
        }
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
       // The package: URI picks this app's own details page rather than the general settings list.
       Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
        }

    /**
     * Reads the reservation from the launching intent, copies its fields into members, binds the
     * views, builds the map and creates the permission helper. Every step after the extra is read
     * relies on intentItem being present.
     */
    private void init() {
        // 인텐트로 부터 값 뽑아오기
        final Intent intent = getIntent();

        if (intent != null) {
            intentItem = (ReservationItem) intent.getSerializableExtra("intentItem");
            // Reports the view to the backend before any view is bound.
            logReservationView(intentItem.getReservationId());
        }
        statusImageView = findViewById(R.id.rsv_status_img);
        addressTextV = findViewById(R.id.txt_location);
        minusBtn = findViewById(R.id.btn_minus);
        plusBtn = findViewById(R.id.btn_plus);
        tmapThing = findViewById(R.id.map_thing);


        customerName = intentItem.getCustomerName();
        phoneNumber = intentItem.getPhoneNumber();
        serviceDateText = intentItem.getServiceDateText();
        serviceTimeText = intentItem.getServiceTimeText();
        priceText = intentItem.getPriceText();
        confirmed = intentItem.getConfirmed();
        statusText = intentItem.getStatusText();
        memoText = intentItem.getMemoText();
        latitude = intentItem.getLatitude();
        longitude = intentItem.getLongitude();
        reservationStatus = intentItem.getReservationStatus();
        actionButtonText = intentItem.getActionButtonText();
        chatBtnHide = intentItem.isChatHidden();
        rsvMemoLay = findViewById(R.id.rsv_memo_lay);
        rsvCustomerName = findViewById(R.id.rsv_cstmer_name);
        rsvserviceDate = findViewById(R.id.rsv_service_date);
        rsvserviceTime = findViewById(R.id.rsv_service_time);
        rsvstatus = findViewById(R.id.rsv_status);
        rsvPrice = findViewById(R.id.rsv_price);
        rsvMemo = findViewById(R.id.rsv_memo);
        toolbar = findViewById(R.id.toolbar);
        statusBtn = findViewById(R.id.btn_status);
        outCallBtn = findViewById(R.id.btn_out_call);
        msgBtn = findViewById(R.id.btn_msg);
        // The offsets that launchDaumMapRoute replaces depend on this exact text; the same literal
        // is used again for the reset there.
        routeUrlBuilder = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");
        greeting = "안녕하세요. 해피케어 클리너입니다.\n";
        tmapView = new MapView(this);
        tmapView.setSKTMapApiKey(getString(R.string.TmapKey));
        tmapView.setZoomLevel(mapZoomStep);
        tmapView.setTMapLogoPosition(MapView.LogoPosition.POSITION_BOTTOMLEFT);
        // The map API is called here with longitude before latitude.
        tmapView.setCenterLocation(longitude, latitude);
        tmapView.setUserScrollZoomEnable(true);
        // The map view is built in code and added to the map_thing frame rather than inflated from
        // the layout.
        tmapThing.addView(tmapView);
        addressTextV.setText(intentItem.getAddress());
        managePermission = new LocationActivity(this);

    }

    /**
     * Calls the provider.postReservationDetailsHit cloud function in the background with the
     * reservation id. The callback is empty, so neither a success nor a failure has any effect on
     * the screen.
     */
    private void logReservationView(String reservationId) {
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("reservationId", reservationId);

        ParseCloud.callFunctionInBackground("provider.postReservationDetailsHit", parms, new FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> response, ParseException exception) {
                    }
                }
        );
    }

    private boolean hasFineLocationPermission() {
        return isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean hasLocationPermissionGranted() {
        return isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * When both fine and coarse permission are held, it registers the listener again for the GPS
     * and network providers and reads the last GPS fix. If the shared start latitude is still 0.0,
     * it seeds the start point from that fix. Without both permissions it asks for them, and the
     * answer arrives in onRequestPermissionsResult.
     */
    private void updateCurrentLocation() {
        if (hasFineLocationPermission() && hasLocationPermissionGranted()) {

        try {
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimems, minDistancem, mlocListener);
            mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimems, minDistancem, mlocListener);
            // 최근 위치 갖고오기
            userLocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        // 0.0 counts as no position stored yet, so a fix the listener has already written is kept
        // and not replaced by the older last-known one.
        if (b0_MainActivity.latitude == 0.0 && userLocation != null) {
                b0_MainActivity.latitude = userLocation.getLatitude();
                b0_MainActivity.longitude = userLocation.getLongitude();
        }
        } else {
        /* 요청할 권한 목록을 설정하고 PermissionRequest를 시작한다. */
        int requestCode = 125;
        ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, requestCode);
        }
    }

    /**
     * Returns true for an empty array as well, since no entry is denied; for example {GRANTED,
     * DENIED} gives false.
     */
    private boolean allGranted(@NonNull int[] grantResults) {
        for (int result: grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
        }

    private boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
        }

    /**
     * Called on every onResume. It creates a fresh listener and registers it with the GPS and
     * network providers at most every 10 seconds, with no distance threshold. A missing permission
     * raises SecurityException, which is only printed, and the shared start point then keeps its
     * old value.
     */
    private void startLocationUpdates() {
        // 위치 관리자 가져오기 / 리스너 생성
            mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            minTimems = 10000;
            minDistancem = 0;
            mlocListener = new GpsLocationListener();
        try {
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimems, minDistancem, mlocListener);
            mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimems, minDistancem, mlocListener);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes every fix, from either provider, into the shared start point on b0_MainActivity:
     * its latitude and longitude. The latest fix wins.
     */
    class GpsLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            b0_MainActivity.latitude = location.getLatitude();
            b0_MainActivity.longitude = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    }

    /**
     * Capture lets the button lambdas reach the dialog that is being built with them.
     */
    private static void dismissDialog(Capture cap, View view) {
        ((TwoButtonDialog) cap.get()).dismiss();
    }

    /**
     * Closes the dialog, then opens the dialer with the customer number filled in; a null or empty
     * number shows an error toast instead.
     */
    private void dismissAndCall(Capture cap, View view) {
        ((TwoButtonDialog) cap.get()).dismiss();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
        } else {
            Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
            startActivity(phoneIntent);
        }
    }

    private Handler handler = new Handler();
    /**
     * Clears routeExit on the main thread 3000 ms after the call.
     */
    private void resetExitFlag() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { routeExit = false;
            }
        }, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both report codes handle their results the same way. On RESULT_OK with data, the screen
        // takes the updated item back, refreshes the status and button text, and repaints the
        // button. A canceled result is silent, and any other result code shows a failure toast.
        switch(requestCode) {
            case CODE_ARRIVAL:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        intentItem = ((ReservationItem) intent.getSerializableExtra("intentItem"));
                        reservationStatus = intentItem.getReservationStatus();
                        actionButtonText = intentItem.getActionButtonText();
                        updateActionButton();


                        if (intent.getBooleanExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", false)) {
                            // Simulates a tap on the message button when the report screen asked
                            // for it, so the chat opens as if the user had chosen it.
                            msgBtn.performClick();
                            break;
                            }
                    }

                } else if (resultCode != Activity.RESULT_CANCELED){
                    Toast.makeText(getApplicationContext(), getString(R.string.common_msg_failed), Toast.LENGTH_SHORT).show();
                    }
                break;

            case CODE_DEPARTURE:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        intentItem = ((ReservationItem) intent.getSerializableExtra("intentItem"));
                        reservationStatus = intentItem.getReservationStatus();
                        actionButtonText = intentItem.getActionButtonText();
                        updateActionButton();
                        if (intent.getBooleanExtra("com.calnotix.dangjib.cleaner.jumpToChatRoom", false)) {
                            msgBtn.performClick();
                            break;
                            }
                    }
                }  else if (resultCode != Activity.RESULT_CANCELED){
                    Toast.makeText(getApplicationContext(), getString(R.string.common_msg_failed), Toast.LENGTH_SHORT).show();
                    }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Right after a route launch, the back press is absorbed instead of closing the screen.
        if (routeExit) {
            resetExitFlag();
        } else {
        super.onBackPressed();
        }
    }

    /**
     * Handles the screen's buttons by view id.
     */
    public void onClick(View v) {

        switch (v.getId()) {

        // The three route buttons differ only in the mode they append. If LocationActivity reports
        // that location is not ready, they start its permission flow and do nothing else.
        // Otherwise they refresh the current location and then open the route.
        case R.id.btn_navi:
            if (!managePermission.isLocationReady()) {
                    managePermission.checkPermissionsAndStart();
                } else {
                updateCurrentLocation();
                    // The mode goes at the very end because by= is the last parameter of the
                    // template.
                    routeUrlBuilder.append("PUBLICTRANSIT");
                    launchDaumMapRoute();
                    routeExit = true;
                }
                break;

            case R.id.btn_c_navi:
                if (!managePermission.isLocationReady()) {
                    managePermission.checkPermissionsAndStart();
                } else {
                updateCurrentLocation();
                    routeUrlBuilder.append("CAR");
                    launchDaumMapRoute();
                    routeExit = true;
                    }
                break;

            case R.id.btn_f_navi:
                if (!managePermission.isLocationReady()) {
                    managePermission.checkPermissionsAndStart();
                } else {
                    updateCurrentLocation();
                    routeUrlBuilder.append("FOOT");
                    launchDaumMapRoute();
                    routeExit = true;
                }
                break;

            case R.id.btn_out_call:
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
                startActivity(phoneIntent);
                break;

            case R.id.btn_msg:
                // Without a chat room id, the user gets a two-button dialog whose second button
                // dials the customer. With an id, the chat room opens directly.
                if (TextUtils.isEmpty(intentItem.chatRoomId)) {
                    final Capture<TwoButtonDialog> cap = new Capture<>();
                    cap.set(new TwoButtonDialog(
                            this,
                            view1 -> dismissDialog(cap, view1),
                            view1 -> dismissAndCall(cap, view1)
                    ));
                    cap.get().show();
                } else {
                    startActivity(new Intent(this, ChattingRoomActivity.class).putExtra("com.calnotix.dangjib.cleaner.chatRoom", intentItem.chatRoomId));
                }
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_status:
                // Status 1 opens the arrival report and status 2 opens the departure report; any
                // other status does nothing.
                if (reservationStatus == 1) {
                    Intent intent1 = new Intent(getApplicationContext(), c_b1_DetailInformation_Report.class);
                    intent1.putExtra("intentItem", intentItem);
                    intent1.putExtra("reportCode", CODE_ARRIVAL);
                    startActivityForResult(intent1, CODE_ARRIVAL);
                }
                if (reservationStatus == 2) {
                    Intent intent2 = new Intent(getApplicationContext(), c_b1_DetailInformation_Report.class);
                    intent2.putExtra("intentItem", intentItem);
                    intent2.putExtra("reportCode", CODE_DEPARTURE);
                    startActivityForResult(intent2, CODE_DEPARTURE);
                }
                break;

            case R.id.btn_plus:
                tmapView.zoomIn();
                // The level is read back from the map rather than counted, so the button states
                // follow the map's real level. For example, zooming in from 18 gives 19, which
                // reaches MAX_ZOOM_LEVEL and turns off the plus button.
                mapZoomStep = tmapView.getZoomLevel();
                if (!minusBtn.isEnabled()) {
                    minusBtn.setEnabled(true);
                    }
                if (mapZoomStep >= MAX_ZOOM_LEVEL) {
                    plusBtn.setEnabled(false);
                    }
                break;

            case R.id.btn_minus:
                tmapView.zoomOut();
                mapZoomStep = tmapView.getZoomLevel();
                if (!plusBtn.isEnabled()) {
                    plusBtn.setEnabled(true);
                    }
                // The minus button turns off only once the level falls below 14. From 14, one more
                // zoom out to 13 is allowed before that happens.
                if (mapZoomStep < MIN_ZOOM_LEVEL) {
                    minusBtn.setEnabled(false);
                    }
                break;
            default: break;
        }
    }

    /**
     * Copies the fields that init loaded into the views, so it must run after init.
     */
    private void populateViews() {
        rsvCustomerName.setText(customerName);
        rsvserviceDate.setText(serviceDateText);
        rsvserviceTime.setText(serviceTimeText);
        rsvstatus.setText(statusText);
            // A non-null false confirmed switches the status label to the green style and shows
            // the status image; null or true keeps the layout's default look.
            if (confirmed != null && !confirmed) {
                rsvstatus.setTextColor(ContextCompat.getColor(this, R.color.confirmed_rsv_txt));
                rsvstatus.setBackgroundResource(R.drawable.green_rounded);
                statusImageView.setVisibility(View.VISIBLE);
                }
        rsvPrice.setText(priceText);
            // The memo row appears for any non-null memo, even an empty one.
            if (memoText != null) {
                rsvMemoLay.setVisibility(View.VISIBLE);
                rsvMemo.setText(memoText);
                }
            // Hides both contact buttons when the item marks chat as hidden.
            if (chatBtnHide) {
                outCallBtn.setVisibility(View.GONE);
                msgBtn.setVisibility(View.GONE);
                }
    }

    /**
     * Writes the coordinates into the template and opens the URL in the Daum Maps app. If no app
     * handles the scheme, it opens that app's store page instead. The builder is then reset, so
     * the next click gets fresh placeholders and no leftover mode.
     */
    private void launchDaumMapRoute() {

            // The replacements run from the highest offset down, so inserting numbers longer than
            // the placeholder does not shift the offsets still to be used. The end point takes the
            // job's coordinates, and the start point takes the shared position written by the
            // location listener.
            routeUrlBuilder.replace(35, 37, Double.toString(longitude));
            routeUrlBuilder.replace(31, 33, Double.toString(latitude));
            routeUrlBuilder.replace(24, 26, b0_MainActivity.longitude.toString());
            routeUrlBuilder.replace(20, 22, b0_MainActivity.latitude.toString());
            routeUrl = routeUrlBuilder.toString();

        Intent daumMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(routeUrl));

        try {
                startActivity(daumMapIntent);
        } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(),"다음지도 어플을 설치해주세요.", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.daum.android.map")));
        }
        routeUrlBuilder = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");
    }

    /**
     * The empty title keeps the activity label off the bar; closing the screen is handled by
     * btn_back in onClick.
     */
    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_01_1_detailinformation);

        // init must come first, because populateViews and the permission check below read what it
        // sets.
        init();
        setupToolbar();
        populateViews();

        // The settings dialog callback is registered only when LocationActivity reports the
        // permission as denied for good.
        if (managePermission.isDeniedPermanently()) {
            LocationActivity.LocationCallback callback1 = new LocationActivity.LocationCallback() {
                @Override
                public void onDenied() {
                    showSettingsDialog();
                }
            };

            managePermission.setCallback(callback1);
        }
    }

    /**
     * Any non-empty result restarts LocationActivity's flow, even when it holds a denial. If a
     * permission was denied and the coarse rationale is no longer offered, the helper is marked as
     * denied permanently and given a callback that opens the settings dialog. In every other case
     * the flag and the callback are cleared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (grantResults.length > 0) {
                managePermission.startLocationFlow();
            }
        if (!allGranted(grantResults)) {
            // 다시 묻지 않음을 선택한 경우에는 설정(앱 정보) 화면으로 안내한다.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                LocationActivity.LocationCallback callback1 = new LocationActivity.LocationCallback() {
                    @Override
                    public void onDenied() {
                        showSettingsDialog();
                    }
                };

                managePermission.setDeniedPermanently(true);
                managePermission.setCallback(callback1);
            } else {
                managePermission.setDeniedPermanently(false);
                managePermission.setCallback(null);
            }
        } else {
            managePermission.setDeniedPermanently(false);
            managePermission.setCallback(null);
            }
        }

        /**
         * Restarts the location updates on every resume and repaints the status button from the
         * current fields, so changes made by onActivityResult, which runs before onResume, show
         * up.
         */
        @Override protected void onResume() {
            super.onResume();
            _StarterApplication application = (_StarterApplication) getApplication();
            startLocationUpdates();
            updateActionButton();
        }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the updates that onResume started; the next resume starts them again.
        mlocManager.removeUpdates(mlocListener);
    }

    /**
     * Shows the button with the item's text and styles it by reservationStatus: -1 and 3 get the
     * orange style with white text, 1 gets the main style, and 2 gets the departure style. Any
     * other value keeps the style the button already has.
     */
    public void updateActionButton() {
        statusBtn.setVisibility(View.VISIBLE);
        statusBtn.setText(actionButtonText);

        switch (reservationStatus) {
            case -1:
                statusBtn.setBackgroundResource(R.drawable.orange_rounded_with_drop_shadow);
                statusBtn.setTextColor(ContextCompat.getColor(this, R.color.common_white_color));
                break;
            case 1:
                statusBtn.setBackgroundResource(R.drawable.main_rounded);
                statusBtn.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
                break;
            case 2:
                statusBtn.setBackgroundResource(R.drawable.hc_status_departure_button);
                statusBtn.setTextColor(ContextCompat.getColor(this, R.color.hc_status_departure_text));
                break;
            case 3:
                statusBtn.setBackgroundResource(R.drawable.orange_rounded_with_drop_shadow);
                statusBtn.setTextColor(ContextCompat.getColor(this, R.color.common_white_color));
                break;
            default:
                break;
        }
        }
}
