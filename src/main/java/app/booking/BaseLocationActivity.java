/*
 * Base activity that tracks the device location while it is alive. In onCreate it registers one
 * listener with both the GPS and network providers. It then either asks for the location
 * permissions with request code 125 or offers to open location settings when GPS is off. Every fix
 * is written into static latitude and longitude fields, which all instances share. Subclasses call
 * fetchLocation to register again and to seed the coordinates from the last known GPS fix.
 * onDestroy removes the listener.
 */
package app.booking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class BaseLocationActivity extends BaseToolbarActivity {
    private BasicLocationListener locationListener;
    private LocationManager locationManager;
    private float minDistance;
    private long minTime;
    private Location lastLocation;
    public static Double latitude;
    /**
     * The chained assignment starts both fields at 0.0. fetchLocation treats a latitude of 0 as
     * meaning no fix has arrived yet.
     */
    public static Double longitude = latitude = 0.0;
    private static final String[] locationPermissions = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    private static final String[] coarsePermissions = new String[] {"android.permission.ACCESS_COARSE_LOCATION"} ;

    private static final String[] finePermissions = new String[]  {"android.permission.ACCESS_FINE_LOCATION"} ;


    private boolean hasFineLocation() {
        return hasPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    private boolean hasCoarseLocation() {
        return hasPermission("android.permission.ACCESS_COARSE_LOCATION");
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Updates are driven by time only: every 10000 ms, with a 0 m distance threshold. Without
     * permission, requestLocationUpdates throws SecurityException. The exception is caught so
     * onCreate can go on to request the permission; the listener is not registered in that case.
     */
    private void registerLocationUpdates() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        minTime = 10000;
        minDistance = 0;
        locationListener = new BasicLocationListener();
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration runs first, so locationManager is set before showGpsDialog or fetchLocation
     * reads it. If permission is missing on first launch, nothing is retried here after the grant;
     * only fetchLocation registers again.
     */
    private void checkLocationSetup() {
        registerLocationUpdates();
        if (hasFineLocation() && hasCoarseLocation()){
            showGpsDialog();
        }else {
            ActivityCompat.requestPermissions(this, locationPermissions, 125);
        }
    }

    private void showGpsDialog() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("위치 서비스 설정");
            builder.setMessage("GPS 위성 사용을 체크하셔야 정확한 위치 서비스가 가능합니다.\n위치 서비스 기능을 설정하시겠습니까?");
            // The affirmative label is on the negative button, and that button opens the location
            // source settings. The positive button only dismisses the dialog.
            builder.setNegativeButton("네", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                }
            });
            builder.setPositiveButton("아니오", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).create().show();
        }
    }

    /**
     * Depends on onCreate having set locationManager, minTime and locationListener. Without both
     * permissions it requests them again with code 125 instead of reading a location.
     */
    protected void fetchLocation(){
        if (hasFineLocation() && hasCoarseLocation()){
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
                lastLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            // Seeds the coordinates only while no fix has arrived, so a fresher listener value is
            // never replaced by the cached GPS fix. The cached fix can be null when the GPS
            // provider has none stored.
            if (latitude == 0 && lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }
        }else{
            ActivityCompat.requestPermissions(this, locationPermissions, 125);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLocationSetup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal happens only when both permissions are held and onCreate has set the manager.
        if (locationManager != null && hasFineLocation() && hasCoarseLocation()) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Overwrites the shared static coordinates on every fix from either provider. The other
     * callbacks do nothing.
     */
    private class BasicLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    }
}
