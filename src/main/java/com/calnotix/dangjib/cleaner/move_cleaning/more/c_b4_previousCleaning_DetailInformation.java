/*
 * Shows one past reservation in detail: customer name, phone, size, date, address, requirement and
 * price, a map centred on the job site, and buttons that open an external map app with a route
 * from the device's position. The CleaningHistory arrives as the "intentItem" extra; init reads
 * it, reports the view to the provider.postReservationDetailsHit cloud function and builds the
 * map. Location updates from the GPS and network providers run between onResume and onPause and
 * write each fix into b0_MainActivity.latitude3/longitude3, which launchDaumMaps uses as the route
 * start. Each route button appends a travel mode to routeUrlBuilder before launching, and the
 * builder is reset afterwards.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.more;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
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

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.move_cleaning.b0_MainActivity;
import com.skt.Tmap.MapView;
import app.reservation2.CleaningHistory;

import java.util.HashMap;

public class c_b4_previousCleaning_DetailInformation extends AppCompatActivity {
    private static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] coarseLocationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] fineLocationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private Toolbar toolbar;
    private Button routeButton,walkButton,carButton;
    private TextView nameView,phoneView,pyeongView,dateView,addressView,
                     requirementView,priceView;
    /**
     * Holds the route URL template; launchDaumMaps overwrites its coordinate placeholders at fixed
     * character offsets, so the template text can only change together with those offsets.
     */
    private StringBuilder routeUrlBuilder;

    private LocationManager locationManager;
    private LocationUpdateListener locationListener;
    /**
     * Set in startLocationUpdates and reused by updateCurrentLocation: one update at most every 10
     * seconds, with no minimum distance.
     */
    private long minTime;
    private float minDistance;
    private Location lastLocation;
    private String routeUrl;

    private FrameLayout mapContainer;
    private TextView headerAddressView;
    private MapView tMapView;
    private ImageButton zoomInButton,zoomOutButton;

    private CleaningHistory reservation;
    private String customerName,bookingDate,pyeong,phone,address,
                   requirement,price;
    private double latitude,longitude;

    /**
     * zoomLevel tracks the map's current level and starts at the minimum, 14; the zoom buttons
     * enable or disable each other against the 14 to 19 range.
     */
    private int zoomLevel = 14;
    private int minZoomLevel = 14;
    private int maxZoomLevel = 19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_activity_previous_cleaning_detail);

        if(!hasLocationPermission() || !hasFineLocationPermission()){
            ActivityCompat.requestPermissions(c_b4_previousCleaning_DetailInformation.this, locationPermissions, 125);
        }
        // Updates start here only when both coarse and fine permission are already granted;
        // otherwise a request with code 125 is issued, and onResume calls startLocationUpdates
        // again once the permission dialog closes.
        if(hasFineLocationPermission() && hasLocationPermission()){
            startLocationUpdates();
        }else{
            ActivityCompat.requestPermissions(c_b4_previousCleaning_DetailInformation.this, locationPermissions, 125);
        }

        // init must run before setReservationTexts, which reads the fields that init copies out of
        // reservation.
        init();
        setupToolbar();
        setReservationTexts();
    }

    private void init() {
        //초기 데이터 설정
        Intent intent = getIntent();

        if(intent != null) {
            // The extra must be a CleaningHistory; every field read below and the detail-hit
            // report depend on it.
            reservation = (CleaningHistory)intent.getSerializableExtra("intentItem");
            reportReservationDetailsHit(reservation.getReservationId());
        }

        mapContainer = (FrameLayout) findViewById(R.id.mc_history_map);
        headerAddressView = (TextView) findViewById(R.id.mc_history_map_address);
        zoomInButton = (ImageButton) findViewById(R.id.mc_history_zoom_in);
        zoomOutButton = (ImageButton) findViewById(R.id.mc_history_zoom_out);

        customerName = reservation.getCustomerName();
        bookingDate = reservation.getBookingDate();
        pyeong = reservation.getPyeong();
        phone = reservation.getPhone();
        address = reservation.getAddress();
        requirement = reservation.getRequirement();
        price = reservation.getPrice();

        latitude = reservation.getLatitude();
        longitude = reservation.getLongitude();

        nameView = (TextView) findViewById(R.id.mc_history_name);
        phoneView = (TextView) findViewById(R.id.mc_history_phone);
        pyeongView = (TextView) findViewById(R.id.mc_history_pyeong);
        dateView = (TextView) findViewById(R.id.mc_history_date);
        addressView = (TextView) findViewById(R.id.mc_history_address);
        requirementView = (TextView) findViewById(R.id.mc_history_requirement);
        priceView = (TextView) findViewById(R.id.mc_history_price);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        routeButton = (Button) findViewById(R.id.mc_history_transit);
        walkButton = (Button) findViewById(R.id.mc_history_walk);
        carButton = (Button) findViewById(R.id.mc_history_car);

        // sp is the route start (device position) and ep the end (job site), each written as
        // latitude,longitude; by= receives the travel mode.
        routeUrlBuilder = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");

        //맵뷰 정의
        tMapView = new MapView(this);
        tMapView.setSKTMapApiKey(getString(2131886089));
        tMapView.setZoomLevel(zoomLevel);
        tMapView.setTMapLogoPosition(MapView.LogoPosition.POSITION_BOTTOMLEFT);
        tMapView.setCenterLocation(longitude,latitude);
        tMapView.setUserScrollZoomEnable(true);
        mapContainer.addView(tMapView);
        headerAddressView.setText(reservation.getAddress());
    }

    //GPS OPTIONS
    private boolean hasLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    private boolean hasFineLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean hasPermission(String locationPermission) {
        return ContextCompat.checkSelfPermission(this, locationPermission) == PackageManager.PERMISSION_GRANTED;
    }
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        minTime = 10000L;
        minDistance = (float)0.0;

        // One listener for onCreate and every onResume, so that onPause removes all updates.
        if (locationListener == null) locationListener = new LocationUpdateListener();
        // Both providers feed the same listener; a SecurityException (permission not granted) is
        // printed and no updates start.
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
        } catch(SecurityException e) {
            e.printStackTrace();
        }
    }

    //GET CURRENT LOCATION
    private void updateCurrentLocation() {
        // Re-registers updates and reads the last GPS fix; that fix seeds the shared start
        // coordinates only while latitude3 is still 0, so a newer fix from the listener is not
        // overwritten.
        if(hasFineLocationPermission() && hasLocationPermission()) {
            try {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            } catch (SecurityException e) {
                e.printStackTrace();
            }

            if (b0_MainActivity.latitude3 == 0 && lastLocation != null) {
                b0_MainActivity.latitude3 = lastLocation.getLatitude();
                b0_MainActivity.longitude3 = lastLocation.getLongitude();
            }
        } else {
            ActivityCompat.requestPermissions(
                    c_b4_previousCleaning_DetailInformation.this,
                    locationPermissions,
                    125);
        }
    }

    private void setReservationTexts() {
        // The name label gets a fixed suffix, and pyeong gets the area unit appended.
        nameView.setText(new StringBuilder(customerName).append(" 고객님께 연락하기").toString());
        phoneView.setText(phone);
        pyeongView.setText(new StringBuilder(pyeong).append("평").toString());
        dateView.setText(bookingDate);
        addressView.setText(address);
        requirementView.setText(requirement);
        priceView.setText(price);
    }

    private void launchDaumMaps() {
        //경로url 변경 + 다음지도 Open
        routeUrlBuilder.replace(35,37, Double.toString(longitude));
        routeUrlBuilder.replace(31,33, Double.toString(latitude));
        routeUrlBuilder.replace(24,26, b0_MainActivity.longitude3.toString());
        routeUrlBuilder.replace(20,22, b0_MainActivity.latitude3.toString());
        routeUrl = routeUrlBuilder.toString();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(routeUrl));
        // If no app handles the URL, a toast asks for the map app to be installed and its store
        // listing is opened instead.
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "다음지도 앱을 설치해주세요.", Toast.LENGTH_SHORT).show();
            //구글플레이 다운로드 링크 열기
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.daum.android.map")));
        }
        // Reset so that the next button press starts from the clean template instead of appending
        // a second mode to the old URL.
        routeUrlBuilder = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");
    }

    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    /**
     * Sends the reservation id in the background; the result and any error are ignored.
     */
    private void reportReservationDetailsHit(String reservationId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("reservationId", reservationId);
        ParseCloud.callFunctionInBackground("provider.postReservationDetailsHit", params, new FunctionCallback<HashMap<String, Object>>() {
            public void done(HashMap<String, Object> result, ParseException e) {

            }
        });
    }
    //on Click
    public void onClick(View view){
        // The three route buttons share one sequence: refresh the location, mark the pressed
        // button, append the travel mode, then launch.
        switch (view.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.mc_history_transit:
                //지도 열기 + 길찾기
                updateCurrentLocation();
                //button select change
                routeButton.setBackgroundColor(getResources().getColor(R.color.mc_route_pressed_background));
                routeButton.setTextColor(getResources().getColor(R.color.mc_route_pressed_text));
                //길찾기 화면 로딩 (Daum Maps)
                routeUrlBuilder.append("PUBLICTRANSIT");
                launchDaumMaps();
                break;

            case R.id.mc_history_walk:
                //지도 열기 + 걸어가기
                updateCurrentLocation();
                //button select change
                walkButton.setBackgroundColor(getResources().getColor(R.color.mc_route_pressed_background));
                walkButton.setTextColor(getResources().getColor(R.color.mc_route_pressed_text));
                //길찾기 화면 로딩 (Daum Maps)
                routeUrlBuilder.append("FOOT");
                launchDaumMaps();
                break;

            case R.id.mc_history_car:
                //지도 열기 + 차량 길찾기
                updateCurrentLocation();
                //button select change
                carButton.setBackgroundColor(getResources().getColor(R.color.mc_route_pressed_background));
                carButton.setTextColor(getResources().getColor(R.color.mc_route_pressed_text));
                //길찾기 화면 로딩 (Daum Maps)
                routeUrlBuilder.append("CAR");
                launchDaumMaps();
                break;

            case R.id.mc_history_zoom_in:
                // The level is re-read from the map after each step; reaching 19 disables zoom-in,
                // and zooming in re-enables zoom-out.
                tMapView.zoomIn();
                zoomLevel = tMapView.getZoomLevel();
                if (!zoomOutButton.isEnabled())
                    zoomOutButton.setEnabled(true);
                if (zoomLevel >= maxZoomLevel)
                    zoomInButton.setEnabled(false);
                break;

            case R.id.mc_history_zoom_out:
                // Zooming out re-enables zoom-in, and zoom-out disables itself once the level
                // falls below minZoomLevel.
                tMapView.zoomOut();
                zoomLevel = tMapView.getZoomLevel();
                if (!zoomInButton.isEnabled())
                    zoomInButton.setEnabled(true);
                if (zoomLevel < minZoomLevel)
                    zoomOutButton.setEnabled(false);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication appState = (_StarterApplication) getApplication();
        //GPS START UPDATES
        startLocationUpdates();

        //Map이 계속적으로 없애기 위한 button select 변수 (만약 지도를 닫았을 때 원래대로 돌려놓기 위함)
        routeButton.setBackgroundResource(R.drawable.mc_route_button);
        routeButton.setTextColor(getResources().getColor(R.color.mc_route_text));
        walkButton.setBackgroundResource(R.drawable.mc_route_button);
        walkButton.setTextColor(getResources().getColor(R.color.mc_route_text));
        carButton.setBackgroundResource(R.drawable.mc_route_button);
        carButton.setTextColor(getResources().getColor(R.color.mc_route_text));
    }
    @Override
    protected void onPause() {
        super.onPause();
        //GPS STOP UPDATES (onResume starts them again)
        locationManager.removeUpdates(locationListener);
    }
    @Override
    protected void onStop() {
        super.onStop();
        //Map Close 했을 때 button select 변수 변경
        routeButton.setBackgroundColor(Color.parseColor("#aaaaaa"));
        walkButton.setBackgroundColor(Color.parseColor("#aaaaaa"));
        carButton.setBackgroundColor(Color.parseColor("#aaaaaa"));
    }

    /**
     * Only onLocationChanged acts: every fix overwrites the shared static start coordinates that
     * launchDaumMaps reads, while status and provider changes are ignored.
     */
    class LocationUpdateListener implements LocationListener{
        @Override
        public void onLocationChanged(Location location) {
            //위치변화를 수신받을 때에만 실행되는 로직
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
}
