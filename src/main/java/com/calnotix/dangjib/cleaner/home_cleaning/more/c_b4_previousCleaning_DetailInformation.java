/*
 * Shows one reservation, read from the intent extra "intentItem", with its details and a map
 * centered on its destination, and opens an external map app's route from the user's position to
 * that destination. The user's position lives in the static fields b0_MainActivity.latitude and
 * longitude: the location listener writes them and launchRouteApp reads them. onCreate runs init,
 * setupToolbar, bindReservation and requestLocationPermission in that order, and onResume starts
 * GPS and network updates that onStop removes. Permission results set two flags that startRoute
 * uses to choose between routing, asking again and sending the user to the app settings.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

import android.Manifest;
import android.content.ActivityNotFoundException;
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
import android.view.View;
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

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.home_cleaning.b0_MainActivity;
import com.skt.Tmap.MapView;

import reservation.ReservationItem;

import java.util.HashMap;

public class c_b4_previousCleaning_DetailInformation extends AppCompatActivity {
    
    /**
     * Every permission request here uses this pair together, with request code 125.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final String[] COARSE_LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final String[] FINE_LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    
    private Toolbar toolbar;
    
    private LinearLayout memoLayout;
    private TextView
            dateText,
            timeText,
            addressText,
            statusLabel,
            serviceNameText,
            memoText;
    private FrameLayout mapContainer;
    private ImageButton zoomInButton, zoomOutButton;
    private MapView tMapView;
    private TextView routeInfoText;
    /**
     * A route template whose "0.0" placeholders sit at fixed offsets; launchRouteApp fills them
     * in, and startRoute appends the travel mode after "by=".
     */
    private StringBuilder routeUrl;
    private String routeUrlString;
    
    private String date;
    private String time;
    private String address;
    private String serviceName;
    private String statusText;
    private Boolean isActive;
    private String memo;
    private Double destLatitude;
    private Double destLongitude;
    
    /**
     * The map starts at zoom 14, and the zoom buttons compare against minZoom 14 and maxZoom 19.
     */
    private int zoomLevel = 14;
    private int minZoom = 14;
    private int maxZoom = 19;
    
    private Handler handler = new Handler();
    /**
     * Set after a route button is pressed; while it is true, back presses are swallowed.
     */
    private boolean exitPending = false;
    
    private ReservationItem reservation;
    private ImageView warningIcon;
    
    /**
     * Writes each fix into static fields on b0_MainActivity, so the position is shared beyond this
     * screen; the status and provider callbacks do nothing.
     */
    class DetailLocationListener implements LocationListener {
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
     * Both stay false until the first permission result and are set only in
     * onRequestPermissionsResult.
     */
    private boolean permissionDenied;
    private boolean permissionNeverAskAgain;
    private LocationManager locationManager;
    private Location lastLocation;
    private DetailLocationListener locationListener;
    /**
     * Set in startLocationUpdates; updateCurrentLocation reuses them, so it relies on that call
     * having run first.
     */
    private long minTime;
    private float minDistance;
    
    private void init() {
        // Get the intent with card item
        Intent i = getIntent();
        // The reservation must be present, because every read below dereferences it without a null
        // check.
        if (i != null) {
            reservation = (ReservationItem) i.getSerializableExtra("intentItem");
            // Reports this view of the reservation to the server; the reply is ignored.
            postReservationHit(reservation.getReservationId());
        }
        
        warningIcon = findViewById(R.id.warningIcon);
        
        mapContainer = findViewById(R.id.mapContainer);
        routeInfoText = findViewById(R.id.routeInfoText);
        zoomInButton = findViewById(R.id.zoomInButton);
        zoomOutButton = findViewById(R.id.zoomOutButton);
        
        date = reservation.getDate();
        time = reservation.getTime();
        address = reservation.getAddress();
        serviceName = reservation.getServiceName();
        statusText = reservation.getStatus();
        isActive = reservation.getActive();
        memo = reservation.getMemo();
        destLatitude = reservation.getLatitude();
        destLongitude = reservation.getLongitude();
        
        memoLayout = findViewById(R.id.memoLayout);
        dateText = findViewById(R.id.dateText);
        timeText = findViewById(R.id.timeText);
        addressText = findViewById(R.id.addressText);
        statusLabel = findViewById(R.id.statusLabel);
        serviceNameText = findViewById(R.id.serviceNameText);
        memoText = findViewById(R.id.memoText);
        
        toolbar = findViewById(R.id.toolbar);
        // Placeholder offsets: start latitude at 20, start longitude at 24, end latitude at 31 and
        // end longitude at 35, with the mode appended from 42.
        routeUrl = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");
    
        // The map view is built in code and added to mapContainer; setCenterLocation takes
        // longitude before latitude.
        tMapView = new MapView(this);
        tMapView.setSKTMapApiKey(getString(R.string.SKTMapGoogle));
        tMapView.setZoomLevel(zoomLevel);
        tMapView.setTMapLogoPosition(MapView.LogoPosition.POSITION_BOTTOMLEFT);
        tMapView.setCenterLocation(destLongitude, destLatitude);
        tMapView.setUserScrollZoomEnable(true);
        mapContainer.addView(tMapView);
        
        routeInfoText.setText(reservation.getServiceName());
    }
    
    /**
     * Fire-and-forget: the callback is empty, so neither success nor failure changes this screen.
     */
    private void postReservationHit(String reservationId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reservationId", reservationId);
        
        ParseCloud.callFunctionInBackground("provider.postReservationDetailsHit", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> response, ParseException e) {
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
     * Needs both permissions. It re-registers the listener with the saved interval and distance,
     * reads the last GPS fix, and copies that fix into the shared fields only while latitude is
     * still 0, so an existing position is not overwritten.
     */
    private void updateCurrentLocation() {
        if (hasFineLocation() && hasCoarseLocation()) {
            try {
                // GPS
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
                        locationListener);
    
                // 네트워크
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
                        locationListener);
    
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                
            } catch (SecurityException e) {
                // A SecurityException is only printed, and the seeding check below still runs with
                // whatever lastLocation holds.
                e.printStackTrace();
            }
            
            if (b0_MainActivity.latitude == 0) {
                if (lastLocation != null) {
                    b0_MainActivity.latitude = lastLocation.getLatitude();
                    b0_MainActivity.longitude = lastLocation.getLongitude();
                }
            }
        }
        else {
            // Without both permissions it only asks again, and startRoute still launches the route
            // right after with the stored coordinates.
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 125);
        }
    }
    
    /**
     * Returns true unless some entry is denied: [granted, denied] gives false, and an empty array
     * gives true.
     */
    private boolean allGranted(@NonNull int[] grantResults) {
        for (int res : grantResults) {
            if (res == PackageManager.PERMISSION_DENIED)
                return false;
        }
        
        return true;
    }
    
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    private void startLocationUpdates() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        
        // Updates come at most every 10,000 ms with no minimum distance, so time alone limits
        // them.
        minTime = 10 * 1000;
        minDistance = 0;
        // One listener for the screen, so a new request replaces the old one instead of adding to it.
        if (locationListener == null) locationListener = new DetailLocationListener();
        
        try {
            // GPS
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
                    locationListener);
            
            // 네트워크
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
                    locationListener);
            
        } catch (SecurityException e) {
            // Without permission the exception is printed and no updates are registered.
            e.printStackTrace();
        }
    }
    
    /**
     * The mode goes after "by=" before launchRouteApp fills in the coordinates. When permission
     * was denied, no route starts: it asks again, or after a never-ask-again denial it shows the
     * settings dialog.
     */
    private void startRoute(String mode) {
        if (!permissionDenied) {
            updateCurrentLocation();
            routeUrl.append(mode);
            launchRouteApp();
        }
        else {
            if (!permissionNeverAskAgain) {
                ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 125);
            }
            else {
                showPermissionSettingsDialog();
            }
        }
    }
    
    /**
     * Clears exitPending 3 seconds after a swallowed back press; each press while pending
     * schedules another clear.
     */
    private void resetExitPending() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 3000);
    }
    
    private void bindReservation() {
        dateText.setText(date);
        timeText.setText(time);
        addressText.setText(address);
        statusLabel.setText(statusText);
        
        // Only an explicit false marks the status as inactive; null is shown like an active
        // reservation.
        if ((isActive != null) && (!isActive)) {
            statusLabel.setTextColor(ContextCompat.getColor(this, R.color.warningRed));
            statusLabel.setBackgroundResource(R.drawable.rectangle_rounded_corner_inactive_status_label);
            
            warningIcon.setVisibility(View.VISIBLE);
        }
        
        serviceNameText.setText(serviceName);
        // Any non-null memo, even an empty one, makes the memo row visible.
        if (memo != null) {
            memoLayout.setVisibility(View.VISIBLE);
            memoText.setText(memo);
        }
    }
    
    private void requestLocationPermission() {
        if (hasCoarseLocation() && hasFineLocation()) {
            // startLocationUpdates runs here and again in onResume; reusing one listener makes the
            // second call replace the first.
            startLocationUpdates();
        }
        else {
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 125);
        }
    }
    
    private void launchRouteApp() {
        // Fill in the end point, then the start point, of the route URL
        routeUrl.replace(35, 37, Double.toString(destLongitude));
        // Offsets are replaced from the end backward, so earlier ones stay valid as lengths
        // change. Each replace swaps only the first two characters of a "0.0", so its last "0"
        // trails the number: a longitude of 127.1 becomes "127.10", the same value.
        routeUrl.replace(31, 33, Double.toString(destLatitude));
        routeUrl.replace(24, 26, b0_MainActivity.longitude.toString());
        routeUrl.replace(20, 22, b0_MainActivity.latitude.toString());
        
        routeUrlString = routeUrl.toString();
        
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(routeUrlString));
        
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            
            // If no app handles the route scheme, a toast is shown and the map app's store page
            // opens instead.
            Toast.makeText(getApplicationContext(), "다음지도 앱을 설치해주세요.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.daum.android.map")));
        }
        
        // The template is rebuilt because replace and the appended mode have changed it, so the
        // next route press starts from the placeholders.
        routeUrl = new StringBuilder("daummaps://route?sp=0.0,0.0&ep=0.0,0.0&by=");
    }
    
    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }
    
    /**
     * Has only a positive button, which opens this app's system settings page; dismissing the
     * dialog does nothing more.
     */
    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.requiredPermissionTitle);
        builder.setMessage(R.string.requiredPermissionContent);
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
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
    
    /**
     * While exitPending is true the back press is swallowed and a clear is scheduled; otherwise
     * back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            resetExitPending();
        }
        else {
            super.onBackPressed();
        }
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            
            case R.id.zoomInButton:
                tMapView.zoomIn();
                zoomLevel = tMapView.getZoomLevel();
                if (!zoomOutButton.isEnabled()) zoomOutButton.setEnabled(true);
                // Zoom-in is disabled once the level reaches 19.
                if (zoomLevel >= maxZoom) zoomInButton.setEnabled(false);
                break;
            
            case R.id.zoomOutButton:
                tMapView.zoomOut();
                zoomLevel = tMapView.getZoomLevel();
                if (!zoomInButton.isEnabled()) zoomInButton.setEnabled(true);
                // Zoom-out is disabled only after the level drops below 14: from the starting 14,
                // one zoom-out reaches 13 and disables it.
                if (zoomLevel < minZoom) zoomOutButton.setEnabled(false);
                break;
            
            case R.id.trafficButton:
                startRoute("PUBLICTRANSIT");
                // exitPending is set even when startRoute did not open a route.
                exitPending = true;
                break;
            
            case R.id.carButton:
                startRoute("CAR");
                exitPending = true;
                break;
            
            case R.id.walkButton:
                startRoute("FOOT");
                exitPending = true;
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_b4_previous_cleaning_detail_information);
        init();
        setupToolbar();
        bindReservation();
        requestLocationPermission();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // requestCode is not checked, so any permission result updates these flags.
        if (allGranted(grantResults)) {
            permissionDenied = false;
        }
        else {
            permissionDenied = true;
            // Only the coarse-location rationale is checked. If it is false after a denial, this
            // is taken as never ask again, and startRoute will then offer the settings dialog
            // instead of asking.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permissionNeverAskAgain = false;
            }
            else {
                permissionNeverAskAgain = true;
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        _StarterApplication app = (_StarterApplication) getApplication();
        // Runs on every resume, after onStop has removed the updates.
        startLocationUpdates();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the updates until onResume starts them again.
        locationManager.removeUpdates(locationListener);
    }
    
}
